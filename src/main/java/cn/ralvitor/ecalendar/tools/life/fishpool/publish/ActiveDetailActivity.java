/*
 * Shows one activity, chosen by the long id extra: its HTML or URL content in a WebView that
 * serves as the list header, its title and join count, and a paged list of posts below. onCreate
 * reads the id, builds the views and the loader, then asks for page 1. Pull-down, the reload
 * button and TextUpdateEvent repeat that same first-page request, while scrolling to the end asks
 * for the next page. The loader fills the shared detailsBean, and both onSuccess and onCacheHit
 * redraw the content, header and list from it. Page height is measured by injected JavaScript
 * whose webh: link click comes back through shouldOverrideUrlLoading, which then resizes the
 * WebView.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.FishActiveDetailsResBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.eventbus.event.TextUpdateEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.fishpool.FishActiHistoryActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.PostNavigator;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.FishActiveDetailsLoader;
import cn.ralvitor.ecalendar.tools.life.topic.TopicListAdapter;
import cn.ralvitor.ecalendar.tools.pull.PullToRefreshBase;
import cn.ralvitor.ecalendar.tools.pull.PullToRefreshListView;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActiveDetailActivity extends EFragmentActivity implements
		View.OnClickListener {

	private TextView joinButton;
	private ETIconButtonTextView backButton;
	private TextView titleView;
	private LoadingView loadingView;
	private PullToRefreshListView pullToRefreshListView;
	private TopicListAdapter adapter;
	private LinearLayout headerContainer;
	private ListView listView;
	private ETWebView webView;
	private int webViewMinHeight;
	private TextView historyButton;

	private Context context;
	private Activity activity;

	private long activeId = 0;

	private FishActiveDetailsLoader activeLoader;

	/**
	 * One bean is handed to the loader in initLoader, and the listener callbacks read results from
	 * this same instance, so the field must keep pointing at it.
	 */
	private FishActiveDetailsResBean detailsBean = new FishActiveDetailsResBean();

	public static final String EXTRA_ID = "id";

	/**
	 * Starts this screen for the given id; the id travels under EXTRA_ID and is read back in
	 * readActiveId.
	 */
	public static void openActive(Context context, long id) {
		Intent intent = new Intent(context, ActiveDetailActivity.class);
		intent.putExtra(EXTRA_ID, id);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id is read before any view or loader exists because loadActiveDetail below uses it
		// at once.
		readActiveId();
		setContentView(R.layout.fish_active_detail);
		this.activity = this;
		this.context = this.getApplicationContext();
		// The minimum WebView height is two thirds of the screen, so a 1920 px tall screen gives
		// 1280 px; the height handling in initWebView compares measured heights against this
		// value.
		webViewMinHeight = AppConstants.screenHeight * 2 / 3;
		// Order matters: initViews creates loadingView, listView and the WebView that the loader
		// callbacks touch, and the loader must exist before loadActiveDetail calls it.
		initViews();
		initLoader();
		loadActiveDetail();
		// Registration comes last and is undone in onDestroy, so TextUpdateEvent refreshes arrive
		// only while the screen lives.
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
	}

	private void readActiveId() {
		// A missing extra leaves the id at 0, and that 0 is still sent to the loader.
		activeId = getIntent().getLongExtra(EXTRA_ID, 0);
	}

	private void loadActiveDetail() {
		loadingView.showLoading();
		// Timestamp 0 with page 1 asks for the first page of posts; pull-down, reload and
		// TextUpdateEvent reuse exactly these arguments.
		activeLoader.requestDetails(activeId, 0, 1, false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TextUpdateEvent event) {
		// Each posted TextUpdateEvent reloads from the first page on the main thread, without
		// showing the loading view.
		activeLoader.requestDetails(activeId, 0, 1, false);
	}

	private void initLoader() {
		activeLoader = new FishActiveDetailsLoader(context, detailsBean);
		activeLoader.setListener(new RequestCollector.FullListener() {
			@Override
			public void onTimeout(Object error) {
			}

			@Override
			public void onStart() {

			}

			// Fresh data and cached data are handled the same way: hide the spinner, reload the
			// web content, then rebind the header and the list, and end any pull-to-refresh
			// gesture.
			@Override
			public void onSuccess(Object arg) {
				loadingView.hideLoading();
				loadContent();
				bindHeader();
				bindPostList();
				pullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(Object arg) {
				// The error view replaces the page only when no activity with a positive id has
				// been loaded yet; if earlier data is on screen it stays, and only the toast
				// appears.
				if (detailsBean.data == null || detailsBean.data.active == null
						|| detailsBean.data.active.id <= 0) {
					loadingView.showError();
				}
				CommonUtils
						.showResToastCompat(activity, R.string.net_error);
				// The pull gesture is ended on failure too, otherwise the refresh indicator would
				// keep spinning.
				pullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onCacheHit(Object pas) {
				loadingView.hideLoading();
				loadContent();
				bindHeader();
				bindPostList();
				pullToRefreshListView.onRefreshComplete();
			}

		});
	}

	private void bindPostList() {
		// The first result creates the adapter over the bean's post list, with actions shown in
		// compact mode; later results hand the adapter the current list and redraw.
		if (adapter == null) {
			adapter = new TopicListAdapter(activity, context,
					detailsBean.data.post.data, "");
			adapter.setShowActions(true);
			adapter.setCompact(true);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(detailsBean.data.post.data);
			adapter.notifyDataSetChanged();
		}
	}

	private void loadContent() {
		webView.clearReloadCounts();
		String data = detailsBean.data.active.content;
		// RTEXT content is an HTML fragment wrapped in a full page: the viewport meta fits it to
		// the device width and the style scales images down to the screen. The script runs after
		// any existing window.onload and swaps each br for a 4px div; because getElementsByTagName
		// returns a live list, replacing index 0 on every pass walks through all br elements in
		// turn.
		if ("RTEXT".equalsIgnoreCase(detailsBean.data.active.content_type)) {
			StringBuffer StringBuffer = new
					StringBuffer().append("<html><head>")
					.append("<meta name=\"viewport\" content=\"initial-scale=1.0,width=device-width\" />")
					.append("<style>img{max-width:100%;height:auto !important;}</style>")
					.append("</head><body>").append(data)
					.append("<script>\n" +
							"        var old = window.onload;\n" +
							"        window.onload = function() {\n" +
							"            var br_col = document.getElementsByTagName('br');\n" +
							"            for (var i = 0, len = br_col.length; i < len; i++) {\n" +
							"                br_col[0].outerHTML = '<div class=\"br\" style=\"height:4px;\"></div>';\n" +
							"            }\n" +
							"            old && old();\n" +
							"        }\n" +
							"    </script>")
					.append("</body></html>");
			webView.loadDataWithBaseURL("ActiveDetailActivity", StringBuffer
					.toString(), "text/html", "UTF-8", null);

		} else if ("URL".equalsIgnoreCase(detailsBean.data.active.content_type)) {
			webView.loadUrl(detailsBean.data.active.content);
		} else {
			// Unknown content types are only logged, and the WebView keeps whatever it showed
			// before.
			MLog.e("异常类型" + detailsBean.data.active.content_type);
		}

	}

	private void bindHeader() {
		// The join count is shortened by CommonUtils.formatWan and inserted into the join_debate
		// string; visibility is switched on here once data has arrived.
		joinButton.setText(String.format(activity.getString(R.string.join_debate), CommonUtils.formatWan(detailsBean.data.active.join_count)));
		joinButton.setVisibility(View.VISIBLE);
		titleView.setText(detailsBean.data.active.title);
	}

	private void initViews() {
		applyGroupTheme((RelativeLayout) findViewById(R.id.ll_root));
		joinButton = findViewById(R.id.tv_join);
		joinButton.setOnClickListener(this);

		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		historyButton = findViewById(R.id.btn_history);
		historyButton.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		pullToRefreshListView = findViewById(R.id.prl);
		// headerContainer becomes the only list header and later holds the WebView, so the page
		// content scrolls together with the posts.
		headerContainer = new LinearLayout(this.context);
		this.listView = this.pullToRefreshListView
				.getRefreshableView();
		headerContainer.setBackgroundColor(Color.WHITE);
		listView = pullToRefreshListView.getRefreshableView();
		listView.addHeaderView(headerContainer);

		// A blank 70dp footer pads the end of the list; it counts as a footer view in the paging
		// check below.
		TextView tv = new TextView(activity);
		tv.setWidth(AppConstants.screenWidth);
		tv.setHeight(CommonUtils.dpToPx(context, 70));
		tv.setBackgroundColor(activity.getResources().getColor(R.color.color_f7f7f7));
		listView.addFooterView(tv);

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onPullUpToRefresh() {

			}

			public void onPullDownToRefresh() {
				activeLoader.requestDetails(activeId, 0, 1, false);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when the last post is visible
				// and the server reports hasNext == 1, continuing from the last timestamp at page
				// + 1.
				if ((scrollState == SCROLL_STATE_IDLE) && (listView.getLastVisiblePosition() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == adapter.getCount() - 1)
						&& detailsBean.data.post.hasNext == 1) {
					// Worked case: with one header, one footer and 10 posts the footer sits at
					// position 11, and 11 - 1 - 1 = 9 = 10 - 1. The request therefore fires once
					// the footer is on screen, sending the last timestamp and page + 1.
					MLog.d("last_timeline:" + detailsBean.data.post.timestamp + " page:" + (detailsBean.data.post.page + 1));
					activeLoader.requestDetails(activeId, detailsBean.data.post.timestamp, detailsBean.data.post.page + 1, false);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Rapid repeat taps are dropped by ClickFilter.
				if (ClickFilter.isFastClick()) {
					return;
				}
				// Positions include the header, so subtracting the header count gives the post
				// index; the bounds check drops taps on the header (np = -1) and on the footer (np
				// equal to size).
				int np = position - listView.getHeaderViewsCount();
				if (np < 0 || np >= detailsBean.data.post.data.size()) return;
				Object obj = detailsBean.data.post.data.get(np);
				// Only LifePost items open details, and forbidden or blocked posts are ignored.
				if (obj instanceof LifePost) {
					LifePost lifePost = (LifePost) obj;
					if (lifePost.isForbiden)//表示被屏蔽了内容
					{
						return;
					}
					if (CommonUtils.isBlockedPost(activity, lifePost)) {
						return;
					}
					((ETADLayout) view.findViewById(R.id.linear)).reportClick();
					// The post's tid, its raw object as a string and its forbidden flag are passed
					// to LifeDetailsActivity.
					Intent intent = new Intent(activity, LifeDetailsActivity.class);
					intent.putExtra("tid", lifePost.tid + "");
					intent.putExtra("isFromLifeCircle", true);
					intent.putExtra("objstring", lifePost.object.toString());
					intent.putExtra("isForbiden", lifePost.isForbiden);
					activity.startActivity(intent);
				}
			}
		});
		loadingView = findViewById(R.id.loadingView);
		initWebView();
		// The reload button re-requests the first page with the same arguments as the initial
		// load.
		loadingView
				.setClicklistener(new LoadingView.OnReloadListener() {
					public void onReload() {
						activeLoader.requestDetails(activeId, 0, 1, false);
					}
				});

	}

	private final int MSG_LOAD_SCRIPT = 102;
	/**
	 * Injected after each page load, this builds an unattached link whose href is 'webh:' plus the
	 * body's scroll height and clicks it 100 ms later. The height therefore arrives in
	 * shouldOverrideUrlLoading as a URL.
	 */
	private String heightScript = "javascript:var a=document.createElement('a');" +
			"a.href='webh:'+document.body.scrollHeight;" +
			"setTimeout(function() {" +
			"var e = document.createEvent('MouseEvents');" +
			"e.initEvent('click', true, true);" +
			"a.dispatchEvent(e);" +
			"}, 100);";
	/**
	 * Holds the pixel height from a previous short report, or -1 when no short report is pending;
	 * this lets a short page be measured twice before the WebView is fixed to that height.
	 */
	private int lastWebHeight = -1;

	private void initWebView() {
		try {
			webView = new ETWebView(this);
			webView.setIsNeedReceive(true);
			webView.setMinimumHeight(webViewMinHeight);
			webView.bindActivity(this, true);
			// The WebView is added with WRAP_CONTENT; the webh: handling below may later switch it
			// to a fixed height and back again.
			headerContainer.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every path returns true, so the WebView never follows a link itself; only
					// the share scheme and webh: reports get special handling.
					if (!TextUtils.isEmpty(url)) {
						if (url.contains("zhwnl://tools/share")) {
							String contentUrl = "";
							if (url.contains("=")) {
								contentUrl = TextUtils.substring(url, TextUtils.indexOf(url, "=") + 1, url.length());
							}

							return true;
						} else if (url.startsWith("webh:")) {
							try {
								// Height reports are ignored once webView.hasNavigated is set.
								if (webView.hasNavigated) {
									return true;
								}
								// The reported scrollHeight is treated as dp and converted to px,
								// so 'webh:500' becomes dpToPx(500); a non-numeric value throws
								// and is swallowed by the catch.
								int dpH = Integer.valueOf(url.trim().replace("webh:", ""));
								int pxH = CommonUtils.dpToPx(context, dpH);
								// For a short page, the first short report only records the height
								// and queues another measurement 500 ms later. On the next short
								// report the WebView is fixed to that height, for example 900 px
								// against a 1280 px minimum, or to the minimum if the height is
								// under 150 px.
								if (pxH < webViewMinHeight) {

									if (lastWebHeight == -1) {
										if (handler.hasMessages(MSG_LOAD_SCRIPT)) {
											handler.removeMessages(MSG_LOAD_SCRIPT);
										}
										handler.sendEmptyMessageDelayed(MSG_LOAD_SCRIPT, 500);
									} else {
										if (pxH < 150) {//高度过小时按最小高度显示
											pxH = webViewMinHeight;
										}
										LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) webView.getLayoutParams();
										lParam.height = pxH;
										webView.setLayoutParams(lParam);
										headerContainer.setMinimumHeight(pxH);
										webView.requestLayout();
									}
									lastWebHeight = pxH;
								} else {
									// For a tall page, if a short height was recorded and the page
									// grew by more than 30 px (for example 900 then 1400), the
									// fixed height gives way to WRAP_CONTENT with a minimum of
									// half the new height. With no earlier short report nothing is
									// resized, and the pending state is cleared either way.
									if (lastWebHeight != -1) {
										if (pxH > lastWebHeight + 30) {
											LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) webView.getLayoutParams();
											lParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
											webView.setLayoutParams(lParam);
											webView.setMinimumHeight(pxH / 2);
											webView.requestLayout();
										}
									}
									lastWebHeight = -1;
								}
							} catch (Exception e) {
							}
							return true;
						}
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// After each load, unless the WebView has navigated, any queued measurement is
					// cancelled and one is sent at once, so at most one height script is pending.
					if (webView != null && !webView.hasNavigated) {
						if (handler.hasMessages(MSG_LOAD_SCRIPT)) {
							handler.removeMessages(MSG_LOAD_SCRIPT);
						}
						handler.sendEmptyMessage(MSG_LOAD_SCRIPT);
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

					super.onReceivedError(view, errorCode, description, failingUrl);
				}

			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// The loading view is hidden at 80% progress, before the page fully finishes.
					if (newProgress >= 80) {
						loadingView.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, newProgress);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				exitActivity();
				break;
			case R.id.btn_history:
				Intent intent = new Intent(activity, FishActiHistoryActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.tv_join:
				// Joining requires status 1000 with an active present; logged-in users go to the
				// post flow tagged mission, and others go to login.
				if (detailsBean.status == 1000 && detailsBean.data != null && detailsBean.data.active != null) {
					if (LoginHelper.isLoggedIn(activity)) {
						PostNavigator.startPostFrom(activity, "mission");
					} else {
						RegistAndLoginActivity.openLoginActivity(activity, activity.getString(R.string.please_login));
					}
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs heightScript on the main thread for MSG_LOAD_SCRIPT, both straight after a page load
	 * and on the 500 ms retry; it does nothing if the WebView was never created.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_LOAD_SCRIPT && webView != null) {
				webView.loadUrl(heightScript);
			}
		}
	};
}
