package cn.ralvitor.ecalendar.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.sync.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncDialogActivityTest {

    @Test
    public void theExpiredLoginNoticeNamesTheUserAndLeadsToTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        UserPrefs.getInstance(app).setUserNick("小红");
        SettingsCache.getInstance(app).setLoginType("0");
        AccountManager.showLoginNotice(app);
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(SyncDialogActivity.class.getName(), notice.getComponent().getClassName());

        SyncDialogActivity dialog = Robolectric.buildActivity(SyncDialogActivity.class, notice).setup().get();
        assertTrue(((TextView) dialog.findViewById(R.id.textView2)).getText().toString().startsWith("小红，"));
        dialog.findViewById(R.id.button1).performClick();
        Intent login = shadowOf(dialog).getNextStartedActivity();
        assertEquals(RegistAndLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }
}
