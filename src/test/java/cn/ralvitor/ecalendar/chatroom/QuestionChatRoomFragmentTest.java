package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.bean.net.QuestionContent;
import cn.ralvitor.ecalendar.bean.net.StringResponse;
import cn.ralvitor.ecalendar.chatroom.adapter.MessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.question.QuestionApi;
import cn.ralvitor.ecalendar.sync.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class QuestionChatRoomFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aTextTypedInAQuestionsChatRoomReachesTheRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TeamCreateActivityTest.loginAs("880511");
        UserPrefs.getInstance(app).setMobilePhoneVerified(1);
        NimLoginManager.login("nim880511", "token", null);
        QuestionContent content = new QuestionContent();
        content.title = "Where to see the tide?";
        String[] questionId = new String[1];
        QuestionApi.publishOrEditQuestion(app, false, content, new NetRequestHelper.ContextCallback<StringResponse>(app) {
            @Override
            public void onSuccess(StringResponse response) {
                try {
                    questionId[0] = new JSONObject(response.data).getString("id");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        SingleChatActivityTest.await(() -> questionId[0] != null);
        ChatRoomFragmentTest.bindableRoomService(app);

        // As the question page hands its extras over.
        Bundle args = new Bundle();
        args.putString("question_id", questionId[0]);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QuestionChatRoomFragment fragment = QuestionChatRoomFragment.newInstance(args);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        // The room is joined once the page is shown to the user.
        fragment.setUserVisibleHint(true);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ((EditText) fragment.getView().findViewById(R.id.et_message)).setText("at six, by the pier");
        fragment.getView().findViewById(R.id.tv_send).performClick();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        SingleChatActivityTest.await(() -> SingleChatActivityTest.rowsShowing(list, "at six, by the pier") > 0);
        ChatRoomMessage sent = (ChatRoomMessage) ((MessageListAdapter<?>) list.getAdapter()).getDataList().getLast();
        assertEquals(MsgStatusEnum.success, sent.getStatus());
        assertEquals(1, SingleChatActivityTest.rowsShowing(list, "at six, by the pier"));
    }
}
