package cn.ralvitor.ecalendar.publish.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.common.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PublishSucActivityTest {

    @Test
    public void confirmingWithDontRemindTurnsTheAlertOff() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).setPublishSucAlert(true);
        // The publish screen opens it after a post went out.
        Activity publishing = Robolectric.buildActivity(Activity.class).setup().get();
        PublishSucActivity.open(publishing);
        Intent start = shadowOf(publishing).getNextStartedActivity();
        assertEquals(PublishSucActivity.class.getName(), start.getComponent().getClassName());

        PublishSucActivity activity = Robolectric.buildActivity(PublishSucActivity.class, start).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ((CheckBox) dialog.findViewById(R.id.cb_notice)).setChecked(true);
        dialog.findViewById(R.id.tv_ok).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(AppPreferences.getInstance(app).isPublishSucAlert());
        PublishSucActivity.open(publishing);
        assertNull(shadowOf(publishing).getNextStartedActivity());
    }
}
