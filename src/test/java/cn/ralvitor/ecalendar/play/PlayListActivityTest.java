package cn.ralvitor.ecalendar.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import cn.lannenia.story.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The games list of the "play games" task opens the task's address in its web page. */
@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest {

    @Test
    public void theTaskOpensItsGamesPage() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), PlayListActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlayListActivity.openActivity(from, "https://h5.app.example/games");
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), started.getComponent().getClassName());

        PlayListActivity games = Robolectric.buildActivity(PlayListActivity.class, started).setup().get();
        WebView webView = games.findViewById(R.id.web_view);
        assertEquals("https://h5.app.example/games", shadowOf(webView).getLastLoadedUrl());
    }
}
