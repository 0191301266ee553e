package cn.ralvitor.ecalendar.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import appserver.AppServer;
import appserver.SystemEndpoints;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.dialog.UpdateDialog;
import cn.ralvitor.ecalendar.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings' "check for update" asks the update server and offers the newer release it names. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void checkingForAnUpdateOffersTheNewerRelease() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SystemEndpoints.publishRelease(app.getPackageName(), 2, "1.1", "日历提醒更准时", "https://update.app.example/story-1.1.apk", 1);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();

        activity.findViewById(R.id.linearLayout_settings_checkUpdate).performClick();
        Dialog offer = null;
        for (int i = 0; i < 200 && !(offer instanceof UpdateDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            offer = ShadowDialog.getLatestDialog();
        }
        assertTrue(offer instanceof UpdateDialog);
        assertEquals("日历提醒更准时", ((TextView) offer.findViewById(R.id.text_update_tips)).getText().toString());
        // Under its picture, the offer says what it is and what its button does, when the server words neither.
        ImageView picture = offer.findViewById(R.id.image_update);
        assertTrue(picture.getDrawable() != null && picture.getWidth() > 0 && picture.getWidth() == offer.findViewById(R.id.ll_info).getWidth());
        assertEquals("发现新版本", ((TextView) offer.findViewById(R.id.text_title)).getText().toString());
        assertEquals("立即更新", ((TextView) offer.findViewById(R.id.text_update)).getText().toString());
        assertEquals("1.1", ((TextView) activity.findViewById(R.id.tv_more_isnewversion_code)).getText().toString());
        // The red version follows the words that say what it is.
        TextView hint = activity.findViewById(R.id.tv_more_isnewversion);
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(activity, hint);
        assertEquals("发现新版本", hint.getText().toString());
    }
}
