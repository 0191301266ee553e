package cn.ralvitor.ecalendar.chatroom;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean.RecentContactsBean;
import cn.ralvitor.ecalendar.chatroom.util.ChatCenterTabController;
import cn.ralvitor.ecalendar.chatroom.util.RecentContactsManager;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's chat tab: the chat centre (ChatCenterTabController) with the user's recent
 * group, friend and family chats as RecentContactsManager loads them, again each time the tab shows
 * or a list is pulled.
 */
public class ChatCenterFragment extends Fragment implements PullToRefreshRelativeLayout.OnRefreshListener, RecentContactsManager.ContactsCallback {
    private ChatCenterTabController controller;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_center, container, false);
        // From API 21 the main screen draws behind the status bar: the tabs start below it there,
        // as the other tabs' content does.
        view.setPadding(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? CommonUtils.getStatusBarHeight(getActivity()) : 0, 0, 0);
        controller = new ChatCenterTabController(getActivity(), view, getChildFragmentManager(), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        RecentContactsManager.getInstance().loadContacts(true, this);
    }

    @Override
    public void onPullCancelled() {
    }

    @Override
    public void onLoaded(List<RecentContactsBean> contacts) {
        show(contacts);
    }

    @Override
    public void onError(int code, String message, List<RecentContactsBean> contacts) {
        show(contacts);
    }

    /** The merge answers on a pool thread: the lists are updated on the main thread. */
    private void show(List<RecentContactsBean> contacts) {
        final List<RecentContactsBean> shown = new ArrayList<>(contacts);
        ApplicationManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controller.updateRecentContacts(shown, null, null);
                controller.stopFragmentsRefresh();
            }
        });
    }
}
