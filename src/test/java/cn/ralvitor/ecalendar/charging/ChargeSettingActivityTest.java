package cn.ralvitor.ecalendar.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.service.MyService;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChargeSettingActivityTest {

    @Test
    public void turningProtectionOffKeepsTheChargingScreenAway() {
        Application app = RuntimeEnvironment.getApplication();
        // The reminder settings open it this way.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        ChargeSettingActivity.start(settings, false);
        Intent start = shadowOf(settings).getNextStartedActivity();
        ChargeSettingActivity activity = Robolectric.buildActivity(ChargeSettingActivity.class, start).setup().get();
        CheckBox protection = activity.findViewById(R.id.cb_charging_protection);
        assertTrue(protection.isChecked());
        // Its back button and title 充电保护 lie in a bar of the theme colour.
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.btn_back, R.id.tv_title);
        assertEquals("充电保护", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.findViewById(R.id.ll_charging_protection).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button1).performClick();
        assertFalse(protection.isChecked());

        Robolectric.buildService(MyService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Turning it on again needs no confirmation.
        activity.findViewById(R.id.ll_charging_protection).performClick();
        assertTrue(protection.isChecked());
    }
}
