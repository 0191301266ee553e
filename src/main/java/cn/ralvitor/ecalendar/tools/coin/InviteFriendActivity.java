/*
 * Shows the invite-friend web page in an in-app web view. The page is chosen by the tab,
 * input_code and invite_code extras that OpenInviteFriendActivity puts in the intent. parseIntent
 * builds the final URL before initViews and startLoad run. Progress is simulated: an animator
 * pushes the bar toward 90 percent over three seconds, and handler messages 1 and 2, delivered to
 * onMessage, show and hide the bar. A failed load is retried once, a second failure of the same
 * URL reveals a tap-to-retry view, and back steps through web history before leaving.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.lannenia.story.R;

import com.nineoldandroids.animation.ValueAnimator;

public class InviteFriendActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {
    /**
     * URL of the latest load error. The next failing URL is compared with it to choose between a
     * retry and the no-data view, and it is reloaded when that view is tapped.
     */
    private String lastErrorUrl = "";
    private ETWebView webView;
    private ImageView backButton;
    private LoadingView loadingView;
    private Activity activity;
    private String url = "https://h5.invite.example/app/invite_friend.html?is_full_screen=1&no_share=1";
    private HandlerUtils.WeakHandler presenter = new HandlerUtils.WeakHandler(this);
    private LinearLayout noDataLayout;
    private ProgressBar progressBar;
    private ValueAnimator animator;
    private String tab;

    /**
     * Opens with the code-input switch at 0 and no invite code, so only the tab parameter can be
     * added.
     */
    public static void OpenInviteFriendActivity(Activity activity, String tab) {
        OpenInviteFriendActivity(activity, tab, 0, null);
    }

    public static void OpenInviteFriendActivity(Activity activity, String tab, int inputSwitch, @Nullable String inviteCode) {
        Intent intent = new Intent(activity, InviteFriendActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("input_code", inputSwitch);
        intent.putExtra("invite_code", inviteCode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        setAnalyticsInfo("", -7, 32, 0, "", "", "");
        parseIntent();
        initViews();
        loadingView.showLoading();
        startLoad();
    }

    private void parseIntent() {
        activity = this;
        Intent intent = getIntent();
        tab = intent.getStringExtra("tab");
        int inputCode = getIntent().getIntExtra("input_code", 0);
        String inviteCode = getIntent().getStringExtra("invite_code");
        // Example: tab "0", input_code 1 and invite_code "ABC" append
        // "&tab=0&input_code=1&invite_code=ABC". Tab "1" appends only "&tab=1", whatever the other
        // extras are. Any other tab, null included, leaves the base URL unchanged.
        String invite = TextUtils.isEmpty(inviteCode) ? "" : "&invite_code=" + inviteCode;
        // The base URL already carries a query, so the tab joins it with "&".
        if ("1".equals(tab)) {
            url = url + "&tab=1";
        } else if ("0".equals(tab)) {
            if (inputCode == 1) {
                url = url + "&tab=0&input_code=1" + invite;
            } else {
                url = url + "&tab=0";
            }
        }
        MLog.e(url);
    }

    private void initViews() {
        RelativeLayout rl_root = findViewById(R.id.rl_root);
        applyFitsSystemWindows(rl_root);

        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progressBar1);
        loadingView = findViewById(R.id.web_loading_view);
        noDataLayout = findViewById(R.id.ll_nodata);
        noDataLayout.setOnClickListener(this);

        webView = findViewById(R.id.et_webview);
        webView.setIsNeedReceive(true);
        webView.bindActivity(activity, true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (CommonUtils.handleScheme(activity, url)) {
                    return true;
                }
                loadUrl(webView, url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Message 2 hides the progress bar and resets it to zero.
                presenter.sendEmptyMessage(2);
                // a url that fails twice in a row shows the no-data view, otherwise it is retried
                if (lastErrorUrl.equals(failingUrl)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    loadUrl(webView, failingUrl);
                }
                lastErrorUrl = failingUrl;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page restarts the bar from zero and replays the simulated animation.
                // Message 1 also drops any hide still queued.
                progressBar.setProgress(0);
                presenter.sendEmptyMessage(1);
                if (animator != null) {
                    animator.cancel();
                    animator.start();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Raises the bar to at least half before message 2 hides and resets it.
                if (progressBar.getProgress() < 50) {
                    progressBar.setProgress(50);
                }
                presenter.sendEmptyMessage(2);
                if (animator != null) {
                    animator.cancel();
                }
                // The full-screen loading view shown in onCreate is dismissed by the first page
                // that finishes.
                if (loadingView.isShowing()) {
                    loadingView.hideLoading();
                }
            }
        });
    }

    private void startLoad() {
        loadUrl(webView, url);
        presenter.sendEmptyMessage(1);
        // The animator is created after loadUrl is called; onPageStarted only restarts it once it
        // exists.
        animator = ValueAnimator.ofFloat(new float[]{0f, 1.0f});
        animator.setDuration(3000L);
        animator.addUpdateListener(animatorListener);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    public void loadUrl(ETWebView webView, final String url) {
        webView.loadUrl(url);
    }

    private void goBackOrExit() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            exitActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Dropping a queued hide stops a hide sent for the previous page from blanking the
                // bar while the next page loads.
                presenter.removeMessages(2);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                progressBar.setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the web view's history and leaves the activity only when there is
        // nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            goBackOrExit();
        } else if (view == noDataLayout) {
            noDataLayout.setVisibility(View.GONE);
            // Reloads the URL that failed last, which may differ from the starting URL.
            loadUrl(webView, lastErrorUrl);
        }
    }

    // fake progress up to 90% while the page loads
    private ValueAnimator.AnimatorUpdateListener animatorListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Example: an animated value of 0.5 gives 45. The bar only moves forward, so a higher
            // value set elsewhere, such as the 50 from onPageFinished, is kept.
            int progress = (int) ((Float) animation.getAnimatedValue() * 90.0F);
            if (progress > progressBar.getProgress()) {
                progressBar.setProgress(progress);
            }
        }
    };

    @Override
    public boolean useGestureView() {
        return false;
    }

    @Override
    protected boolean shouldTrackUsage() {
        return true;
    }
}
