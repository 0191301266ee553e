/*
 * Shows one subject's detail screen: a header with the subject's image, title and description, a
 * block of header cards, and a paged feed list below. loadPage fetches a page on a worker thread,
 * and parseSubjectData turns the reply into subjectDetail, relationItems and a list of rows. It
 * posts numbered messages to a weak handler, and onMessage applies them to the views on the main
 * thread. The state shared between the two threads is page, hasMore, isLoading, subjectDetail and
 * relationItems. EventBus events remove deleted rows and move a playing video view into a
 * full-screen overlay and back, so registration in onCreate must be matched by unregistering in
 * onDestroy.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.life.video.ETMediaView;
import cn.ralvitor.ecalendar.life.video.FullScreenEvent;
import cn.ralvitor.ecalendar.life.video.VideoPlayer;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists a subject's items; it acts as its own click listener and as the handler
 * callback for results from the loading thread.
 */
public class SpecialSubjectDetailActivity extends EFragmentActivity
		implements View.OnClickListener, HandlerUtils.MessageCallback {

	/**专题的ID*/
	private String subjectId = "";
	/**专题的详情*/
	private Life_ItemBean subjectDetail;
	/**专题下的数据*/
	private ArrayList<LifeListItem> relationItems = new ArrayList<LifeListItem>();
	/**
	 * Header container that holds cards built from relationItems; it is rebuilt each time a
	 * first-page result arrives.
	 */
	private LinearLayout headItemLayout;
	
	private Activity activity;
	/**
	 * Rows shown by the adapter: replaced on a first-page result, appended on later pages, and
	 * shortened by delete events.
	 */
	private ArrayList<LifeListItem> items = new ArrayList<LifeListItem>();
	private PullToRefreshRelativeLayout pullToRefreshLayout;
	private ETBaseListView listView;
	private LifeFeedAdapter itemAdapter;
	private LoadingViewBottom bottomLoadingView;
	private ETIconButtonTextView backButton;
	private LinearLayout noDataLayout;
	private TextView noDataText;
	private TextView noDataButton;
	private LoadingView loadingView;
	private ImageView backTopButton;
	/**
	 * Set on the calling thread before the worker starts and cleared by the worker when it ends,
	 * so scroll, pull and button requests cannot overlap.
	 */
	private boolean isLoading = false;
	private SettingsCache syncManager;
	private HandlerUtils.WeakHandler handler;
	/**
	 * Copied from each reply; only 1 allows the next page to load on scroll and shows the footer
	 * spinner. A missing field reads as 0.
	 */
	private int hasMore = 1;
	/**
	 * Last page requested; raised before a next-page request and lowered again by the failure
	 * message when rows already exist.
	 */
	private int page = 1;
	/**
	 * Passed to the adapter and to every header card; delete events whose source differs from it
	 * are ignored.
	 */
	private String pageTag = "SpecialSubjectDetailActivity";
	private boolean isScrolling = false;
	private Animation rotateAnimation;
	/**
	 * Full-screen events arriving while the screen is paused are dropped.
	 */
	private boolean isResumed;

	// 全屏视频播放界面
	private ViewGroup originalParent;
	/**
	 * Parent, layout params and child index of the video view before it went full screen, so it
	 * can be put back in the same slot.
	 */
	private ViewGroup.LayoutParams originalLayoutParams;
	private int originalIndex;
	private View fullScreenView;
	/**
	 * Overlay that holds the video view while it is full screen; hidden otherwise.
	 */
	private FrameLayout fullScreenLayout;

	final private int typeOne = 1;
	final private int typeTwo = 2;
	final private int typeThree = 3;
	final private int typeFour = 4;
	
	/**
	 * Header view whose parts are filled by bindHeadView and bindItemViews.
	 */
	private View headView;
	private ETNetworkImageView headImage;
	private LinearLayout detailLayout;
	private TextView descriptionText;
	private TextView headTitleText;
	private ETNetworkImageView titleImage;
	private LinearLayout headNoDataLayout;
	private LinearLayout headTitleLayout;
	private TextView headNoDataText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subject id comes from the "id" extra; when it is missing or empty, exitActivity is
		// called.
		subjectId = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(subjectId)) {
			exitActivity();
		}
		activity = this;
		// Registered before the first load so delete and full-screen events reach this screen;
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);
		setContentView(R.layout.layout_special_subject_detail);
		initViews();
		// page already starts at 1, so this first request matches the page counter.
		loadPage(1);
	}

	private void initViews() {
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_cycle);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		// Locked to portrait; only the full-screen video path switches to landscape and back.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Messages posted by the worker thread arrive in onMessage on the main thread.
		handler = new HandlerUtils.WeakHandler(this);
		syncManager = SettingsCache.getInstance(this);
		applyGroupTheme((RelativeLayout) findViewById(R.id.rl_root));
		noDataLayout = findViewById(R.id.rl_no_data);
		noDataButton = findViewById(R.id.tv_nodata_btn);
		CommonUtils.setRoundedBackground(noDataButton, 4);
		noDataText = findViewById(R.id.tv_nodata);
		loadingView = findViewById(R.id.loadingView);
		pullToRefreshLayout = findViewById(R.id.pull_to_refresh_layout);
		listView = findViewById(R.id.listView);
		backButton = findViewById(R.id.btn_back);
		backTopButton = findViewById(R.id.imageView_backTop);
		backButton = findViewById(R.id.btn_back);
		headView = getLayoutInflater().inflate(R.layout.layout_special_subject_detail_headview, null);
		headImage = headView.findViewById(R.id.img_head);
		headImage.setIsAnimationShow(true);
		detailLayout = headView.findViewById(R.id.ll_detail);
		headItemLayout = headView.findViewById(R.id.ll_head_item);
		headTitleLayout = headView.findViewById(R.id.ll_head_title);
		titleImage = headView.findViewById(R.id.img_title);
		titleImage.setBackgroundColor(AppConstants.placeholderColor);
		headNoDataLayout = headView.findViewById(R.id.rl_head_no_data);
		headNoDataText = headView.findViewById(R.id.tv_head_nodata);
		// Header image height is 7/16 of the screen width, e.g. a width of 1080 gives 472.
		int height = AppConstants.screenWidth * 7 / 16;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppConstants.screenWidth, height);
		headImage.setLayoutParams(layoutParams);
		
		// The header no-data area fills the screen below the image, less 130dp and the status bar,
		// e.g. 1920 - 472 - 390 (130dp at 3x) - 72 = 986.
		int headNoDataHeight = AppConstants.screenHeight - height - CommonUtils.dpToPx(activity, 130) - CommonUtils.getStatusBarHeight(activity);
		((LinearLayout.LayoutParams)headNoDataLayout.getLayoutParams()).height = headNoDataHeight;
		headTitleText = headView.findViewById(R.id.tv_head);
		descriptionText = headView.findViewById(R.id.tv_des);
		fullScreenLayout = findViewById(R.id.fl_full_screen);
		fullScreenLayout.setVisibility(View.GONE);
		// A 1px-tall view is added as the first header, so the list has two headers before the
		// first row and positions are offset by 2.
		TextView footView = new TextView(activity);
		footView.setHeight(1);
		listView.addHeaderView(footView);
		listView.addHeaderView(headView);
		bottomLoadingView = new LoadingViewBottom(this);
		bottomLoadingView.setLoadingVisible(View.GONE);
		// Footer spinner stays hidden until a reply reports more pages.
		listView.addFooterView(bottomLoadingView);
		backTopButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		noDataButton.setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On idle: report exposure, maybe load the next page, and toggle back-to-top.
				// lastVisibleItem counts headers, so with 20 rows the next page is requested once
				// position 20 (row 18) comes into view.
				if (scrollState == SCROLL_STATE_IDLE) {
					adjustListPadding();
					if (lastVisibleItem >= items.size()) {
						if (hasMore == 1 && !isLoading) {
							page = page + 1;
							loadPage(page);
						}
					}

					// Back-to-top appears once the first visible position, headers included, is
					// past 5.
					if (firstVisibleItem > 5) {
						backTopButton.setVisibility(View.VISIBLE);
					} else {
						backTopButton.setVisibility(View.GONE);
					}
					// isScrolling is cleared only when the list is idle and set only
					// when the user is dragging; a fling leaves it unchanged.
					isScrolling = false;
				} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					isScrolling = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Positions are stored here and read only when scrolling stops.
				SpecialSubjectDetailActivity.this.firstVisibleItem = firstVisibleItem;
				lastVisibleItem = firstVisibleItem + visibleItemCount;
			}
		});
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
			@Override
			public void onPullCancelled() {
			}

			@Override
			public void onRefresh() {
				// A pull while a request is running does nothing beyond the gesture.
				if (!isLoading) {
					reloadFirstPage();
				}
			}
		});
		// The adapter is tied to this screen's tag and subject id, as the header cards are.
		itemAdapter = new LifeFeedAdapter(this, pageTag, subjectId);
		listView.setAdapter(itemAdapter);
		// The refresh layout is given the list so it can tell when the list is at its top.
		pullToRefreshLayout.setListView(listView);
	}
	
	protected int firstVisibleItem = 0;
	protected int lastVisibleItem = 0;

	@Override
	public void onClick(View v) {
		// Jumps straight to position 0; on Lollipop and later setSelectionFromTop is used with an
		// offset of 0.
		if (v.getId() == R.id.imageView_backTop) {
			if (AppConstants.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
				listView.setSelectionFromTop(0, 0);
			} else {
				listView.setSelection(0);
			}
			isScrolling = true;
			backTopButton.setVisibility(View.GONE);
		} else if (v.getId() == R.id.btn_back) {
			// When this screen is the bottom of the app's activity stack, the main screen is
			// started before closing, so back does not leave the app.
			if (appManager.getTopActivityIndex() == 0) {
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
			}
			exitActivity();
		} else if (v.getId() == R.id.tv_nodata_btn) {
			reloadFirstPage();
		}
	}

	/**
	 * Returns at once while a request runs. The full-screen spinner shows only for page 1 with no
	 * rows, so a pull-to-refresh keeps the current list visible. The worker builds the query
	 * table, signs it, sends a GET and parses the reply; isLoading is cleared after parsing or
	 * after any exception.
	 */
	public void loadPage(final int currentPage) {
		if (isLoading) {
			return;
		}
		if (currentPage == 1 && items.size() <= 0) {
			loadingView.setVisibility(View.VISIBLE);
		}
		isLoading = true;
		new Thread() {
			public void run() {
				try {
					JSONObject json = appConfig.getLocationJson();
					Hashtable<String, String> ht = new Hashtable<String, String>();
					ht.put("app_key", "YOUR_APP_KEY");
					// Millisecond timestamp sent as a string.
					ht.put("app_ts", System.currentTimeMillis() + "");
					ht.put("acctk", syncManager.getAccessToken());
					ht.put("auth_token", CommonUtils.buildTokenPayload());
					ht.put("uid", syncManager.getUid());
					ht.put("device", syncManager.getDevice());
					ht.put("lat", json.optString("lat", ""));
					ht.put("lon", json.optString("lon", ""));
					ht.put("platform", "android");
					ht.put("page", currentPage + "");
					ht.put("timeline_version", "v3");
					// The installed version code of this package is sent with each request.
					PackageInfo pi = SpecialSubjectDetailActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
					ht.put("local_svc_version", pi.versionCode + "");
					// Common parameters are added before signing so the signature covers them;
					// signing must stay the last step that changes the table.
					CommonParams.appendCommonParams(ApplicationManager.appContext, ht);
					ht.put("app_sign", CommonUtils.signParams(ht));
					String url = "https://pc.newsfeed.example/peacock/api/zhwnl/v1/subjects/" + subjectId + "/items?";
					String str = CommonParams.getInstance().doGetRequest(url, ht);
					// Runs on the worker thread; it only changes fields and posts messages, and
					// views are touched later in onMessage.
					parseSubjectData(str);
					isLoading = false;
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether network, JSON or package lookup, ends as message 3.
					handler.obtainMessage(3).sendToTarget();
					isLoading = false;
				}
			}
		}.start();
	}

	/**
	 * Resets to page 1 before loading; if a request is already running, loadPage ignores the call.
	 */
	public void reloadFirstPage() {
		page = 1;
		loadPage(page);
	}

	/**
	 * An empty body, a status other than 1000 or a missing data object posts message 3. The detail
	 * and the "list" array are read only when page is 1, so later pages leave the header
	 * untouched.
	 */
	private void parseSubjectData(String str) throws Exception {
		if (!TextUtils.isEmpty(str)) {
			JSONObject jsonObject = new JSONObject(str);
			int status = jsonObject.optInt("status");
			if (status == 1000) {
				JSONObject foot = jsonObject.optJSONObject("data");
				if (foot != null) {
					hasMore = foot.optInt("hasMore");
					JSONObject detailJson = foot.optJSONObject("detail");
					// If a first page has no detail, the subjectDetail from an earlier load is
					// kept.
					if (detailJson != null && page == 1) {
						subjectDetail = new Life_ItemBean();
						subjectDetail.parseJson(detailJson, activity);
					}
					
					// The "list" array feeds the header cards; the "relations" array below feeds
					// the scrolling list.
					JSONArray headArr = foot.optJSONArray("list");
					if(headArr != null && page == 1) {
						// The header list is cleared only when a first page carries a "list"
						// array.
						relationItems.clear();
						for(int i=0;i<headArr.length();i++) {
							Life_ItemBean item = new Life_ItemBean();
							item.parseJson(headArr.optJSONObject(i), activity);
							// Every header item gets closeEnable 0.
							int closeEnable = 0;
							item.closeEnable = closeEnable;
							LifeListItem listItem = new LifeListItem();
							listItem.data = item;
							// map the item layout to a card type; unsupported layouts are skipped
							switch (item.layout) {
							case 101:{
								listItem.viewType = 3;
								if(item.actionType.equals("gdt")){
									item.adType = 9;
								}
								break;
							}
							case 100:{
								listItem.viewType = 5;
								break;
							}
							case 102:{
								listItem.viewType = 4;
								if(item.actionType.equals("gdt")){
									item.adType = 9;
								}
								break;
							}
							case 112:{
								listItem.viewType = 5;
								break;
							}
							case 111:{
								listItem.viewType = 2;
								break;
							}
							case 114: {
								listItem.viewType = 6;
								break;
							}
							default:
								continue;
							}
							if(item.actionType.equals("gdt")){
								relationItems.add(listItem);
							} else {
								relationItems.add(listItem);
							}
						}
					}
					
					// Rows for this page, built fresh on every page from "relations" with the same
					// layout mapping as the header, plus 99 mapped to 16.
					ArrayList<LifeListItem> arr = new ArrayList<LifeListItem>();
					JSONArray listArr = foot.optJSONArray("relations");
					if(listArr != null) {
						for(int i=0;i<listArr.length();i++) {
							Life_ItemBean item = new Life_ItemBean();
							item.parseJson(listArr.optJSONObject(i), activity);
							int closeEnable = 0;
							item.closeEnable = closeEnable;
							LifeListItem listItem = new LifeListItem();
							listItem.data = item;
							switch (item.layout) {
							case 101:{
								listItem.viewType = 3;
								if(item.actionType.equals("gdt")){
									item.adType = 9;
								}
								break;
							}
							case 100:{
								listItem.viewType = 5;
								break;
							}
							case 102:{
								listItem.viewType = 4;
								if(item.actionType.equals("gdt")){
									item.adType = 9;
								}
								break;
							}
							case 112:{
								listItem.viewType = 5;
								break;
							}
							case 111:{
								listItem.viewType = 2;
								break;
							}
							case 114: {
								listItem.viewType = 6;
								break;
							}
							// Layout 99 is accepted only for list rows; the header mapping skips
							// it.
							case 99: {
								listItem.viewType = 16;
								break;
							}
							default:
								continue;
							}
							if(item.actionType.equals("gdt")){
								arr.add(listItem);
							} else {
								arr.add(listItem);
							}
						}
					}
					
					// Page 1 posts message 1, which replaces the rows; later pages post message 2,
					// which appends them. The new rows travel as the message object.
					if (page == 1) {
						handler.obtainMessage(1, arr).sendToTarget();
					} else {
						handler.obtainMessage(2, arr).sendToTarget();
					}
				} else {
					handler.obtainMessage(3).sendToTarget();
				}
			} else {
				handler.obtainMessage(3).sendToTarget();
			}
		} else {
			handler.obtainMessage(3).sendToTarget();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ArticleRequestEvent event) {
		// Only deletions raised by this screen's own cards are handled.
		if (!event.source.equals(pageTag))
			return;
		// position indexes items; -1 or an index past the end is ignored.
		if (event.position > -1 && items.size() > event.position) {
			items.remove(event.position);
			itemAdapter.notifyDataSetChanged();
			CommonUtils.showResToastCompat(this, R.string.str_del_item_toast);
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		// Header detail and cards are rebound before the rows are replaced. With no rows, the
		// layout depends on what the header has: nothing shows the full-screen no-data view,
		// detail only shows the no-data text inside the header, and cards only keep the list
		// visible.
		case 1: // 刷新结果
			pullToRefreshLayout.resetPosition();
			bindHeadView();
			bindItemViews();
			ArrayList<LifeListItem> dataArrays = (ArrayList<LifeListItem>) msg.obj;
			items.clear();
			items.addAll(dataArrays);
			loadingView.setVisibility(View.GONE);
			if (items.size() > 0) {
				headTitleLayout.setVisibility(View.VISIBLE);
				pullToRefreshLayout.setVisibility(View.VISIBLE);
				headNoDataLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				itemAdapter.setItems(items);
				itemAdapter.notifyDataSetChanged();
				if (hasMore == 1) {
					bottomLoadingView.setLoadingVisible(View.VISIBLE);
				} else {
					bottomLoadingView.setLoadingVisible(View.GONE);
				}
			} else {
				headTitleLayout.setVisibility(View.GONE);
				if(subjectDetail == null && relationItems.size() == 0) {
					noDataText.setText(R.string.noData);
					noDataLayout.setVisibility(View.VISIBLE);
					pullToRefreshLayout.setVisibility(View.GONE);
				} else if(subjectDetail != null && relationItems.size() == 0){
					noDataLayout.setVisibility(View.GONE);
					headNoDataLayout.setVisibility(View.VISIBLE);
					headNoDataText.setText(R.string.noData);
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					itemAdapter.setItems(items);
					itemAdapter.notifyDataSetChanged();
					bottomLoadingView.setLoadingVisible(View.GONE);
				} else if(subjectDetail == null && relationItems.size() > 0) {
					noDataLayout.setVisibility(View.GONE);
					headNoDataLayout.setVisibility(View.GONE);
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					itemAdapter.setItems(items);
					itemAdapter.notifyDataSetChanged();
					bottomLoadingView.setLoadingVisible(View.GONE);
				}
			}
			// Exposure is reported 500ms later so the new rows have been laid out first.
			handler.sendEmptyMessageDelayed(4, 500);
			break;
		// Appends rows and updates the footer from the hasMore of the same reply.
		case 2: // 加载更多结果
			ArrayList<LifeListItem> arr = (ArrayList<LifeListItem>) msg.obj;
			items.addAll(arr);
			itemAdapter.setItems(items);
			itemAdapter.notifyDataSetChanged();
			if (hasMore == 1) {
				bottomLoadingView.setLoadingVisible(View.VISIBLE);
			} else {
				bottomLoadingView.setLoadingVisible(View.GONE);
			}
			break;
		// With rows already shown, a toast is shown and page is lowered, e.g. a failed page 3
		// becomes 2, so the next idle scroll asks for 3 again. With no rows, the same three header
		// cases as message 1 apply, using the failure text.
		case 3: // 显示网络错误
			pullToRefreshLayout.resetPosition();
			loadingView.setVisibility(View.GONE);
			if (items.size() > 0) {
				CommonUtils.showToastCompat(this, ApplicationManager.appContext.getString(R.string.load_failed));
				noDataLayout.setVisibility(View.GONE);
				pullToRefreshLayout.setVisibility(View.VISIBLE);
				if (page > 1)
					page--;
			} else {
				headTitleLayout.setVisibility(View.GONE);
				if(subjectDetail == null && relationItems.size() == 0) {
					noDataText.setText(R.string.getDataFailed2);
					noDataLayout.setVisibility(View.VISIBLE);
					pullToRefreshLayout.setVisibility(View.GONE);
				} else if(subjectDetail != null && relationItems.size() == 0){
					noDataLayout.setVisibility(View.GONE);
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					itemAdapter.setItems(items);
					itemAdapter.notifyDataSetChanged();
					bottomLoadingView.setLoadingVisible(View.GONE);
					headNoDataLayout.setVisibility(View.VISIBLE);
					headNoDataText.setText(R.string.getDataFailed2);
				} else if(subjectDetail == null && relationItems.size() > 0) {
					noDataLayout.setVisibility(View.GONE);
					headNoDataLayout.setVisibility(View.GONE);
					pullToRefreshLayout.setVisibility(View.VISIBLE);
					itemAdapter.setItems(items);
					itemAdapter.notifyDataSetChanged();
					bottomLoadingView.setLoadingVisible(View.GONE);
				}
			}
			break;
		case 4:
			// Delayed exposure report queued by message 1.
			adjustListPadding();
			break;
		}
	}

	/**
	 * Plain light-gray view; bindItemViews gives it a 1px height and 15dp side margins.
	 */
	private View createDividerView() {
		ImageView dividerLineTag = new ImageView(activity);
		dividerLineTag.setBackgroundColor(Color.parseColor("#efefef"));
		return dividerLineTag;
	}
	
	/**
	 * Hides the title or description when its text is empty. The image is made INVISIBLE rather
	 * than GONE, so its 7/16 height is kept, and only the first image is loaded.
	 */
	private void bindHeadView() {
		if(subjectDetail != null) {
			detailLayout.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(subjectDetail.title)) {
				headTitleText.setVisibility(View.GONE);
			} else {
				headTitleText.setVisibility(View.VISIBLE);
				headTitleText.setText(subjectDetail.title);
			}
			
			if(TextUtils.isEmpty(subjectDetail.desc)) {
				descriptionText.setVisibility(View.GONE);
			} else {
				descriptionText.setVisibility(View.VISIBLE);
				descriptionText.setText(subjectDetail.desc);
			}
			
			if(subjectDetail.imgs != null && subjectDetail.imgs.size() > 0){
				headImage.setVisibility(View.VISIBLE);
				headImage.loadImage(subjectDetail.imgs.get(0), -1);
			} else {
				headImage.setVisibility(View.INVISIBLE);
			}
		} else {
			detailLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds every header card from relationItems, with a divider between cards but not before
	 * the first. viewType chooses the card class. Each card gets pageTag, its index, 25, a
	 * position string "-2." plus index + 1 (index 0 gives "-2.1"), and a JSON string holding
	 * subject_id. Types without a case add no card.
	 */
	private void bindItemViews() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		layoutParams.leftMargin = CommonUtils.dpToPx(activity, 15);
		layoutParams.rightMargin = CommonUtils.dpToPx(activity, 15);
		// Visibility is set before the size check, so an empty list hides the container.
		headItemLayout.setVisibility(relationItems.size() > 0 ? View.VISIBLE : View.GONE);
		if(relationItems.size() > 0){
			headItemLayout.removeAllViews();
			// Built once and passed to every card as its string form.
			JSONObject json = new JSONObject();
			try {
				json.put("subject_id", subjectId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for(int index = 0; index < relationItems.size(); index++){
				if(index != 0) {
					headItemLayout.addView(createDividerView(), layoutParams);
				}
				LifeListItem item = relationItems.get(index);
				
				switch (item.viewType) {
				case 2: {
					Life_ItemBean dataItem = (Life_ItemBean) item.data;
					LifeAdViewHolder adViewHolder = new LifeAdViewHolder(activity, 0);
					adViewHolder.setChannelKey(pageTag);
					adViewHolder.bindItem(dataItem, index, 25);
					adViewHolder.loadAd(dataItem.contentModel, "-2." + (index + 1), json + "");
					headItemLayout.addView(adViewHolder.getRootView());
					break;
				}
				case 3: {
					Life_ItemBean dataItem = (Life_ItemBean) item.data;
					LifeOnePictureCard onePictureCard = new LifeOnePictureCard(activity);
					onePictureCard.setChannelKey(pageTag);
					onePictureCard.bindItem(dataItem, index, 25);
					onePictureCard.bindAdData(dataItem.contentModel, "-2." + (index + 1), json + "");
					headItemLayout.addView(onePictureCard.getCardView());
					break;
				}
				case 4: {
					Life_ItemBean dataItem = (Life_ItemBean) item.data;
					LifeMorePictureCard morePictureCard = new LifeMorePictureCard(activity);
					morePictureCard.setChannelKey(pageTag);
					morePictureCard.bindData(dataItem, index, 25);
					morePictureCard.setAdInfo(dataItem.contentModel, "-2." + (index + 1), json + "");
					headItemLayout.addView(morePictureCard.getView());
					break;
				}
				case 5: {
					Life_ItemBean dataItem = (Life_ItemBean) item.data;
					LifeAdViewHolder adViewHolder = new LifeAdViewHolder(activity, 1);
					adViewHolder.setChannelKey(pageTag);
					adViewHolder.bindItem(dataItem, index, 25);
					adViewHolder.loadAd(dataItem.contentModel, "-2." + (index + 1), json + "");
					headItemLayout.addView(adViewHolder.getRootView());
					break;
				}
				case 6: {
					Life_ItemBean dataItem = (Life_ItemBean) item.data;
					LifeLeftPicItem leftPicItem = new LifeLeftPicItem(activity);
					leftPicItem.setChannelKey(pageTag);
					leftPicItem.bindItem(dataItem, index, 25);
					leftPicItem.fillAdData(dataItem.contentModel, "-2." + (index + 1), json + "");
					headItemLayout.addView(leftPicItem.getRootView());
					break;
				}
				case 9: {
					Life_ItemBean dataItem = (Life_ItemBean) item.data;
					LifeAdCardView adCardView = new LifeAdCardView(activity);
					adCardView.setChannelKey(pageTag);
					adCardView.bindItem(dataItem, index, 25);
					adCardView.bindAdText(dataItem.contentModel, "-2." + (index + 1), json + "");
					headItemLayout.addView(adCardView.getCardView());
					break;
				}
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Reports exposure for list rows between the bottom of the top bar (status bar plus 48dp) and
	 * the screen height; exceptions are printed and ignored.
	 */
	protected void adjustListPadding() {
		try {
			int resetTop = CommonUtils.getStatusBarHeight(this) + CommonUtils.dpToPx(this, 48.0F);
			int resetBottom = AppConstants.screenHeight;
			ExposureUtil.reportExposure(listView, resetTop, resetBottom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		try {
			JSONObject ad_report_obj = new JSONObject();
			ad_report_obj.put("subject_id", subjectId);
			// Each resume sends a page_view report carrying the subject id.
			EventReporter.report("page_view", -2L, 25, 0, "", ad_report_obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
	}

	/**
	 * fullScreen 1 moves the video view from its parent into the overlay and switches to
	 * landscape; fullScreen 0 moves it back and returns to portrait. Leaving needs the parent,
	 * index and params saved on entry. Other values change nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FullScreenEvent event) {
		try {
			fullScreenView = event.view;
			if (fullScreenView == null) {
				return;
			}
			if (!isResumed) {
				return;
			}
			if (event.fullScreen == 0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				fullScreenLayout.removeAllViews();
				fullScreenLayout.setVisibility(View.GONE);
				originalParent.addView(fullScreenView, originalIndex, originalLayoutParams);
			} else if (event.fullScreen == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// Parent, params and index are read before removeView, because after removal the
				// view has no parent and no index.
				originalParent = (ViewGroup) fullScreenView.getParent();
				originalLayoutParams = fullScreenView.getLayoutParams();
				originalIndex = originalParent.indexOfChild(fullScreenView);
				originalParent.removeView(fullScreenView);
				fullScreenLayout.removeAllViews();
				fullScreenLayout.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams fullLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				fullScreenLayout.addView(fullScreenView, fullLayoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the player mode is 1, back puts the video view back in its slot, sets the mode to
		// 0, refreshes the view's full-screen state and consumes the key; in any other mode the
		// key falls through.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			try {
				if (VideoPlayer.getInstance().getMode() == 1) {
					// The key is consumed even when no full-screen view was recorded.
					if (fullScreenView == null) {
						return true;
					}
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					fullScreenLayout.removeAllViews();
					fullScreenLayout.setVisibility(View.GONE);
					originalParent.addView(fullScreenView, originalIndex, originalLayoutParams);
					VideoPlayer.getInstance().setMode(0);
					((ETMediaView) fullScreenView).updateFullScreenState();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

}
