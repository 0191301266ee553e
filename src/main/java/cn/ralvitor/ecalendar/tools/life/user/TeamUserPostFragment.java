/*
 * Shows a group's post feed below a group header card. It loads in two steps once the view exists
 * and the page is visible: group home info first, then the post list. onCreate inflates the layout
 * once and builds the views and the child list fragment. onCreateView reuses that view and calls
 * loadIfVisible, as setUserVisibleHint also does, so whichever of the two comes last starts the
 * load. loadGroupInfo stores the info, settles membership and binds the header's join callbacks,
 * then calls loadFeed, which fills the child list or shows the empty state. DisabledFlag events
 * toggle the header post title, and GroupHomeHolder and GroupJoiningEvent are posted for other
 * subscribers.
 */
package cn.ralvitor.ecalendar.tools.life.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.bean.gson.TeamStatisticsResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupHomeBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupHomeInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.bean.gson.group.PoiJoinBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.chatroom.bean.DisabledFlag;
import cn.ralvitor.ecalendar.chatroom.bean.GroupHomeHolder;
import cn.ralvitor.ecalendar.chatroom.bean.GroupJoiningEvent;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.EnterTeamDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.GroupHomeCard;
import cn.ralvitor.ecalendar.tools.life.fishpool.DetailBaseFragment;
import cn.ralvitor.ecalendar.tools.life.fishpool.PostNavigator;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc：Fragment 群动态
 */
public class TeamUserPostFragment extends EBaseFragment implements View.OnClickListener {
    /**
     * Copy of the last non-empty feed. Each success replaces it rather than appending.
     * showLoadFailed checks it to choose between the empty state and keeping an earlier list.
     */
    private ArrayList<Object> feedItems = new ArrayList<>();

    private String groupId;//群id
    private GroupHomeInfo groupHomeInfo;//群信息
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private LoadingView loadingView;
    private TextView postView;
    private TextView goPostView;
    private DetailBaseFragment detailFragment;
    private Activity hostActivity;
    /**
     * Becomes true after the first non-empty feed and is not cleared in this class. While it is
     * false, tapping the empty view retries and hideEmptyView swaps the empty view for the
     * spinner.
     */
    private boolean hasContent = false;
    private String groupType;
    private String communicateType;
    private GroupHomeCard headerView;
    private LocationHelper locationHelper;
    private PoiData poiData;

    /**
     * Set in onCreateView. loadIfVisible needs it, and setUserVisibleHint forwards media playback
     * to the child list only once it is true.
     */
    private boolean isViewCreated = false;// 已经被创建 才可以加载
    /**
     * Read from the arguments, then replaced by the server value unless opened from chat. It
     * decides whether the post bar and the go-post button show.
     */
    private boolean isGroupMember;//是否是群成员
    private View rootView;
    /**
     * When true, page views are reported from onPageStart instead of onResume, the local member
     * flag is not overridden by the server, and the header is put in chat mode.
     */
    private boolean isFromChat;//是否从群聊成员群动态跳转过来的
    private LinearLayout postLayout;
    /**
     * Empty-feed text chosen in initViews by whether groupType is a POI group. It is passed to
     * showLoadFailed when a successful response has no posts.
     */
    private String emptyHint;

    /**
     * Mirrors the last setUserVisibleHint value so onResume and loadIfVisible can test visibility
     * outside that call.
     */
    private boolean isVisibleToUser = false;
    /**
     * Set when loadFeed starts a request, and loadIfVisible returns while it is true. The
     * empty-view tap and the child list's refresh call the loaders directly and bypass it.
     */
    private boolean isRequesting = false;

    public static TeamUserPostFragment newInstance(String groupId, boolean isGroupMember,
                                                   boolean isFromChat, String groupType) {
        // Delegates with an empty communicateType. newInstance leaves that out of the arguments,
        // so readArguments falls back to COMMUNICATE_GROUP.
        return newInstance(groupId, isGroupMember, isFromChat, groupType, "");
    }

    public static TeamUserPostFragment newInstance(String groupId, boolean isGroupMember,
                                                   boolean isFromChat, String groupType, String communicateType) {
        TeamUserPostFragment fr = new TeamUserPostFragment();
        Bundle args = new Bundle();
        // Empty strings are not stored, so readArguments applies its defaults. For example,
        // groupType "" is read back as FAMILY_GROUP.
        if (!TextUtils.isEmpty(groupId))
            args.putString("groupId", groupId);
        if (!TextUtils.isEmpty(groupType)) {
            args.putString("groupType", groupType);
        }
        if (!TextUtils.isEmpty(communicateType)) {
            args.putString("communicateType", communicateType);
        }
        args.putBoolean("isFromChat", isFromChat);
        args.putBoolean("isGroupMember", isGroupMember);
        fr.setArguments(args);
        return fr;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DisabledFlag event) {
        // loadFeed posts true when posts arrive and showLoadFailed posts false, so the header's
        // post title follows whether a feed is shown.
        if (event != null && headerView != null) {
            headerView.setPostTitleVisible(event.active);
        }
    }

    /**
     * 设置群成员状态
     */
    private void setGroupMember(boolean value) {
        isGroupMember = value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built here rather than in onCreateView, so the same view, child fragment and
        // header survive view recreation; onCreateView only detaches and returns it.
        hostActivity = getActivity();
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.fragment_team_user_post, null);
        // Arguments are read before initViews because the empty hint and the post bar depend on
        // groupType and isGroupMember.
        readArguments();
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the EventBus subscription when the view goes away, so DisabledFlag events stop
        // reaching the header.
        EventBus.getDefault().unregister(this);
    }

    private void loadFeed() {
        // Without a group id no request is made and no view state changes.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        isRequesting = true;
        // Each cast picks its typed overload by static type.
        GroupApi.fetchGroupPosts(hostActivity, groupId, new NetRequestHelper.ContextCallback(getActivity()) {
            @Override
            public void onFail(@NonNull NetResponse netResponse) {
                onFail((CommunityFeedResultBean) netResponse);
            }

            @Override
            public void onSuccess(@NonNull NetResponse netResponse) {
                onSuccess((CommunityFeedResultBean) netResponse);
            }

            public void onSuccess(@NonNull CommunityFeedResultBean result) {
                // Status 1000 is treated as success. Any other code toasts the server's desc and
                // shows the generic failure text.
                if (result.status == 1000) {
                    // Only a non-empty list counts as content. A null or empty list goes to
                    // showLoadFailed with emptyHint, which shows the group or team wording.
                    if (result.data != null && result.data.content != null && result.data.content.size() > 0) {
                        EventBus.getDefault().post(new DisabledFlag(true));
                        hasContent = true;
                        loadingView.hideLoading();
                        if (detailFragment != null)
                            detailFragment.showItems(result.data.content, false);
                        // The post bar reappears only for members.
                        setPostLayoutVisible(isGroupMember);
                        feedItems.clear();
                        feedItems.addAll(result.data.content);
                        if (headerView != null) headerView.setPostTitleVisible(true);
                        if (noDataLayout != null)
                            noDataLayout.setVisibility(View.GONE);
                    } else {
                        showLoadFailed(emptyHint);
                    }
                } else {
                    CommonUtils.showToast(result.desc);
                    showLoadFailed("");
                }
            }

            public void onFail(@NonNull CommunityFeedResultBean result) {
                // Failure and network error both pass an empty message, which showLoadFailed turns
                // into the getDataFailed2 string.
                showLoadFailed("");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(VolleyError volleyError) {
                showLoadFailed("");
            }
        });
    }

    /**
     * Hides the spinner and the post bar, and sets the empty text to msg, or to getDataFailed2
     * when msg is empty. The empty layout shows only when feedItems is empty, so a failed refresh
     * leaves an earlier list visible. Any exception is caught and printed.
     */
    private void showLoadFailed(String msg) {
        try {
            // Tells DisabledFlag subscribers, this fragment's handler among them, that no feed is
            // shown.
            EventBus.getDefault().post(new DisabledFlag(false));
            loadingView.hideLoading();
            if (TextUtils.isEmpty(msg)) {
                noDataText.setText(R.string.getDataFailed2);
            } else {
                noDataText.setText(msg);
            }
            if (feedItems == null || feedItems.isEmpty()) {
                setPostLayoutVisible(false);
                showNoDataState();
            } else {
                setPostLayoutVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPostLayoutVisible(boolean visibility) {
        if (postLayout != null) {
            if (visibility) {
                postLayout.setVisibility(View.VISIBLE);
            } else {
                postLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Missing keys fall back to an empty groupId, non-member, FAMILY_GROUP, COMMUNICATE_GROUP and
     * not from chat. Nothing is set when the fragment has no arguments.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("groupId", "");
            isGroupMember = bundle.getBoolean("isGroupMember", false);
            groupType = bundle.getString("groupType", "FAMILY_GROUP");
            communicateType = bundle.getString("communicateType", "COMMUNICATE_GROUP");
            isFromChat = bundle.getBoolean("isFromChat");
            setGroupMember(isGroupMember);
        }
    }

    /**
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the hint is true, onPageStart reports a page view for chat entries, and
        // loadIfVisible starts loading if the view already exists.
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            onPageStart();
            loadIfVisible();
        } else {
            this.isVisibleToUser = false;
        }

        // The parameter shadows the field here. The child list receives true when this page is
        // hidden and false when it is shown.
        if (isViewCreated && detailFragment != null) {
            detailFragment.updateMediaPlayback(!isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Non-chat entries report from onResume. Chat entries report only through onPageStart, and
        // only while visible, so each resume reports at most once.
        if (!isFromChat) {
            reportPageView();
        }
        if (isVisibleToUser) {
            onPageStart();
        }
    }

    @Override
    public void onPageStart() {
        if (isFromChat) {
            reportPageView();
        }
    }

    private void reportPageView() {
        JSONObject jsonObject = new JSONObject();
        // A JSON failure is printed, and the event is still sent with whatever the object holds.
        try {
            jsonObject.put("chat_type", CommonUtils.getGroupTypeCode(groupType, communicateType, -1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("page_view", -530L, 35, 0, "", jsonObject.toString());
    }

    private void loadIfVisible() {
        // Loading needs all three: the view created, the page visible by the framework hint or the
        // stored flag, and no feed request started yet.
        if (!isViewCreated || !(getUserVisibleHint() || isVisibleToUser) || isRequesting) {
            return;
        }
        //创建成功之后再去请求群信息
        loadGroupInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept across view recreation, so it is detached from its old parent first.
        // Adding a view that already has a parent throws.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        isViewCreated = true;
        // Covers the case where setUserVisibleHint(true) came before the view existed.
        loadIfVisible();
        EventBus.getDefault().unregister(this);
        return rootView;
    }

    protected void initViews() {
        initChildFragment();
        postLayout = rootView.findViewById(R.id.ll_post);
        postView = rootView.findViewById(R.id.tv_post);
        postView.setOnClickListener(this);

        noDataLayout = rootView.findViewById(R.id.ll_no_data);
        noDataLayout.setOnClickListener(this);
        goPostView = rootView.findViewById(R.id.tv_go_post);
        goPostView.setOnClickListener(this);
        noDataText = rootView.findViewById(R.id.tv_nodata);
        // POI groups get the team wording and all others get the group wording.
        if (GroupInfo.isPoiGroup(groupType)) {
            emptyHint = "此小队暂无动态";
        } else {
            emptyHint = "此群暂无动态";
        }
        noDataText.setText(emptyHint);

        loadingView = rootView.findViewById(R.id.loadingView);
        // The spinner stays until loadFeed finds posts or showLoadFailed runs.
        loadingView.showLoading();

        headerView = new GroupHomeCard(hostActivity, rootView.findViewById(R.id.ll_header));
        // Uses the argument value for now. loadFeed sets it again once the server's membership is
        // known.
        setPostLayoutVisible(isGroupMember);
    }


    /**
     * 初始化群动态及成员头部
     */
    private void setupHeaderCallbacks() {
        if (headerView != null) {
            // Binds the fetched info with a join-dialog listener. onCommit sends an application
            // with the chosen source, onShow joins the nearby POI team using the current location,
            // and onDismiss joins the group directly.
            headerView.bindGroupInfo(groupHomeInfo, new EnterTeamDialog.EnterTeamListener() {
                @Override
                public void onCommit(String source) {
                    GroupApi.applyToJoinGroup(hostActivity, groupId, source, new NetRequestHelper.NetCallback<NetResponse>() {
                        @Override
                        public void onSuccess(NetResponse netResponse) {
                            super.onSuccess(netResponse);
                            // Status 1000 means the application was accepted. Any other status
                            // shows the server's desc.
                            if (netResponse.status == 1000) {
                                CommonUtils.showToast("提交申请成功");
                            } else {
                                CommonUtils.showToast(netResponse.desc);
                            }
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            CommonUtils.showResToast(R.string.net_error);
                        }
                    });
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onShow() {
                    // LocationHelper is fetched once with the application context and kept for
                    // later dialogs.
                    if (locationHelper == null && activity != null) {
                        locationHelper = LocationHelper.getInstance(activity.getApplicationContext());
                    }
                    poiData = new PoiData();
                    poiData.ad_code = locationHelper.getAdCode();
                    poiData.city_code = locationHelper.getCityCode();
                    poiData.city_name = locationHelper.getCityName();
                    poiData.district = locationHelper.getDistrict();
                    poiData.form_address = locationHelper.getFormAddress();
                    poiData.province = locationHelper.getProvince();
                    // Location is sent as "longitude,latitude"; for example, longitude 116.4 and
                    // latitude 39.9 give "116.4,39.9".
                    poiData.user_location = locationHelper.getLongitude() + "," + locationHelper.getLatitude();
                    GroupApi.joinPoiCrew(poiData, groupId, new NetRequestHelper.ContextCallback(hostActivity) {
                        @Override
                        public void onFail(@NonNull NetResponse netResponse) {
                            onFail((PoiJoinBean) netResponse);
                        }

                        @Override
                        public void onSuccess(@NonNull NetResponse netResponse) {
                            onSuccess((PoiJoinBean) netResponse);
                        }

                        public void onSuccess(@NonNull PoiJoinBean result) {
                            // When the result carries group info, the POI-team flags are saved and
                            // the POI chat opens with a contact built from the returned group.
                            if (result.data != null && result.data.group_info != null) {
                                if (dataManager != null) {
                                    dataManager.setPoiTeam(true);
                                    dataManager.setHasCheckJoinPoi(false);
                                }
                                GroupInfo group_info = result.data.group_info;
                                RecentContactsResultBean.RecentContactsBean recentContactsBean = new RecentContactsResultBean.RecentContactsBean();
                                recentContactsBean.im_group_id = group_info.im_group_id;
                                recentContactsBean.group_id = group_info.group_id;
                                recentContactsBean.name = group_info.group_name;
                                recentContactsBean.avatar = group_info.group_avatar;
                                recentContactsBean.member_num = group_info.group_member_num;
                                MultiChatActivity.startPoi(hostActivity, true, recentContactsBean);
                            }
                            // The host activity finishes after any successful response, even one
                            // without group info.
                            if (activity != null) {
                                activity.finish();
                            }
                        }

                        public void onFail(@NonNull PoiJoinBean result) {
                            CommonUtils.showToastCompat(hostActivity, result.desc);
                            // Status 8507 sets the join-check flag, and every other failure clears
                            // it.
                            if (result.status == 8507) {
                                dataManager.setHasCheckJoinPoi(true);
                            } else {
                                dataManager.setHasCheckJoinPoi(false);
                            }
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            CommonUtils.showResToastCompat(hostActivity, R.string.net_error);
                        }
                    });
                }

                @Override
                public void onDismiss() {
                    // Dismissing the dialog joins the group only once group info has been loaded.
                    if (groupHomeInfo != null) {
                        joinGroup(groupHomeInfo);
                    }
                }
            });
            // The header is shown only after the info is bound, and its chat mode follows
            // isFromChat.
            headerView.setVisible(true);
            headerView.setChatMode(isFromChat);
        }
    }


    private void loadGroupInfo() {
        // Needs a group id and an attached activity. Without them neither the info nor the feed
        // loads.
        if (TextUtils.isEmpty(groupId) || activity == null) return;
        GroupApi.fetchGroupManagementHome(activity, groupId, new NetRequestHelper.NetCallback<GroupHomeBean>() {
            @Override
            public void onSuccess(GroupHomeBean groupHomeBean) {
                super.onSuccess(groupHomeBean);
                // A response that arrives after the host activity is gone is ignored, so no views
                // are touched and no further requests start.
                if (!CommonUtils.isContextAlive(hostActivity)) {
                    return;
                }
                // loadFeed runs after this block whatever the status, so a failed info call still
                // shows posts.
                if (groupHomeBean.status == 1000) {
                    groupHomeInfo = groupHomeBean.data;
                    // The server's group_type replaces the argument value, and later page-view
                    // reports use it.
                    groupType = groupHomeInfo.group_type;
                    // Statistics are fetched only for communicate groups.
                    if (groupHomeInfo.isCommunicateGroup()) {
                        loadTeamStatistics();
                    }
                    // Outside chat, the server's group_member replaces the local flag. From chat,
                    // a true local flag is written into the info, and a false one leaves the
                    // server value.
                    if (!isFromChat) {
                        setGroupMember(groupHomeBean.data.group_member);
                    } else if (isGroupMember) {
                        groupHomeInfo.group_member = isGroupMember;
                    }
                    EventBus.getDefault().post(new GroupHomeHolder(groupHomeBean.data));
                    setupHeaderCallbacks();
                }
                loadFeed();
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (!CommonUtils.isContextAlive(hostActivity)) {
                    return;
                }
                // On a network error the feed is still requested, then a network-error toast is
                // shown.
                loadFeed();
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    private void loadTeamStatistics() {
        if (activity == null) {
            return;
        }
        // Same overload routing as the feed: the typed onSuccess binds statistics.
        GroupApi.fetchGroupStatistics(activity, groupId, new NetRequestHelper.ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse netResponse) {
                onFail((TeamStatisticsResultBean) netResponse);
            }

            @Override
            public void onSuccess(@NonNull NetResponse netResponse) {
                onSuccess((TeamStatisticsResultBean) netResponse);
            }

            // Only the success path does anything. Failures and errors leave the header without
            // statistics.
            public void onSuccess(@NonNull TeamStatisticsResultBean result) {
                if (headerView != null) {
                    headerView.bindStatistics(result.data);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }

            public void onFail(@NonNull TeamStatisticsResultBean result) {
            }
        });
    }

    /**
     * 加入群聊
     */
    private void joinGroup(final GroupHomeInfo info) {
        // Joining needs an attached activity.
        if (activity == null) {
            return;
        }
        CommonUtils.showToast("正在加入");
        // GroupJoiningEvent is posted before the request, so subscribers hear of a join that may
        // still fail.
        EventBus.getDefault().post(new GroupJoiningEvent());
        // group_id is concatenated with an empty string to pass it as text.
        GroupApi.joinGroup(activity, info.group_id + "", info.group_type, new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse netResponse) {
                if (netResponse.status == 1000) {
                    CommonUtils.showToast("加群成功");
                    if (info == null) {
                        return;
                    }
                    // Membership is set on the passed info object, and the header's chat button
                    // then follows it.
                    info.group_member = true;
                    if (headerView != null) {
                        headerView.setChatButtonVisible(info.group_member);
                    }
                    // For POI groups the POI-team flag is set and the join-check flag cleared, as
                    // in the POI join path in setupHeaderCallbacks.
                    if (TextUtils.equals("POI_GROUP", info.group_type)) {
                        AppPreferences appPreferences = AppPreferences.getInstance(activity);
                        appPreferences.setPoiTeam(true);
                        appPreferences.setHasCheckJoinPoi(false);
                    }
                    if (activity == null) {
                        return;
                    }
                    RecentContactsResultBean.RecentContactsBean recentContactsBean = new RecentContactsResultBean.RecentContactsBean();
                    recentContactsBean.im_group_id = info.im_group_id;
                    recentContactsBean.group_id = info.group_id;
                    recentContactsBean.name = info.group_name;
                    recentContactsBean.group_type = info.group_type;
                    // The last argument tells the chat screen whether this is a POI group.
                    MultiChatActivity.start(activity, recentContactsBean, TextUtils.equals(recentContactsBean.group_type, "POI_GROUP"));
                } else {
                    CommonUtils.showToast(netResponse.desc);
                    // On failure only POI groups touch preferences. Status 8507 sets the
                    // join-check flag, and any other status clears it.
                    if (TextUtils.equals("POI_GROUP", info.group_type)) {
                        AppPreferences appPreferences = AppPreferences.getInstance(activity);
                        if (netResponse.status == 8507) {
                            appPreferences.setHasCheckJoinPoi(true);
                        } else {
                            appPreferences.setHasCheckJoinPoi(false);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Network errors here show the server_error text, unlike loadGroupInfo, which uses
                // net_error.
                CommonUtils.showResToast(R.string.server_error);
            }
        });

    }

    private void initChildFragment() {
        detailFragment = DetailBaseFragment.newInstance("chatroom");
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.layout_content, detailFragment);
        ft.commitAllowingStateLoss();
        // Pull-to-refresh is turned off on the child list. Its onRefresh listener reloads only the
        // feed, not the group info.
        detailFragment.setPullEnabled(false);
        detailFragment.setListener(new DetailBaseFragment.Listener() {
            @Override
            protected void onItemRemoved(int position) {

            }

            @Override
            public void onRefresh() {
                loadFeed();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    private void showNoDataState() {
        // If the header reports it is not visible, the text set by showLoadFailed is replaced with
        // a generic message.
        if (headerView != null && !headerView.isVisible() && noDataText != null) {
            noDataText.setText("暂无可查看的信息");
        }
        if (noDataLayout != null && goPostView != null) {
            noDataLayout.setVisibility(View.VISIBLE);
            // Only members get the button that leads to posting.
            if (isGroupMember) {
                goPostView.setVisibility(View.VISIBLE);
            } else {
                goPostView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the empty view retries from group info, unless content has already been shown.
        if (v == noDataLayout) {
            if (!hasContent) {
                noDataLayout.setVisibility(View.GONE);
                loadingView.showLoading();
                loadGroupInfo();
            }
        } else if (v == postView || v == goPostView) {
            // Both post buttons report a click, then open the post screen when logged in or the
            // login screen otherwise.
            EventReporter.report("click", -6223L, 35, 0, "", "");
            if (LoginHelper.isLoggedIn(getActivity())) {
                PostNavigator.startPostFrom(hostActivity, "chatroom");
            } else {
                RegistAndLoginActivity.openLoginActivity(getActivity(), hostActivity.getString(R.string.please_login));
            }
        }
    }

    /**
     * Swaps the empty view for the spinner while no content has been shown. It starts no request.
     */
    public void hideEmptyView() {
        if (!hasContent) {
            noDataLayout.setVisibility(View.GONE);
            loadingView.showLoading();
        }
    }

}
