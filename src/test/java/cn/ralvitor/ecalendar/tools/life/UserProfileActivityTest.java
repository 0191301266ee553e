package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void followingFromAProfileShowsTheUserAsFollowedOnTheNextVisit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cn.ralvitor.ecalendar.tools.life.message.PrivateMsgShieldActivityTest.call("/lizhi/api/post/posting", "uid=7102&content=First+walk");
        cn.ralvitor.ecalendar.tools.life.message.PrivateMsgShieldActivityTest.call("/lizhi/api/post/posting", "uid=7102&content=Second+walk");
        AccountManagerTest.loginAs("7101");

        UserProfileActivity profile = open(app);
        View follow = profile.findViewById(R.id.btn_no_focus);
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, follow.getVisibility());
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(profile, profile.findViewById(R.id.ll_focus), profile.findViewById(R.id.ll_fans));
        // Both posts lie whole on the screen, below the follow button (no empty group list between).
        waitFor(() -> cn.ralvitor.ecalendar.StartTest.shownAt(profile, follow) != null
                && shownText(profile.getWindow().getDecorView(), "First walk") != null);
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(profile, follow,
                shownText(profile.getWindow().getDecorView(), "Second walk"), shownText(profile.getWindow().getDecorView(), "First walk"));
        // A post no one has appreciated says so under its one 赞赏 button, not 赞赏 a second time.
        TextView none = profile.findViewById(R.id.tv_empty_appreciate);
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(profile, none);
        assertEquals(app.getString(R.string.label_no_appreciate), none.getText().toString());
        follow.performClick();
        View followed = profile.findViewById(R.id.btn_has_focus);
        waitFor(() -> followed.getVisibility() == View.VISIBLE);

        View again = open(app).findViewById(R.id.btn_has_focus);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.getVisibility());
    }

    @Test
    public void aFanIsMarkedAsSuchAndFollowingThemBackMakesTheFollowMutual() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactsActivityTest.follow(app, "7104", "user7103");
        AccountManagerTest.loginAs("7103");

        UserProfileActivity profile = open(app, "7104");
        TextView relation = profile.findViewById(R.id.tv_status);
        waitFor(() -> relation.getVisibility() == View.VISIBLE);
        assertEquals("我的粉丝", relation.getText().toString());
        profile.findViewById(R.id.btn_no_focus).performClick();
        View chat = profile.findViewById(R.id.btn_chat);
        waitFor(() -> chat.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals("互相关注", relation.getText().toString());
    }

    @Test
    public void unfollowingConfirmedInTheDialogOffersTheFollowButtonAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactsActivityTest.follow(app, "7107", "user7108");

        UserProfileActivity profile = open(app, "7108");
        View followed = profile.findViewById(R.id.btn_has_focus);
        waitFor(() -> followed.getVisibility() == View.VISIBLE);
        followed.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        View follow = profile.findViewById(R.id.btn_no_focus);
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, follow.getVisibility());

        View again = open(app, "7108").findViewById(R.id.btn_no_focus);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.getVisibility());
    }

    @Test
    public void theMyPostsTabOfThePostListOpensTheUsersOwnProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManagerTest.loginAs("7105");
        LifeListActivity list = Robolectric.buildActivity(LifeListActivity.class).setup().get();
        list.findViewById(R.id.rl_my_post).performClick();

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView nick = profile.findViewById(R.id.tv_nickName);
        waitFor(() -> nick.getText().length() > 0);

        assertEquals("用户7105", nick.getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.iv_more).getVisibility());
        // With no posts yet, the post tab says so on the screen.
        TextView none = profile.findViewById(R.id.tv_nodata);
        waitFor(() -> none.isShown());
        assertEquals("你还没有发过动态", none.getText().toString());
        cn.ralvitor.ecalendar.StartTest.assertOnScreen(profile, none);
    }

    /** The shown text view of the tree that reads the text. */
    public static TextView shownText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            TextView found = shownText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static UserProfileActivity open(Application app) {
        return open(app, "7102");
    }

    private static UserProfileActivity open(Application app, String uid) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserProfileActivity.openLifeMyThreadActivity(from, "", uid, 0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
