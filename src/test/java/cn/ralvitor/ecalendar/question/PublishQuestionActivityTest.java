package cn.ralvitor.ecalendar.question;

import static cn.ralvitor.ecalendar.publish.BrokeNewsStatisticsActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.net.QuestionMainPageBean;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.question.detail.QuestionDetailAndChatRoomActivity;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PublishQuestionActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aQuestionAskedForFreeIsPublishedOpenedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("7");
        LocationHelper.getInstance(app).saveLocation("杭州", "浙江", "西湖区", "101210101", "30.25", "120.14",
                "西湖区北山街", "330106", "0571", "浙江省", "");
        PublishQuestionActivity activity = Robolectric.buildActivity(PublishQuestionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_content)).setText("周末带孩子去哪里玩比较好呢");
        // The reward levels (free, 100, 500) lie side by side, each whole on the screen.
        RecyclerView rewards = activity.findViewById(R.id.recyclerView);
        waitFor(() -> rewards.getChildCount() > 2);
        for (int i = 0; i < rewards.getChildCount(); i++) {
            StartTest.assertOnScreen(activity, rewards.getChildAt(i).findViewById(R.id.ll_reward));
        }

        Intent[] opened = new Intent[1];
        waitFor(() -> {
            opened[0] = shadowOf(activity).getNextStartedActivity();
            if (opened[0] == null && !activity.isFinishing()) {
                // The free reward is chosen once the reward levels have come; until then a press
                // only asks for them again.
                activity.findViewById(R.id.btn_ok).performClick();
            }
            return opened[0] != null;
        });
        assertNotNull(opened[0]);
        assertEquals(QuestionDetailAndChatRoomActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("发送成功，已告知附近好友", ShadowToast.getTextOfLatestToast());

        String id = opened[0].getStringExtra("question_id");

        // The new question heads the newest-first list of questions.
        QuestionMainPageBean[] page = new QuestionMainPageBean[1];
        QuestionApi.getHomeList(app, 1, 20, QuestionApi.SORT_TIME, 0, new NetRequestHelper.NetCallback<QuestionMainPageBean>() {
            @Override
            public void onSuccess(QuestionMainPageBean response) {
                page[0] = response;
            }
        });
        waitFor(() -> page[0] != null);
        assertEquals(id, page[0].data.list.get(0).id);
        assertEquals("周末带孩子去哪里玩比较好呢", page[0].data.list.get(0).title);
        // asked where the user was located
        assertEquals("101210101", page[0].data.list.get(0).city_key);
    }
}
