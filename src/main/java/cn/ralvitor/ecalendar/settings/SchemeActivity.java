/*
 * Provides a test screen that loads a web page and routes its links, and any URL typed by the
 * user, through CommonUtils.handleSchemeUrl. When that call does not handle a URL, the in-page
 * WebView loads it, while the Go button opens it in WebViewActivity instead. The URL box starts
 * with a default address, which is also loaded on open.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class SchemeActivity extends EFragmentActivity implements View.OnClickListener{
    private String defaultUrl="http://test.example/scheme/test_intent.html";
    private ETWebView webView;
    private LinearLayout rootView;
    private ETIconButtonTextView backButton;
    private TextView goButton;
    private EditText urlEdit;
    /**
     * Holds this activity; it is set in onCreate before initViews, which finds every view through
     * it.
     */
    private EFragmentActivity activity;

/**
 * Launches this screen from the given activity with no extras.
 */
public static void openSchemeActivity(Activity activity){

    Intent intent = new Intent(activity,SchemeActivity.class);
    activity.startActivity(intent);
}

@Override
protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity=this;
    setContentView(R.layout.scheme_activity);
    initViews();
}

private void initViews() {
    rootView = activity.findViewById(R.id.vg_root);
    backButton = activity.findViewById(R.id.button_back);
    urlEdit = activity.findViewById(R.id.edt_url);
    goButton = activity.findViewById(R.id.tv_go);
    goButton.setOnClickListener(this);
    webView = activity.findViewById(R.id.wv);
    applyFitsSystemWindows(rootView);
    urlEdit.setText(defaultUrl);
    webView.loadUrl(defaultUrl);

    webView.setWebViewClient(new WebViewClient() {

        // Both branches return true, so the WebView never loads on its own; unhandled URLs are
        // loaded explicitly into the same view.
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            if (CommonUtils.handleSchemeUrl(activity, url)) {
                return true;
            } else {
                webView.loadUrl(url);
                return true;
            }

        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    });

    // The clear icon only empties the URL box and does not change the page shown.
    findViewById(R.id.iv_clear).setOnClickListener(this);
    backButton.setOnClickListener(this);
}

@Override
public void onClick(View view) {
    switch (view.getId()) {
        case R.id.button_back:
            finish();
            break;
        case R.id.iv_clear:{
            urlEdit.setText("");
        }
            break;
        case R.id.tv_go:{
            // The typed URL is trimmed first, so input that is only whitespace counts as empty and
            // shows the toast.
            String url = urlEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(url)){
                // Typed URLs that are not handled as a scheme open in a separate WebViewActivity
                // rather than in this page's WebView.
                if (!CommonUtils.handleSchemeUrl(this, url)){
                    WebViewActivity.openWebView(this,url);
                }
            }else{
                CommonUtils.showToast(activity, "不能为空!");
            }
        }
        default:
            break;
    }
}

@Override
public boolean useGestureView() {
    return false;
}
}
