package cn.ralvitor.ecalendar.tools.life.fishpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.lannenia.analytics.AnalyticsDataAPI;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.CommunityFeedAdapter;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivityTest;
import cn.ralvitor.ecalendar.tools.life.localgroup.GroupListFragment;
import cn.ralvitor.ecalendar.tools.life.localgroup.LocalGroupFragment;
import cn.ralvitor.ecalendar.tools.life.user.LifeQuestionFragment;
import cn.ralvitor.ecalendar.tools.life.user.LifeUserCommentFragment;
import cn.ralvitor.ecalendar.tools.life.user.LifeUserPostFragment;
import cn.ralvitor.ecalendar.tools.life.user.TeamUserPostFragment;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import appserver.StartEndpoints;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Each list page of the community feed (circles, find, follows, tags, fish pool, local groups, a user's posts) starts in the activity that hosts it, and loads. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensStartTest {

    private static StackTraceElement firstAppFrame(Throwable e) {
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().startsWith("cn.")) {
                return frame;
            }
        }
        return null;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void everyListPageStartsInItsHost() throws Exception {
        AccountManagerTest.loginAs("943");
        // A published post, so the feeds have a card to lay out.
        HttpURLConnection publish = (HttpURLConnection) new URL("https://api.example/lizhi/api/post/posting").openConnection();
        publish.setDoOutput(true);
        publish.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = publish.getOutputStream()) {
            out.write("uid=944&content=Morning+fog&images=%5B%7B%22url%22%3A%22https%3A%2F%2Fimg.example%2Ffog.jpg%22%2C%22width%22%3A400%2C%22height%22%3A300%7D%5D".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = publish.getInputStream()) {
            in.readAllBytes();
        }
        List<Callable<Fragment>> pages = new ArrayList<>();
        pages.add(LifeCycleMainDataFragment::new);
        pages.add(CommunityFindFragment::new);
        pages.add(CommunityAttentionFragment::new);
        pages.add(() -> TagDetailFragment.newInstance("5"));
        pages.add(() -> FishPoolMainFragment.newInstance(0, 0));
        pages.add(LocalGroupFragment::new);
        pages.add(GroupListFragment::new);
        pages.add(() -> LifeUserPostFragment.newInstance("user5", "5"));
        pages.add(() -> LifeUserCommentFragment.newInstance("user5", "5"));
        pages.add(LifeQuestionFragment::new);
        pages.add(TeamUserPostFragment::new);
        List<String> failed = new ArrayList<>();
        for (Callable<Fragment> page : pages) {
            Fragment fragment = page.call();
            try {
                FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // The discover list starts at the page's top, inside its pull-to-refresh layout; signed in, the groups page shows no 登录.
                if (fragment instanceof CommunityFindFragment) {
                    assertEquals(StartTest.shownAt(host, host.findViewById(android.R.id.content)).top,
                            StartTest.shownAt(host, fragment.getView().findViewById(R.id.recyclerView)).top);
                }
                if (fragment instanceof GroupListFragment) {
                    assertFalse(fragment.getView().findViewById(R.id.tv_login).isShown());
                }
            } catch (RuntimeException e) {
                failed.add(fragment.getClass().getSimpleName() + ": " + e + " at " + firstAppFrame(e));
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void theOwnCommentListShowsEachCommentWithItsPost() throws Exception {
        AccountManagerTest.loginAs("948");
        // The user comments on a picture without words, then on a post of words alone.
        String picture = LifeCycleDetailsActivityTest.post("https://api.example/lizhi/api/post/posting",
                "uid=949&images=%5B%7B%22url%22%3A%22https%3A%2F%2Fimg.example%2Fkite.jpg%22%7D%5D");
        String words = LifeCycleDetailsActivityTest.post("https://api.example/lizhi/api/post/posting", "uid=949&content=Kites+over+the+bay");
        for (String post : new String[] {picture, words}) {
            String postId = JsonParser.parseString(post).getAsJsonObject().getAsJsonObject("data").get("tid").getAsString();
            LifeCycleDetailsActivityTest.post("https://api.example/app/api/comments/reply", "uid=948&content=Nice&post_id=" + postId);
        }
        LifeUserCommentFragment comments = LifeUserCommentFragment.newInstance("", "");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, comments).commitNow();
        RecyclerView rows = comments.getView().findViewById(R.id.listView);
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The newest comment first, on the words.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(ChargingReceiverTest.texts(rows.getChildAt(0)).contains("Kites over the bay"));
        // A long press on it offers its deletion, and its release opens no post.
        View row = rows.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        // Its deletion moves the comment on the picture up into that row, which shows no words of the deleted one's post.
        ((NoticeDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        for (int i = 0; i < 100 && rows.getAdapter().getItemCount() > 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, rows.getAdapter().getItemCount());
        assertFalse(ChargingReceiverTest.texts(rows).contains("Kites over the bay"));
    }

    @Test
    public void theFollowFeedLoadsWhenItsPageIsShown() throws Exception {
        AccountManagerTest.loginAs("946");
        LifeCycleDetailsActivityTest.post("https://client-api.example/lizhi/api/attention/user", "uid=946&userKeys=%5B%22user947%22%5D");
        LifeCycleDetailsActivityTest.post("https://api.example/lizhi/api/post/posting", "uid=947&content=Harbour+at+dawn");
        CommunityAttentionFragment fragment = new CommunityAttentionFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The pager shows the page.
        fragment.setUserVisibleHint(true);
        for (int i = 0; i < 100 && !ChargingReceiverTest.texts(fragment.getRecyclerView()).contains("Harbour at dawn"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(ChargingReceiverTest.texts(fragment.getRecyclerView()).contains("Harbour at dawn"));
    }

    @Test
    public void aFeedPageHiddenByItsHostReportsTheTimeItWasShown() throws Exception {
        long since = System.currentTimeMillis();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Fragment> pages = Arrays.asList(new CommunityFindFragment(), new CommunityAttentionFragment());
        for (Fragment page : pages) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        }
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : pages) {
            host.getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        }
        AnalyticsDataAPI.getInstance(RuntimeEnvironment.getApplication()).flush();
        // The find page reports channel_exit, the follow page exit, each with its time on screen.
        List<String> exits = new ArrayList<>();
        for (int i = 0; i < 50 && exits.size() < 2; i++) {
            Thread.sleep(100);
            exits.clear();
            for (JsonObject event : StartEndpoints.analyticsEvents()) {
                String name = event.get("event").getAsString();
                if (event.get("time").getAsLong() >= since && (name.equals("channel_exit") || name.equals("exit"))) {
                    exits.add(name);
                }
            }
        }
        assertTrue(exits.toString(), exits.contains("channel_exit") && exits.contains("exit"));
    }

    @Test
    public void anEmptyTagListFromAGroupPageKeepsTheShownTags() throws Exception {
        AccountManagerTest.loginAs("945");
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).saveLocation("杭州市", "浙江", "杭州", "101210101",
                "30.25", "120.16", "湖滨路", "330106", "0571", "浙江省", "");
        LocalGroupFragment fragment = new LocalGroupFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView tags = fragment.getView().findViewById(R.id.rv_tag);
        // The tags come with the first group page, and the tag's own group page reports them again.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int shown = tags.getAdapter().getItemCount();
        assertFalse(shown == 0);
        // A group page whose answer carries no tags reports an empty list.
        fragment.onTagsLoaded(new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, tags.getAdapter().getItemCount());
    }

    /** Whether the find list holds the post written so. */
    private static boolean lists(RecyclerView list, String content) {
        for (Object row : ((CommunityFeedAdapter) list.getAdapter()).getItems()) {
            if (row instanceof CommunityFeedContentBean && content.equals(((CommunityFeedContentBean) row).item.base.content)) {
                return true;
            }
        }
        return false;
    }

    /** The list is brought to its end and comes to rest there. */
    private static void settleAtEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollBy(0, 10);
        list.stopScroll();
    }

    @Test
    public void aLaterFindPageThatFailsIsAskedForAgainAtTheListsEnd() throws Exception {
        // 21 posts: the oldest is the first of the second page.
        for (int i = 1; i <= 21; i++) {
            LifeCycleDetailsActivityTest.post("https://api.example/lizhi/api/post/posting", "uid=948&content=Tide+" + i);
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommunityFindFragment fragment = new CommunityFindFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getRecyclerView();
        for (int i = 0; i < 100 && !lists(list, "Tide 2"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ConnectivityManager net = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        settleAtEnd(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        // Back online, the end of the list asks for the second page again.
        shadowOf(net).setActiveNetworkInfo(online);
        settleAtEnd(list);
        for (int i = 0; i < 100 && !lists(list, "Tide 1"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(lists(list, "Tide 1"));
    }
}
