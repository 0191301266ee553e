package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;

@RunWith(RobolectricTestRunner.class)
public class LifeHotCommentsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aCommentAndItsReplySentOnAPostAreListedOnItsCommentsPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PostInteractionManager posts = PostInteractionManager.getInstance();
        JSONObject sent = new JSONObject(posts.sendReply(context, "写得真好", "4242", "", ""));
        String commentId = sent.getJSONObject("data").getString("comment_id");
        posts.sendReply(context, "同意", "4242", commentId, commentId);

        LifeHotCommentsActivity activity = Robolectric.buildActivity(LifeHotCommentsActivity.class,
                new Intent().putExtra("tid", "4242")).setup().get();
        ListView list = activity.findViewById(R.id.lv_comments);
        CommentListAdapter adapter = (CommentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 200 && adapter.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, adapter.getCount());
        assertEquals("写得真好", adapter.getItem(0).content);
        assertEquals("同意", adapter.getItem(0).subList.get(0).content);
    }
}
