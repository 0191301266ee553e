package cn.ralvitor.ecalendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;
import cn.ralvitor.ecalendar.tools.notebook.FeedbackManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/** The feedback the user sent is listed on their feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void theFeedbackSentIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManagerTest.register(app, "13500009174", "feed1234").status);
        String answer = new FeedbackManager().publishFeedback(app, "签到页打不开", "", "0", "0", "", "", 1, "");
        assertEquals(1000, new JSONObject(answer).getInt("status"));

        FeedBackListActivity activity = Robolectric.buildActivity(FeedBackListActivity.class,
                new Intent(app, FeedBackListActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        for (int i = 0; i < 1000 && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() != 1) {
            fail("the feedback was not listed");
        }
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("签到页打不开", ((TextView) row.findViewById(R.id.textView_desc)).getText().toString());
        // A tap on the loading row at the list's end opens nothing.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The list shows under a bar of the theme colour that holds the white back, title and 写反馈, which opens the form.
        StartTest.assertListShown(activity, activity.findViewById(R.id.button_back), list, null, "feedback-list");
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.button_back, R.id.textView1, R.id.btn_feedback_new);
        // Its row shows the more button (delete) on the screen and its comment button with the word 评论.
        View shown = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        StartTest.assertOnScreen(activity, shown.findViewById(R.id.iv_more));
        assertEquals("评论\n \n", cn.ralvitor.ecalendar.charging.ChargingReceiverTest.texts(shown.findViewById(R.id.linearLayout_action3)));
        // The more button opens its menu, whose 删除 shows as a row on the menu's white ground.
        shown.findViewById(R.id.iv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) menu.getBackground()).getColor());
        assertTrue(menu.findViewById(R.id.tv_delete).isShown() && menu.findViewById(R.id.tv_delete).getHeight() > 0);
        assertEquals("意见反馈", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        activity.findViewById(R.id.btn_feedback_new).performClick();
        assertEquals(LifePublishActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
