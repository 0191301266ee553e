package cn.ralvitor.ecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import appserver.AppServer;
import appserver.ChatPlacesEndpoints;

import com.google.gson.JsonParser;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.charging.ChargingReceiverTest;
import cn.ralvitor.ecalendar.chatroom.ChatCenterFragment;
import cn.ralvitor.ecalendar.chatroom.GreetListActivityTest;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.PoiTeamJobsTest;
import cn.ralvitor.ecalendar.chatroom.RedPacketJobsTest;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivityTest;
import cn.ralvitor.ecalendar.chatroom.TeamCreateActivityTest;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.dialog.RedPacketLoginDialog;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManagerTest;
import cn.ralvitor.ecalendar.tools.coin.MySignTaskActivity;
import cn.ralvitor.ecalendar.tools.coin.MyTaskCenterFragment;
import cn.ralvitor.ecalendar.tools.coin.award.CoinTaskManager;
import cn.ralvitor.ecalendar.tools.coin.award.ReadAwardPrefs;
import cn.ralvitor.ecalendar.tools.life.HotWordAndTopicActivityTest;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifeMoreTagsContentFragment;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivityTest;
import cn.ralvitor.ecalendar.tools.life.fishpool.LifeCycleMainDataFragment;
import cn.ralvitor.ecalendar.tools.life.fishpool.TagDetailActivityTest;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen opens on the tab that its intent names, and a later intent moves it there; its task and chat tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The main screen as the launcher opens it: the splash goes on to it. */
    private static MainActivity fromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** The tab's page, once its tab is tapped. */
    private static Fragment openTab(MainActivity main, int tabId, Class<? extends Fragment> page) {
        main.findViewById(tabId).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    /** The task rows of the task tab's list, scrolled to the first task and laid out at the screen's size. */
    private static String taskRows(ListView list) {
        list.setSelection(list.getHeaderViewsCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_action) != null) {
                rows.append(ChargingReceiverTest.texts(list.getChildAt(i)));
            }
        }
        return rows.toString();
    }

    /** The task button of the row that shows the task's name. */
    private static View taskButton(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_action) != null && ChargingReceiverTest.texts(row).contains(name)) {
                return row.findViewById(R.id.tv_action);
            }
        }
        throw new AssertionError("no row of " + name);
    }

    @Test
    public void theIntentsTabIsShownFirstAndALaterIntentSwitches() throws Exception {
        TagDetailActivityTest.publish("uid=880866&content=Lost+keys+by+the+gate");
        AccountManagerTest.loginAs("880865");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jumpToTab", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.tab_circle).isSelected());
        assertFalse(main.findViewById(R.id.tab_home).isSelected());

        controller.newIntent(new Intent(main, MainActivity.class).putExtra("currentTabPosition", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.tab_video).isSelected());
        assertFalse(main.findViewById(R.id.tab_circle).isSelected());

        // an unknown position falls back to the home tab
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("jumpToTab", 9));
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // The home tab's search bar says what it is for before the server names a search.
        TextView search = main.findViewById(R.id.tv_search_area);
        StartTest.assertOnScreen(main, search);
        assertEquals("搜索", search.getHint().toString());
        // Over the feed, the coin entry at the lower right and ⋯ beside the search bar, which opens its menu.
        View home = openTab(main, R.id.tab_home, LifeMoreTagsContentFragment.class).getView();
        View entry = home.findViewById(R.id.rl_head_line), menu = home.findViewById(R.id.ll_menu);
        // A new user's task card (绑定手机号 first) floats over the feed's lower part above the entry, its close
        // control on it, clear of the feed's first post.
        AccountManagerTest.await(() -> home.findViewById(R.id.rl_new_comer_card) != null
                && home.findViewById(R.id.rl_new_comer_card).isShown() && home.findViewById(R.id.et_layout) != null);
        Rect card = StartTest.shownAt(main, home.findViewById(R.id.rl_new_comer_card));
        Rect feed = StartTest.shownAt(main, home.findViewById(R.id.viewPager));
        Rect at = StartTest.shownAt(main, entry), first = StartTest.shownAt(main, home.findViewById(R.id.et_layout));
        assertTrue("the card at " + card + ", the feed at " + feed + ", the entry at " + at + ", the first post at " + first,
                card.height() > 0 && feed.contains(card) && card.bottom <= at.top && first.height() > 0 && !Rect.intersects(card, first));
        ImageView close = home.findViewById(R.id.iv_clear_new_comer);
        assertTrue(close.getDrawable() != null && card.contains(StartTest.shownAt(main, close)));
        StartTest.writeScreen(main, "main-home");
        StartTest.assertOnScreen(main, entry, menu);
        assertTrue("the entry at " + at, at.left > 540 && at.top > 960);
        menu.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing() && popup.getContentView().findViewById(R.id.tv_post).isShown());
        popup.dismiss();
        // The entry, untapped, finds the day's check-in due (签到); a tap checks in.
        View checkIn = home.findViewById(R.id.ll_check_in);
        AccountManagerTest.await(checkIn::isShown);
        StartTest.assertOnScreen(main, checkIn);
        long gold = RedPacketJobsTest.gold("880865");
        entry.performClick();
        for (int i = 0; i < 200 && RedPacketJobsTest.gold("880865") == gold; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(gold + 10, RedPacketJobsTest.gold("880865")); // a first day's check-in
        // The server counts the coins before the app has its answer; the next tap waits for it.
        AccountManagerTest.await(() -> !CoinTaskManager.getInstance(main).isLoading());
        // A tap then opens the sign page (checked in today); back from it, the entry shows the box's coins or countdown.
        entry.performClick();
        AccountManagerTest.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MySignTaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().restart().start().resume();
        TextView box = home.findViewById(R.id.tv_treasure_box);
        AccountManagerTest.await(box::isShown);
        assertTrue(box.getText().toString(), box.getText().toString().matches("\\+30|\\d\\d:\\d\\d"));
    }

    @Test
    public void aRecreatedMainScreenShowsItsTabsPageOnce() throws Exception {
        AccountManagerTest.loginAs("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jumpToTab", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // as after a rotation: the restored page shows again, with no second one over it
        controller.recreate();
        ShadowLooper.idleMainLooper();
        int shown = 0;
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            shown += page.getId() == R.id.fl_content && !page.isHidden() ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void theTaskTabListsTheTasksForAGuestWhoseTaskAsksToLogInAndForASignedInUser() throws Exception {
        AccountManagerTest.loginAs("");
        MainActivity main = fromLauncher();
        ListView list = openTab(main, R.id.tab_task, MyTaskCenterFragment.class).getView().findViewById(R.id.listView);
        AccountManagerTest.await(() -> taskRows(list).contains("阅读资讯"));
        StartTest.writeScreen(main, "main-task-guest");
        // 开宝箱 waits for the day's check-in, which a guest has none of, so only 签到领金币 shows.
        assertFalse(main.findViewById(R.id.ll_box).isShown());
        assertTrue(taskRows(list).contains("绑定手机号"));
        taskButton(list, "阅读资讯").performClick();
        assertEquals(RegistAndLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AccountManagerTest.loginAs("880601");
        MainActivity signedIn = fromLauncher();
        ListView mine = openTab(signedIn, R.id.tab_task, MyTaskCenterFragment.class).getView().findViewById(R.id.listView);
        View friendCard = signedIn.findViewById(R.id.cv_friend);
        AccountManagerTest.await(() -> friendCard.getVisibility() == View.VISIBLE && taskRows(mine).contains("阅读资讯"));
        StartTest.writeScreen(signedIn, "main-task-signed-in");
        // 短信 stands over its icon as high as 微信 beside it.
        View sms = signedIn.findViewById(R.id.tv_sms);
        assertTrue(sms.getHeight() + " beside " + signedIn.findViewById(R.id.tv_wechat).getHeight(),
                sms.getHeight() > 0 && sms.getHeight() == signedIn.findViewById(R.id.tv_wechat).getHeight());
        // The invite code follows its label 邀请码.
        TextView label = (TextView) ((ViewGroup) signedIn.findViewById(R.id.tv_invite_code).getParent()).getChildAt(0);
        assertTrue(label.isShown() && "邀请码".equals(label.getText().toString()));
        // The new user's guide over the balance row says what the row is for and how to go on.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        TextView guide = UserProfileActivityTest.shownText(signedIn.getWindow().getDecorView(), "我知道了");
        assertTrue("the guide says 我知道了", guide != null && StartTest.shownAt(signedIn, guide).height() > 0);
        StartTest.writeScreen(signedIn, "main-task-guide");
        taskButton(mine, "阅读资讯").performClick();
        // a signed-in user is sent on to read the news
        assertEquals(MainActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChatTabListsTheRecentGroupAndFriendChatsAndARowOpensItsChat() throws Exception {
        // two friends, each of whom greeted the user and was greeted back
        GreetListActivityTest.greet("880612", "880611", "hi from 612");
        GreetListActivityTest.greet("880611", "880612", "hi back");
        GreetListActivityTest.greet("880613", "880611", "hi from 613");
        GreetListActivityTest.greet("880611", "880613", "hi back");
        // two groups with a word said in each: a crew at a place near (a group chat) and a group of friends (a family chat)
        PoiTeamJobsTest.place("B0611", "北山公园", "北山路1号", 30.259, 120.150);
        RecentContactsResultBean.RecentContactsBean crew = PoiTeamJobsTest.makeCrew("880611", "30.258", "120.150", "北山公园");
        Intent friendsGroup = TeamCreateActivityTest.createGroup("Tea club", 880612);
        UserPrefs.getInstance(RuntimeEnvironment.getApplication()).setMobilePhoneVerified(1);
        NimLoginManager.login("nim880611", "token", null);
        SingleChatActivityTest.bindableP2PService();
        say(new Intent(RuntimeEnvironment.getApplication(), MultiChatActivity.class).putExtra(MultiChatActivity.EXTRA_TEAM, crew)
                .putExtra(MultiChatActivity.EXTRA_TYPE, "POI_GROUP"), "meet at the gate");
        say(friendsGroup, "tea at four");

        MainActivity main = fromLauncher();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) openTab(main, R.id.tab_chat, ChatCenterFragment.class)
                .getView().findViewById(R.id.vp_container)).getAdapter();
        RecyclerView groups = pages.getItem(0).getView().findViewById(R.id.rv_container);
        RecyclerView friends = pages.getItem(1).getView().findViewById(R.id.rv_container);
        RecyclerView family = pages.getItem(2).getView().findViewById(R.id.rv_container);
        AccountManagerTest.await(() -> rows(groups).contains("北山公园小队") && rows(family).contains("Tea club")
                && rows(friends).contains("用户880612") && rows(friends).contains("用户880613"));
        StartTest.writeScreen(main, "main-chat");
        assertTrue(rows(groups).contains("meet at the gate"));
        assertTrue(rows(family).contains("tea at four"));
        // The family group's 红包群 label reads white on its red and stands apart from the last message.
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(2, false);
        StartTest.writeScreen(main, "main-chat-family");
        assertEquals(StartTest.shownAt(main, main.findViewById(R.id.tab_indicator)).bottom, StartTest.shownAt(main, family).top);
        // The main screen draws behind the status bar: the 群聊/好友/家人 row starts just below it, as the other tabs do.
        assertEquals(cn.ralvitor.ecalendar.manager.CommonUtils.getStatusBarHeight(main), StartTest.shownAt(main, main.findViewById(R.id.tab_indicator)).top);
        TextView label = rowOf(family, "Tea club").findViewById(R.id.tv_group_tag);
        int red = ((android.graphics.drawable.GradientDrawable) label.getBackground().getCurrent()).getColor().getDefaultColor();
        assertTrue(Math.abs(Color.luminance(label.getCurrentTextColor()) - Color.luminance(red)) > 0.5f);
        assertTrue(label.getPaddingLeft() > 0 && rowOf(family, "Tea club").findViewById(R.id.tv_message).getLeft() > label.getRight());

        rowOf(groups, "北山公园小队").performClick();
        AccountManagerTest.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(crew.group_id, ((RecentContactsResultBean.RecentContactsBean) chat.getSerializableExtra(MultiChatActivity.EXTRA_TEAM)).group_id);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone: the prompt takes the width the app reads from it
    public void theChatTabSignedOutAsksToLogInAcrossTheScreen() throws Exception {
        AccountManagerTest.loginAs("");
        MainActivity main = fromLauncher();
        openTab(main, R.id.tab_chat, ChatCenterFragment.class);
        // The prompt is the chat list's row: laid out once the list has it.
        AccountManagerTest.await(() -> StartTest.shownAt(main, main.findViewById(R.id.tab_chat)) != null
                && main.findViewById(R.id.tv_other_login) != null);
        TextView other = main.findViewById(R.id.tv_other_login);
        StartTest.writeScreen(main, "main-chat-guest");
        // 其他方式登录 lies in the middle of the screen, below the WeChat log-in, and opens the log-in screen.
        Rect at = StartTest.shownAt(main, other);
        float middle = at.left + (other.getLayout().getLineLeft(0) + other.getLayout().getLineRight(0)) / 2 + other.getTotalPaddingLeft();
        assertTrue(at + " " + middle, Math.abs(middle - 540) < 30 && at.top >= StartTest.shownAt(main, main.findViewById(R.id.ll_wechat_login)).bottom);
        other.performClick();
        assertEquals(RegistAndLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    public void aGuestBackOnTheHomeTabFromFourArticlesOpensTheOfferedRedPacketToLogIn() throws Exception {
        AccountManagerTest.loginAs("");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        ShadowLooper.idleMainLooper();
        // The guest reads four articles, then comes back to the home tab.
        controller.pause();
        for (int i = 1; i <= 4; i++) {
            Robolectric.buildActivity(LifeDetailsActivity.class, new Intent(main, LifeDetailsActivity.class).putExtra("tid", "740" + i)
                    .putExtra("ad_item_id", 7400L + i).putExtra("go_to_url", "https://h5.app.example/news/740" + i + ".html")).setup();
        }
        controller.resume();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof RedPacketLoginDialog && offer.isShowing());
        StartTest.writeDialog(main, offer, "home-redpacket-login");
        // The packet's open button shows on the card, and opened it goes on to log in.
        View open = offer.findViewById(R.id.iv_open);
        View window = offer.getWindow().getDecorView();
        int[] at = new int[2];
        open.getLocationInWindow(at);
        assertTrue(at[0] + "," + at[1] + " " + open.getWidth() + "x" + open.getHeight(), open.isShown() && open.getWidth() > 0 && open.getHeight() > 0
                && at[0] + open.getWidth() <= window.getWidth() && at[1] + open.getHeight() <= window.getHeight());
        open.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(offer.isShowing());
        assertEquals(RegistAndLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone, on which a post's comment sheet fills the screen below the bar
    public void theCircleTabShowsEachPostInACardThatOpensItOnceThePhoneHasLocatedTheUser() throws Exception {
        TagDetailActivityTest.publish("uid=880631&content=Morning+fog");
        TagDetailActivityTest.publish("uid=880632&content=Evening+rain");
        AccountManagerTest.loginAs("880631");
        RedPacketJobsTest.giveGold("880631", 100);
        // Today's login award is had already: while it tips, the tipper's gold moves with its tips alone.
        ReadAwardPrefs.getInstance(RuntimeEnvironment.getApplication()).setHadLoginTaskAward(true);
        ChatPlacesEndpoints.setTipGifts(JsonParser.parseString("[{id:'1',name:'点赞',gold:10},{id:'2',name:'鲜花',gold:500}]").getAsJsonArray());
        // The phone's last fix, by West Lake: once located, the cards take taps (they wait for a city).
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.14);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        CityLocator.destroy(); // the locator of an earlier test's app would ask that app's location service
        MainActivity main = fromLauncher();
        openTab(main, R.id.tab_circle, LifeCycleMainDataFragment.class);
        View root = main.getWindow().getDecorView();
        AccountManagerTest.await(() -> cardOf(root, "Morning fog") != null && cardOf(root, "Evening rain") != null);
        StartTest.writeScreen(main, "main-circle-posts");
        for (String post : new String[] {"Morning fog", "Evening rain"}) {
            StartTest.assertOnScreen(main, cardOf(root, post));
            assertFalse(((View) cardOf(root, post).getParent()).findViewById(R.id.tv_focus).isShown());
            // An author with no picture of their own shows the plain person picture beside their name.
            assertNotNull(((ImageView) cardOf(root, post).findViewById(R.id.iv_avatar)).getDrawable());
        }
        Thread.sleep(800); // a card drops a tap within 800 ms of the last one (ClickFilter)
        // The ⋯ menu's entries (发动态 …) lie on its white card, not loose over the cards.
        main.findViewById(R.id.ll_menu).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(menu.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) menu.getBackground()).getColor() == Color.WHITE);
        Thread.sleep(800);
        cardOf(root, "Evening rain").performClick();
        AccountManagerTest.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LifeDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The post, once loaded, lies under no spinner: the page's own loading view (its root's last view; the
        // post's list holds another of that id) is hidden.
        LifeDetailsActivity post = Robolectric.buildActivity(LifeDetailsActivity.class, opened).setup().get();
        AccountManagerTest.await(() -> ChargingReceiverTest.texts(post.getWindow().getDecorView()).contains("Evening rain"));
        StartTest.writeScreen(post, "circle-post");
        ViewGroup page = post.findViewById(R.id.root_view);
        assertFalse(((LoadingView) page.getChildAt(page.getChildCount() - 1)).isShown());
        // Three comments written on the post, as its comment box sends them.
        for (String said : new String[] {"Lovely", "Where is this?", "Rain again"}) {
            PostInteractionManager.getInstance().sendReply(post, said, opened.getStringExtra("tid"), "", "");
        }
        // 评论 under the post opens its sheet: 评论 and 赞赏 on a white panel, the close control beside them, which closes it.
        post.findViewById(R.id.tv_comment).performClick();
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup hot = sheet.findViewById(R.id.ll_comments);
        AccountManagerTest.await(() -> hot.getChildCount() == 3);
        StartTest.writeDialog(post, sheet, "circle-post-comments");
        // The hot comments at the top of the 评论 tab read one under another, each across the sheet.
        for (int i = 1; i < 3; i++) {
            View above = hot.getChildAt(i - 1), below = hot.getChildAt(i);
            assertTrue(i + ": " + below.getLeft() + "," + below.getTop() + " under " + above.getBottom(), below.getTop() >= above.getBottom()
                    && below.getHeight() > 0 && below.getWidth() == hot.getWidth() && hot.getWidth() > 0);
        }
        View tabs = sheet.findViewById(R.id.tab_indicator);
        View close = sheet.findViewById(R.id.iv_close);
        StartTest.assertOnCard((View) tabs.getParent().getParent(), Color.WHITE, HotWordAndTopicActivityTest.find(tabs, "评论"),
                HotWordAndTopicActivityTest.find(tabs, "赞赏"));
        int[] at = new int[2];
        close.getLocationInWindow(at);
        assertTrue("the close control at " + at[0] + "," + at[1], close.isShown() && close.getParent() == tabs.getParent()
                && at[0] >= tabs.getRight() && at[0] + close.getWidth() <= 1080 && at[1] + close.getHeight() <= 1920
                && close.getHeight() > 0 && ((ImageView) close).getDrawable() != null);
        close.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
        // 赞赏 under the post: a gift the gold can't pay is refused in the server's words; one it can pays the
        // author, and the row of tippers that then shows opens the sheet's 赞赏 tab, which lists the tip.
        tip(post, "鲜花");
        AccountManagerTest.await(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        long gold = RedPacketJobsTest.gold("880631");
        tip(post, "点赞");
        AccountManagerTest.await(() -> post.findViewById(R.id.ll_appreciate).isShown());
        assertEquals(gold - 10, RedPacketJobsTest.gold("880631"));
        assertEquals(10, RedPacketJobsTest.gold("880632"));
        post.findViewById(R.id.ll_appreciate).performClick();
        ShadowLooper.idleMainLooper();
        Dialog tips = ShadowDialog.getLatestDialog();
        RecyclerView list = tips.findViewById(R.id.rv_list);
        AccountManagerTest.await(() -> list.getChildCount() > 0);
        StartTest.writeDialog(post, tips, "circle-post-tips");
        // The tip's row reads across: the tipper's picture, the name beside it, the gold at the row's right.
        View row = list.getChildAt(0), avatar = row.findViewById(R.id.iv_user_avatar), coins = row.findViewById(R.id.tv_coin_num);
        TextView name = row.findViewById(R.id.tv_user_name);
        int[] a = new int[2], n = new int[2], c = new int[2];
        avatar.getLocationInWindow(a);
        name.getLocationInWindow(n);
        coins.getLocationInWindow(c);
        assertTrue(name.getText() + " at " + n[0] + "," + n[1] + ", its picture at " + a[0] + "," + a[1] + ", the gold at " + c[0] + "," + c[1],
                "用户880631".contentEquals(name.getText()) && "10".contentEquals(((TextView) coins).getText())
                && n[0] >= a[0] + avatar.getWidth() && c[0] > n[0] && Math.max(n[1], c[1]) < a[1] + avatar.getHeight());
    }

    /** Taps 赞赏 under the post, then the gift in the picker that it opens. */
    private static void tip(LifeDetailsActivity post, String gift) throws InterruptedException {
        Thread.sleep(800); // a gift drops a tap within 800 ms of the last one (ClickFilter)
        post.findViewById(R.id.tv_appreciate).performClick();
        ShadowLooper.idleMainLooper();
        ((View) HotWordAndTopicActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), gift).getParent()).performClick();
    }

    @Test
    public void aNewGroupOpensFromTheChatTabBeforeAnyoneWritesInIt() throws Exception {
        AccountManagerTest.loginAs("880631");
        TeamCreateActivityTest.createGroup("Chess club", 880632);
        NimLoginManager.login("nim880631", "token", null);
        MainActivity main = fromLauncher();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) openTab(main, R.id.tab_chat, ChatCenterFragment.class)
                .getView().findViewById(R.id.vp_container)).getAdapter();
        RecyclerView family = pages.getItem(2).getView().findViewById(R.id.rv_container);
        AccountManagerTest.await(() -> rows(family).contains("Chess club"));
        rowOf(family, "Chess club").performClick();
        AccountManagerTest.await(() -> shadowOf(main).peekNextStartedActivity() != null
                || "获取群信息失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ShadowToast.getTextOfLatestToast(), MultiChatActivity.class.getName(), chat == null ? null : chat.getComponent().getClassName());
    }

    /** The tap area (etAdLayout) of the shown card that holds the text, or null. */
    private static View cardOf(View view, String text) {
        if (view.getId() == R.id.etAdLayout && view.isShown() && ChargingReceiverTest.texts(view).contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View card = cardOf(((ViewGroup) view).getChildAt(i), text);
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    /** Says the text in the group's chat, opened by the intent. */
    private static void say(Intent chat, String text) throws InterruptedException {
        Thread.sleep(800); // the send button drops a tap within 800 ms of the last one (ClickFilter)
        MultiChatActivity activity = Robolectric.buildActivity(MultiChatActivity.class, chat).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.et_message)).setText(text);
        activity.findViewById(R.id.tv_send).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the list's rows, laid out at the screen's size. */
    private static String rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ChargingReceiverTest.texts(list);
    }

    private static View rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChargingReceiverTest.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + name);
    }
}
