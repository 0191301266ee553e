package cn.ralvitor.ecalendar.tools.life.fishpool;

import static cn.ralvitor.ecalendar.tools.life.fishpool.ActivityAndShopScreensTest.publish;
import static cn.ralvitor.ecalendar.tools.life.fishpool.ActivityAndShopScreensTest.send;
import static cn.ralvitor.ecalendar.tools.life.fishpool.ActivityAndShopScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.cycle.LifePublishSelectCycleActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import appserver.AppServer;

/** The circle lists: the hot circles, where a circle is followed, the circles a user follows, and the publish screen's circle picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleListScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static void signIn(String uid) {
        SettingsCache settings = SettingsCache.getInstance(RuntimeEnvironment.getApplication());
        settings.setUid(uid);
        settings.setAcctk("token" + uid);
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserUid(uid);
    }

    private static String createCircle(String title) throws Exception {
        return send("https://client.example/api/life/circle/create", "application/x-www-form-urlencoded", "title=" + title.replace(' ', '+'))
                .getAsJsonObject("data").get("circle_id").getAsString();
    }

    private static View row(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** The index of the circle's row, -1 while it isn't listed. */
    private static int indexOf(ListView list, String title) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            if (title.contentEquals(((TextView) row(list, i).findViewById(R.id.tv_title)).getText())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theHotCirclesComeBusiestFirstAndOneIsFollowedFromTheList() throws Exception {
        signIn("961");
        createCircle("Harbor runners");
        String readers = createCircle("Quiet readers");
        publish("uid=962&content=Finished+a+novel&circle_id=" + readers);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotCycleListActivity.class)
                .putExtra("position", HotCycleListActivity.TYPE_RECOMMEND);
        HotCycleListActivity activity = Robolectric.buildActivity(HotCycleListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_content);
        waitFor(() -> indexOf(list, "Harbor runners") >= 0);

        int busy = indexOf(list, "Quiet readers");
        assertTrue(busy < indexOf(list, "Harbor runners"));
        row(list, busy).findViewById(R.id.rl_focus).performClick();
        waitFor(() -> "已关注".contentEquals(((TextView) row(list, busy).findViewById(R.id.tv_focus)).getText()));

        assertEquals("已关注", ((TextView) row(list, busy).findViewById(R.id.tv_focus)).getText().toString());
        // 推荐话题, white as the code makes it, reads on its bar's ground.
        StartTest.writeScreen(activity, "hot-circles");
        TextView title = activity.findViewById(R.id.tv_title);
        Drawable bar = ((View) title.getParent()).getBackground();
        assertTrue(bar instanceof ColorDrawable
                && Math.abs(Color.luminance(title.getCurrentTextColor()) - Color.luminance(((ColorDrawable) bar).getColor())) > 0.5f);
        // A circle's row: its picture, its name beside it and 已关注 on the same line at the right.
        View shown = list.getChildAt(list.getHeaderViewsCount() + busy - list.getFirstVisiblePosition());
        Rect cover = StartTest.shownAt(activity, shown.findViewById(R.id.iv_cover)), name = StartTest.shownAt(activity, shown.findViewById(R.id.tv_title)),
                follow = StartTest.shownAt(activity, shown.findViewById(R.id.rl_focus));
        assertTrue(cover + " " + name + " " + follow, cover.right <= name.left && name.right <= follow.left
                && name.top < cover.bottom && follow.top < cover.bottom);
    }

    @Test
    public void aFollowedCircleIsUnfollowedFromTheList() throws Exception {
        signIn("964");
        String swimmers = createCircle("Winter swimmers");
        send("https://client-api.example/lizhi/api/theme/batchAttention?uid=964", "application/json", "{\"theme_ids\":[\"" + swimmers + "\"]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotCycleListActivity.class);
        HotCycleListActivity activity = Robolectric.buildActivity(HotCycleListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_content);
        waitFor(() -> indexOf(list, "Winter swimmers") >= 0);
        int followed = indexOf(list, "Winter swimmers");
        assertEquals("已关注", ((TextView) row(list, followed).findViewById(R.id.tv_focus)).getText().toString());

        row(list, followed).findViewById(R.id.rl_focus).performClick();
        waitFor(() -> "关注".contentEquals(((TextView) row(list, followed).findViewById(R.id.tv_focus)).getText()));

        assertEquals("关注", ((TextView) row(list, followed).findViewById(R.id.tv_focus)).getText().toString());
        assertEquals(0, send("https://client.example/api/attention/themes?userKey=user964&uid=964", "application/x-www-form-urlencoded", "page=1")
                .getAsJsonArray("data").size());
    }

    @Test
    public void theFollowedCirclesAreListedAndOpenTheCircle() throws Exception {
        signIn("963");
        createCircle("Chess in the park");
        String cooks = createCircle("Night market cooks");
        send("https://client-api.example/lizhi/api/theme/batchAttention?uid=963", "application/json", "{\"theme_ids\":[\"" + cooks + "\"]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySubscriptionActivity.class)
                .putExtra(MySubscriptionActivity.EXTRA_USER_KEY, "user963");
        MySubscriptionActivity activity = Robolectric.buildActivity(MySubscriptionActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_content);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());

        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        StartTest.writeScreen(activity, "followed-circles");
        // The circle's name lies beside its picture, not under it.
        View shown = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        Rect cover = StartTest.shownAt(activity, shown.findViewById(R.id.iv_cover)), name = StartTest.shownAt(activity, shown.findViewById(R.id.tv_title));
        assertTrue(cover + " " + name, cover.right <= name.left && name.top < cover.bottom);
        View row = row(list, 0);
        assertEquals("Night market cooks", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LifeCycleDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(cooks, opened.getStringExtra("circle_id"));
    }

    @Test
    public void aCirclePickedForAPostComesBackToThePublishScreen() throws Exception {
        signIn("965");
        createCircle("Kite flyers");
        LifePublishActivity publish = Robolectric.buildActivity(LifePublishActivity.class).setup().get();
        publish.findViewById(R.id.ll_title).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        LifePublishSelectCycleActivity picker = Robolectric.buildActivity(LifePublishSelectCycleActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gridView);
        int[] kites = {-1};
        waitFor(() -> {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                if ("Kite flyers".contentEquals(((TextView) cell.findViewById(R.id.text_title)).getText())) {
                    kites[0] = i;
                    return true;
                }
            }
            return false;
        });

        grid.getAdapter().getView(kites[0], null, grid).findViewById(R.id.ll_root).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(publish).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("Kite flyers", ((TextView) publish.findViewById(R.id.tv_title)).getText().toString());
    }
}
