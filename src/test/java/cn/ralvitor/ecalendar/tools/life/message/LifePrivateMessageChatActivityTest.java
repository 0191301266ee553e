package cn.ralvitor.ecalendar.tools.life.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/** The private chat job: a message typed to another user reaches that user's conversation. */
@RunWith(RobolectricTestRunner.class)
public class LifePrivateMessageChatActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static String conversation(String uid, String uuid) throws Exception {
        URL url = new URL("https://api.example/api/dialog/details?uid=" + uid + "&uuid=" + uuid + "&page=1&count=20");
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aSentMessageReachesThePeersConversation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Logged in as the app keeps a login: in the settings cache and the user preferences.
        AccountManagerTest.loginAs("701");
        Intent intent = new Intent(context, LifePrivateMessageChatActivity.class)
                .putExtra("uid", "702").putExtra("name", "Bob");
        LifePrivateMessageChatActivity activity =
                Robolectric.buildActivity(LifePrivateMessageChatActivity.class, intent).setup().get();
        // Back, the peer's name and the more button lie on a bar of the theme colour, the box and 发送 below.
        cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.tv_back, R.id.tv_more);
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(activity, activity.findViewById(R.id.tv_title),
                activity.findViewById(R.id.edt_input), activity.findViewById(R.id.tv_send));

        ((EditText) activity.findViewById(R.id.edt_input)).setText("see you at eight");
        activity.findViewById(R.id.tv_send).performClick();

        String seen = "";
        for (int i = 0; i < 100 && !seen.contains("see you at eight"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            seen = conversation("702", "701");
        }
        assertTrue(seen, seen.contains("see you at eight"));
    }
}
