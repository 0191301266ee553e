package cn.ralvitor.ecalendar.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.PublishParams;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.publish.video.VideoPlayerView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrokeNewsDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aReaderFindsThePostUsefulAndJoinsItsUsefulList() throws Exception {
        BrokeNewsStatisticsActivityTest.publish("9302", "小区东门今天停水到下午五点", null, null);
        Intent start = BrokeNewsStatisticsActivityTest.openNewestFromStatistics();
        BrokeNewsDetailActivity activity = Robolectric.buildActivity(BrokeNewsDetailActivity.class, start).setup().get();
        // The post's text shows once its details came from the server.
        BrokeNewsStatisticsActivityTest.waitFor(() -> activity.findViewById(R.id.tv_news_description) != null);
        TextView description = activity.findViewById(R.id.tv_news_description);
        assertEquals("小区东门今天停水到下午五点", description.getText().toString());
        // The author shows in the title bar, above the post's list.
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.tv_author), activity.findViewById(R.id.list_content));

        activity.findViewById(R.id.view_useful).performClick();
        TextView usefulHint = activity.findViewById(R.id.tv_useful_hint);
        BrokeNewsStatisticsActivityTest.waitFor(() -> usefulHint.getText().toString().contains("9302"));
        assertTrue(usefulHint.getText().toString().contains("用户9302"));
        assertTrue(((TextView) activity.findViewById(R.id.tv_useful)).getText().toString().startsWith("1"));
        // The list's 有用 and 转发 tabs stand side by side, and the reader's name beside its avatar.
        BrokeNewsStatisticsActivityTest.waitFor(() -> activity.findViewById(R.id.tv_name) != null);
        TextView useful = activity.findViewById(R.id.tv_switch_useful), name = activity.findViewById(R.id.tv_name);
        android.graphics.Rect repost = StartTest.shownAt(activity, activity.findViewById(R.id.tv_switch_repost));
        assertTrue(repost.left >= StartTest.shownAt(activity, useful).right && repost.top == StartTest.shownAt(activity, useful).top);
        assertTrue(StartTest.shownAt(activity, name).left >= StartTest.shownAt(activity, activity.findViewById(R.id.iv_head)).right);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    public void aVideoPostPlaysUnderTheClearedBarOnThePlayersDarkGround() throws Exception {
        PublishParams.Media video = new PublishParams.Media(), frame = new PublishParams.Media();
        video.url = "https://video.app.example/9303.mp4";
        video.width = "1280";
        video.height = "720";
        frame.url = "https://img.app.example/9303.jpg";
        BrokeNewsStatisticsActivityTest.publish("9303", "江堤上看潮水", video, frame);
        Intent start = BrokeNewsStatisticsActivityTest.openNewestFromStatistics();
        BrokeNewsDetailActivity activity = Robolectric.buildActivity(BrokeNewsDetailActivity.class, start).setup().get();
        BrokeNewsStatisticsActivityTest.waitFor(() -> activity.findViewById(R.id.tv_play) != null);
        // The cleared bar's white back shows on the player's black ground, the cover fills the player, 播放 in its middle.
        Rect box = StartTest.shownAt(activity, activity.findViewById(R.id.video)), play = StartTest.shownAt(activity, activity.findViewById(R.id.tv_play));
        Rect back = StartTest.shownAt(activity, activity.findViewById(R.id.btn_back));
        assertEquals(box, StartTest.shownAt(activity, activity.findViewById(R.id.img_bg)));
        assertTrue(box + " " + play, box.contains(back) && Math.abs(play.centerX() - box.centerX()) <= 1 && box.contains(play));
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(screen));
        assertEquals(Color.WHITE, screen.getPixel(back.centerX(), back.centerY()));
        assertEquals(Color.BLACK, screen.getPixel(box.left + 10, box.centerY()));
        // The share count stands under its icon, as the votes beside it do.
        assertNotNull(((TextView) activity.findViewById(R.id.tv_transpond)).getCompoundDrawables()[1]);
        StartTest.writeScreen(activity, "broke-news-video");
    }

    @Test
    public void aReaderOffWifiAgreesToPlayBeforeThePlayersSurfaceIsReady() throws Exception {
        PublishParams.Media video = new PublishParams.Media();
        video.url = "https://video.app.example/9305.mp4";
        video.width = "1280";
        video.height = "720";
        BrokeNewsStatisticsActivityTest.publish("9305", "桥下的龙舟赛", video, null);
        Intent start = BrokeNewsStatisticsActivityTest.openNewestFromStatistics();
        BrokeNewsDetailActivity activity = Robolectric.buildActivity(BrokeNewsDetailActivity.class, start).setup().get();
        BrokeNewsStatisticsActivityTest.waitFor(() -> activity.findViewById(R.id.tv_play) != null);
        // On mobile data the player asks first; 继续播放 starts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_play).getVisibility());
    }

    @Test
    public void aPausedVideoAddsNoPlayTimeWhileItStands() throws Exception {
        PublishParams.Media video = new PublishParams.Media();
        video.url = "https://video.app.example/9306.mp4";
        video.width = "1280";
        video.height = "720";
        BrokeNewsStatisticsActivityTest.publish("9306", "雨后的老街", video, null);
        Intent start = BrokeNewsStatisticsActivityTest.openNewestFromStatistics();
        // The reader has agreed to play off Wi-Fi before; the video runs a minute.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setWifiAlert(true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.url), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ActivityController<BrokeNewsDetailActivity> controller = Robolectric.buildActivity(BrokeNewsDetailActivity.class, start).setup();
        BrokeNewsStatisticsActivityTest.waitFor(() -> controller.get().findViewById(R.id.video) != null
                && ((VideoPlayerView) controller.get().findViewById(R.id.video)).isPlaying());
        VideoPlayerView player = controller.get().findViewById(R.id.video);
        assertTrue(player.isPlaying());
        Thread.sleep(200);
        controller.pause();
        long played = player.getPlayTime();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(played, player.getPlayTime());
    }

    @Test
    public void aPostThatIsGoneShowsTheServersMessage() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        BrokeNewsDetailActivity.open(chat, 9_999_999L, 0, 1, 1, -1, 0);
        Intent start = shadowOf(chat).getNextStartedActivity();
        Robolectric.buildActivity(BrokeNewsDetailActivity.class, start).setup();
        BrokeNewsStatisticsActivityTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("内容不存在", ShadowToast.getTextOfLatestToast());
    }
}
