/*
 * Shows search results in an embedded web view. It asks the search service for a result URL for
 * the keyword from the intent, loads it, and routes each intercepted link through openUrl, which
 * counts navigations so Back can step through them. A shared Handler drives the top progress bar
 * (message 1 shows it, 2 hides and resets it) and a delayed confirm request. That request, once
 * the user drags on a page other than the first one touched, marks the search confirmed and
 * possibly done. Page-finish callbacks pick a beginner tip, limited through SearchHistory, and
 * report page views. On exit the status, keyboard wish and keyword go back to the caller.
 */
package cn.ralvitor.ecalendar.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.search.SearchConfirmResultBean;
import cn.ralvitor.ecalendar.bean.gson.search.SearchResultUrlBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.search.net.SearchNet;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchWebViewActivity extends EFragmentActivity {
	public static final int REQUEST_SEARCH = 1;

	/**
	 * How long a shown beginner tip stays up before hideTipRunnable removes it: 10000 ms, ten
	 * seconds.
	 */
	private static final long TIP_DURATION_MS = 10000;

	/**
	 * Posted by the touch listener with a 6000 ms delay, handled by calling confirmSearch, and
	 * dropped by onPageFinished when the finished URL equals lastUrl.
	 */
	private static final int MSG_CONFIRM_SEARCH = 379;// 点亮气泡

	@Retention(RetentionPolicy.SOURCE)
	public @interface SourceTypeChecker {
	}

	/**
	 * Values of fromSource; loadSearchResult and confirmSearch send search_source 2 only for
	 * SOURCE_SEARCH_LIST and 1 for the other two.
	 */
	private static final int SOURCE_SEARCH_BAR = 1;

	private static final int SOURCE_SEARCH_LIST = 2;

	private static final int SOURCE_SEARCH_HISTORY = 3;

	public static final String EXTRA_SEARCH_STATUS_KEY = "EXTRA_SEARCH_STATUS";

	public static final String EXTRA_KEYWORD_KEY = "EXTRA_KEYWORD";

	public static final String EXTRA_ID_KEY = "EXTRA_ID";

	/**
	 * Values of searchStatus returned to the caller: IDLE until a result URL arrives, SEARCHING
	 * once it is loaded, DONE when the confirm reply says the data is valid.
	 */
	public static final int STATUS_IDLE = 0; // 未搜索过

	public static final int STATUS_SEARCHING = 1; // 搜索中

	public static final int STATUS_DONE = 2; // 搜索完成

	/**
	 * STATUS_CANCELLED (4) and STATUS_CONFIRMED (5) are also matched against fromSource in
	 * onBeforeExit and onPageFinished, where they select their own branches.
	 */
	public static final int STATUS_OPENED = 1;
	public static final int STATUS_CLOSED = 2;
	public static final int STATUS_ERROR = 3;
	public static final int STATUS_CANCELLED = 4;
	public static final int STATUS_CONFIRMED = 5;
	public static final int STATUS_EXPIRED = 6;

	private ViewGroup rootView;

	private View backButtonView;

	private View closeButtonView;

	private View keywordLayout;

	private ProgressBar progressBar;

	private ETWebView webView;

	private Context appContext;

	private String url;

	private String pageTitle;

	private String searchId;

	private TextView keywordView;

	private LoadingView loadingView;

	private TextView beginnerTipView;

	@SourceTypeChecker
	private int fromSource;

	private String keyword;

	private int searchStatus = STATUS_IDLE; // 搜索状态

	private boolean webPageLoaded = false; // 是否已加载完成页面

	/**
	 * Link navigations Back may still undo: raised for each link handed to openUrl from
	 * shouldOverrideUrlLoading, lowered when openUrl handles a link without loading it here, and
	 * on each goBack.
	 */
	private int pendingNavCount = 0;

	/**
	 * Returned to the caller; true only when the keyword bar was tapped to leave.
	 */
	private boolean showKeyboard = false;

	/**
	 * Page-finish calls within 600 ms of the previous one are treated as redirects and skip the
	 * tip logic.
	 */
	private long lastPageFinishTime = 0;

	private SearchHistory searchPrefs;

	private boolean tip1Shown;

	/**
	 * Index 0 is the detail page, index 1 the result page; each kind is reported at most once per
	 * activity instance.
	 */
	private boolean[] pageViewReported = new boolean[] {false, false};

	private boolean tip2Shown;

	private ValueAnimator progressAnimator;

	private long startTime = 0;

	/**
	 * Lets the toast fallback for tip2 appear only once per activity instance.
	 */
	private boolean tip2PendingFlag = true;

	/**
	 * Set only by a confirm reply with status 1000; once true, no further confirm is scheduled.
	 */
	private boolean searchConfirmed; // 用来判断是否已经点亮过气泡

	private Runnable hideTipRunnable = new Runnable() {
		@Override
		public void run() {
			beginnerTipView.setVisibility(View.GONE);
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// The first touch records the page in view; a confirm is scheduled only after the web
			// view has moved to a different URL.
			if (TextUtils.isEmpty(lastUrl)) {
				lastUrl = webView.getUrl();
			}			

			/*
			 * 在点亮气泡逻辑：监听webView的滑动事件，如果有滑动事件，则进行点亮气泡请求
			 * 
			 * 1: 当前网页加载完成
			 * 
			 * 2: 在主webView上滑动
			 * 
			 * 3:当前页面不是刚加载出来的页面
			 * 
			 * 满足上面三个条件，但是还没有点亮气泡，则隔6s，请求点亮气泡接口
			 */

			if (!searchConfirmed && webPageLoaded
				&& event.getAction() == MotionEvent.ACTION_MOVE
				&& SyncSettings.LoginHelper.isLoggedIn(appContext)
				&& !handler.hasMessages(MSG_CONFIRM_SEARCH)
				&& !TextUtils.equals(webView.getUrl(), lastUrl)) {
				// The hasMessages check keeps at most one confirm pending at a time.
				handler.sendEmptyMessageDelayed(MSG_CONFIRM_SEARCH, 6000);
			}
			// Any touch dismisses a visible tip at once and cancels its pending timed hide.
			if (beginnerTipView.getVisibility() == View.VISIBLE) {
				beginnerTipView.removeCallbacks(hideTipRunnable);
				beginnerTipView.setVisibility(View.GONE);
			}
			// Returning false leaves scrolling and clicks to the web view itself.
			return false;
		}
	};

	private ValueAnimator.AnimatorUpdateListener progressListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// The animated fraction 0..1 maps to 0..90, so the fake progress never shows
			// completion; fraction 0.5 gives 45. It only ever raises the bar, so a higher real
			// progress is kept.
			int value = (int) ((float) (animation.getAnimatedValue()) * 90F);
			if (value > progressBar.getProgress()) {
				progressBar.setProgress(value);
			}
		}
	};

	/**
	 * 打开该界面
	 */
	public static void startActivityForSearch(Activity activity, String url, String id, int fromSource) {
		// The second argument travels under the keyword extra, so onCreate reads it back as the
		// keyword to search; the source goes under "from".
		Intent intent = new Intent(activity, SearchWebViewActivity.class);
		intent.putExtra("EXTRA_KEYWORD", url);
		intent.putExtra("EXTRA_ID", id);
		intent.putExtra("from", fromSource);
		activity.startActivityForResult(intent, REQUEST_SEARCH);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		setContentView(R.layout.activity_search_webview);
		searchPrefs = SearchHistory.getInstance(SearchWebViewActivity.this);

		// Must run before setupWebView and the intent reads, since both use the views it looks up.
		initViews();

		loadingView.showLoading();

		setupWebView();

		url = getIntent().getStringExtra("url");
		keyword = getIntent().getStringExtra(EXTRA_KEYWORD_KEY);
		searchId = getIntent().getStringExtra(EXTRA_ID_KEY);
		if (TextUtils.isEmpty(searchId)) {
			searchId = "";
		}
		// Defaults to 1, SOURCE_SEARCH_BAR, when the extra is missing.
		fromSource = getIntent().getIntExtra("from", 1);
		if (!TextUtils.isEmpty(keyword)) {
			keywordView.setText(keyword);
		}

		// Any non-null keyword starts the request, even an empty one, though an empty one is not
		// shown in the bar.
		if (keyword != null) {
			loadSearchResult();
		}

		// Animates the bar from 0 to 90 over three seconds while the real load has not reported
		// progress.
		progressAnimator = ValueAnimator.ofFloat(new float[] {0, 1F});
		progressAnimator.setDuration(3000);
		progressAnimator.addUpdateListener(progressListener);
		progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		progressAnimator.start();
	}

	@Override
	public int getGestureViewScale() {
		return 20;
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		// Reset on every resume, so buildStatJson measures only the latest visible span.
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();

		// Exit type 1 means the user never touched the page or left from the page first touched; 0
		// means the web view moved on from it.
		int exitType = 1;

		if (!TextUtils.isEmpty(lastUrl) && !webView.getUrl().equals(lastUrl)) {
			exitType = 0;
		}
		reportExit(exitType);
	}

	private String buildStatJson(int exitType) {
		long userTime = System.currentTimeMillis() - startTime;
		JSONObject statJson = new JSONObject();
		try {
			// When no time has elapsed, or the clock went back, an empty JSON object is reported.
			if (userTime > 0) {
				statJson.put("use_time_ms", userTime);
				statJson.put("source", fromSource);
				statJson.put("t_s", exitType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statJson.toString();
	}

	private void reportExit(int exitType) {
		EventReporter.report("exit", -31L, 28, 0, "", buildStatJson(exitType), "");
	}

	@Override
	protected void onDestroy() {
		// The handler is cleared after the web view is destroyed so no delayed confirm or progress
		// message reaches torn-down views.
		if (rootView != null) {
			rootView.removeAllViews();
		}
		webView.removeAllViews();
		webView.destroy();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onBeforeExit() {
		super.onBeforeExit();
		// The three search sources return the state through RESULT_FIRST_USER; sources 4 and 5
		// instead open SearchingViewActivity with the keyboard hidden; any other value sets no
		// result.
		switch (fromSource) {
			case SOURCE_SEARCH_BAR:
			case SOURCE_SEARCH_HISTORY:
			case SOURCE_SEARCH_LIST: {
				Intent i = new Intent();
				i.putExtra(EXTRA_SEARCH_STATUS_KEY, searchStatus);
				i.putExtra("KEY_SHOW_KEYBOARD", showKeyboard);
				i.putExtra(EXTRA_KEYWORD_KEY, keyword);
				setResult(RESULT_FIRST_USER, i);
				break;
			}
			case STATUS_CANCELLED:
			case STATUS_CONFIRMED:
				Intent intent = new Intent(appContext, SearchingViewActivity.class);
				intent.putExtra("KEY_SHOW_KEYBOARD", false);
				intent.putExtra("currentFrom", fromSource);
				startActivity(intent);
				break;
		}
	}

	/**
	 * @param tipStatus 0:tip2 页面 1:tip1 页面
	 */
	private void reportPageView(int tipStatus) {
		// Guards against duplicate reports when onPageFinished fires again for the same kind of
		// page.
		if (pageViewReported[tipStatus]) {
			return;
		}
		pageViewReported[tipStatus] = true;

		JSONObject statJson = new JSONObject();
		try {
			statJson.put("source", fromSource);
			statJson.put("t_s", tipStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EventReporter.report("page_view", -31L, 28, 0, "", statJson.toString());
	}

	private void loadSearchResult() {
		int search_source = 2;
		if (fromSource != SOURCE_SEARCH_LIST) {
			search_source = 1;
		}
		SearchNet.getSearchResultUrl(appContext, keyword, searchId, search_source, new RequestCollector.ExtendedListener() {
			@Override
			public void onRetry(Object obj) {
			}

			@Override
			public void onProgress(Object obj) {
			}

			@Override
			public void onStart() {
				//在开始请求网络的时候，禁止加载图片
				webView.getSettings().setBlockNetworkImage(true);
				loadingView.showLoading();
				webView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object obj) {
				try {
					//当加载成功的时候，打开图片，显示出来
					webView.getSettings().setBlockNetworkImage(false);

					loadingView.hideLoading();
					webView.setVisibility(View.VISIBLE);

					if (obj instanceof SearchResultUrlBean) {
						SearchResultUrlBean searchResultUrlBean = (SearchResultUrlBean) obj;
						// With no data the status stays idle and nothing is loaded; any exception
						// here is only logged.
						if (searchResultUrlBean.data != null) {
							String searchUrl = searchResultUrlBean.data.url;
							searchStatus = STATUS_SEARCHING;
							openUrl(webView, searchUrl);
						}
					} else {
						MLog.e("obj = null");
					}
				} catch (Exception e) {
					MLog.e(e);
				}
			}

			@Override
			public void onError(Object obj) {
				// The retry button repeats the whole URL request, not just the page load.
				loadingView.showError();
				loadingView.setClicklistener(new LoadingView.OnReloadListener() {

					@Override
					public void onReload() {
						loadSearchResult();
					}
				});
				webView.setVisibility(View.GONE);
			}

			@Override
			public void onCancel(Object obj) {

			}
		});
	}

	/* inits & events */

	public void initViews() {
		rootView = findViewById(R.id.root);
		closeButtonView = findViewById(R.id.view_close);
		keywordLayout = findViewById(R.id.ll_search_keyword);
		beginnerTipView = findViewById(R.id.beginner_tip_view);
		loadingView = findViewById(R.id.search_result_loading_view);
		backButtonView = findViewById(R.id.view_back);

		backButtonView.setOnClickListener(createBackClickListener());

		progressBar = findViewById(R.id.progressBar1);
		webView = findViewById(R.id.webView1);
		// Extra script from the app preferences is handed to the custom web view.
		webView.setAdditionalJs(AppPreferences.getInstance(appContext).getJsCode());

		keywordView = findViewById(R.id.tv_search);
		closeButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showKeyboard = false;
				exitActivity();
			}
		});
		keywordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showKeyboard = true;
				exitActivity();
			}
		});
		webView.setOnTouchListener(touchListener);
		applyGroupTheme(rootView);

		final int bgColor = getResources().getColor(R.color.black_80);
		CommonUtils.setRoundedStateBackground(beginnerTipView, 4, bgColor, bgColor);
	}

	public View.OnClickListener createBackClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id check lets this listener be attached only where it should act as Back.
				if (v.getId() == R.id.view_back) {
					onBackPressed();
				}
			}
		};
	}

	/**
	 * Handles a link in order: an empty URL undoes the count; an app scheme handled by
	 * SearchScheme undoes it too; any other non-http, non-file URL opens in an external app, for
	 * example a mailto: link; only http or file URLs load here, after showing the progress bar. If
	 * the external launch throws, the count is left raised.
	 */
	public void openUrl(WebView view, String url) {
		if (TextUtils.isEmpty(url)) {
			pendingNavCount--;
			return;
		}
		if (SearchScheme.handleSchemeUri(this, url)) {
			pendingNavCount--;
		} else {
			if (!url.startsWith("http") && !url.startsWith("file")) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					pendingNavCount--;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				handler.sendEmptyMessage(1);
				view.loadUrl(url);
			}
		}
	}

	/**
	 * Created without a looper, so it is bound to the thread that builds the activity; message 1
	 * shows the bar, 2 hides and resets it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Dropping a queued hide keeps the bar visible when a new load starts before
					// the previous hide is processed.
					handler.removeMessages(2);
					progressBar.setVisibility(View.VISIBLE);
					break;
				case 2:
					progressBar.setVisibility(View.INVISIBLE);
					progressBar.setProgress(0);
					break;
				case MSG_CONFIRM_SEARCH:
					confirmSearch();
					break;
			}
		}
	};

    private String lastUrl = "";
	private ArrayList<String> historyList = new ArrayList<>();

	private void setupWebView() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true in every branch means the web view never navigates by itself;
				// openUrl issues the loadUrl.
				if (CommonUtils.handleScheme(SearchWebViewActivity.this, url)) {
					return true;
				}
				pendingNavCount++;
				openUrl(webView, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Coming back to the first touched page cancels a pending confirm.
				if (TextUtils.equals(url, lastUrl) && handler.hasMessages(MSG_CONFIRM_SEARCH)) {
					handler.removeMessages(MSG_CONFIRM_SEARCH);
				}
				long now = System.currentTimeMillis();
				if (now - lastPageFinishTime > 600) {
					// onPageFinished 被调多次回，多半是重定向。检查当前页面为重定向时，不显示beginnerTip
					if (!webView.hasNavigated) {

						reportPageView(1);
						switch (fromSource) {

							case STATUS_CANCELLED:
							case STATUS_CONFIRMED: {
								beginnerTipView.postDelayed(new Runnable() {
									@Override
									public void run() {
										beginnerTipView.setText(R.string.search_beginner_tip1);
										beginnerTipView.setVisibility(View.VISIBLE);
										beginnerTipView.postDelayed(hideTipRunnable, TIP_DURATION_MS);
									}
								}, 500);

								break;
							}

							case SOURCE_SEARCH_BAR:
							case SOURCE_SEARCH_LIST:
							case SOURCE_SEARCH_HISTORY: {
								if (!tip1Shown && SyncSettings.LoginHelper.isLoggedIn(appContext)) {
									String date = searchPrefs.getResultTipShowedTime();
									int showCount = searchPrefs.getResultTipShowedCount();
									String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
									// At most once a day and ten times in all: stored date
									// yesterday and count 3 shows the tip and stores 4 and today,
									// so a second result page the same day shows nothing.
									if (!date.equals(today) && showCount < 10) {
										searchPrefs.setResultTipShowedCount(showCount + 1);
										tip1Shown = true;
										searchPrefs.setResultTipShowedTime(today);
										beginnerTipView.postDelayed(new Runnable() {
											@Override
											public void run() {
												beginnerTipView.setText(R.string.search_beginner_tip1);
												beginnerTipView.setVisibility(View.VISIBLE);
												beginnerTipView.postDelayed(hideTipRunnable, TIP_DURATION_MS);
											}
										}, 500);
									}
								}
								break;
							}
						}
					} else {
						webPageLoaded = true;
						reportPageView(0);
						if (!tip2Shown && SyncSettings.LoginHelper.isLoggedIn(appContext)) {
							String date = searchPrefs.getDetailTipShowedTime();
							int showCount = searchPrefs.getDetailTipShowedCount();
							String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
							// Same daily and total limit for tip2; when it blocks the tip, a toast
							// with the same text is shown once per activity instead.
							if (!date.equals(today) && showCount < 10) {
								searchPrefs.setDetailTipShowedCount(showCount + 1);
								tip2Shown = true;
								searchPrefs.setDetailTipShowedTime(today);
								beginnerTipView.postDelayed(new Runnable() {
									@Override
									public void run() {
										beginnerTipView.setText(R.string.search_beginner_tip2);
										beginnerTipView.setVisibility(View.VISIBLE);
										beginnerTipView.postDelayed(hideTipRunnable, TIP_DURATION_MS);
									}
								}, 500);
							} else {
								if (tip2PendingFlag){
									CommonUtils.showToastCompat(appContext,appContext.getString(R.string.search_beginner_tip2));
									tip2PendingFlag = false;
								}
							}
						}
					}
				}
				// Updated on every call, skipped ones included, so a redirect chain with gaps
				// under 600 ms keeps skipping.
				lastPageFinishTime = now;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
									   String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Completion hides the bar through the handler; lower values are set directly and
				// may lower the animated value.
				if (progress == 100) {
					handler.sendEmptyMessage(2);
				} else {
					progressBar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				pageTitle = title;
				super.onReceivedTitle(view, title);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Steps back only through counted navigations; once the count is zero, Back leaves even if
		// the history has entries.
		if (webView.canGoBack() && pendingNavCount > 0) {
			pendingNavCount--;
			webView.goBack();
		} else {
			exitActivity();
		}
	}

	private void confirmSearch() {

		int search_source = 2;
		if (fromSource != SOURCE_SEARCH_LIST) {
			search_source = 1;
		}

		SearchNet.postTaskConfirm(this, keyword, searchId, search_source, new NetRequestHelper.NetCallback() {
			@Override
			public void onSuccess(NetResponse response) {
				handleSuccess((SearchConfirmResultBean) response);
			}

			@Override
			public void onSuccess(Object object) {
				handleSuccess((SearchConfirmResultBean) object);

			}

			@Override
			public void onCache(NetResponse response) {
				handleCache((SearchConfirmResultBean) response);
			}

			@Override
			public void onCache(Object object) {
				handleCache((SearchConfirmResultBean) object);
			}

			@Override
			public void onError(VolleyError t) {
				Log.d("","");
			}

			public void handleCache(SearchConfirmResultBean bean) {}

			public void handleSuccess(SearchConfirmResultBean bean) {
				super.onSuccess(bean);
				// Status 1000 marks the search confirmed, which stops new confirms; the status
				// becomes done only when the data is marked valid.
				if (bean != null && bean.status == 1000) {
					searchConfirmed = true;
					if (bean.data != null && bean.data.valid) {
						searchStatus = STATUS_DONE;
					}
				}
			}
		});
	}
}
