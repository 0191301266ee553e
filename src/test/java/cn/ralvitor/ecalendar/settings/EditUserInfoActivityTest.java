package cn.ralvitor.ecalendar.settings;

import static cn.ralvitor.ecalendar.charging.ChargingReceiverTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.dialog.InputDialog;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

/** The signature is checked for length in its dialog and saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void theSignatureIsCheckedInItsDialogAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1000", AccountManagerTest.register(app, "13500008351", "sign1234").status);
        EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class,
                new Intent(app, EditUserInfoActivity.class)).setup().get();
        // The signature's row holds its word on the screen.
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.ll_signature));
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.btn_back);
        // The sex and birthday rows each begin with their label.
        assertTrue(texts(activity.findViewById(R.id.ll_sex)).startsWith("性别\n"));
        assertTrue(texts(activity.findViewById(R.id.ll_birthday)).startsWith("生日\n"));
        activity.findViewById(R.id.ll_signature).performClick();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_content);
        // The box spans the 280dp card (less its padding), not a strip as narrow as its title.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input.getWidth() + " px", input.getWidth() >= 248 * app.getResources().getDisplayMetrics().density);

        input.setText("123456789012345678901234567890");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.too_long_signatrue), String.valueOf(input.getError()));

        input.setText("天天向上");
        dialog.findViewById(R.id.btn_ok).performClick();
        UserPrefs prefs = UserPrefs.getInstance(app);
        for (int i = 0; i < 1000 && !"天天向上".equals(prefs.getUserSignature()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!"天天向上".equals(prefs.getUserSignature())) {
            fail("the signature was not saved");
        }
    }
}
