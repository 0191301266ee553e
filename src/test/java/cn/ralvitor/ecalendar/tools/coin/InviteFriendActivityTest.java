package cn.ralvitor.ecalendar.tools.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteFriendActivityTest {

    @Test
    public void theInvitePageOpensOnTheAskedTabWithTheInviteCode() throws Exception {
        // As on a device, the task that shows the page is running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), InviteFriendActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity.class);
        intent.putExtra("tab", "0");
        intent.putExtra("input_code", 1);
        intent.putExtra("invite_code", "AB12");
        InviteFriendActivity activity = Robolectric.buildActivity(InviteFriendActivity.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.et_webview);
        assertEquals("https://h5.invite.example/app/invite_friend.html?is_full_screen=1&no_share=1&tab=0&input_code=1&invite_code=AB12",
                shadowOf(web).getLastLoadedUrl());
        // A page that fails twice offers its retry over the page, on the screen; a tap on it loads again.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        client.onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        View retry = activity.findViewById(R.id.ll_nodata);
        StartTest.writeScreen(activity, "invite-friend-offline");
        StartTest.assertOnScreen(activity, retry, activity.findViewById(R.id.button_back));
        retry.performClick();
        assertFalse(retry.isShown());
    }
}
