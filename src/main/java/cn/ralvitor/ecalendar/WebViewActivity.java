package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.lannenia.story.R;

/**
 * Shows a web page: "webUrl" is loaded, "webTitle" is the title (the page's own title when it is
 * empty). Opened from the splash ad ("fromLoadingView"), going back leads to the main screen.
 */
public class WebViewActivity extends EFragmentActivity implements View.OnClickListener {
    public static final String TRANSLUCENT_TOPBAR_KEY = "translucentTopBar";

    private ETWebView webView;
    private TextView titleView;
    private String webTitle;
    private boolean fromLoadingView;

    public static void openWebView(Activity activity, String url) {
        openWebView(activity, url, "");
    }

    public static void openWebView(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("webUrl", url);
        intent.putExtra("webTitle", title);
        activity.startActivity(intent);
    }

    public static void openWebView(Activity activity, String url, boolean translucentTopBar) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("webUrl", url);
        intent.putExtra(TRANSLUCENT_TOPBAR_KEY, translucentTopBar);
        activity.startActivity(intent);
    }

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webUrl", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        webTitle = intent.getStringExtra("webTitle");
        fromLoadingView = intent.getBooleanExtra("fromLoadingView", false);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(webTitle);
        if (intent.getBooleanExtra(TRANSLUCENT_TOPBAR_KEY, false)) {
            findViewById(R.id.rl_title).setBackgroundColor(Color.TRANSPARENT);
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        webView = findViewById(R.id.web_view);
        webView.bindActivity(this, false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(webTitle)) {
                    titleView.setText(title);
                }
            }
        });
        String url = intent.getStringExtra("webUrl");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (fromLoadingView) {
            startActivity(new Intent(this, MainActivity.class));
        }
        exitActivity();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
