/*
 * Shows a single help page in a WebView under a themed title bar. onCreate sets the target
 * address, wires the views and the WebView client, then starts the load with the loading view
 * shown. The client hides the loading view when a page finishes, and it reloads a failed address
 * once before showing the no-data layout, which retries that address when tapped. The back button
 * and the hardware back key share goBack, which steps back through the WebView history before
 * closing the screen.
 */
package cn.ralvitor.ecalendar.tools.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class HelpActivity extends EFragmentActivity implements View.OnClickListener {
	public static final int REQUEST_CODE = 1;

	private ETWebView webView;
	private ETIconButtonTextView backButton;
	private Activity activity;
	private LoadingView loadingView;
	private LinearLayout noDataLayout;
	private TextView titleView;
	private String url = "";
	/**
	 * Address of the most recent load error; it stays an empty string until the first error and is
	 * the address a tap on the no-data layout reloads.
	 */
	private String lastFailedUrl = "";

	public static void openHelpActivity(Activity context) {
		Intent intent = new Intent(context, HelpActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// initData must run before loadHelpPage so that url is set, and initViews must run before
		// it so that loadingView, titleView and webView exist.
		initData();
		initViews();
		loadHelpPage();
	}

	private void initData() {
		activity = this;
		url = "https://h5.example/help.html?no_share=1";
	}

	private void initViews() {
		RelativeLayout root_layout = findViewById(R.id.root_layout);
		applyGroupTheme(root_layout);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		webView = findViewById(R.id.webView1);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Addresses the helper handles are consumed there, and every other address is
				// loaded inside this WebView, so both branches report the navigation as handled.
				if (CommonUtils.handleScheme(activity, url)) {
					return true;
				} else {
					webView.loadUrl(url);
					return true;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The first error on an address triggers one silent reload, and a second
				// consecutive error on the same address shows the no-data layout. For example, if
				// A fails it is reloaded, and if A fails again the no-data layout appears.
				if (lastFailedUrl.equals(failingUrl)) {
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					noDataLayout.setVisibility(View.GONE);
					webView.loadUrl(failingUrl);
				}
				lastFailedUrl = failingUrl;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingView.isShowing()) loadingView.hideLoading();
			}
		});
		titleView = findViewById(R.id.tv_title);
		CommonUtils.applyIconButtonStyle(backButton, this);
		loadingView = findViewById(R.id.web_loading_view);
		noDataLayout = findViewById(R.id.ll_nodata);
		noDataLayout.setOnClickListener(this);
	}

	private void loadHelpPage() {
		loadingView.showLoading();
		titleView.setText("帮助&反馈");
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			goBack();
		} else if (v == noDataLayout) {
			noDataLayout.setVisibility(View.GONE);
			webView.loadUrl(lastFailedUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here so that it walks the page history before the screen
		// closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			exitActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventReporter.report("page_view", -305L, 15, 0, "", "");
	}

}
