/*
 * Shows a paged, pull-to-refresh list of shops near the device's location, filtered by shop types
 * chosen from a popup. onCreate builds the views, reads the launch mode from the intent, then
 * requests page 1. loadShops sends the search with the current types, page and page size, and its
 * callbacks merge the results into shopList and rebuild the adapter's items through updateList.
 * The fields loading, hasMore and page are shared by the scroll listener, pull refresh, retry and
 * type selection, so a next page is requested only when no request is running and the last
 * response allowed more. Exposure reporting for visible rows runs whenever scrolling stops and
 * shortly after each first-page rebuild.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.SearchShopWrapper;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.chatroom.adapter.ShopListAdapter;
import cn.ralvitor.ecalendar.chatroom.api.ShopSearchRequests;
import cn.ralvitor.ecalendar.chatroom.bean.ShopListFinishEvent;
import cn.ralvitor.ecalendar.chatroom.view.ShopTypePopup;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.fishpool.post.PublishExitDialog;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListActivity extends EFragmentActivity
    implements View.OnClickListener, ShopTypePopup.OnTypeSelectListener, HandlerUtils.MessageCallback {
  /**
   * Launch modes passed in the "from" extra. readIntent treats any value other than the first two
   * like FROM_NEAR_SHOP, which is also used when the extra is absent.
   */
  public static final int FROM_SELECT = 1;
  public static final int FROM_CHANGE_SHOP = 2;
  public static final int FROM_NEAR_SHOP = 3;

  private final int defaultFrom = FROM_SELECT;

  private TextView titleView;
  private TextView searchView;
  private TextView typeView;
  private RecyclerView recyclerView;
  private RelativeLayout rootLayout;
  private PullToRefreshRelativeLayout refreshLayout;
  private TextView rewardView;
  private DividerItemDecoration divider;
  /**
   * Mirrors whether divider is attached, so updateList re-adds it only after an empty list has
   * removed it.
   */
  private boolean hasItemDecoration;

  private ShopListAdapter adapter;
  private LoadingView loadingView;

  /**
   * True from the moment a search is sent until one of its callbacks runs; the scroll and refresh
   * listeners check it so that requests don't stack.
   */
  private boolean loading;
  private boolean hasMore;
  /**
   * The last page that loaded with a success status. Only handleSuccess advances it, so after a
   * failed next-page load the following idle scroll asks for the same page number again.
   */
  private int page = 1;
  private int pageSize = 20;
  /**
   * Sent as the "types" request parameter; it stays empty until the popup reports a selection.
   */
  private String shopTypes = "";
  /**
   * Set to null in onDestroy, which is why the scroll listener and the callbacks check it for
   * null.
   */
  private List<SearchShopWrapper.ShopData> shopList = new ArrayList<>();
  private Activity activity;
  private int fromType;
  private ShopTypePopup typePopup;
  private HandlerUtils.WeakHandler handler;
  private String postFrom;

  /**
   * post_from is added only when non-empty, so readIntent gets null rather than an empty string
   * when no origin was given.
   */
  public static void openActivity(Context context, int from, String postFrom) {
    Intent intent = new Intent(context, ShopListActivity.class);
    intent.putExtra("from", from);
    if (!TextUtils.isEmpty(postFrom)) {
      intent.putExtra("post_from", postFrom);
    }
    context.startActivity(intent);
  }

  public static void openActivity(Context context) {
    // Opens the screen in near-shop mode with no post origin.
    openActivity(context, FROM_NEAR_SHOP, "");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shop_list);
    // Delayed messages from updateList arrive in onMessage through this handler.
    handler = new HandlerUtils.WeakHandler(this);
    activity = this;
    // initViews must run before readIntent, which sets the title and reward visibility and calls
    // adapter.setFilter on the views created here.
    initViews();
    // Registered before the first load so that a ShopListFinishEvent can close the screen at any
    // time; onDestroy unregisters it.
    EventBus.getDefault().register(this);
    readIntent();
    loadShops(page, false);
  }

  private void initViews() {
    rootLayout = findViewById(R.id.layout_root);
    applyGroupTheme(rootLayout);

    loadingView = findViewById(R.id.loadingView);
    loadingView.setErrorText("加载失败，点击重试");
    searchView = findViewById(R.id.tv_search);
    typeView = findViewById(R.id.tv_type);

    recyclerView = findViewById(R.id.recyclerView);
    refreshLayout = findViewById(R.id.refresh_layout);
    rewardView = findViewById(R.id.tv_reward);
    titleView = findViewById(R.id.tv_title);

    // updateList always puts a BlankBean first, so the divider above the first row is skipped.
    divider = new DividerItemDecoration(activity, 1, R.drawable.recycler_list_divider3);
    divider.setSkipFirstDivider(true);
    recyclerView.addItemDecoration(divider);
    hasItemDecoration = true;
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new ShopListAdapter(activity, false);
    recyclerView.setAdapter(adapter);
    refreshLayout.setRecyclerView(layoutManager);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // Each time scrolling stops, exposure is reported for the rows now on screen, before any
          // paging check.
          updateListOffset();

          // Guards against stacking page requests while one is in flight and against paging past
          // the end. Each next-page request happens only after both checks pass.
          if (loading || !hasMore) {
            return;
          }

          if (shopList == null) {
            return;
          }

          // The adapter holds one BlankBean before the shops, so with 20 shops the positions run
          // from 0 to 20. Position 19 is the second-to-last shop, so the next page is requested as
          // soon as that row is visible.
          if (layoutManager.findLastVisibleItemPosition() >= shopList.size() - 1) {
            loadShops(page + 1, false);
          }
        }
      }
    });

    refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
      @Override
      public void onPullCancelled() {

      }

      @Override
      public void onRefresh() {
        // A pull while a load is running is ignored, whereas retry and type selection go through
        // loadShops, which cancels the running search.
        if (loading) {
          return;
        }
        // Resets the field before the request. handleSuccess writes the requested page back to it
        // on success.
        page = 1;
        loadShops(page, true);
      }
    });

    // Tapping the error view reloads the first page, showing the full loading view.
    loadingView.setClicklistener(() -> {
      page = 1;
      loadShops(page, false);
    });
    findViewById(R.id.btn_back).setOnClickListener(this);
    typeView.setOnClickListener(this);
    searchView.setOnClickListener(this);
    rewardView.setOnClickListener(this);
  }

  private void readIntent() {
    fromType = getIntent().getIntExtra("from", FROM_NEAR_SHOP);
    String title;
    if (fromType == FROM_SELECT) {
      title = "选择小店";
      rewardView.setVisibility(View.VISIBLE);
    } else if (fromType == FROM_CHANGE_SHOP) {
      title = "更换小店";
      rewardView.setVisibility(View.VISIBLE);
    } else {
      // Near-shop mode uses a string resource for its title and hides the reward link; both
      // selection modes show it.
      title = getString(R.string.near_shop);
      rewardView.setVisibility(View.GONE);
    }
    postFrom = getIntent().getStringExtra("post_from");
    titleView.setText(title);
    // The adapter receives the mode and the post origin, which may be null, so it can adjust its
    // rows.
    adapter.setFilter(fromType, postFrom);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reports a page view on every resume. The two selection modes add a JSON "from" label telling
    // them apart.
    if (fromType == FROM_NEAR_SHOP) {
      EventReporter.report("page_view", -9L, 7, 0, "", "");
    } else {
      JSONObject jsonObject = new JSONObject();
      try {
        if (fromType == FROM_SELECT) {
          jsonObject.put("from", "normal");
        } else if (fromType == FROM_CHANGE_SHOP) {
          jsonObject.put("from", "change_shop");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if (!TextUtils.isEmpty(jsonObject.toString())) {
        EventReporter.report("page_view", -10340L, 7, 0, "", jsonObject.toString());
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // After this the list is null. Late search callbacks check isContextAlive before using it, and
    // the scroll listener checks for null.
    if (shopList != null) {
      shopList.clear();
      shopList = null;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        // In select mode the back button opens an exit dialog instead of closing the screen; other
        // modes finish at once.
        if (!handleBackPressed()) {
          finish();
        }

        break;
      case R.id.tv_type:
        // The popup is created once and reused; the chosen value comes back through onSelected.
        if (typePopup == null) {
          typePopup = new ShopTypePopup(activity, this);
        }
        typePopup.showAt(v);
        if (fromType == FROM_NEAR_SHOP) {
          EventReporter.report("click", -90L, 7, 0, "", "");
        } else {
          JSONObject jsonObject = new JSONObject();
          try {
            if (fromType == FROM_SELECT) {
              jsonObject.put("from", "normal");
            } else if (fromType == FROM_CHANGE_SHOP) {
              jsonObject.put("from", "change_shop");
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          if (!TextUtils.isEmpty(jsonObject.toString())) {
            EventReporter.report("click", -10341L, 7, 0, "", "");
          }
        }

        break;
      case R.id.tv_search:
        // The search screen receives the same mode and post origin as this one.
        SearchShopActivity.openActivity(ShopListActivity.this, fromType, postFrom);
        if (fromType == FROM_NEAR_SHOP) {
          EventReporter.report("click", -91L, 7, 0, "", "");
        } else {
          JSONObject jsonObject = new JSONObject();
          try {
            if (fromType == FROM_SELECT) {
              jsonObject.put("from", "normal");
            } else if (fromType == FROM_CHANGE_SHOP) {
              jsonObject.put("from", "change_shop");
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          if (!TextUtils.isEmpty(jsonObject.toString())) {
            EventReporter.report("click", -10342L, 7, 0, "", "");
          }
        }

        break;
      case R.id.tv_reward:
        WebViewActivity.openWebView(activity, "https://h5.app.example/coin_rule.html?no_share=1");

        break;
      default:
        break;
    }
  }

  /**
   * Closes this screen whenever a ShopListFinishEvent is posted on the default bus.
   */
  @Subscribe
  public void OnFinishEvent(ShopListFinishEvent event) {
    finish();
  }

  /**
   * Requests one page of shops. When refresh is true the pull-to-refresh spinner is already
   * showing, so the full-screen loading view is hidden rather than shown.
   */
  private void loadShops(final int page, boolean refresh) {
    String latitude = LocationHelper.getInstance(ApplicationManager.appContext).getLatitude();
    String longitude = LocationHelper.getInstance(ApplicationManager.appContext).getLongitude();
    // Without coordinates no request is sent and loading is left untouched. The error view shows a
    // location prompt, and tapping it runs this same check again.
    if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
      refreshLayout.resetPosition();
      loadingView.setErrorText("开启定位，获取更多店铺推荐");
      loadingView.showError();
      return;
    }

    // Cancels any earlier search so that only the newest response is applied. This lets a type
    // change or a retry replace a page load that is still running.
    ShopSearchRequests.cancelSearchShops(activity);
    loading = true;
    // Restores the generic error text, which the location branch may have replaced.
    loadingView.setErrorText("加载失败，点击重试");
    if (refresh) {
      loadingView.hideLoading();
    } else {
      loadingView.showLoading();
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("types", shopTypes);
    params.put("page", page + "");
    params.put("pageSize", pageSize + "");
    ShopSearchRequests.searchShops(activity, params, new NetRequestHelper.ContextCallback(activity) {
      @Override
      public void onFail(@NonNull NetResponse response) {
        handleFail((SearchShopWrapper) response);
      }

      @Override
      public void onSuccess(@NonNull NetResponse response) {
        handleSuccess((SearchShopWrapper) response);
      }

      public void handleSuccess(@NonNull SearchShopWrapper wrapper) {
        if (!CommonUtils.isContextAlive(activity)) return;
        refreshLayout.resetPosition();
        loadingView.hideLoading();
        // Status 1000 counts as success. Any other status shows the error view only for page 1,
        // then a toast with the server's desc or a generic server error.
        if (wrapper.status == 1000) {
          ShopListActivity.this.page = page;
          // An empty result ends paging. On page 1 the list is cleared and updateList shows the
          // empty placeholder; an empty later page keeps the rows already shown.
          if (wrapper.data == null || wrapper.data.content == null || wrapper.data.content.isEmpty()) {
            hasMore = false;
            if (page == 1) {
              if (shopList != null) {
                shopList.clear();
              }
              updateList();
            }
            loading = false;
            return;
          }

          // A short page ends paging whatever has_next says. For example, 12 items with a pageSize
          // of 20 sets hasMore to false; a full page of 20 defers to has_next.
          if (wrapper.data.content.size() < pageSize) {
            hasMore = false;
          } else {
            hasMore = wrapper.data.has_next;
          }
          if (shopList == null) {
            shopList = new ArrayList<>();
          }
          // Page 1 replaces the list, and later pages append to it.
          if (page == 1) shopList.clear();
          shopList.addAll(wrapper.data.content);
          updateList();

          loading = false;
        } else {
          if (page == 1) {
            loadingView.showError();
          }
          if (TextUtils.isEmpty(wrapper.desc)) {
            CommonUtils.showResToastCompat(activity, R.string.server_error);
          } else {
            CommonUtils.showToastCompat(activity, wrapper.desc);
          }
          loading = false;
        }
      }

      public void handleFail(@NonNull SearchShopWrapper wrapper) {
        if (!CommonUtils.isContextAlive(activity)) return;
        refreshLayout.resetPosition();
        loadingView.hideLoading();
        loading = false;

        // Failures replace the screen with the error view only on page 1, so the rows already
        // loaded stay visible when a later page fails.
        if (page == 1) {
          loadingView.showError();
        }
      }

      @Override
      public void onError(VolleyError error) {
        refreshLayout.resetPosition();
        loadingView.hideLoading();
        loading = false;
        // A toast appears only for a missing network. Other transport errors just clear the
        // loading state and, on page 1, show the error view.
        if (error != null && "No NetWork".equals(error.getMessage())) {
          CommonUtils.showResToastCompat(activity, R.string.network_not_available);
        }
        if (page == 1) {
          loadingView.showError();
        }
      }
    });
  }

  /**
   * Rebuilds the adapter's items: a BlankBean first, then either every loaded shop or a single
   * ItemInfo placeholder. For example, 20 shops give 21 items, and an empty list gives 2 items,
   * removes the divider and sets hasMore to false.
   */
  private void updateList() {
    try {
      ArrayList<Object> items = new ArrayList<>();
      items.add(new BlankBean());

      if (shopList == null || shopList.isEmpty()) {
        recyclerView.removeItemDecoration(divider);
        hasItemDecoration = false;
        ItemInfo itemInfo = new ItemInfo();
        items.add(itemInfo);
        hasMore = false;
      } else {
        if (!hasItemDecoration) {
          recyclerView.addItemDecoration(divider);
          hasItemDecoration = true;
        }

        items.addAll(shopList);
      }
      adapter.setItems(items);

      // Uses the page field. After a first-page rebuild, an exposure report is scheduled 300 ms
      // later, and any pending one is dropped so that quick reloads report once.
      if (page == 1) {
        if (handler.hasMessages(1)) {
          handler.removeMessages(1);
        }
        handler.sendEmptyMessageDelayed(1, 300L);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onMessage(Message msg) {
    if (msg.what == 1) {
      updateListOffset();
    }
  }

  public void updateListOffset() {
    try {
      if (CommonUtils.isContextAlive(activity)) {
        // The top bound is the status bar height plus 46 dp. It is passed with the screen height,
        // so ExposureUtil knows the visible band of recyclerView.
        int baseLine = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 46.0F);
        int screenHeight = AppConstants.screenHeight;
        ExposureUtil.reportExposure(recyclerView, baseLine, screenHeight);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onSelected(String value) {
    // A new type filter restarts at page 1 with the full loading view, then closes the popup.
    shopTypes = value;
    page = 1;
    loadShops(page, false);
    if (typePopup != null) {
      typePopup.dismiss();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The hardware back key goes through the same check as the back button and is consumed in
    // select mode.
    if (keyCode == KeyEvent.KEYCODE_BACK && handleBackPressed()) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private boolean handleBackPressed() {
    if (fromType == FROM_SELECT) {
      // The dialog's callback calls super.finish directly to close the screen.
      PublishExitDialog.show(this, 1, view -> super.finish(), "return");
      return true;
    }
    return false;
  }
}
