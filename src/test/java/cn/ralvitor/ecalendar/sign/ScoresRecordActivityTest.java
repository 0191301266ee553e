package cn.ralvitor.ecalendar.sign;

import static cn.ralvitor.ecalendar.sync.account.AccountManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest;

@RunWith(RobolectricTestRunner.class)
public class ScoresRecordActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void theRecordsListTheEarnedCreditsUnderTheirTotal() throws Exception {
        final CountDownLatch shared = new CountDownLatch(1);
        CheckinManager.getInstance(RuntimeEnvironment.getApplication())
                .upTask(CheckinManager.TASK_SHARE, (result, success) -> shared.countDown(), "");
        assertTrue(shared.await(20, TimeUnit.SECONDS));

        ScoresRecordActivity activity = Robolectric.buildActivity(ScoresRecordActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_coins_record);
        TextView score = activity.findViewById(R.id.tv_now_scores);
        for (int i = 0; i < 200 && score.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int sum = 0;
        boolean shareListed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RecordBean) {
                sum += ((RecordBean) item).credits;
                shareListed |= CheckinManager.TASK_SHARE.equals(((RecordBean) item).ruleKey);
            }
        }
        assertTrue(shareListed);
        assertEquals(String.valueOf(sum), score.getText().toString());
        // The title and 积分规则, which the screen paints white, lie in the theme colour's bar; a tap opens the rules.
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.button_back, R.id.tv_title, R.id.tv_score_rule);
        activity.findViewById(R.id.tv_score_rule).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScrollToTheEndAfterAFailedPageLoadsAgain() throws Exception {
        final CountDownLatch shared = new CountDownLatch(1);
        CheckinManager.getInstance(RuntimeEnvironment.getApplication())
                .upTask(CheckinManager.TASK_SHARE, (result, success) -> shared.countDown(), "");
        assertTrue(shared.await(20, TimeUnit.SECONDS));
        ScoresRecordActivity activity = Robolectric.buildActivity(ScoresRecordActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_coins_record);
        // The server's first page has come (a cached copy may show before it).
        await(() -> CheckinManager.getInstance(activity).timestamp != 0);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        int rows = list.getAdapter().getCount();
        scroll.onScroll(list, 0, rows, rows);
        AppServer.stop();
        try {
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            await(() -> activity.getString(R.string.load_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppServer.start();
        }
        // Scrolling to the end again asks again: the page after the last record is empty, and the next scroll says so.
        await(() -> {
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return activity.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast());
        });
    }
}
