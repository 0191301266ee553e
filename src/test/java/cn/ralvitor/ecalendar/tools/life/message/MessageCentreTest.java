package cn.ralvitor.ecalendar.tools.life.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import appserver.AppServer;

/**
 * The message centre: what others do to a user's posts, comments and account (a comment, a reply, a
 * like, a follow) reaches that user's message lists, and a comment can be answered from there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageCentreTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Publishes a post as the user and answers its id. */
    private static String publish(String uid, String content) throws Exception {
        String answer = PrivateMsgShieldActivityTest.call("/lizhi/api/post/posting", "uid=" + uid + "&content=" + content);
        return answer.replaceAll(".*\"tid\":\"(\\d+)\".*", "$1");
    }

    /** The row of the list whose view holds a text view of that id with that text, waiting for it to load. */
    private static View row(ListView list, int textId, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            PrivateMsgShieldActivityTest.settle();
            if (list.getAdapter() == null) {
                continue;
            }
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                View view = list.getAdapter().getView(p, null, list);
                TextView found = view == null ? null : view.findViewById(textId);
                if (found != null && found.getVisibility() == View.VISIBLE && text.contentEquals(found.getText())) {
                    return view;
                }
            }
        }
        return null;
    }

    /** A list as the chat's notice row opens it (without come_from, so it asks the server). */
    private static LifeMessageSecondActivity openList(int showType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeMessageSecondActivity.class)
                .putExtra("showType", showType);
        return Robolectric.buildActivity(LifeMessageSecondActivity.class, intent).setup().get();
    }

    @Test
    public void aCommentOnMyPostIsListedAndAnswered() throws Exception {
        String postId = publish("951", "Harbour+at+dawn");
        String comment = PrivateMsgShieldActivityTest.call("/app/api/comments/reply", "uid=952&post_id=" + postId + "&content=Lovely+light");
        String commentId = comment.replaceAll(".*\"comment_id\":\"(\\d+)\".*", "$1");
        AccountManagerTest.loginAs("951");

        LifeMessageSecondActivity activity = openList(0);
        View row = row(activity.findViewById(R.id.list_life_msg), R.id.text_msg_detials, "Lovely light");
        assertNotNull("the comment is listed", row);
        assertEquals("Harbour at dawn", ((TextView) row.findViewById(R.id.text_life_detials)).getText().toString());

        row.findViewById(R.id.btn_msg_reply).performClick();
        PrivateMsgShieldActivityTest.settle();
        ((EditText) activity.findViewById(R.id.editText_reply)).setText("Thank you");
        activity.findViewById(R.id.btn_send).performClick();
        String replies = "";
        for (int i = 0; i < 200 && !replies.contains("Thank you"); i++) {
            PrivateMsgShieldActivityTest.settle();
            replies = PrivateMsgShieldActivityTest.call("/app/api/comments/listv4?uid=951&comment_id=" + commentId, null);
        }
        assertTrue(replies, replies.contains("Thank you"));
    }

    @Test
    public void aLikeAndAFollowAreListed() throws Exception {
        String postId = publish("961", "Snow+on+the+hill");
        PrivateMsgShieldActivityTest.call("/app/api/post/praise", "uid=962&post_id=" + postId);
        PrivateMsgShieldActivityTest.call("/lizhi/api/attention/user", "uid=963&userKeys=%5B%22user961%22%5D");
        AccountManagerTest.loginAs("961");

        ListView list = openList(1).findViewById(R.id.list_life_msg);
        View like = row(list, R.id.text_msg_userName, "用户962");
        assertNotNull("the like is listed", like);
        assertEquals("Snow on the hill", ((TextView) like.findViewById(R.id.text_life_detials)).getText().toString());
        View follow = row(list, R.id.text_title, "用户963");
        assertNotNull("the follow is listed", follow);
        assertEquals("关注了你", ((TextView) follow.findViewById(R.id.tv_focus)).getText().toString());
    }

    @Test
    public void aFollowSyncedByTheCentreAndAgainByItsPageIsListedOnce() throws Exception {
        PrivateMsgShieldActivityTest.call("/lizhi/api/attention/user", "uid=992&userKeys=%5B%22user991%22%5D");
        AccountManagerTest.loginAs("991");
        LifeMessageActivity centre = Robolectric.buildActivity(LifeMessageActivity.class).setup().get();
        View follows = centre.findViewById(R.id.iv_focus_point);
        AccountManagerTest.await(() -> follows.getVisibility() == View.VISIBLE);
        // then its page, as the chat's notice row opens it, syncs the follows and likes list
        LifeMessageSecondActivity page = openList(1);
        AccountManagerTest.await(() -> !"0".equals(AppPreferences.getInstance(page).getAttentionMsgTime()));
        for (int i = 0; i < 20; i++) {
            PrivateMsgShieldActivityTest.settle();
        }
        ListView list = page.findViewById(R.id.list_life_msg);
        assertNotNull("the follow is listed", row(list, R.id.text_title, "用户992"));
        int shown = 0;
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            TextView title = list.getAdapter().getView(p, null, list).findViewById(R.id.text_title);
            shown += title != null && "用户992".contentEquals(title.getText()) ? 1 : 0;
        }
        StartTest.writeScreen(page, "message-follows");
        assertEquals(1, shown);
    }

    @Test
    public void theCommentEntryOpensTheCommentList() throws Exception {
        AccountManagerTest.loginAs("971");
        LifeMessageActivity activity = Robolectric.buildActivity(LifeMessageActivity.class).setup().get();
        View entry = null;
        for (int i = 0; i < 200 && entry == null; i++) {
            PrivateMsgShieldActivityTest.settle();
            entry = activity.findViewById(R.id.ll_comment_and_reply);
        }
        assertNotNull("the message centre shows its comment entry", entry);
        entry.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LifeMessageSecondActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("showType", -1));
    }

    @Test
    public void twoCommentsAndALikeShowInTheMessageCentreAndItsPages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String postId = publish("981", "Tide+pools");
        AccountManagerTest.loginAs("982");
        PostInteractionManager.getInstance().sendReply(context, "Bright colours", postId, "", "");
        PostInteractionManager.getInstance().sendReply(context, "Where is this?", postId, "", "");
        PostInteractionManager.getInstance().praisePost(context, postId, true, 0);
        AccountManagerTest.loginAs("981");

        LifeMessageActivity centre = Robolectric.buildActivity(LifeMessageActivity.class).setup().get();
        View comments = centre.findViewById(R.id.iv_comment_point), likes = centre.findViewById(R.id.iv_focus_point);
        AccountManagerTest.await(() -> comments.getVisibility() == View.VISIBLE && likes.getVisibility() == View.VISIBLE);
        StartTest.writeScreen(centre, "message-centre");
        UserInfoSettingsActivityTest.assertOnThemeBar(centre, R.id.tv_back, R.id.tv_title);

        centre.findViewById(R.id.ll_comment_and_reply).performClick();
        LifeMessageSecondActivity page = Robolectric.buildActivity(LifeMessageSecondActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        assertNotNull("the first comment is listed", row(page.findViewById(R.id.list_life_msg), R.id.text_msg_detials, "Bright colours"));
        assertNotNull("the second comment is listed", row(page.findViewById(R.id.list_life_msg), R.id.text_msg_detials, "Where is this?"));
        // Opened from 消息, the page lists what it holds and asks the server nothing: no spinner lies over the rows.
        StartTest.writeScreen(page, "message-comments");
        assertFalse(page.findViewById(R.id.loadingView).isShown());
        // each page holds its back button and its title in the theme colour's bar
        UserInfoSettingsActivityTest.assertOnThemeBar(page, R.id.tv_back, R.id.tv_title);
        assertEquals("评论回复", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        centre.findViewById(R.id.ll_focus_and_praise).performClick();
        page = Robolectric.buildActivity(LifeMessageSecondActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        assertNotNull("the like is listed", row(page.findViewById(R.id.list_life_msg), R.id.text_msg_userName, "用户982"));
        UserInfoSettingsActivityTest.assertOnThemeBar(page, R.id.tv_back, R.id.tv_title);
        assertEquals("关注点赞", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }
}
