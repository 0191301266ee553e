/*
 * Shows local groups by tag: a list of tags, and for the selected tag a GroupListFragment child
 * that is kept in groupFragments and swapped in with hide/show transactions. loadGroups needs a
 * latitude and longitude from LocationHelper; without them it shows the location prompt, whose
 * buttons request permission through a ShareLoader and then reload. On the first load, cached tags
 * from AppPreferences are shown and the first one is selected at once; the network response then
 * replaces and caches them, and child fragments can also push a new list through onTagsLoaded.
 * After each successful load, and whenever the tag list stops scrolling, visible items are
 * reported through ExposureUtil.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.LocalGroupWrapper;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.share.ShareLoader;
import cn.ralvitor.ecalendar.tools.life.localgroup.adapter.LocalGroupTagAdapter;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalGroupFragment extends EBaseFragment
        implements View.OnClickListener, HandlerUtils.MessageCallback, LocalGroupTagListener {
    /**
     * Built in onCreate by initViews and returned as is from onCreateView, so the views exist
     * before the fragment's view is requested.
     */
    private View rootView;
    private RecyclerView tagRecycler;

    private LoadingView loadingView;
    private View locationDefectView;
    private TextView openAuthView;
    private TextView alreadyOpenView;

    /**
     * Weak handler that delivers delayed message 1 to onMessage, which reports exposure shortly
     * after a load.
     */
    private HandlerUtils.WeakHandler presenter;

    /**
     * First page and page size sent with every group list request.
     */
    private final int PAGE_START = 1;
    private final int PAGE_SIZE = 20;

    /**
     * Current tag list, null until it is loaded from preferences or the network. Tag clicks index
     * into it, and the load callbacks use its emptiness to choose between the error view and
     * hiding the loading view.
     */
    private List<LocalGroupWrapper.LocalGroupTagBean> tagBeans;

    private LocalGroupTagAdapter tagAdapter;
    private LocalGroupRepository repository = new LocalGroupRepository();
    private AppPreferences appPreferences;
    /**
     * Key of the selected tag, also sent with the group list request; empty before the first
     * selection.
     */
    private String tagKey = "";
    /**
     * One child fragment per tag key, created on the first selection of that key and reused
     * afterwards.
     */
    private Map<String, GroupListFragment> groupFragments = new HashMap<>();
    private final int DEFAULT_PAGE = 1;
    /**
     * Stays true until the first loadGroups call that has a location; that call shows cached tags
     * instead of the loading view.
     */
    private boolean firstLoad = true;

    /**
     * Last visibility hint, so onPause and onResume report page end and start only while the
     * fragment is visible to the user.
     */
    private boolean userVisible;
    /**
     * Created on the first permission request and reused afterwards.
     */
    private ShareLoader authDialog;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        presenter = new HandlerUtils.WeakHandler(this);
        appPreferences = AppPreferences.getInstance(activity);
        initViews();
        loadInitialData();
    }

    private void initViews() {
        rootView = getLayoutInflater().inflate(R.layout.fragment_local_group, null);

        tagRecycler = rootView.findViewById(R.id.rv_tag);
        loadingView = rootView.findViewById(R.id.loading_view);
        locationDefectView = rootView.findViewById(R.id.ll_location_defect);
        openAuthView = rootView.findViewById(R.id.tv_open_auth);
        alreadyOpenView = rootView.findViewById(R.id.tv_already_open);

        openAuthView.setOnClickListener(this);
        alreadyOpenView.setOnClickListener(this);

        // Clicks whose position falls outside the current tag list are ignored.
        tagAdapter = new LocalGroupTagAdapter(activity, (v, position) -> {
            if (position >= 0 && position < tagBeans.size()) {
                selectTag(tagBeans.get(position).tag_key);
            }
        });

        tagRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        tagRecycler.setAdapter(tagAdapter);

        // Tapping the loading view retries the whole load.
        loadingView.setClicklistener(() -> loadGroups());

        tagRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only once scrolling settles, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateListPosition();
                }
            }
        });
    }

    /**
     * Treats items below the status bar plus a 46dp header as visible, down to the screen height.
     * For example, a 72px status bar and 138px for 46dp give topY 210. Any exception is caught and
     * printed, so a reporting error does not reach the scroll listener or handler.
     */
    public void updateListPosition() {
        try {
            if (CommonUtils.isContextAlive(activity)) {
                int topY = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 46.0F);
                int slot = AppConstants.screenHeight;
                ExposureUtil.reportExposure(tagRecycler, topY, slot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInitialData() {
        loadGroups();
    }

    public void loadGroups() {
        String latitude = LocationHelper.getInstance(ApplicationManager.appContext).getLatitude();
        String longitude = LocationHelper.getInstance(ApplicationManager.appContext).getLongitude();
        // Without both coordinates nothing is requested and the location prompt is shown instead.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            locationDefectView.setVisibility(View.VISIBLE);
            return;
        }

        locationDefectView.setVisibility(View.GONE);

        // The first load selects the first cached tag right away, which sets tagKey before the
        // request below; later loads show the loading view instead.
        if (firstLoad) {
            tagBeans = appPreferences.getLocalGroupTags();
            tagAdapter.setTags(tagBeans);
            if (tagBeans != null && !tagBeans.isEmpty()) {
                selectTag(tagBeans.get(0).tag_key);
            }
            firstLoad = false;
        } else {
            loadingView.showLoading();
        }

        // Requests page PAGE_START for the current tagKey.
        repository.requestGroupList(activity, PAGE_START, PAGE_SIZE, tagKey,
                new ContextCallback<LocalGroupWrapper>(activity) {
                    @Override
                    public void onSuccess(@NonNull LocalGroupWrapper cacheResult) {
                        loadingView.hideLoading();
                        // A status other than 1_000, or missing data, only hides the loading view.
                        if (cacheResult.status != 1_000 || cacheResult.data == null) {
                            return;
                        }
                        // Fresh tags replace the list, reselect the first tag and are saved for
                        // the next first load; selectTag does nothing if that key is already
                        // selected. When the server sends no tags, the empty view appears only if
                        // no tags are shown yet.
                        if (cacheResult.data.local_group_tags != null &&
                                !cacheResult.data.local_group_tags.isEmpty()) {
                            tagBeans = cacheResult.data.local_group_tags;
                            tagAdapter.setTags(tagBeans);
                            selectTag(tagBeans.get(0).tag_key);
                            appPreferences.setLocalGroupTags(tagBeans);
                        } else if (tagBeans == null || tagBeans.isEmpty()) {
                            loadingView.showEmpty();
                        }

                        // Removing a pending message first means that quick successive loads
                        // produce one exposure report, 300 ms after the last one.
                        if (presenter.hasMessages(1)) {
                            presenter.removeMessages(1);
                        }
                        presenter.sendEmptyMessageDelayed(1, 300);
                    }

                    @Override
                    public void onFail(@NonNull LocalGroupWrapper cacheResult) {
                        // A failure shows the error view only when there are no tags to keep on
                        // screen; otherwise the existing tags stay and the loading view is hidden.
                        if (tagBeans == null || tagBeans.isEmpty()) {
                            loadingView.showError();
                        } else {
                            loadingView.hideLoading();
                        }
                    }

                    @Override
                    public void onError(VolleyError exception) {
                        // onError skips all view changes once the activity is gone.
                        if (!CommonUtils.isContextAlive(activity)) {
                            return;
                        }
                        if (tagBeans == null || tagBeans.isEmpty()) {
                            loadingView.showError();
                        } else {
                            loadingView.hideLoading();
                        }
                    }
                });
    }

    /**
     * Scrolls the selected tag's list back to the top; does nothing before that tag has a
     * fragment.
     */
    public void refreshCurrentGroup() {
        if (groupFragments != null && tagKey != null && groupFragments.get(tagKey) != null) {
            groupFragments.get(tagKey).scrollToTop();
        }
    }

    private void selectTag(String tagKey) {
        // Reselecting the current non-empty key is ignored, while the initial empty key never
        // blocks a selection.
        if (TextUtils.equals(tagKey, this.tagKey) && !TextUtils.isEmpty(this.tagKey)) {
            return;
        }
        this.tagKey = tagKey;
        tagAdapter.setSelectedTag(this.tagKey);
        // A single transaction hides every added child, then shows or adds the one for this key.
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        hideGroupFragments(tran);

        GroupListFragment fragment = groupFragments.get(this.tagKey);
        if (fragment == null) {
            fragment = new GroupListFragment();
            // A new child gets this fragment as its tag listener and its tag key in the arguments,
            // and it is added under that key as its fragment tag.
            fragment.setCallback(this);
            Bundle tgBundle = new Bundle();
            tgBundle.putString("tag", this.tagKey);
            fragment.setArguments(tgBundle);
            tran.add(R.id.fl_group_container, fragment, this.tagKey);
            commitTransaction(tran);
            groupFragments.put(this.tagKey, fragment);
        } else {
            tran.show(fragment);
            commitTransaction(tran);
        }
    }

    private void commitTransaction(FragmentTransaction tran) {
        // Each tag switch goes on the back stack, and commitAllowingStateLoss lets the commit run
        // even after the state has been saved, at the cost of losing it on restore.
        tran.addToBackStack(null);
        tran.commitAllowingStateLoss();
    }

    private void hideGroupFragments(FragmentTransaction tran) {
        for (GroupListFragment fragment : groupFragments.values()) {
            if (fragment != null && fragment.isAdded()) {
                tran.hide(fragment);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            onPageStart();
        } else {
            userVisible = false;
            onPageEnd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (userVisible) {
            onPageEnd();
        }
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            onPageStart();
        }
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        // Coming back into view calls finish on the ShareLoader, if requestAuth has created one.
        if (authDialog != null) {
            authDialog.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open_auth:
                requestAuth();
                break;
            case R.id.tv_already_open:
                // The "already open" button checks the coordinates again: if they are still
                // missing it asks again, and if they are present it reloads.
                String latitude = LocationHelper.getInstance(ApplicationManager.appContext).getLatitude();
                String longitude = LocationHelper.getInstance(ApplicationManager.appContext).getLongitude();
                if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                    requestAuth();
                } else {
                    loadGroups();
                }
                break;
        }
    }

    private void requestAuth() {
        if (authDialog == null) {
            // Only a successful result triggers a reload, and only while the activity is alive; a
            // failure does nothing.
            authDialog = new ShareLoader(activity, false, new ShareLoader.Listener() {
                @Override
                public void onSuccess(String str) {
                    if (CommonUtils.isContextAlive(activity)) {
                        loadGroups();
                    }
                }

                @Override
                public void onFailure(String str) {
                }
            });
        }
        // Every call starts the same loader instance with this fragment's class name.
        authDialog.start(getClass().getName());
    }

    @Override
    public void onMessage(Message msg) {
        // Message 1 is the delayed exposure report queued after a successful load.
        if (msg.what == 1) {
            updateListPosition();
        }
    }

    @Override
    public void onTagsLoaded(List<LocalGroupWrapper.LocalGroupTagBean> tagList) {
        // A child fragment that reports a different, non-empty tag list replaces the current one
        // and resets the selection to its first tag; an equal or empty list changes nothing.
        if (tagList != null && !tagList.isEmpty() && tagBeans != null && !tagList.equals(tagBeans)) {
            tagBeans = tagList;
            tagAdapter.setTags(tagBeans);
            selectTag(tagBeans.get(0).tag_key);
        }
    }
}
