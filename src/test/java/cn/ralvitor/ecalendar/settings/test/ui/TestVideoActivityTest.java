package cn.ralvitor.ecalendar.settings.test.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.media.WLVideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/** The debug screen opens the video tester, which plays the address typed into it. */
@RunWith(RobolectricTestRunner.class)
public class TestVideoActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void theDebugScreenOpensTheVideoTesterThatPlaysATypedAddress() {
        Application app = RuntimeEnvironment.getApplication();
        DebugEntryActivity debug = Robolectric.buildActivity(DebugEntryActivity.class,
                new Intent(app, DebugEntryActivity.class)).setup().get();
        // The loading view waits for its debug entry (Loading) instead of showing from the start.
        assertEquals(android.view.View.GONE, debug.findViewById(R.id.loadingView).getVisibility());
        // The star-dialog entry names itself instead of a blank strip.
        assertEquals("Obtain star dialog", ((android.widget.TextView) debug.findViewById(R.id.tv_obtain_star_dialog)).getText().toString());
        debug.findViewById(R.id.tv_video).performClick();
        Intent videoIntent = shadowOf(debug).getNextStartedActivity();
        assertEquals(TestVideoActivity.class.getName(), videoIntent.getComponent().getClassName());

        TestVideoActivity video = Robolectric.buildActivity(TestVideoActivity.class, videoIntent).setup().get();
        ((EditText) video.findViewById(R.id.et_url)).setText(" https://video.app.example/clip.mp4 ");
        video.findViewById(R.id.tv_play).performClick();
        assertEquals("https://video.app.example/clip.mp4", ((WLVideoView) video.findViewById(R.id.video_view)).getVideoPath());
    }
}
