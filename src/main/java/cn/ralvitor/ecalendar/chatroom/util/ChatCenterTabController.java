/*
 * Builds a three-page chat list pager (group, friend, family) tied to a tab indicator, then fills
 * those pages from a recent-contacts list. The constructor sets up the pager and its three lists
 * once. After that, each updateRecentContacts call splits the contacts into three buckets, gives
 * the indicator one unread flag per tab and rebuilds every page's item list. Page order is set in
 * initViews and flag order in classifyContacts, and the two must match. The other public methods
 * show or hide the container and pass scroll-to-top and stop-refresh calls to all three lists.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MessageChatRoomBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MessageGreetBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.chatroom.ChatListFragment;
import cn.ralvitor.ecalendar.chatroom.adapter.ChatCenterPagerAdapter;
import cn.ralvitor.ecalendar.chatroom.adapter.item.EmptyItem;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室tab控制器
 */
public class ChatCenterTabController {
    /**
     * Found by id in initViews; showContainer and hideContainer only change its visibility.
     */
    private ViewGroup containerView;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private ChatCenterPagerAdapter pagerAdapter;
    private Activity activity;
    private PullToRefreshRelativeLayout.OnRefreshListener refreshListener;

    /**
     * The order of this list is the page order, so index 0 is the group page.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ChatListFragment friendFragment;
    private ChatListFragment groupFragment;
    private ChatListFragment familyFragment;

    // 最近联系人
    private List<RecentContactsResultBean.RecentContactsBean> friendContacts = new ArrayList<>();
    private List<RecentContactsResultBean.RecentContactsBean> groupContacts = new ArrayList<>();
    private List<RecentContactsResultBean.RecentContactsBean> familyContacts = new ArrayList<>();
    //未读数标签
    private ArrayList<Boolean> unreadFlags = new ArrayList<>();

    /**
     * Views and lists are built right away, so refreshListener is stored first: initViews gives it
     * to each list it creates.
     */
    public ChatCenterTabController(Activity activity, View containerView, FragmentManager fm, PullToRefreshRelativeLayout.OnRefreshListener refreshListener) {
        this.activity = activity;
        this.refreshListener = refreshListener;
        initViews(containerView, fm);
    }

    private void initViews(View view, FragmentManager fm) {
        containerView = view.findViewById(R.id.ll_volunteer_view_container);
        tabIndicator = view.findViewById(R.id.tab_indicator);
        viewPager = view.findViewById(R.id.vp_container);
        pagerAdapter = new ChatCenterPagerAdapter(fm);
        viewPager.setAdapter(pagerAdapter);
        if (this.fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();

        // Each list is created only if still null. The add order group, friend, family fixes the
        // pages as 0, 1 and 2, and the titles array below must use the same order.
        if (groupFragment == null) {
            groupFragment = ChatListFragment.newInstance();
            groupFragment.setOnRefreshListener(refreshListener);
        }
        fragments.add(groupFragment);

        if (friendFragment == null) {
            friendFragment = ChatListFragment.newInstance();
            friendFragment.setOnRefreshListener(refreshListener);
        }
        fragments.add(friendFragment);

        if (familyFragment == null) {
            familyFragment = ChatListFragment.newInstance();
            familyFragment.setOnRefreshListener(refreshListener);
        }
        fragments.add(familyFragment);

        String[] titles = {getString(R.string.chat_title_group), getString(R.string.chat_title_friend), getString(R.string.chat_title_family)};

        pagerAdapter.setTitles(titles);
        pagerAdapter.setFragments(fragments);
        viewPager.setCurrentItem(0, false);
        // A limit of 3 is more than enough to keep all three pages attached once created, so
        // update, scroll and refresh calls also reach pages that are not on screen.
        viewPager.setOffscreenPageLimit(3);
        // The indicator is attached last, after the adapter already has its titles and fragments.
        tabIndicator.setViewPager(viewPager);
    }

    public void showContainer() {
        if (containerView != null) {
            containerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideContainer() {
        if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }
    }

    private String getString(@StringRes int id) {
        return activity.getResources().getString(id);
    }

    // 更新最近联系人列表
    public void updateRecentContacts(List<RecentContactsResultBean.RecentContactsBean> contacts, MessageChatRoomBean chatRoomBean, MessageGreetBean greetBean) {
        // If the activity is gone, nothing is updated and the pages keep their old items.
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        // This must run first, because it replaces the buckets and unreadFlags that the next two
        // lines read.
        classifyContacts(contacts);
        tabIndicator.setShowPointList(unreadFlags);
        buildPageData(chatRoomBean, greetBean);
    }

    private void buildPageData(MessageChatRoomBean chatRoomBean, MessageGreetBean greetBean) {
//        ================ FRIENDS ====================//
        List<Object> friends = new ArrayList<>();
        // Every page starts with a BlankBean, whether or not the user is logged in.
        friends.add(new BlankBean());
        // The chat room and greet entries are added only when logged in and not empty. The friend
        // page order is blank, chat room, greet, then contacts. When logged out with two friend
        // contacts it is [Blank, c1, c2, EmptyItem].
        if (LoginHelper.isLoggedIn(activity)) {
            if (null != chatRoomBean && !chatRoomBean.isEmpty()) {
                friends.add(chatRoomBean);
            }
            if (null != greetBean && !greetBean.isEmpty()) {
                friends.add(greetBean);
            }
        }
        if (null != friendContacts && !friendContacts.isEmpty()) {
            friends.addAll(friendContacts);
        }
        if (!LoginHelper.isLoggedIn(activity)) {
            friends.add(new EmptyItem());
        }
        if (null != friendFragment) {
            friendFragment.updateList(friends);
        }
//        ================ GROUPS ====================//
        List<Object> groups = new ArrayList<>();
        // Same layout as the friend page but without the chat room and greet entries. An EmptyItem
        // is appended only when logged out.
        groups.add(new BlankBean());
        if (null != groupContacts && !groupContacts.isEmpty()) {
            groups.addAll(groupContacts);
        }
        if (!LoginHelper.isLoggedIn(activity)) {
            groups.add(new EmptyItem());
        }
        if (null != groupFragment) {
            groupFragment.updateList(groups);
        }
//        ================ FAMILY ====================//
        List<Object> family = new ArrayList<>();
        family.add(new BlankBean());
        if (null != familyContacts && !familyContacts.isEmpty()) {
            family.addAll(familyContacts);
        }
        if (!LoginHelper.isLoggedIn(activity)) {
            family.add(new EmptyItem());
        }
        if (null != familyFragment) {
            familyFragment.updateList(family);
        }
    }

    // 分类联系人
    private void classifyContacts(List<RecentContactsResultBean.RecentContactsBean> contacts) {
        // All four lists are replaced on each call, so contacts from an earlier update never carry
        // over. contacts must be non-null, because the loop below iterates it directly.
        unreadFlags = new ArrayList<>();
        friendContacts = new ArrayList<>();
        groupContacts = new ArrayList<>();
        familyContacts = new ArrayList<>();
        int groupUnread = 0;
        int friendUnread = 0;
        int familyUnread = 0;
        for (RecentContactsResultBean.RecentContactsBean bean : contacts) {
            // 符合好友的两类数据：好友和小助手
            if (TextUtils.equals(bean.friends_type, "FRIENDS") || ImMessageUtil.isSecretary(bean.nim_account_id)) {
                // The friend test runs first, so a friend or secretary contact goes to friends
                // even if its group_type would count as family. Anything that is neither friend
                // nor family lands in groups.
                friendContacts.add(bean);
                friendUnread += bean.nim_unread_count;
            } else if (GroupInfo.isFamilyGroup(bean.group_type)) {
                familyContacts.add(bean);
                familyUnread += bean.nim_unread_count;
            } else {
                groupContacts.add(bean);
                groupUnread += bean.nim_unread_count;
            }
        }
        // Flags go in page order group, friend, family. Unread totals of 0, 3 and 0 give [false,
        // true, false], so only the friend tab shows a dot.
        unreadFlags.add(groupUnread > 0);
        unreadFlags.add(friendUnread > 0);
        unreadFlags.add(familyUnread > 0);

    }

    /**
     * Scrolls each list back to the top.
     */
    public void scrollFragmentsToTop() {
        if (null != friendFragment) {
            friendFragment.scrollToTop();
        }
        if (null != groupFragment) {
            groupFragment.scrollToTop();
        }
        if (null != familyFragment) {
            familyFragment.scrollToTop();
        }

    }

    /**
     * Stops any refresh still running on each list.
     */
    public void stopFragmentsRefresh() {
        if (null != friendFragment) {
            friendFragment.stopRefresh();
        }
        if (null != groupFragment) {
            groupFragment.stopRefresh();
        }
        if (null != familyFragment) {
            familyFragment.stopRefresh();
        }
    }

}
