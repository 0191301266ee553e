/*
 * Shows a paged list of friends who can be invited to a group, and offers the share actions that
 * send an invite. onCreate reads the group id from the intent, builds the list and requests page
 * 1. loadInviteMembers then fills or extends the adapter and advances the page. Pull-to-refresh
 * restarts at page 1, and a scroll listener asks for the next page when the list settles at its
 * end. Both paths check the shared loading flag, so neither starts a second request while one is
 * pending. The adapter reports share-button taps through InviteActionListener, and the WeChat and
 * QQ paths share one cached share link.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendAddResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupShareCodeBean;
import cn.ralvitor.ecalendar.chatroom.adapter.TeamInviteMembersAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupCreateApi;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ETBaseRecyclerView;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ScreenShot;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.coin.ContactReadActivity;
import cn.ralvitor.ecalendar.tools.coin.ContactRecommendActivity;
import cn.ralvitor.ecalendar.tools.coin.award.ShareHelper;
import cn.ralvitor.ecalendar.tools.coin.CoinLoginHelper;
import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.io.File;

public class TeamInviteMemberActivity extends EFragmentActivity implements View.OnClickListener, TeamInviteMembersAdapter.InviteActionListener {

    private LinearLayout llRootView;
    private ETBaseRecyclerView recyclerView;
    private ETIconButtonTextView btnBack;
    private PullToRefreshRelativeLayout refreshLayout;
    private LoadingView loadingView;

    private TeamInviteMembersAdapter adapter;
    private DividerItemDecoration itemDecoration;

    private String groupId;
    /**
     * Next page to request, starting at 1. It advances only after an accepted response, so a
     * failed request leaves it unchanged and the next end-of-list scroll retries the same page.
     */
    private int page = 1;
    /**
     * True while a list request is pending. Refresh and the end-of-list scroll both return early
     * while it is set, and both request callbacks clear it.
     */
    protected boolean loading = false;
    protected int lastVisiblePosition = 0;
    /**
     * Copied from has_next on each accepted page; once it is false, the scroll listener stops
     * requesting more.
     */
    protected boolean hasNextPage = true;
    /**
     * 群分享码，获取后缓存
     */
    private String shareLink;

    /**
     * The group id travels as the groupId extra, which parseIntent reads back.
     */
    public static void openActivity(final Activity activity, final String groupId) {
        final Intent intent = new Intent();
        intent.putExtra("groupId", groupId);
        intent.setClass(activity, TeamInviteMemberActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Order matters: groupId must be read before initViews passes it to the adapter, and the views
     * must exist before loadInviteMembers, whose callbacks touch the adapter, the loading view and
     * the refresh layout.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_add_member);
        EventReporter.report("page_view", -44L, 35, 0, "", "", "");
        parseIntent();
        initViews();
        loadingView.showLoading();
        loadInviteMembers();
    }

    private void parseIntent() {
        final Intent intent = getIntent();
        // Without the extra, groupId stays null and is passed as null to the adapter and to the
        // API calls.
        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
        }
    }

    /**
     * Page 1 replaces the adapter contents and later pages are appended. For example, the first
     * load shows page 1 and leaves page at 2, and the next end-of-list scroll appends page 2 and
     * leaves it at 3.
     */
    private void loadInviteMembers() {
        loading = true;
        GroupCreateApi.getGroupInviteFriends(this, page, groupId, new NetRequestHelper.NetCallback<GroupInviteFriendAddResultBean>() {
            @Override
            public void onSuccess(final GroupInviteFriendAddResultBean resultBean) {
                super.onSuccess(resultBean);
                // Only status 1000 with data is accepted. Any other status shows the server's desc
                // in the error view, and a missing list shows an empty error text.
                if (resultBean.status == 1000 && resultBean.data != null) {
                    if (resultBean.data != null && resultBean.data.list != null) {
                        adapter.updateInviteCount(resultBean.data.has_invite_num);
                        if (page == 1) {
                            adapter.setMembers(resultBean.data.list);
                        } else {
                            adapter.appendMembers(resultBean.data.list);
                        }
                        // The divider is dropped when the list is empty. Otherwise it is removed
                        // before being added again, so loading repeated pages never registers it
                        // twice.
                        if (resultBean.data.list.size() == 0 && adapter.getMemberCount() == 0) {
                            recyclerView.removeItemDecoration(itemDecoration);
                        } else {
                            recyclerView.removeItemDecoration(itemDecoration);
                            recyclerView.addItemDecoration(itemDecoration);
                        }
                        hasNextPage = resultBean.data.has_next;
                        page++;
                        if (loadingView.isShowing()) {
                            loadingView.hideLoading();
                        }
                    } else {
                        showError("");
                    }
                } else {
                    showError(resultBean.desc);
                }
                // Both outcomes end the same way: the refresh header is reset, loading is cleared
                // so later requests can start, and the adapter's loading indicator is set to GONE.
                stopRefresh();
                loading = false;
                adapter.setLoadingHeight(View.GONE);
            }

            @Override
            public void onError(final VolleyError volleyError) {
                // A network failure shows the error view even when earlier pages are on screen,
                // and page is not advanced.
                showError("");
                stopRefresh();
                loading = false;
                adapter.setLoadingHeight(View.GONE);
            }
        });
    }

    private void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.resetPosition();
        }
    }

    /**
     * errorText may be null or empty; it is handed to the loading view as given.
     */
    private void showError(@Nullable String errorText) {
        if (loadingView != null) {
            loadingView.setErrorText(errorText);
            loadingView.showError();
        }
    }

    private void initViews() {
        llRootView = findViewById(R.id.ll_root_view);
        recyclerView = findViewById(R.id.recyclerView);
        btnBack = findViewById(R.id.btn_back);
        refreshLayout = findViewById(R.id.rl_refresh_layout);
        loadingView = findViewById(R.id.loadingView);
        // 15dp is converted to pixels for the screen before being passed to the divider.
        itemDecoration = new DividerItemDecoration(this, 1, R.drawable.recycler_list_divider2, CommonUtils.dpToPx(this, 15.0F), 0);
        recyclerView.addItemDecoration(itemDecoration);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with a null member list and gets rows through setMembers and
        // appendMembers. This activity is the InviteActionListener that receives the share-button
        // taps.
        adapter = new TeamInviteMembersAdapter(this, null, groupId, this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRecyclerView(layoutManager);
        CommonUtils.disableItemAnimation(recyclerView);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is ignored while a request is pending, so it cannot interleave with a
                // page load; otherwise it restarts at page 1, which replaces the list.
                if (loading) {
                    return;
                }
                page = 1;
                loadInviteMembers();
            }

            @Override
            public void onPullCancelled() {
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once scrolling stops at the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition >= (adapter.getItemCount() - 1)) {
                    if (!hasNextPage) {
                        return;
                    }
                    // The indicator is shown before the loading check, so a scroll that ends at
                    // the bottom during a pending request still shows it, and that request's
                    // completion hides it. Example: with 20 items, stopping with position 19
                    // visible meets the condition, since 19 >= 20 - 1.
                    adapter.setLoadingHeight(View.VISIBLE);
                    if (loading) {
                        return;
                    }
                    loadInviteMembers();
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept for the end check in onScrollStateChanged, which only sees the scroll state
                // and not the position.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        recyclerView.setOnUpDownScrollListener(new ETBaseRecyclerView.OnUpDownScrollListener() {
            @Override
            public void onScrollDirection(final int dir) {
            }
        });
        btnBack.setOnClickListener(this);
        applyGroupTheme(llRootView);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_back) {
            exitActivity();
        }
    }

    @Override
    public void onWechatInvite() {
        // The link is fetched only while shareLink is empty. An accepted response stores data even
        // when it is empty; in that case the ShareHelper text is sent and the next tap fetches
        // again. Any other status, or a network error, also sends that text and caches nothing.
        if (TextUtils.isEmpty(shareLink)) {
            GroupApi.fetchGroupShareCode(TeamInviteMemberActivity.this, groupId, new NetRequestHelper.NetCallback<GroupShareCodeBean>() {
                @Override
                public void onSuccess(final GroupShareCodeBean resultBean) {
                    super.onSuccess(resultBean);
                    if (resultBean.status == 1000) {
                        shareLink = resultBean.data;
                        if (!TextUtils.isEmpty(shareLink)) {
                            CoinLoginHelper.shareToWechat(TeamInviteMemberActivity.this, (File) null, shareLink);
                        } else {
                            CoinLoginHelper.shareToWechat(TeamInviteMemberActivity.this, (File) null, ShareHelper.buildShareText(TeamInviteMemberActivity.this));
                        }
                    } else {
                        CoinLoginHelper.shareToWechat(TeamInviteMemberActivity.this, (File) null, ShareHelper.buildShareText(TeamInviteMemberActivity.this));
                    }
                }

                @Override
                public void onError(final VolleyError volleyError) {
                    CoinLoginHelper.shareToWechat(TeamInviteMemberActivity.this, (File) null, ShareHelper.buildShareText(TeamInviteMemberActivity.this));
                }
            });
        } else {
            // A link cached by an earlier WeChat or QQ invite is reused without a request.
            CoinLoginHelper.shareToWechat(TeamInviteMemberActivity.this, (File) null, shareLink);
        }
    }

    @Override
    public void onPyqInvite() {
        // A share image is saved first. The moments share runs only if the saved file exists; a
        // null or missing file shows the share-failure toast instead.
        ShareHelper.shareInviteImage(this, new ScreenShot.SaveCallback() {
            @Override
            public void onSaved(final File file) {
                if (file == null || !file.exists()) {
                    CommonUtils.showResToastCompat(TeamInviteMemberActivity.this, R.string.share_fail);
                    return;
                }
                CoinLoginHelper.shareToMoments(TeamInviteMemberActivity.this, file, ShareHelper.buildShareText(TeamInviteMemberActivity.this));
            }
        });
    }

    @Override
    public void onQqInvite() {
        // Same fetch-and-cache flow as onWechatInvite, sending the link or the fallback text to
        // QQ. Both methods read and write the same shareLink.
        if (TextUtils.isEmpty(shareLink)) {
            GroupApi.fetchGroupShareCode(this, groupId, new NetRequestHelper.NetCallback<GroupShareCodeBean>() {
                @Override
                public void onSuccess(final GroupShareCodeBean resultBean) {
                    super.onSuccess(resultBean);
                    if (resultBean.status == 1000) {
                        shareLink = resultBean.data;
                        if (!TextUtils.isEmpty(shareLink)) {
                            ShareManager.shareToQq((Context) TeamInviteMemberActivity.this, shareLink);
                        } else {
                            ShareManager.shareToQq((Context) TeamInviteMemberActivity.this, ShareHelper.buildShareText(TeamInviteMemberActivity.this));
                        }
                    } else {
                        ShareManager.shareToQq((Context) TeamInviteMemberActivity.this, ShareHelper.buildShareText(TeamInviteMemberActivity.this));
                    }
                }

                @Override
                public void onError(final VolleyError volleyError) {
                    ShareManager.shareToQq((Context) TeamInviteMemberActivity.this, ShareHelper.buildShareText(TeamInviteMemberActivity.this));
                }
            });
        } else {
            ShareManager.shareToQq((Context) TeamInviteMemberActivity.this, shareLink);
        }
    }

    @Override
    public void onContactsInvite() {
        // A stored upload-contact value of 1 opens the recommend screen; any other value opens the
        // contact-reading screen.
        if (UserPrefs.getInstance(this).getUploadContact() == 1) {
            ContactRecommendActivity.openContactRecommendActivity(this);
        } else {
            startActivity(new Intent(this, ContactReadActivity.class));
        }
    }

    @Override
    public void onInviteFriends() {
        // Opens a fixed web page in the in-app WebViewActivity.
        WebViewActivity.openWebView(this, "https://task.example/friendContribution.html?sortType=4&is_full_screen=1");
    }
}
