package cn.ralvitor.ecalendar.tools.life.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.ralvitor.ecalendar.sync.account.AccountManagerTest.loginAs;
import static cn.ralvitor.ecalendar.tools.life.message.PrivateMsgShieldActivityTest.call;
import static cn.ralvitor.ecalendar.tools.life.message.PrivateMsgShieldActivityTest.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.tools.life.localgroup.SelectPoiLocationActivity;
import cn.ralvitor.ecalendar.tools.life.topic.TopicDetailActivity;
import cn.ralvitor.ecalendar.tools.pull.PullToRefreshListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

/**
 * Finding people and following them (by a search, and back from one's fans), a topic's page with the
 * posts published under it, and picking a group's place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleTopicsAndPlacesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Whether a text view in the view's tree reads the text (or holds it, when whole is false). */
    private static boolean shows(View view, String text, boolean whole) {
        if (view instanceof TextView && !(view instanceof EditText) && view.getVisibility() == View.VISIBLE) {
            String shown = ((TextView) view).getText().toString();
            if (whole ? shown.equals(text) : shown.contains(text)) {
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text, whole)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The row of one of the lists that shows the text, waiting for the lists to load. */
    private static View row(String text, boolean whole, ListView... lists) throws InterruptedException {
        return row(200, text, whole, lists);
    }

    private static View row(int attempts, String text, boolean whole, ListView... lists) throws InterruptedException {
        for (int i = 0; i < attempts; i++) {
            settle();
            for (ListView list : lists) {
                for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
                    View view = list.getAdapter().getView(p, null, list);
                    if (view != null && shows(view, text, whole)) {
                        return view;
                    }
                }
            }
        }
        return null;
    }

    /** Waits until whom the user follows includes the other user. */
    private static String awaitFollowing(String uid, String other) throws Exception {
        String following = "";
        for (int i = 0; i < 200 && !following.contains("\"userKey\":\"user" + other + "\""); i++) {
            settle();
            following = call("/api/attention/list?uid=" + uid, null);
        }
        return following;
    }

    @Test
    public void aUserFoundByNickIsFollowed() throws Exception {
        call("/lizhi/api/post/posting", "uid=902&content=Hello+from+902");
        loginAs("901");
        FocusPersonActivity activity = Robolectric.buildActivity(FocusPersonActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.et_search);
        // A nick that nobody has: the note shows below the search box, under the theme bar's title.
        search.setText("用户90２");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView none = activity.findViewById(R.id.loading).findViewById(R.id.tv_empty);
        for (int i = 0; i < 200 && !none.isShown(); i++) {
            settle();
        }
        assertEquals("没有找到关注的人", none.getText().toString());
        assertTrue(StartTest.shownAt(activity, none).top >= StartTest.shownAt(activity, search).bottom);
        StartTest.assertOnScreen(activity, search, none);
        cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.button_back, R.id.tv_title);
        search.setText("用户902");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = row("用户902", true, activity.findViewById(R.id.lv_hot));
        assertNotNull("the user is found", row);
        // The row counts the user's published post.
        assertEquals("1" + activity.getString(R.string.post), ((TextView) row.findViewById(R.id.tv_post_count)).getText().toString());

        row.findViewById(R.id.tv_focus).performClick();
        String following = awaitFollowing("901", "902");
        assertTrue(following, following.contains("\"userKey\":\"user902\""));
    }

    @Test
    public void aFollowAnsweredAfterANewSearchMarksThePersonTapped() throws Exception {
        call("/lizhi/api/post/posting", "uid=9371&content=Hello+from+9371");
        call("/lizhi/api/post/posting", "uid=9372&content=Hello+from+9372");
        loginAs("9370");
        FocusPersonActivity activity = Robolectric.buildActivity(FocusPersonActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.et_search);
        ListView list = activity.findViewById(R.id.lv_hot);
        assertNotNull("the recommendations are listed first", row("用户9372", true, list));
        search.setText("用户937");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Search results replace the recommendations and their title.
        View recommendTitle = activity.findViewById(R.id.tv_talent_recommend);
        for (int i = 0; i < 200 && recommendTitle.getVisibility() == View.VISIBLE; i++) {
            settle();
        }
        assertEquals(list.getHeaderViewsCount() + 2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        String tapped = ((TextView) second.findViewById(R.id.tv_name)).getText().toString();
        String other = tapped.equals("用户9371") ? "用户9372" : "用户9371";

        // The second person is followed, and the other one is searched for before the follow's
        // answer is handled: the newer list holds one person only. The search is sent at once, not
        // after the box's one-second wait, and both answers arrive before either is handled.
        second.findViewById(R.id.tv_focus).performClick();
        search.setText(other);
        activity.onMessage(Message.obtain(null, FocusPersonActivity.MSG_SEARCH));
        Thread.sleep(500);
        for (int i = 0; i < 200 && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1; i++) {
            settle();
        }
        View shown = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(other, ((TextView) shown.findViewById(R.id.tv_name)).getText().toString());
        // The person listed now was not followed, so the row still offers to follow.
        assertEquals(activity.getString(R.string.focus), ((TextView) shown.findViewById(R.id.tv_focus)).getText().toString());
        String following = awaitFollowing("9370", tapped.substring(2));
        assertTrue(following, following.contains("\"userKey\":\"user" + tapped.substring(2) + "\""));
    }

    @Test
    public void aFanIsListedAndFollowedBack() throws Exception {
        call("/lizhi/api/post/posting", "uid=912&content=Hello+from+912");
        call("/lizhi/api/attention/user", "uid=912&userKeys=%5B%22user911%22%5D");
        loginAs("911");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeFocusAndFansActivity.class)
                .putExtra("userKey", "user911").putExtra("userName", "用户911").putExtra("pos_type", 1);
        LifeFocusAndFansActivity activity = Robolectric.buildActivity(LifeFocusAndFansActivity.class, intent).setup().get();
        ViewGroup pages = activity.findViewById(R.id.viewpager);
        ListView[] lists = new ListView[pages.getChildCount()];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = pages.getChildAt(i).findViewById(R.id.listView);
        }
        View row = row("用户912", true, lists);
        assertNotNull("the fan is listed", row);
        assertEquals("1" + activity.getString(R.string.post), ((TextView) row.findViewById(R.id.tv_post_count)).getText().toString());
        // The title bar and the 关注 / 粉丝 tabs lie on the screen, at the top.
        cn.ralvitor.ecalendar.settings.UserInfoSettingsActivityTest.assertOnThemeBar(activity, R.id.button_back, R.id.tv_title);
        StartTest.assertOnScreen(activity, activity.findViewById(R.id.indicator));
        assertTrue(StartTest.shownAt(activity, activity.findViewById(R.id.indicator)).bottom <= StartTest.shownAt(activity, pages).top);

        row.findViewById(R.id.tv_focus).performClick();
        String following = awaitFollowing("911", "912");
        assertTrue(following, following.contains("\"userKey\":\"user912\""));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTopicsPageShowsThePostsPublishedWithIt() throws Exception {
        call("/lizhi/api/post/posting", "uid=921&topic_id=31&content=%23Pets%23Our+cat+sleeps+all+day");
        call("/lizhi/api/post/posting", "uid=921&content=Nothing+about+pets");
        call("/lizhi/api/post/posting", "uid=923&topic_id=31&content=%23Pets%23Our+dog+digs");
        loginAs("922");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        TopicDetailActivity.setIntentData(intent, "31", "Pets");
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.prl)).getRefreshableView();
        assertNotNull("the topic's post is listed", row("Our cat sleeps all day", false, list));
        assertTrue("a post without the topic is left out", row(1, "Nothing about pets", false, list) == null);
        assertNotNull(row("Our dog digs", false, list));
        StartTest.assertListShown(activity, activity.findViewById(R.id.button_back), list, null, "topic-detail");
        // A post's card is headed by its author, the avatar beside the nick, not stacked at the left edge with the avatar below.
        Rect nick = StartTest.shownAt(activity, list.findViewById(R.id.textView_nick)), avatar = StartTest.shownAt(activity, list.findViewById(R.id.imageView2));
        assertTrue(avatar + " " + nick, avatar.width() > 0 && avatar.right <= nick.left && avatar.top < nick.bottom && nick.top < avatar.bottom);
    }

    @Test
    public void aSearchedPlaceIsPickedAsTheGroupsPlace() throws Exception {
        String city = LocationHelper.getInstance(RuntimeEnvironment.getApplication()).getCity();
        PoiItem place = new PoiItem("B0FF1", new LatLonPoint(30.25, 120.16), "湖滨银泰", "延安路258号");
        place.setCityName(city);
        PoiSearch.addPlace(place);
        PoiItem other = new PoiItem("B0FF2", new LatLonPoint(30.26, 120.17), "银泰百货", "解放路1号");
        other.setCityName(city);
        PoiSearch.addPlace(other);
        loginAs("931");
        // As a group's settings open it: the place is confirmed before it is taken.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPoiLocationActivity.class)
                .putExtra("needConfirm", true);
        SelectPoiLocationActivity activity = Robolectric.buildActivity(SelectPoiLocationActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("银泰");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View row = null;
        for (int i = 0; i < 200 && row == null; i++) {
            settle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int c = 0; c < list.getChildCount(); c++) {
                row = shows(list.getChildAt(c), "湖滨银泰", true) ? list.getChildAt(c) : row;
            }
        }
        assertNotNull("the place is found", row);
        StartTest.assertListShown(activity, activity.findViewById(R.id.et_name), list, null, "select-poi");
        assertTrue(shows(list, "银泰百货", true));

        row.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PoiData picked = (PoiData) shadowOf(activity).getResultIntent().getSerializableExtra("POI_DATA");
        assertEquals("湖滨银泰", picked.poi_name);
    }
}
