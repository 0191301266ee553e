package cn.ralvitor.ecalendar.play;

import android.app.Activity;
import android.content.Intent;

import cn.ralvitor.ecalendar.WebViewActivity;

/**
 * The list of games of the "play games, win coins" task: the games page at the task's address.
 */
public class PlayListActivity extends WebViewActivity {

    public static void openActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, PlayListActivity.class);
        intent.putExtra("webUrl", url);
        activity.startActivity(intent);
    }
}
