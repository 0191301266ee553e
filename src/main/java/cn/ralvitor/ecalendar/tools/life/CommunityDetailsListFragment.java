/*
 * Shows one community post followed by a paged list of related posts inside a child waterfall
 * fragment. onCreate inflates a view that is kept for the fragment's lifetime, attaches the child
 * fragment, and fires the detail request and the first feed request together. Both callbacks write
 * into the shared items list and push the whole list to the child. Each reply sets its loaded flag
 * so that refreshLoadingState can hide the spinner and show the no-data layout when nothing
 * arrived. Load-more advances the page counter, which is rolled back when a page fails, and the
 * time on screen is reported on each pause.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.bean.gson.CommunityDetailResultBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.fishpool.DetailBaseFragment;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItem;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CommunityDetailsListFragment extends Fragment implements View.OnClickListener {

    private String postId = "";
    /**
     * Mode used when the arguments carry no md value.
     */
    private int mode = 7;
    private Activity activity;

    private View rootView;
    private ETIconButtonTextView backButton;
    private LinearLayout noDataLayout;
    /**
     * Feed page last requested; it starts at 1 and is stepped back after a failed page beyond the
     * first.
     */
    private int page = 1;
    private LoadingView loadingView;
    private DetailBaseFragment detailFragment;
    /**
     * Shared list that is handed to the child fragment on every update; index 0 holds the post
     * detail once it arrives.
     */
    private ArrayList<FishPoolItem> items = new ArrayList<>();
    /**
     * Set while a feed request is in flight, so scrolling cannot start a second load-more request.
     */
    private boolean loadingFeed = false;
    private long adItemId;
    private boolean detailLoaded = false;
    private boolean feedLoaded = false;
    private FishPoolItem adapter;
    private boolean hasNext = false;
    //日志所需参数
    private long resumeTime = 0;

    public static CommunityDetailsListFragment newInstance(Bundle args) {
        CommunityDetailsListFragment fragment = new CommunityDetailsListFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
        // The view is inflated once here instead of in onCreateView so that it outlives view
        // recreation. It uses a null parent so that it can be attached later.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_community_detail_list, null);
        backButton = rootView.findViewById(R.id.button_back);
        noDataLayout = rootView.findViewById(R.id.ll_no_data);
        loadingView = rootView.findViewById(R.id.loadingView);
        noDataLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        detailFragment = DetailBaseFragment.newInstance("2n_waterfall");
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.layout_content, detailFragment);
        // Committing with state loss allowed avoids an exception if this runs after the host has
        // saved its state.
        transaction.commitAllowingStateLoss();
        detailFragment.setPullEnabled(false);
        detailFragment.setListener(new DetailBaseFragment.Listener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Advancing only when idle keeps page in step with the requests sent; while page 2
                // is loading, further load-more calls are ignored until it returns.
                if (!loadingFeed) {
                    page++;
                    loadFeed(page);
                }
            }

            @Override
            protected void onItemRemoved(int position) {
                try {
                    // Keeps items aligned with the child list after a removal there; an
                    // out-of-range position is ignored.
                    if (position >= 0 && position < items.size()) {
                        items.remove(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadingView.setVisibility(View.VISIBLE);
        // Both requests run in parallel and may reply in either order; inserting the detail at
        // index 0 keeps it first even if the feed lands earlier.
        loadDetail();
        loadFeed(page);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The retained rootView may still be attached to an old container after a view teardown,
        // and a view can have only one parent, so it is detached before it is returned.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        EventReporter.report("page_view", -5L, 7, 0, "", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        reportUseTime();
    }

    /**
     * 使用时长 (上报logevent)
     */
    private void reportUseTime() {
        try {
            if (resumeTime > 0) {
                JSONObject object = new JSONObject();
                // Time since the last onResume; for example, resuming at 10000 ms and pausing at
                // 13500 ms gives 3500. A zero or negative span is not reported.
                long useTime = System.currentTimeMillis() - resumeTime;
                if (useTime > 0) {
                    object.put("use_time_ms", useTime);
                    EventReporter.report("exit", -9L, 7, 0, "", object.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        postId = bundle.getString("tid", "");
        // Keys missing from the bundle keep the defaults: an empty post id, mode 7 and ad item id
        // 0.
        mode = bundle.getInt("md", mode);
        adItemId = bundle.getLong("ad_item_id", 0);
    }

    private void loadDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("post_id", postId);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        // The signature is computed over the map after the common parameters are added, so it has
        // to be the last entry put in.
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, activity, "https://client.example/api/post/detail/v2", map,
                CommunityDetailResultBean.class, new NetRequestHelper.NetCallback<CommunityDetailResultBean>() {
                    @Override
                    public void onSuccess(CommunityDetailResultBean t) {
                        super.onSuccess(t);
                        detailLoaded = true;
                        // On success the spinner is hidden at once without waiting for the feed,
                        // because the detail alone gives the screen content.
                        if (t.status == 1000 && t.data != null) {
                            loadingView.setVisibility(View.GONE);
                            items.add(0, t.data);
                            detailFragment.showItems(items, hasNext);
                        } else {
                            if (TextUtils.isEmpty(t.desc)) {
                                CommonUtils.showResToast(R.string.server_error);
                            } else {
                                CommonUtils.showToast(t.desc);
                            }
                            // A failed status only marks the detail as done; the spinner stays
                            // until the feed reply has also arrived.
                            refreshLoadingState();
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {
                        // A network error marks the detail as done without showing a toast.
                        detailLoaded = true;
                        refreshLoadingState();
                    }
                });
    }


    private void loadFeed(int page) {

        loadingFeed = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("post_id", postId);
        map.put("page", "" + page);
        CommonParams.addCommonParams(ApplicationManager.appContext, map);
        map.put("app_sign", CommonUtils.signParamsMap(map));
        NetRequestHelper.getObject(null, activity, "https://client.example/api/post/relation", map,
                CommunityFeedResultBean.class, new NetRequestHelper.NetCallback<CommunityFeedResultBean>() {
                    @Override
                    public void onSuccess(CommunityFeedResultBean t) {
                        super.onSuccess(t);
                        loadingFeed = false;
                        if (t.status == 1000 && t.data != null) {
                            // has_next from the latest page decides whether the child offers
                            // further loading.
                            hasNext = t.data.has_next;
                            items.addAll(t.data.content);
                            detailFragment.showItems(items, hasNext);
                        } else {
                            // A failed page beyond the first rolls page back, so the next
                            // load-more asks for that page again; if page 3 fails, page returns to
                            // 2 and the next attempt sends 3.
                            if (CommunityDetailsListFragment.this.page > 1) {
                                CommunityDetailsListFragment.this.page--;
                            }
                            if (TextUtils.isEmpty(t.desc)) {
                                CommonUtils.showResToastCompat(activity, R.string.server_error);
                            } else {
                                CommonUtils.showToastCompat(activity, t.desc);
                            }
                        }
                        // feedLoaded is set on every reply, later pages included, so
                        // refreshLoadingState runs after each one.
                        feedLoaded = true;
                        refreshLoadingState();
                    }

                    @Override
                    public void onError(VolleyError e) {
                        loadingFeed = false;
                        if (CommunityDetailsListFragment.this.page > 1) {
                            CommunityDetailsListFragment.this.page--;
                        }
                        CommonUtils.showResToastCompat(activity, R.string.server_error);
                        feedLoaded = true;
                        refreshLoadingState();
                    }
                });
    }

    private void refreshLoadingState() {
        // Both flags are cleared on a retry, so the spinner is hidden only once both requests of
        // the current round have finished.
        if (detailLoaded && feedLoaded) {
            loadingView.setVisibility(View.GONE);
            // The no-data layout appears only when neither request has added anything to items.
            if (items.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            activity.finish();
        } else if (v == noDataLayout) {
            // A retry resends the detail request and the feed request for the current page value.
            loadingView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            detailLoaded = false;
            feedLoaded = false;
            loadDetail();
            loadFeed(page);
        }
    }
}
