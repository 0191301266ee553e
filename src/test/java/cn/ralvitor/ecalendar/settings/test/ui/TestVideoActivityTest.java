package cn.ralvitor.ecalendar.settings.test.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.dialog.NewUserWelfareDialog;
import cn.ralvitor.ecalendar.media.WLVideoView;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

/** The debug screen opens the new user's welfare, the star dialog and the video tester, which plays the address typed into it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestVideoActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    public void theDebugScreenOpensTheVideoTesterThatPlaysATypedAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManagerTest.register(app, "13400004702", "debug1234").status);
        DebugEntryActivity debug = Robolectric.buildActivity(DebugEntryActivity.class,
                new Intent(app, DebugEntryActivity.class)).setup().get();
        // The loading view waits for its debug entry (Loading) instead of showing from the start.
        assertEquals(android.view.View.GONE, debug.findViewById(R.id.loadingView).getVisibility());
        // The star-dialog entry names itself instead of a blank strip.
        assertEquals("Obtain star dialog", ((TextView) debug.findViewById(R.id.tv_obtain_star_dialog)).getText().toString());
        // A new account's welfare of the day (300金币) shows on a white card over the page.
        AccountManagerTest.await(() -> ShadowDialog.getLatestDialog() instanceof NewUserWelfareDialog);
        Dialog welfare = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(debug, welfare, "debug-welfare");
        StartTest.assertOnCard(welfare.findViewById(R.id.rl_dialog), Color.WHITE, welfare.findViewById(R.id.tv_coin));
        welfare.findViewById(R.id.iv_close).performClick();
        // The star entry's dialog says +2 and 邀请好友成功 on its dark card (the colour ObtainStarDialog gives it).
        debug.findViewById(R.id.tv_obtain_star_dialog).performClick();
        Dialog star = ShadowDialog.getLatestDialog();
        StartTest.writeDialog(debug, star, "debug-star");
        StartTest.assertOnCard(star.findViewById(R.id.ll_root_view), 0xff222222, star.findViewById(R.id.tv_star), star.findViewById(R.id.tv_tips));
        debug.findViewById(R.id.tv_video).performClick();
        Intent videoIntent = shadowOf(debug).getNextStartedActivity();
        assertEquals(TestVideoActivity.class.getName(), videoIntent.getComponent().getClassName());

        TestVideoActivity video = Robolectric.buildActivity(TestVideoActivity.class, videoIntent).setup().get();
        ((EditText) video.findViewById(R.id.et_url)).setText(" https://video.app.example/clip.mp4 ");
        video.findViewById(R.id.tv_play).performClick();
        assertEquals("https://video.app.example/clip.mp4", ((WLVideoView) video.findViewById(R.id.video_view)).getVideoPath());
    }
}
