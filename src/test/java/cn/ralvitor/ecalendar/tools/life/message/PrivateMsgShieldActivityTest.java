package cn.ralvitor.ecalendar.tools.life.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

/** The shield list job: a shielded user is listed, and confirming the row's button lifts the shield. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivateMsgShieldActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The server stand-in's answer to a call of the path on api.example: a POST of the form, or a GET without one. */
    public static String call(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example" + path).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Lets the server stand-in answer and the main looper deliver it. */
    public static void settle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aShieldedUserIsListedAndCanBeUnshielded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Logged in as the app keeps a login: in the settings cache and the user preferences.
        AccountManagerTest.loginAs("911");
        call("/api/dialog/shield/update", "uid=911&uuid=912&status=1&toStatus=2");
        call("/api/dialog/shield/update", "uid=911&uuid=913&status=1&toStatus=2");
        call("/lizhi/api/post/posting", "uid=912&content=Hello+from+912");

        PrivateMsgShieldActivity activity = Robolectric.buildActivity(PrivateMsgShieldActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_list);
        View row = null;
        for (int i = 0; i < 200 && row == null; i++) {
            settle();
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                View view = list.getAdapter().getView(p, null, list);
                TextView name = view.findViewById(R.id.tv_name);
                if (name != null && "用户912".contentEquals(name.getText())) {
                    row = view;
                }
            }
        }
        assertTrue("the shielded user is listed", row != null);
        // Named as the account is, with the user's published post counted.
        assertEquals("1" + activity.getString(R.string.post), ((TextView) row.findViewById(R.id.tv_post_count)).getText().toString());
        // Above the two rows, the tip tells that their private messages aren't received; the bar holds back and title.
        StartTest.writeScreen(activity, "private-msg-shield");
        TextView tip = (TextView) list.getChildAt(1);
        assertEquals(activity.getString(R.string.not_receive_shield_private_msg), tip.getText().toString());
        assertTrue(StartTest.shownAt(activity, tip).height() > 0);
        // Each row's 取消 (lift the shield) reads on the white page.
        TextView lift = list.getChildAt(3).findViewById(R.id.tv_shield);
        StartTest.assertOnScreen(activity, lift);
        assertTrue(Color.luminance(lift.getCurrentTextColor()) < 0.5f);
        UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.tv_back, R.id.tv_title);

        row.findViewById(R.id.tv_shield).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button1).performClick();
        String state = "";
        for (int i = 0; i < 200 && !state.contains("\"shield\":1"); i++) {
            settle();
            state = call("/api/dialog/details?uid=911&uuid=912&page=1&count=1", null);
        }
        assertTrue(state, state.contains("\"shield\":1"));
    }
}
