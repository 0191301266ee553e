package cn.ralvitor.ecalendar.tools.coin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoGuideTaskActivityTest {

    @Test
    public void theGuideNamesItsTaskAndSendsASignedOutUserToLogIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoGuideTaskActivity.class);
        intent.putExtra("key", "invite_apprentice");
        VideoGuideTaskActivity activity = Robolectric.buildActivity(VideoGuideTaskActivity.class, intent).setup().get();
        assertEquals("立即收徒获取大量金币", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Off WiFi a tap on the cover asks first: cancel and go-on show with the prompt and go with it.
        activity.findViewById(R.id.img_bg).performClick();
        assertTrue(activity.findViewById(R.id.tv_cancel).isShown() && activity.findViewById(R.id.tv_continue_play).isShown());
        activity.findViewById(R.id.tv_cancel).performClick();
        assertFalse(activity.findViewById(R.id.tv_cancel).isShown() || activity.findViewById(R.id.tv_continue_play).isShown());
        // On WiFi a tap plays at once: the mobile-data prompt stays hidden.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.img_bg).performClick();
        assertFalse(activity.findViewById(R.id.ll_4g).isShown());

        StartTest.writeScreen(activity, "video-guide-task");
        // The button's word lies inside its tap area, on the screen.
        Rect area = StartTest.shownAt(activity, activity.findViewById(R.id.ll_btn));
        Rect word = StartTest.shownAt(activity, activity.findViewById(R.id.tv_btn));
        assertTrue(word + " in " + area, word.height() > 0 && area.contains(word));
        activity.findViewById(R.id.ll_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistAndLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
