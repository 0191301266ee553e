package cn.ralvitor.ecalendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.dialog.SingleChoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The daily push is switched off and on, and the way it reminds is chosen in its dialog. */
@RunWith(RobolectricTestRunner.class)
public class RemindSettingActivityTest {

    @Test
    public void theDailyPushIsSwitchedAndItsRemindWayChosen() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setDailyRemind(true);
        prefs.setDailyRemindWay(0);
        Intent intent = new Intent(app, RemindSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RemindSettingActivity activity = Robolectric.buildActivity(RemindSettingActivity.class, intent).setup().get();
        View timeRow = activity.findViewById(R.id.ll_everyday_push_time);
        assertEquals(View.VISIBLE, timeRow.getVisibility());
        // The daily push row holds its switch on the screen, its time row below.
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.cb_everyday_push), timeRow);
        // The white back and title 提醒设置 lie in the theme colour's bar.
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.btn_back, R.id.tv_title);

        activity.findViewById(R.id.ll_everyday_push).performClick();
        assertFalse(prefs.isDailyRemind());
        assertEquals(View.GONE, timeRow.getVisibility());
        activity.findViewById(R.id.ll_everyday_push).performClick();
        assertTrue(prefs.isDailyRemind());

        activity.findViewById(R.id.ll_remind_way).performClick();
        SingleChoiceDialog dialog = (SingleChoiceDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.listView;
        // The ways read on the dialog's own white ground, the chosen one (静音) marked.
        assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) ((View) list.getParent()).getBackground()).getColor());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View mark = list.getChildAt(0).findViewById(R.id.imageview_ok);
        assertTrue(mark.isShown() && mark.getWidth() > 0);
        shadowOf(list).performItemClick(1);
        assertEquals(1, prefs.getDailyRemindWay());
        assertEquals(app.getString(R.string.ringing), ((TextView) activity.findViewById(R.id.tv_remind_way)).getText().toString());
    }
}
