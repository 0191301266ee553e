/*
 * Extends the platform WebView with app-specific routing, history and page bridging. Every URL
 * load passes through loadUrl, which hands .apk links to a download prompt, appends device and
 * account query parameters to whitelisted pages that ask for them via require_id, opens non-web
 * schemes as external intents, and loads the rest with a Referer header. An internal WebViewClient
 * and touch listener sit in front of the caller's own client and listener, timing each page so
 * that canGoBack and goBack can skip pages viewed for 600 ms or less. JavaScript is pushed into
 * the page for ads, payment and login broadcasts and extra scripts, while the page calls back
 * through a helper registered as a JavaScript interface. bindActivity must be called before ads,
 * the save-image dialog or image saving can work, since those use the stored activity.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jallalor.mobi.market.download.DownloadMarketService;

public class ETWebView extends WebView implements View.OnLongClickListener {
    /**
     * Minimum time in milliseconds a history entry must have been viewed for canGoBack and goBack
     * to stop on it; shorter visits are skipped.
     */
    private final int timeThreshold = 600;
    /**
     * Becomes true at the first navigation that follows a touch-down and is never reset to false
     * after construction.
     */
    public boolean hasNavigated = false;
    public boolean touched = false;
    /**
     * JavaScript bridge object; it also receives the current page URL on every page start.
     */
    protected ETWebViewHelper webViewHelper;
    BroadcastReceiver receiver;
    /**
     * 页面浏览时间
     */
    private LinkedHashMap<String, Long> pageDurations = new LinkedHashMap<>();
    /**
     * Zero means no page has started yet.
     */
    private long pageStartTime = 0;
    private String currentUrl = "";
    private WebViewClient webViewClient = null;
    private Context context;
    private View.OnTouchListener touchListener = null;
    private WebChromeClient chromeClient = null;
    private String jsContent = "";
    /**
     * Number of times jsContent has been injected per URL, capped at 5 in onPageFinished and
     * cleared by clearReloadCounts and on detach.
     */
    private Hashtable<String, Integer> reloadCounts = new Hashtable<>();
    private boolean needReload = false;
    private String userAgent = "";
    private boolean visibleOnAttach = true;
    /**
     * Installed with super.setOnTouchListener so it always runs; the caller's listener set through
     * setOnTouchListener is stored and called from here.
     */
    private View.OnTouchListener internalTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Marks a user touch so the next navigation in shouldOverrideUrlLoading can count
                // as user-driven.
                touched = true;
            }
            if (touchListener != null) {
                return touchListener.onTouch(v, event);
            }
            return false;
        }
    };
    /**
     * Installed as the real client; the caller's client from setWebViewClient is kept in
     * webViewClient and called from each callback here.
     */
    private WebViewClient internalClient = new WebViewClient() {

        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Ad scheme URLs are handled here and never reach the caller's client or the network;
            // returning true cancels the navigation.
            if (url.startsWith("libertyad://")) {
                if (url.startsWith("libertyad://show")) {
                    String type = "gdt";
                    if (url.length() > 17) {
                        type = url.substring(17);
                    }
                    showLifeAd(type);
                } else if (url.startsWith("libertyad://click")) {
                    onLifeAdClick();
                }
                return true;
            }

            // Only a navigation that follows a touch-down flips hasNavigated; touched is cleared
            // on every navigation so each touch counts once.
            if (!hasNavigated && touched) {
                hasNavigated = true;
            }
            touched = false;
            if (webViewClient != null) {
                return webViewClient.shouldOverrideUrlLoading(view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        public void onReceivedError(WebView view, int resId, String errorString, String errorUrl) {
            if (webViewClient != null) {
                webViewClient.onReceivedError(view, resId, errorString, errorUrl);
            } else {
                super.onReceivedError(view, resId, errorString, errorUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, and the caller's client is not consulted for it.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // On the first page there is no earlier start time, so it is set now and the
            // previous-page duration below is skipped because currentUrl is still empty.
            if (pageStartTime == 0) {
                pageStartTime = System.currentTimeMillis();
            }
            if (!TextUtils.isEmpty(currentUrl)) {
                // Time spent on the page being left, e.g. started at 10000 ms and next page at
                // 12500 ms stores 2500 for that URL.
                pageDurations.put(currentUrl, System.currentTimeMillis() - pageStartTime);
            }

            pageStartTime = System.currentTimeMillis();
            currentUrl = url;
            webViewHelper.pageUrl = url;
            if (webViewClient != null) {
                webViewClient.onPageStarted(view, url, favicon);
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        public void onPageFinished(WebView view, String url) {
            // Injects the cached script at most 5 times per URL; the sixth finish of the same URL
            // leaves the count at 5 and injects nothing.
            if (needReload) {
                int count = 0;
                if (reloadCounts.containsKey(url)) {
                    count = reloadCounts.get(url);
                }
                if (count < 5) {
                    reloadCounts.put(url, count + 1);
                    view.loadUrl(jsContent);
                }
            }
            if (webViewClient != null) {
                webViewClient.onPageFinished(view, url);
            } else {
                super.onPageFinished(view, url);
            }
            // Runs after the caller's onPageFinished, so the caller may set the extra script there
            // and still have it applied to this page.
            try {
                if (!TextUtils.isEmpty(additionalJs)) {
                    view.loadUrl("javascript:" + additionalJs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Activity activity;
    private String lastBackUrl = "";
    private OnScrollChangedListener scrollChangedListener;
    private AdData lifeBean = null;
    private AdLoader lifeManager;
    private AdLoader.AdListener lifeCallback;
    private ETWebViewHelper.ETWebViewHelperListener helperCallback = new ETWebViewHelper.ETWebViewHelperListener() {
        @Override
        public void onShareContent(String shareTitle, String shareBody, String shareUrl, String shareImgUrl) {
            if (webViewListener != null) {
                webViewListener.onShareRequest(shareTitle, shareBody, shareUrl, shareImgUrl);
            }
        }

        @Override
        public void onScrollChanged(int dir) {
            if (webViewListener != null) {
                webViewListener.onStatusChanged(dir);
            }
        }
    };
    private ETWebViewListener webViewListener;
    private boolean receiverRegistered = false;
    private boolean needReceive = false;
    private String additionalJs;

    /**
     * All three constructors share initWebView, so the clients, listeners, JavaScript bridge and
     * user agent are in place however the view is created.
     */
    public ETWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public ETWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public ETWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context);
    }

    private void initWebView(Context context) {
        this.context = context;
        // The helper is built before it is registered as "etouch_client", and helperCallback must
        // already be initialised because field initialisers run before the constructor body.
        webViewHelper = new ETWebViewHelper(context, helperCallback);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(webViewHelper, "etouch_client");
        // Uses super because this class's setWebViewClient only stores the caller's client.
        super.setWebViewClient(internalClient);
        WebSettings ws = getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.LOAD_NORMAL);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ws.setSafeBrowsingEnabled(false);
        }

        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setSupportMultipleWindows(false);
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // Any exception from these settings is swallowed, so settings after a failing call are
        // skipped but construction continues.
        try {
            ws.setAllowFileAccess(true);

            if (sdkVersion >= Build.VERSION_CODES.ECLAIR) {
                ws.setDatabaseEnabled(true);
                ws.setGeolocationEnabled(true);
            }

            if (sdkVersion >= Build.VERSION_CODES.ECLAIR_MR1) {

                ws.setAppCacheEnabled(true);
                ws.setDomStorageEnabled(true);

                ws.setUseWideViewPort(true);
                ws.setLoadWithOverviewMode(true);
            }

            if (sdkVersion >= Build.VERSION_CODES.FROYO) {
                ws.setPluginState(WebSettings.PluginState.ON);
            }
            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ws.setMediaPlaybackRequiresUserGesture(false);
            }
            ws.setBuiltInZoomControls(false);
            ws.setSupportZoom(false);
            ws.setTextZoom(100);
            ws.setAppCachePath(context.getCacheDir().getAbsolutePath());
        } catch (Exception e) {
        }
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        super.setOnTouchListener(internalTouchListener);

        // The unmodified agent string is kept so refreshUserAgent can rebuild from it without
        // stacking suffixes.
        userAgent = ws.getUserAgentString();
        AppPreferences.getInstance(context).setUserAgent(userAgent);
        ws.setUserAgentString(userAgent + CommonParams.buildUserAgentSuffix(context, isTopActivityWebView(context)));
        hasNavigated = false;
        touched = false;
        this.setOnLongClickListener(this);
    }

    /**
     * Reads the first entry of the running task list and checks whether its top activity class
     * name ends with WebViewActivity's name; the result feeds the user agent suffix.
     */
    private boolean isTopActivityWebView(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
        return info.topActivity.getClassName().endsWith(WebViewActivity.class.getName());
    }

    public void clearReloadCounts() {
        reloadCounts.clear();
    }

    /**
     * Routes a URL in order: .apk download, whitelisted page needing parameters, non-web scheme as
     * an intent, and otherwise a normal load with a Referer; empty or null URLs are ignored.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String lowerCaseUrl = url.toLowerCase();
        // When a query is present, the prefix is cut from the original url and so keeps its case;
        // only query-free URLs are actually lower-cased.
        int tempIndex = url.indexOf("?");
        if (tempIndex != -1) {
            lowerCaseUrl = url.substring(0, tempIndex);
        }
        if (lowerCaseUrl.endsWith(".apk")) {
            String name = lowerCaseUrl.substring(lowerCaseUrl.lastIndexOf("/") + 1);
            // 点击后直接下载apk本地安装
            DownloadMarketService.startDownloadWithPrompt(context, 0L, "", url, name, null);
        } else {
            // The absence checks stop parameters being appended twice: appended keys such as
            // "wnl_web_uid=" contain "_web_uid=", so reloading an already extended URL falls
            // through to the plain load.
            if (isWhitelistedUrl(url) && url.contains("require_id=")
                    && !url.contains("_web_auth-token=")
                    && !url.contains("_web_app-key=")
                    && !url.contains("_web_channel=")
                    && !url.contains("_web_up=")
                    && !url.contains("_web_ver-code=")
                    && !url.contains("_web_ver-name=")
                    && !url.contains("_web_uid=")
                    && !url.contains("_web_web_city=")
                    && !url.contains("_web_device=")) {
                // Takes everything after "require_id=" to the end of the URL, including any later
                // parameters; buildParamString only checks which field names appear in it.
                String require_id = url.substring(url.indexOf("require_id=") + "require_id=".length(), url.length());
                url = appendParams(getContext(), url, require_id);
                super.loadUrl(url);
            } else if (!lowerCaseUrl.startsWith("http") && !lowerCaseUrl.startsWith("https") && !lowerCaseUrl.startsWith("ftp")
                    && !lowerCaseUrl.startsWith("javascript") && !lowerCaseUrl.startsWith("file")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    // Reports the host of the page that triggered the jump, or "-" before any page
                    // started, and the target scheme, e.g. "tel:123" gives "tel".
                    String cf = TextUtils.isEmpty(currentUrl) ? "-" : Uri.parse(currentUrl).getHost();
                    String tf = url.substring(0, url.indexOf(":"));
                    AnalyticsUtils.reportJumpScheme(context, cf, tf);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // Retries with FLAG_ACTIVITY_NEW_TASK, which starting an activity from a
                        // non-Activity context requires.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // 跳转H5加上referer
                try {
                    Map<String, String> header = new HashMap<>();
                    // The Referer is the page currently shown, so the target page sees where the
                    // user came from.
                    header.put("Referer", getUrl());
                    super.loadUrl(url, header);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // Falls back to a load without headers if the header load throws.
                        super.loadUrl(url);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }

        }
    }

    /**
     * Overrides the View method so the caller's listener is only stored; internalTouchListener
     * stays installed and forwards to it.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Stores the activity used by ads, the save-image dialog and toasts. The instance needReload
     * is set to false whatever the argument is; the argument only decides whether the ad script is
     * prepared.
     */
    public void bindActivity(Activity activity, boolean needReload) {
        this.activity = activity;
        this.needReload = false;
        if (needReload) {
            getJsString();
            // Seeds jsContent from the cached script right away; the background fetch in
            // getJsString may replace it later.
            jsContent = "javascript:" + AppPreferences.getInstance(getContext()).getAdJsStr();
        }
    }

    private void getJsString() {
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {

            @Override
            public void run() {
                AppPreferences pref = AppPreferences.getInstance(getContext());
                // Fetches only once the stored expiry time is reached; otherwise the cached script
                // read in bindActivity is used.
                if (System.currentTimeMillis() >= pref.getAdJsTime()) {
                    String tpm = CommonParams.getInstance().fetchUrlContent("https://static.calendar.example/apis/toolkit.js");
                    if (!TextUtils.isEmpty(tpm)) {
                        // cache the script for one day
                        pref.setAdJsData(System.currentTimeMillis() + 86400000L, tpm);
                        // Written from the pool thread, so the UI thread may still see the cached
                        // script until this assignment happens.
                        jsContent = "javascript:" + tpm;
                    }
                }
            }
        });
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
    }

    /**
     * Walks back from the entry before the current one and returns true only if some earlier page
     * was viewed longer than timeThreshold. Unrecorded URLs count as 800 ms, except that the same
     * unrecorded URL seen twice in a row, tracked in lastBackUrl across calls, counts as 0 and is
     * skipped.
     */
    public boolean canGoBack() {
        boolean parentGoBack = super.canGoBack();
        if (parentGoBack) {
            WebBackForwardList bf = copyBackForwardList();
            // Example: history A (2000 ms), B (300 ms), current C; the loop starts at B, skips it,
            // stops at A with index 0, and returns true.
            int currentIndex = bf.getCurrentIndex() - 1;
            for (; currentIndex >= 0; currentIndex--) {
                String url = bf.getItemAtIndex(currentIndex).getUrl();
                long duration = 800;
                if (pageDurations.containsKey(url)) {
                    duration = pageDurations.get(url);
                } else {
                    if (lastBackUrl.equals(url)) {
                        duration = 0;
                    }
                    lastBackUrl = url;
                }
                if (duration > timeThreshold)
                    break;
            }
            return currentIndex >= 0;
        } else {
            return parentGoBack;
        }
    }

    /**
     * Jumps back past short-lived pages to the nearest entry viewed longer than timeThreshold;
     * with A (2000 ms), B (300 ms), current C it calls goBackOrForward(-2) and lands on A. If no
     * entry qualifies, nothing moves.
     */
    public void goBack() {
        WebBackForwardList bf = copyBackForwardList();
        int currentIndex = bf.getCurrentIndex();
        int lastIndex = currentIndex - 1;
        for (; lastIndex >= 0; --lastIndex) {
            String url = bf.getItemAtIndex(lastIndex).getUrl();
            long duration = pageDurations.containsKey(url) ? pageDurations.get(url) : 800;
            if (duration > timeThreshold)
                break;
        }
        if (lastIndex >= 0) {
            goBackOrForward(lastIndex - currentIndex);
        }

        // Reports the new entry's title to the chrome client so a title bar follows the jump.
        if (this.chromeClient != null) {
            this.chromeClient.onReceivedTitle(this, getTheTitleWhenGoBack());
        }
    }

    public String getTheTitleWhenGoBack() {
        WebBackForwardList bf = copyBackForwardList();
        int currentIndex = bf.getCurrentIndex();
        // Returns the title of the current history entry, or an empty string when the current
        // index is not below the list size.
        if (bf.getSize() > currentIndex) {
            return bf.getItemAtIndex(currentIndex).getTitle();
        } else {
            return "";
        }
    }

    /**
     * Keeps a reference so goBack can report titles, while still installing the client on the
     * WebView.
     */
    public void setWebChromeClient(WebChromeClient client) {
        this.chromeClient = client;
        super.setWebChromeClient(client);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with unregisterReceiver in onDetachedFromWindow; JavaScript is re-enabled here
        // because detaching turns it off.
        registerLoginReceiver();
        getSettings().setJavaScriptEnabled(true);
        if (visibleOnAttach) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the view when visibleOnAttach is set, stops listening for login and payment
     * broadcasts, resets injection counts and disables JavaScript before the base detach.
     */
    protected void onDetachedFromWindow() {
        if (visibleOnAttach) {
            setVisibility(GONE);
        }
        context.unregisterReceiver(receiver);
        reloadCounts.clear();
        try {
            getSettings().setJavaScriptEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The loader and its callback are created once and reused; the callback stores the loaded ad
     * and pushes it into the page.
     */
    private void showLifeAd(String type) {
        if (lifeManager == null) {
            lifeManager = AdLoader.getInstance(activity);
            lifeCallback = new AdLoader.AdListener() {

                @Override
                public void onAdsLoaded(ArrayList<Life_ItemBean.AdInfo> adList, AdData bean) {
                    lifeBean = bean;
                    pushLifeContent();
                }
            };
        }
        // The requested SDK type is asked for first and "gdt" second, both with empty ids; the
        // previous ad bean is passed to the loader.
        ArrayList<Life_ItemBean.AdInfo> mAdList = new ArrayList<>();
        Life_ItemBean.AdInfo ad1 = new Life_ItemBean.AdInfo();
        ad1.sdkType = type;
        ad1.id = "";
        mAdList.add(ad1);
        Life_ItemBean.AdInfo ad2 = new Life_ItemBean.AdInfo();
        ad2.sdkType = "gdt";
        ad2.id = "";
        mAdList.add(ad2);
        lifeManager.loadAd(lifeBean, lifeCallback, mAdList, 0);

    }

    /**
     * Calls the page function setDivContent with the ad's title, description, image URL and click
     * URL as escaped single-quoted strings, then reports the impression.
     */
    private void pushLifeContent() {
        if (lifeBean != null) {
            StringBuffer Buffer_content = new StringBuffer();
            Buffer_content.append("javascript:setDivContent(").
                    append("'" + escapeJs(lifeBean.getTitle()) + "'").append(",");
            Buffer_content.append("'" + escapeJs(lifeBean.getDesc()) + "'").append(",");
            Buffer_content.append("'" + escapeJs(lifeBean.getImgUrl()) + "'").append(",");
            Buffer_content.append("'" + escapeJs(lifeBean.getClickUrl()) + "'");
            Buffer_content.append(")");
            // Goes through this class's loadUrl, which sends "javascript:" URLs to the Referer
            // branch.
            loadUrl(Buffer_content.toString());
            lifeBean.reportShow(this);
        }
    }

    /**
     * Reports a click only once an ad has been loaded; earlier clicks from the page are ignored.
     */
    private void onLifeAdClick() {
        if (lifeBean != null) {
            lifeBean.reportClick(this);
        }
    }

    /**
     * True only for http or https URLs whose host ends with one of WebDomains.domains; a null host
     * or parse failure is caught and gives false.
     */
    static boolean isWhitelistedUrl(String url) {
        boolean isWhitelisted = false;
        // The "http" check already matches "https" URLs.
        if (url.startsWith("http") || url.startsWith("https")) {
            try {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                for (int i = 0; i < WebDomains.domains.length && !isWhitelisted; i++) {
                    if (host.endsWith(WebDomains.domains[i]))
                        isWhitelisted = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isWhitelisted;
    }

    /**
     * Adds "?" when the URL has no query, "&" when it has one that does not end in "?", and
     * nothing otherwise; e.g. "a?require_id=_web_up" becomes
     * "a?require_id=_web_up&wnl_web_up=android". Empty base gives "".
     */
    private String appendParams(Context context, String base, String type) {
        String uri = "";
        if (!TextUtils.isEmpty(base)) {
            uri = base;
            if (!base.contains("?")) {
                uri += "?";
                uri += buildParamString(context, type);
            } else {
                if (!base.endsWith("?")) {
                    uri += "&";
                }
                uri += buildParamString(context, type);
            }
        }
        return uri;
    }

    /**
     * Each field is included only if its name appears in the require_id text, and every key gets
     * the "wnl" prefix. Fields with empty values are dropped. Hashtable iteration order is not
     * defined, so parameter order can vary.
     */
    private String buildParamString(Context context, String type) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        Hashtable<String, String> fields = new Hashtable<>();
        LocationHelper lh = LocationHelper.getInstance(context);
        if (type.contains("_web_app-key")) {
            fields.put("wnl" + "_web_app-key", "YOUR_APP_KEY");
        }
        if (type.contains("_web_channel")) {
            fields.put("wnl" + "_web_channel", DeviceInfo.getChannel(context));
        }
        if (type.contains("_web_ver-code")) {
            fields.put("wnl" + "_web_ver-code", deviceInfo.getVersionCode() + "");
        }
        if (type.contains("_web_ver-name")) {
            fields.put("wnl" + "_web_ver-name", deviceInfo.getVersionName());
        }
        if (type.contains("_web_auth-token")) {
            fields.put("wnl" + "_web_auth-token", SettingsCache.getInstance(context).getAuthToken());
        }
        if (type.contains("_web_uid")) {
            fields.put("wnl" + "_web_uid", String.valueOf(SettingsCache.getInstance(context).getUid()));
        }
        if (type.contains("_web_up")) {
            fields.put("wnl" + "_web_up", "android");
        }
        if (type.contains("_web_web_city")) {
            fields.put("wnl" + "_web_web_city", lh.getCity());
        }
        if (type.contains("_web_device")) {
            fields.put("wnl" + "_web_device", CommonUtils.deviceMd5Full());
        }
        StringBuffer sb = new StringBuffer();
        Set<String> keys = fields.keySet();
        int count = 0;
        for (String key : keys) {
            String value = fields.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // The "&" goes before every kept field except the first, so skipped empty fields leave
            // no stray separators.
            if (count > 0) {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            sb.append(value);
            count++;
        }
        return sb.toString();
    }

    public void setETWebViewListener(ETWebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    /**
     * Consumes the long press only for an image with a non-empty source, which opens the save
     * dialog; every other case returns false so normal handling continues.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == null) {
            return false;
        }
        final WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        if (result == null) {
            return false;
        }
        int type = result.getType();
        if (type == HitTestResult.UNKNOWN_TYPE) {
            return false;
        }

        if (type == HitTestResult.IMAGE_TYPE) {
            String saveImgUrl = result.getExtra();
            CommonUtils.noOpStringE("saveImgUrl:" + saveImgUrl);
            if (!TextUtils.isEmpty(saveImgUrl)) {
                confirmSaveImage(saveImgUrl);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing until bindActivity has supplied an activity; the cancel button runs no code of
     * its own.
     */
    private void confirmSaveImage(final String url) {
        if (activity == null) {
            return;
        }
        NoticeDialog dlg = new NoticeDialog(activity);
        dlg.setMessage(activity.getString(R.string.save_to_photo) + "?");
        dlg.setPositiveButtonRes(R.string.btn_ok, new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveImage(url);
            }
        });
        dlg.setNegativeButtonRes(R.string.btn_cancel, new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        dlg.show();
    }

    /**
     * Runs on the cached pool: picks DCIM/Camera, or Pictures if that cannot be created, decodes
     * the image from a data URL or a network fetch, saves it, asks the media scanner to index it
     * and shows a toast on the UI thread. Needs a bound activity.
     */
    public void saveImage(final String imgUrl) {
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                try {
                    File f = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                    String dirPath = "";
                    if (!f.exists()) {
                        if (f.mkdirs()) {
                            dirPath = f.getAbsolutePath();
                        } else {
                            f = new File(Environment.getExternalStorageDirectory() + "/Pictures");
                            if (!f.exists()) {
                                f.mkdirs();
                            }
                            dirPath = f.getAbsolutePath();
                        }
                    } else {
                        dirPath = f.getAbsolutePath();
                    }

                    Bitmap originBitmap;
                    // Any URL containing "base64" is treated as a data URL and decoded from its
                    // last comma onward; other URLs are fetched over the network.
                    if (imgUrl.contains("base64")) {
                        String base64Code = imgUrl.substring(imgUrl.lastIndexOf(","));
                        byte[] imgData = Base64.decode(base64Code, Base64.DEFAULT);
                        originBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    } else {
                        URL url = new URL(imgUrl);
                        URLConnection conn = url.openConnection();
                        int responseLength = ((HttpURLConnection) conn).getContentLength();
                        conn.connect();
                        InputStream instream = conn.getInputStream();
                        // Sizes the buffer to the Content-Length when the server gives one;
                        // otherwise the default buffer size is used.
                        BufferedInputStream in = responseLength > 0 ? new BufferedInputStream(instream, responseLength) : new BufferedInputStream(instream);
                        originBitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        instream.close();
                    }

                    String fileName = CommonUtils.saveBitmapToDir(dirPath, originBitmap);
                    if (!TextUtils.isEmpty(fileName)) {
                        // The scan broadcast makes the saved file show up in the gallery; from
                        // Android N the file URI needs read permission granted.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(fileName);
                        Uri uri = CommonUtils.getFileUri(file);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.setData(uri);
                        activity.sendBroadcast(intent);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showResToastCompat(activity, R.string.save_to_photo_success);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showResToastCompat(activity, R.string.save_to_photo_fail);
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds from the saved base agent so the suffix reflects the current top activity and state
     * without being appended twice.
     */
    public void refreshUserAgent() {
        getSettings().setUserAgentString(userAgent + CommonParams.buildUserAgentSuffix(context, isTopActivityWebView(context)));
    }

    /**
     * When false, the broadcast receiver ignores login and payment broadcasts.
     */
    public void setIsNeedReceive(boolean isNeedReceive) {
        this.needReceive = isNeedReceive;
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal.
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; e.g. it's becomes it\'s. Null returns null, which string concatenation
        // turns into "null".
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Builds the receiver for the login, payment success and payment cancel actions and registers
     * it on the stored context.
     */
    private void registerLoginReceiver() {
        if (!receiverRegistered) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!needReceive) {
                        return;
                    }
                    String action = intent.getAction();
                    if (action.equals("zhwnl_login_succ")) {
                        refreshUserAgent();
                        String url = getUrl();
                        // After login the user agent is refreshed and the current page reloaded,
                        // unless no page or only about:blank is shown.
                        if (!TextUtils.isEmpty(url) && !TextUtils.equals("about:blank", url)) {
                            loadUrl(url);
                        }

                    } else if (action.equals("zhwnl_pay_succ")) {
                        // Payment success calls the page's zhwnlPayResult with merchant id, app id
                        // and '1'; the cancel branch below sends '0'.
                        String mchId = intent.getStringExtra("mch_id");
                        String appid = intent.getStringExtra("appid");
                        StringBuffer Buffer_content = new StringBuffer();
                        Buffer_content.append("javascript:zhwnlPayResult(").
                                append("'" + escapeJs(mchId) + "'").append(",");
                        Buffer_content.append("'" + escapeJs(appid) + "'").append(",");
                        Buffer_content.append("'" + 1 + "'");
                        Buffer_content.append(")");
                        loadUrl(Buffer_content.toString());
                    } else if (action.equals("zhwnl_pay_cancel")) {
                        String mchId = intent.getStringExtra("mch_id");
                        String appid = intent.getStringExtra("appid");
                        StringBuffer Buffer_content2 = new StringBuffer();
                        Buffer_content2.append("javascript:zhwnlPayResult(").
                                append("'" + escapeJs(mchId) + "'").append(",");
                        Buffer_content2.append("'" + escapeJs(appid) + "'").append(",");
                        Buffer_content2.append("'" + 0 + "'");
                        Buffer_content2.append(")");
                        loadUrl(Buffer_content2.toString());
                    }

                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("zhwnl_login_succ");
            filter.addAction("zhwnl_pay_succ");
            filter.addAction("zhwnl_pay_cancel");
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * When false, attach and detach leave visibility alone.
     */
    public void setNeedVisibilityForWindow(boolean visibleOnAttach) {
        this.visibleOnAttach = visibleOnAttach;
    }

    public void setWVOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.scrollChangedListener = onScrollChangedListener;
    }

    /**
     * Forwards every scroll to the listener's onScrollChanged2 after the base handling.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    /**
     * Run as "javascript:" after each page finishes; empty or null skips it.
     */
    public void setAdditionalJs(String js) {
        this.additionalJs = js;
    }

    /**
     * Returns the live duration map, so callers see later updates and their changes affect
     * canGoBack and goBack.
     */
    public Map<String, Long> getHistory() {
        return pageDurations;
    }

    /**
     * Receives share requests and scroll direction changes relayed from the JavaScript helper.
     */
    public interface ETWebViewListener {
        void onShareRequest(String title, String body, String url, String imgUrl);

        void onStatusChanged(int dir);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }
}
