package cn.ralvitor.ecalendar.tools.life.localgroup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.chatroom.view.CommonMenuWindow;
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

/**
 * The local group job: the menu's local group button runs the check, which opens the create screen with
 * the tags it offers, and a named group with one of them is created.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalGroupCreateActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static void settle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNamedGroupWithAnOfferedTagIsCreatedFromTheMenu() throws Exception {
        // Logged in as the app keeps a login: in the settings cache and the user preferences.
        AccountManagerTest.loginAs("921");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        new CommonMenuWindow(host, CommonMenuWindow.ModuleSource.chat).getContentView().findViewById(R.id.tv_local).performClick();
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            settle();
            started = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull("the check opens the create screen", started);

        LocalGroupCreateActivity activity = Robolectric.buildActivity(LocalGroupCreateActivity.class, started).setup().get();
        // The name box lies above 创建, both on the screen; the place row offers 添加位置 until a place is picked.
        EditText name = activity.findViewById(R.id.et_name);
        View create = activity.findViewById(R.id.tv_create);
        TextView place = activity.findViewById(R.id.tv_location);
        StartTest.assertOnScreen(activity, name, create, place);
        assertTrue(StartTest.shownAt(activity, name).bottom <= StartTest.shownAt(activity, create).top
                && place.length() == 0 && "添加位置".contentEquals(place.getHint()));
        name.setText("River walk");
        RecyclerView tags = activity.findViewById(R.id.recycler_view);
        tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        tags.layout(0, 0, 1080, tags.getMeasuredHeight());
        StartTest.assertOnScreen(activity, tags.getChildAt(4).findViewById(R.id.tv_tag)); // the fifth tag, in the grid's second row
        tags.getChildAt(0).performClick();
        activity.findViewById(R.id.tv_create).performClick();

        String groups = "";
        for (int i = 0; i < 200 && !groups.contains("River walk"); i++) {
            settle();
            try (InputStream in = new URL("https://task.example/api/coin/auth/local/group/groupList?uid=921&page=1&size=50").openStream()) {
                groups = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        assertTrue(groups, groups.contains("River walk"));
    }
}
