package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.sync.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class MultiChatActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aTextTypedInANewGroupsChatReachesTheTeamHistory() throws Exception {
        TeamCreateActivityTest.loginAs("880421");
        // Groups take text only from a verified phone.
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setMobilePhoneVerified(1);
        NimLoginManager.login2("nim880421", "token", null);
        shadowOf(Looper.getMainLooper()).idle();
        SingleChatActivityTest.bindableP2PService();
        Intent chat = TeamCreateActivityTest.createGroup("Tea club", 880422);
        String teamId = ((RecentContactsResultBean.RecentContactsBean)
                chat.getSerializableExtra(MultiChatActivity.EXTRA_TEAM)).im_group_id;

        MultiChatActivity activity = Robolectric.buildActivity(MultiChatActivity.class, chat).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_message)).setText("see you at four");
        activity.findViewById(R.id.tv_send).performClick();
        SingleChatActivityTest.await(() -> !SingleChatActivityTest.history(teamId, SessionTypeEnum.Team).isEmpty());
        List<IMMessage> sent = SingleChatActivityTest.history(teamId, SessionTypeEnum.Team);
        assertEquals("see you at four", sent.get(sent.size() - 1).getContent());
    }
}
