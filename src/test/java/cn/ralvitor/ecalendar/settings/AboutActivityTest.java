package cn.ralvitor.ecalendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Five quick taps on the logo show the build's details and open the way to the network check. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void fiveTapsOnTheLogoShowTheDetailsAndTheNetworkCheck() {
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(activity, activity.findViewById(R.id.ll_about_hezuo),
                activity.findViewById(R.id.ll_about_pingfen), activity.findViewById(R.id.ll_about_weibo));
        // The white back and title 关于我们 lie in the theme colour's bar.
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.btn_back, R.id.tv_title);
        View check = activity.findViewById(R.id.ll_check);
        assertEquals(View.GONE, check.getVisibility());
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.imageView2).performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        assertEquals(NetCheckActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
