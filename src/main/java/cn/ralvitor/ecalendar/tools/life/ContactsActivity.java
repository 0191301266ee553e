/*
 * Shows the user's mutual-attention contacts in a paged list with pull-to-refresh. Outside share
 * mode, a search box can swap that list for search results, whose rows can be followed, unfollowed
 * or opened as a chat. open() starts the screen with its extras, and onCreate reads them, builds
 * views whose header depends on share mode, creates the search loader and follow API, then loads
 * page 1. Paging state (page, hasNext, loading) is shared between loadContacts and the scroll
 * listener, and peopleList keeps the loaded contacts so updateSearchState can restore them when
 * the search text is cleared. Follow results and delayed searches go through a weak handler into
 * onMessage, which checks the row again before changing it.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.ContactsListResultBean;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.net.PeopleListResponseBean;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.ContactsAdapter;
import cn.ralvitor.ecalendar.tools.coin.ContactReadActivity;
import cn.ralvitor.ecalendar.tools.coin.ContactRecommendActivity;
import cn.ralvitor.ecalendar.tools.coin.ScanAddFriendsActivity;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.ecalendar.tools.life.focus.FocusChangeEvent;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.ecalendar.tools.life.net.FriendApi;
import cn.ralvitor.ecalendar.tools.life.net.PeopleSearchLoader;
import cn.ralvitor.ecalendar.tools.share.ShareDispatcher;
import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.lannenia.story.R;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener and as the WeakHandler callback, so every message sent through
 * handler is dispatched to onMessage on this activity.
 */
public class ContactsActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {
    public static final int REQUEST_CODE = 11;
    /**
     * Handler what codes for follow and unfollow results; MSG_SEARCH_CONTACTS (11) is declared
     * further down, and all three must stay distinct for the switch in onMessage.
     */
    private static final int MSG_FOLLOW = 1001;
    private static final int MSG_UNFOLLOW = 1002;
    /**
     * Passed through unchanged to ShareDispatcher.share; it is 0 when the screen is opened without
     * share extras.
     */
    private long adItemId;
    private EFragmentActivity activity;
    private Context appContext;

    private ViewGroup rootView;
    private ETIconButtonTextView backButton;
    private ImageView contactView;
    private TextView shareView;

    /**
     * Only assigned in search (non-share) mode; in share mode it stays null, and the null checks
     * below then turn every search path into a no-op.
     */
    @Nullable
    private EditText searchEdit;
    private ProgressBar searchProgress;
    private TextView hintView;
    private LinearLayout noSearchFriendLayout;
    private TextView inviteView;
    private TextView tipsView;

    private ETListView listView;
    private LoadingView loadingView;
    private PullToRefreshRelativeLayout refreshLayout;
    private LoadingViewBottom footerView;
    /**
     * Index just past the last visible row (first visible plus visible count), counting header
     * rows, compared with the adapter count to decide when to fetch the next page.
     */
    private int scrollPosition;

    private ContactsAdapter adapter;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    /**
     * Contacts taken from the adapter after each non-search load; since the adapter is overwritten
     * with search results, this is what is put back when the search box is emptied.
     */
    private List<PeopleItemBean> peopleList;
    /**
     * Handed to PeopleSearchLoader at construction; the search listeners and the follow handling
     * read results from this object, not from callback arguments.
     */
    private PeopleListResponseBean searchResult = new PeopleListResponseBean();
    /**
     * Kept so a newer search can cancel the one still in flight.
     */
    private Request searchRequest = null;

    /**
     * page is the next page to request, hasNext mirrors the server's has_next, and loading blocks
     * overlapping loads from refresh, scrolling and retry.
     */
    private int page = 1;
    private boolean hasNext = true;
    private boolean loading = false;
    /**
     * Fixed once readIntentExtras runs; it decides the header, the visible top button, the
     * adapter's select mode and the page-view id.
     */
    private boolean shareMode = false;
    private String shareCategory;
    private int shareSource;

    private PeopleSearchLoader searchPresenter;
    private AttentionApi contactPresenter;

    /**
     * Opens in plain contacts mode: no sharing, empty category, source 0 and ad item 0.
     */
    public static void open(Activity activity) {
        open(activity, false, "", 0, 0L);
    }

    /**
     * The extra keys must match those read in readIntentExtras; a null activity makes the call do
     * nothing.
     */
    public static void open(Activity activity, boolean isShareMode, String shareCategory, int source, long adItemId) {
        if (activity != null) {
            Intent intent = new Intent(activity, ContactsActivity.class);
            intent.putExtra("isShareMode", isShareMode);
            intent.putExtra("mCurShareCategory", shareCategory);
            intent.putExtra("post", source);
            intent.putExtra("ad_item_id", adItemId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntentExtras must run before initViews, which branches on shareMode, and the first
        // load starts last because its callbacks update the adapter, loading view and footer that
        // initViews creates.
        activity = this;
        appContext = activity.getApplicationContext();
        setContentView(R.layout.activity_contacts);
        readIntentExtras();
        initViews();
        initPresenter();
        loadContacts(1);
    }

    /**
     * Absent extras fall back to not sharing, source 0 and ad item 0; shareCategory is null when
     * its extra is missing.
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        if (intent != null) {
            shareMode = intent.getBooleanExtra("isShareMode", false);
            shareCategory = intent.getStringExtra("mCurShareCategory");
            shareSource = intent.getIntExtra("post", 0);
            adItemId = intent.getLongExtra("ad_item_id", 0L);
        }
    }

    /**
     * loadType is the page number passed to getMutualAttentions: 1 for a fresh load (startup,
     * pull-to-refresh, retry) and the current page for scroll paging. A call made while a load is
     * running returns at once, so it is dropped, not queued.
     */
    private void loadContacts(final int loadType) {
        if (loading) {
            return;
        }

        // page 1 restarts the list from the beginning
        if (loadType == 1) {
            page = 1;
            hasNext = true;
        }
        loading = true;
        // Refresh and search focus stay locked for the whole request so another load or a search
        // cannot replace the list midway; onFinish and onError unlock them.
        setRefreshEnabled(false);
        setSearchFocusable(false);
        FriendApi.getMutualAttentions(activity, loadType, new NetRequestHelper.ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                applyContactsError((ContactsListResultBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                applyContacts((ContactsListResultBean) response);
            }

            // A null data block is handled as an error. Page 1 replaces the adapter contents,
            // later pages append, and peopleList is resynced from the adapter each time so a later
            // search can restore it.
            public void applyContacts(@NonNull ContactsListResultBean bean) {
                if (bean.data != null) {
                    hasNext = bean.data.has_next;
                    setFooterVisible(hasNext);
                    if (loadType == 1) {
                        // An empty first page only shows the no-friends header text; the adapter
                        // is not touched in that case.
                        if (bean.data.content.size() == 0) {
                            loadingView.hideLoading();
                            showEmptyView(true, "没有通讯录好友");
                        } else {
                            if (adapter != null) {
                                adapter.setContacts(bean.data.content, false);
                                peopleList = adapter.getContacts();
                                if (loadingView != null) {
                                    loadingView.hideLoading();
                                }
                            }
                        }
                    } else {
                        if (adapter != null) {
                            adapter.appendContacts(bean.data.content, false);
                            peopleList = adapter.getContacts();
                            if (loadingView != null) {
                                loadingView.hideLoading();
                            }
                        }
                    }

                    // page advances only while more data exists. Example: the first load returns
                    // has_next true, so page becomes 2; scrolling to the end requests page 2, and
                    // if that reply says has_next false, page stays 2 and the scroll listener
                    // stops asking.
                    if (hasNext) {
                        page++;
                    }
                } else {
                    applyContactsError(bean);
                }
            }

            // The full-screen error only replaces an empty list; with rows already shown they
            // stay, and only the paging footer is hidden.
            public void applyContactsError(@NonNull ContactsListResultBean bean) {
                if (loadingView != null && adapter.getCount() <= 0) {
                    loadingView.showError();
                }
                setFooterVisible(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading = false;
                setRefreshEnabled(true);
                setSearchFocusable(true);
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.resetPosition();
                }
            }

            @Override
            public void onError(VolleyError error) {
                setRefreshEnabled(true);
                setSearchFocusable(true);
                loading = false;
                if (loadingView != null && adapter.getCount() <= 0) {
                    loadingView.showError();
                }
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    /**
     * Toggles the header's no-results block. Showing it also reports a view event, and an empty
     * text leaves the previous tip text in place.
     */
    private void showEmptyView(boolean isEmpty, String emptyText) {
        if (noSearchFriendLayout != null) {
            if (isEmpty) {
                EventReporter.report("view", -110022L, 35, 0, "", "");
            }
            noSearchFriendLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            if (isEmpty && tipsView != null && !TextUtils.isEmpty(emptyText)) {
                tipsView.setText(emptyText);
            }

        }
    }

    /**
     * Builds the list with two headers (a 1-pixel spacer, then a share or search header chosen by
     * shareMode), a paging footer, and the adapter with its listeners.
     */
    private void initViews() {
        rootView = findViewById(R.id.ll_root);
        contactView = findViewById(R.id.iv_contact);
        contactView.setOnClickListener(this);
        shareView = findViewById(R.id.tv_share);
        shareView.setOnClickListener(this);

        refreshLayout = findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onPullCancelled() {

            }

            @Override
            public void onRefresh() {
                loadContacts(1);
            }
        });
        loadingView = findViewById(R.id.loading);
        loadingView.setErrorText("网络请求失败，点击重试");
        loadingView.showLoading();
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                if (searchEdit != null && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                    searchPresenter.searchPeople(searchEdit.getText().toString(), false);
                } else {
                    loadContacts(1);
                }
                loadingView.showLoading();
            }
        });
        listView = findViewById(R.id.lv_hot);

        View headerView;
        // Share mode shows the share button instead of the contact icon and inflates a header
        // without a search box, so searchEdit, hintView and searchProgress stay null.
        if (shareMode) {
            EventReporter.report("view", -695L, 35, 0, "", "");
            shareView.setVisibility(View.VISIBLE);
            contactView.setVisibility(View.GONE);
            headerView = LayoutInflater.from(activity).inflate(R.layout.view_contacts_share_header, null);
            noSearchFriendLayout = headerView.findViewById(R.id.ll_no_search_friend);

            inviteView = headerView.findViewById(R.id.tv_invite_friends);
            inviteView.setOnClickListener(this);
            tipsView = headerView.findViewById(R.id.tv_tips);
        } else {
            shareView.setVisibility(View.GONE);
            contactView.setVisibility(View.VISIBLE);
            headerView = LayoutInflater.from(activity).inflate(R.layout.view_contacts_search_header, null);
            headerView.findViewById(R.id.tv_search).setOnClickListener(this);
            inviteView = headerView.findViewById(R.id.tv_invite_friends);
            inviteView.setOnClickListener(this);
            tipsView = headerView.findViewById(R.id.tv_tips);
            noSearchFriendLayout = headerView.findViewById(R.id.ll_no_search_friend);
            hintView = headerView.findViewById(R.id.tv_hint);
            searchProgress = headerView.findViewById(R.id.pb_searching);
            searchEdit = headerView.findViewById(R.id.et_search);
            // Reports the tap but returns false, so the EditText still handles the touch and takes
            // focus.
            searchEdit.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EventReporter.report("click", -11002L, 35, 0, "", "");
                }
                return false;
            });
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Any edit hides the placeholder hint; afterTextChanged brings it back only
                    // when the text becomes empty.
                    if (hintView != null) {
                        hintView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emptying the box switches back to the contact list at once; typing text does
                    // not search until the search key or button is used.
                    if (s.length() == 0) {
                        if (hintView != null) {
                            hintView.setVisibility(View.VISIBLE);
                        }
                        updateSearchState(false);
                    }
                }
            });
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Fires on the keyboard's search action or an Enter key event; event is null
                    // for most editor actions, hence the check.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        searchContacts();
                        return true;
                    }
                    return false;
                }
            });
        }

        // A screen-wide, 1-pixel-high spacer added as the first header, ahead of the share or
        // search header.
        TextView headerSapce = new TextView(this);
        headerSapce.setWidth(AppConstants.screenWidth);
        headerSapce.setHeight(1);
        listView.addHeaderView(headerSapce);
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging only starts once scrolling stops. scrollPosition counts the two header
                // rows and adapter.getCount does not, so with 20 contacts on rows 2 to 21, a
                // window showing rows 10 to 19 gives 10 + 10 = 20 and already requests the next
                // page.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (scrollPosition >= adapter.getCount() && hasNext) {
                        loadContacts(page);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollPosition = firstVisibleItem + visibleItemCount;
            }
        });
        adapter = new ContactsAdapter(activity);
        // In share mode the adapter tracks selections and reports their count; the button reads 分享
        // with none selected and 分享(n) otherwise.
        adapter.setSelectMode(shareMode, selectedCount -> {
            if (shareView != null) {
                if (selectedCount == 0) {
                    shareView.setText("分享");
                } else if (selectedCount > 0) {
                    shareView.setText("分享" + "(" + selectedCount + ")");
                }
            }
        });
        adapter.setOnItemActionListener(new ContactsAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(final int position, final ContactsAdapter.ViewHolder holder) {
                if (adapter.isFollowEnabled()) {
                    if (position >= searchResult.data.array.size()) {
                        return;
                    }
                    final PeopleItemBean searchBean = searchResult.data.array.get(position);
                    // status picks the action: 0 or 2 follows, 1 unfollows, 3 opens a chat, and
                    // any other value does nothing.
                    if (searchBean.status == 0
                            || searchBean.status == 2) {
                        EventReporter.report("click", -110021L, 35, 0, "", "");
                        adapter.showProgress(holder);
                        ArrayList<String> uids = new ArrayList<>();
                        uids.add(searchBean.userKey);
                        // The row shows a spinner until the request ends; the status itself
                        // changes only later, when onMessage handles the MSG_FOLLOW message.
                        contactPresenter.addAttentions(appContext, uids, new RequestCollector.SimpleListener() {
                            @Override
                            public void onSuccess(Object response) {
                                Bundle bundle = new Bundle();
                                // The mode and position are captured now and applied later on the
                                // handler. If the list changes in between, the message is dropped
                                // unless the same user is still at that index.
                                bundle.putBoolean("isSearchResult", adapter.isFollowEnabled());
                                bundle.putInt("position", position);
                                bundle.putString("userKey", searchBean.userKey);
                                Message message = handler.obtainMessage(MSG_FOLLOW);
                                message.setData(bundle);
                                handler.sendMessage(message);
                                adapter.hideProgress(holder);
                            }

                            @Override
                            public void onError(Object errorMsg) {
                                adapter.hideProgress(holder);
                            }

                            public void onFinish() {
                                adapter.hideProgress(holder);
                            }
                        });
                    } else if (searchBean.status == 1) {
                        adapter.showProgress(holder);
                        ArrayList<String> uids = new ArrayList<>();
                        uids.add(searchBean.userKey);
                        // Mirrors the follow path but sends MSG_UNFOLLOW, so onMessage reverses
                        // the status and lowers the fan count.
                        contactPresenter.cancelAttentions(appContext, uids, new RequestCollector.SimpleListener() {
                            @Override
                            public void onSuccess(Object response) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isSearchResult", adapter.isFollowEnabled());
                                bundle.putInt("position", position);
                                bundle.putString("userKey", searchBean.userKey);
                                Message message = handler.obtainMessage(MSG_UNFOLLOW);
                                message.setData(bundle);
                                handler.sendMessage(message);
                                adapter.hideProgress(holder);
                            }

                            @Override
                            public void onError(Object errorMsg) {
                                adapter.hideProgress(holder);
                            }

                            public void onFinish() {
                                adapter.hideProgress(holder);
                            }
                        });
                    } else if (searchBean.status == 3) {
                        EventReporter.report("click", -11003L, 35, 0, "", "");
                        // Builds a relation bean from the row's account id, uid and nick to open a
                        // chat directly; friend_volunteer is set true on both chat paths here.
                        FriendsRelationRespBean friendInfo = new FriendsRelationRespBean();
                        friendInfo.data.friend_id = searchBean.nim_account_id;
                        friendInfo.data.friend_uid = searchBean.uid;
                        friendInfo.data.friend_name = searchBean.nick;
                        friendInfo.data.friend_volunteer = true;
                        SingleChatActivity.openChatActivity(activity, friendInfo);
                    }
                } else {
                    if (position >= adapter.getContacts().size()) {
                        return;
                    }
                    PeopleItemBean itemBean = adapter.getContacts().get(position);
                    EventReporter.report("click", -11003L, 35, 0, "", "");
                    FriendsRelationRespBean friendInfo = new FriendsRelationRespBean();
                    friendInfo.data.friend_id = itemBean.nim_account_id;
                    friendInfo.data.friend_uid = itemBean.uid;
                    friendInfo.data.friend_name = itemBean.nick;
                    friendInfo.data.friend_volunteer = true;
                    SingleChatActivity.openChatActivity(activity, friendInfo);
                }
            }
        });
        listView.setAdapter(adapter);

        // The footer starts hidden; setFooterVisible shows it only while hasNext is true.
        footerView = new LoadingViewBottom(activity);
        listView.addFooterView(footerView);
        footerView.setLoadingVisible(View.GONE);

        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(this);

        refreshLayout.setListView(listView);

        CommonUtils.applyIconButtonStyle(backButton, this);
        CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.tv_title), this);
        applyGroupTheme(rootView);
        EventReporter.report("view", -11001L, 35, 0, "", "");
    }

    /**
     * The text must pass CommonUtils.matchesSecondPattern, or the errorPhoneNum toast shows and
     * nothing is searched. On a match the keyboard hides, the spinner shows and, after one second,
     * MSG_SEARCH_CONTACTS is sent; onMessage reads the box again then, so text changed during the
     * delay is what gets searched.
     */
    private void searchContacts() {
        EventReporter.report("click", -110020L, 35, 0, "", "");
        if (searchEdit != null) {
            String str = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(str)) {
                if (CommonUtils.matchesSecondPattern(str)) {
                    CommonUtils.hideKeyboardForEdit(searchEdit);
                    if (searchProgress != null) {
                        searchProgress.setVisibility(View.VISIBLE);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Drops a queued but unhandled search message before sending a new
                            // one; separate taps still each post their own delayed runnable, and
                            // onMessage cancels the older request.
                            handler.removeMessages(MSG_SEARCH_CONTACTS);
                            handler.obtainMessage(MSG_SEARCH_CONTACTS).sendToTarget();
                        }
                    }, 1000);
                } else {
                    CommonUtils.showResToast(R.string.errorPhoneNum);
                }
            }
        }
    }

    private void setSearchFocusable(boolean focusable) {
        if (searchEdit != null) {
            searchEdit.setFocusable(focusable);
            searchEdit.setFocusableInTouchMode(focusable);
        }
    }

    private void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setIsCanPullToRefresh(enabled);
        }
    }

    private void setFooterVisible(boolean isVisable) {
        if (footerView != null) {
            footerView.setLoadingVisible(isVisable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The search listener reads searchResult, the object given to the loader. onSuccess and
     * onCache switch the list to search results only if the box still holds text, onResponse shows
     * the error view, and every path hides the spinner. onCache leaves the loading view
     * unclickable; onSuccess and onResponse make it clickable.
     */
    private void initPresenter() {
        searchPresenter = new PeopleSearchLoader(activity, searchResult);
        searchPresenter.setListener(new RequestCollector.ExtendedListener() {
            @Override
            public void onSuccess(Object o) {
                // The order matters: with an empty result the block is hidden and the footer
                // dropped first, then updateSearchState shows the block again with the not-found
                // text while the box still holds text.
                if (searchResult.data.array.isEmpty()) {
                    showEmptyView(false, "");
                    setFooterVisible(false);
                }
                if (searchEdit != null && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                    loadingView.setClickable(true);
                    loadingView.hideLoading();
                    updateSearchState(true);
                }
                if (searchProgress != null) {
                    searchProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Object o) {
                CommonUtils.showResToastCompat(appContext, R.string.net_error);
            }

            public void onCache(Object o) {
                if (searchEdit != null && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                    loadingView.setClickable(false);
                    loadingView.hideLoading();
                    updateSearchState(true);
                }
                if (searchProgress != null) {
                    searchProgress.setVisibility(View.GONE);
                }
            }

            public void onResponse(Object o) {
                if (searchEdit != null && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                    CommonUtils.showResToastCompat(appContext, R.string.net_error);
                    loadingView.setClickable(true);
                    loadingView.showError();
                }
                if (searchProgress != null) {
                    searchProgress.setVisibility(View.GONE);
                }
            }
        });
        contactPresenter = new AttentionApi();
    }

    /**
     * Acts only when the requested mode matches the box: true needs text, false needs it empty. A
     * search result that arrives after the user cleared the box is therefore ignored. Search mode
     * loads search results in follow mode and locks refresh and scrolling; list mode restores
     * peopleList and unlocks both.
     */
    private void updateSearchState(boolean isSearch) {
        if ((searchEdit != null && !TextUtils.isEmpty(searchEdit.getText().toString())) == isSearch) {
            if (isSearch) {
                if (searchResult.data.array == null || searchResult.data.array.size() == 0) {
                    showEmptyView(true, "未找到该用户");
                } else {
                    showEmptyView(false, "");
                }
                setRefreshEnabled(false);
                adapter.setContacts(searchResult.data.array, true);
                listView.setCanScroll(false);
            } else {
                setRefreshEnabled(true);
                if (peopleList == null || peopleList.size() == 0) {
                    showEmptyView(true, "没有通讯录好友");
                } else {
                    showEmptyView(false, "");
                }
                adapter.setContacts(peopleList, false);
                listView.setCanScroll(true);
            }
        }
    }

    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            // The keyword is read when the message is handled; an empty box restores peopleList,
            // otherwise any search in flight is cancelled before a new one starts.
            case MSG_SEARCH_CONTACTS: {
                String keyword = "";
                if (searchEdit != null) {
                    keyword = searchEdit.getText().toString();
                }
                if (TextUtils.isEmpty(keyword)) {
                    adapter.setContacts(peopleList, false);
                } else {
                    if (searchRequest != null) {
                        searchRequest.cancel();
                        searchRequest = null;
                    }
                    searchRequest = searchPresenter.searchPeople(keyword, false);
                }
            }
            break;
            case MSG_FOLLOW: {
                // The saved mode picks the list, and the message is dropped when the position is
                // now out of range or holds another user, for example after a reload between
                // request and reply. Follow moves status 0 to 1 and 2 to 3, adds one to fansCount,
                // redraws and posts a FocusChangeEvent with the new status.
                boolean isSearchResult = message.getData().getBoolean("isSearchResult");
                int position = message.getData().getInt("position");
                List<PeopleItemBean> items = isSearchResult ? searchResult.data.array : adapter.getContacts();
                if (position >= items.size() || !TextUtils.equals(items.get(position).userKey, message.getData().getString("userKey"))) {
                    break;
                }
                PeopleItemBean itemBean;
                if (isSearchResult) {
                    itemBean = searchResult.data.array.get(position);
                } else {
                    itemBean = adapter.getContacts().get(position);
                }
                if (itemBean.status == 0) {
                    itemBean.status = 1;
                } else if (itemBean.status == 2) {
                    itemBean.status = 3;
                }
                itemBean.stats.fansCount++;
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new FocusChangeEvent(itemBean.userKey, itemBean.status));
            }
            break;
            case MSG_UNFOLLOW: {
                boolean isSearchResult = message.getData().getBoolean("isSearchResult");
                int position = message.getData().getInt("position");
                List<PeopleItemBean> items = isSearchResult ? searchResult.data.array : adapter.getContacts();
                if (position >= items.size() || !TextUtils.equals(items.get(position).userKey, message.getData().getString("userKey"))) {
                    break;
                }
                PeopleItemBean itemBean;
                if (isSearchResult) {
                    itemBean = searchResult.data.array.get(position);
                } else {
                    itemBean = adapter.getContacts().get(position);
                }
                // Reverses follow: status 1 becomes 0 and 3 becomes 2, and fansCount drops by one
                // but is clamped so it never goes below zero.
                if (itemBean.status == 1) {
                    itemBean.status = 0;
                } else if (itemBean.status == 3) {
                    itemBean.status = 2;
                }
                itemBean.stats.fansCount--;
                if (itemBean.stats.fansCount < 0) {
                    itemBean.stats.fansCount = 0;
                }
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new FocusChangeEvent(itemBean.userKey, itemBean.status));
            }
            break;
        }

    }

    private static final int MSG_SEARCH_CONTACTS = 11;

    /**
     * Joins uids with commas and no trailing separator: [a, b, c] gives "a,b,c", one contact gives
     * its uid alone, and null or empty input gives an empty string. An exception stops the loop
     * and returns what was built so far.
     */
    private String joinUids(List<RecentContactsResultBean.RecentContactsBean> selectedContacts) {
        if (selectedContacts == null || selectedContacts.size() == 0) {
            return "";
        }
        String beans = "";
        try {
            for (int i = 0; i < selectedContacts.size(); i++) {
                if (i == selectedContacts.size() - 1) {
                    beans += selectedContacts.get(i).uid;
                } else {
                    beans += selectedContacts.get(i).uid + ",";
                }
            }
        } catch (Exception e) {
        }
        return beans;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.iv_contact:
                EventReporter.report("click", -11001L, 35, 0, "", "");
                ScanAddFriendsActivity.gotoActivity(this, "");
                break;
            case R.id.tv_invite_friends:
                EventReporter.report("click", -110022L, 35, 0, "", "");
                // A getUploadContact() value of 1 opens the recommendation screen; any other value
                // opens the contact-reading screen.
                if (UserPrefs.getInstance(this).getUploadContact() == 1) {
                    ContactRecommendActivity.openContactRecommendActivity(this);
                } else {
                    ContactReadActivity.openContactReadActivity(this);
                }
                break;
            case R.id.tv_search:
                searchContacts();
                break;
            case R.id.tv_share: {
                EventReporter.report("click", -695L, 35, 0, "", "");
                if (adapter != null) {
                    // With nothing selected a toast shows and the method returns before finish,
                    // keeping the screen open; otherwise the batch chat request and the share
                    // dispatch both start, then the case falls through to finish().
                    if (adapter.getSelectedContacts().size() == 0) {
                        CommonUtils.showToast("请选择要分享的好友");
                        return;
                    }
                    FriendApi.sendBatchPrivateChat(this, joinUids(adapter.getSelectedContacts()), null);
                    ShareDispatcher.share(shareCategory, adapter.getSelectedContacts(), ShareManager.getInstance(this), shareSource, adItemId);
                }
            }
            finish();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press with text in the box clears it, which restores the contact list
        // through afterTextChanged, and consumes the key; an empty box or a repeated key event
        // gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (searchEdit != null && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                searchEdit.setText("");
                CommonUtils.hideKeyboardForEdit(searchEdit);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reported page-view id depends on shareMode.
        EventReporter.report("page_view", shareMode ? -694L : -11000L, 35, 0, "", "");
    }
}
