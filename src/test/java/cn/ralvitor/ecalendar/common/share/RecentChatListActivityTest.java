package cn.ralvitor.ecalendar.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import appserver.AppServer;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.common.share.activitys.RecentChatListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The contact picker of a share opens from the share panel's call; its OK shows only with a choice. */
@RunWith(RobolectricTestRunner.class)
public class RecentChatListActivityTest {

    @Test
    public void opensWithoutAChoiceAndGoesBack() throws Exception {
        AppServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RecentChatListActivity.openRecentChatListActivity(from, "ShareCommon", "", 0, 12L, 1);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(RecentChatListActivity.class.getName(), started.getComponent().getClassName());

        RecentChatListActivity picker = Robolectric.buildActivity(RecentChatListActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, picker.findViewById(R.id.btn_ok).getVisibility());
        picker.findViewById(R.id.btn_back).performClick();
        assertTrue(picker.isFinishing());
    }
}
