package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
public class LifeCommentDetailsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void aCommentsPageListsAllItsReplies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PostInteractionManager posts = PostInteractionManager.getInstance();
        String commentId = new JSONObject(posts.sendReply(context, "有人一起去吗", "4343", "", ""))
                .getJSONObject("data").getString("comment_id");
        for (String reply : new String[]{"我去", "算我一个", "几点出发", "带上我"}) {
            posts.sendReply(context, reply, "4343", commentId, commentId);
        }

        LifeCommentDetailsActivity activity = Robolectric.buildActivity(LifeCommentDetailsActivity.class,
                new Intent().putExtra("comment_id", Integer.parseInt(commentId))).setup().get();
        ListView list = activity.findViewById(R.id.lv_comments);
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        CommentListAdapter adapter = (CommentListAdapter) list.getAdapter();
        assertEquals(4, adapter.getCount());
        assertEquals("我去", adapter.getItem(0).content);
        assertFalse("no spinner over the replies", activity.findViewById(R.id.loading).isShown());
    }
}
