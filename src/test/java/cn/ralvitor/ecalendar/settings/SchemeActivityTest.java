package cn.ralvitor.ecalendar.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.WebViewActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The address typed on the link tester opens in the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    @Test
    public void aTypedAddressOpensInTheWebPageScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // As Android reports it: the tester is the top of the app's task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SchemeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class, new Intent(app, SchemeActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.edt_url)).setText(" https://h5.app.example/try.html ");
        activity.findViewById(R.id.tv_go).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://h5.app.example/try.html", next.getStringExtra("webUrl"));
    }
}
