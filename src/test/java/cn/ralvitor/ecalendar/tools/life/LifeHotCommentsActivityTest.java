package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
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
import cn.ralvitor.ecalendar.StartTest;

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
        posts.sendReply(context, "第二条", "4242", "", "");

        LifeHotCommentsActivity activity = Robolectric.buildActivity(LifeHotCommentsActivity.class,
                new Intent().putExtra("tid", "4242")).setup().get();
        ListView list = activity.findViewById(R.id.lv_comments);
        CommentListAdapter adapter = (CommentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 200 && adapter.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, adapter.getCount());
        int first = "写得真好".equals(adapter.getItem(0).content) ? 0 : 1;
        assertEquals("写得真好", adapter.getItem(first).content);
        assertEquals("同意", adapter.getItem(first).subList.get(0).content);
        StartTest.assertListShown(activity, activity.findViewById(R.id.button_back), list, null, "hot-comments");
        // A comment's row: its author's picture at the left, the nick beside it and the text under the nick.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        Rect avatar = StartTest.shownAt(activity, row.findViewById(R.id.imageView2)),
                nick = StartTest.shownAt(activity, row.findViewById(R.id.textView_nick)), text = StartTest.shownAt(activity, row.findViewById(R.id.textView_desc));
        assertTrue(avatar + " " + nick + " " + text, avatar.right <= nick.left && nick.top < avatar.bottom
                && text.left == nick.left && text.top >= nick.bottom);
    }

    @Test
    public void theNextPageOfCommentsLoadsOnlyWhenTheListIsScrolledToItsEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 21; i++) {
            PostInteractionManager.getInstance().sendReply(context, "评论" + i, "4343", "", "");
        }
        LifeHotCommentsActivity activity = Robolectric.buildActivity(LifeHotCommentsActivity.class,
                new Intent().putExtra("tid", "4343")).setup().visible().get();
        ListView list = activity.findViewById(R.id.lv_comments);
        CommentListAdapter adapter = (CommentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        UserProfileActivityTest.waitFor(() -> adapter.getCount() > 0);
        assertEquals(20, adapter.getCount());

        // At the top of the list a stop of the scroll asks for nothing more.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        UserProfileActivityTest.waitFor(() -> adapter.getCount() > 20);
        assertEquals(20, adapter.getCount());
        // Scrolled to the last row, it loads the second page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        UserProfileActivityTest.waitFor(() -> adapter.getCount() > 20);
        assertEquals(21, adapter.getCount());
    }
}
