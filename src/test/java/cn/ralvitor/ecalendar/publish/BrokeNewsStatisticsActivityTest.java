package cn.ralvitor.ecalendar.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.PublishParams;
import cn.ralvitor.ecalendar.bean.gson.PublishResult;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BrokeNewsStatisticsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Runs the main looper until done holds, or about five seconds have passed. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /** Publishes a text post (a video post with its frame when video is given) as the given user; the author's statistics list then holds it first. */
    static void publish(String uid, String text, PublishParams.Media video, PublishParams.Media frame) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs(uid);
        PublishParams post = new PublishParams();
        post.uid = uid;
        post.content = text;
        post.video = video;
        post.images = frame == null ? null : java.util.List.of(frame);
        post.type = video == null ? PublishParams.TEXT : PublishParams.VIDEO;
        boolean[] done = new boolean[1];
        PublishApi.submit(post, new PublishApi.PublishCallback<PublishResult>() {
            @Override
            public void onSuccess(PublishResult data) {
                done[0] = true;
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onError(Exception e) {
            }
        });
        waitFor(() -> done[0]);
        assertTrue(done[0]);
    }

    /** Opens the author's statistics and taps the newest post: the intent that opens its details. */
    static Intent openNewestFromStatistics() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        BrokeNewsStatisticsActivity activity = Robolectric.buildActivity(BrokeNewsStatisticsActivity.class,
                new Intent(app, BrokeNewsStatisticsActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.list_content);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        TextView title = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_content);
        TextView published = activity.findViewById(R.id.tv_total_publish);
        assertTrue(published.getText().toString().startsWith("1"));
        // The counts stand under their columns' words (发布, 有用, 金币), each row after its day (none yesterday).
        String header = cn.ralvitor.ecalendar.charging.ChargingReceiverTest.texts((View) published.getParent().getParent());
        assertTrue(header, header.contains("\n发布\n有用\n金币\n昨天\n0\n0\n0\n累计\n1\n"));
        // The title bar lies above the list, both on the screen.
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.tv_title), list);
        assertEquals(R.drawable.icon_back_black2, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.btn_back)).getDrawable()).getCreatedFromResId());
        // A post's counts lie in the box that its income line opens.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertTrue(!row.findViewById(R.id.view_count).isShown());
        row.findViewById(R.id.tv_income).performClick();
        StartTest.assertOnScreen(activity, row.findViewById(R.id.view_count));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        opened.putExtra("shown_title", title.getText().toString());
        return opened;
    }

    @Test
    public void theAuthorsPostIsListedAndOpensItsDetails() throws Exception {
        publish("9301", "路口的红绿灯坏了，过马路小心", null, null);
        Intent opened = openNewestFromStatistics();
        assertEquals(BrokeNewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("路口的红绿灯坏了，过马路小心", opened.getStringExtra("shown_title"));
        assertTrue(opened.getLongExtra(BrokeNewsDetailActivity.NEWS_ID_KEY, 0) > 0);
    }

    @Test
    public void aTurnedScreenKeepsOneList() throws Exception {
        org.robolectric.android.controller.ActivityController<BrokeNewsStatisticsActivity> screen = Robolectric.buildActivity(
                BrokeNewsStatisticsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BrokeNewsStatisticsActivity.class)).setup();
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BrokeNewsStatisticsFragment).count());
    }
}
