/*
 * Hosts a web page for one group in a pull-to-refresh WebView, loading either the given URL or a
 * default profile page built from groupId. Every link the page opens is intercepted: the two
 * wallet schemes checked go to an outside app through ACTION_VIEW, and other links go to
 * CommonUtils.handleScheme, falling back to WebViewActivity. The ready and loaded flags gate
 * loadContent, with ready set once the views exist. onUrlResult lets the host swap the URL and
 * then either start a refresh or reload. The WebView follows the fragment's resume, pause and view
 * destruction.
 */
package cn.ralvitor.ecalendar.tools.life.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class MutiChatH5Fragment extends Fragment {
    private LoadingView loadingView;   // 加载提示
    private ETWebView webView;
    private PullToRefreshRelativeLayout refreshLayout;

    private String url;
    /**
     * loadContent does nothing unless ready is true and loaded is false.
     */
    private boolean ready = false;
    private String groupId = "";
    private boolean loaded  = false;

    public static MutiChatH5Fragment newInstance(String url, String groupId) {
        MutiChatH5Fragment fragment = new MutiChatH5Fragment();
        Bundle args = new Bundle();

        args.putString("groupId", groupId);
        args.putString("url", url);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View rootView = inflater.inflate(R.layout.fragment_main_data_h5, container, false);

        readArguments();
        initViews(rootView);

        // 状态更新
        ready = true;
        loadContent();
        return rootView;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            groupId = args.getString("groupId");
        }
    }

    private void initViews(View rootView) {
        loadingView = rootView.findViewById(R.id.loadingView);
        webView = rootView.findViewById(R.id.web_view);
        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setWebView(webView);
        loadingView.setVisibility(View.VISIBLE);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the web view's current URL, not the stored url field, and does
                // nothing when no page has loaded yet.
                String url = webView.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    loadUrl(webView, url);
                }
            }

            @Override
            public void onPullCancelled() {

            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any progress update ends a running pull refresh; the loading view is hidden once
                // progress passes 20, for example at 21.
                if(refreshLayout.isRefreshing()){
                    refreshLayout.resetPosition();
                }

                if(newProgress > 20) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is left to the web view by returning false.
                if (url == null) return false;
                try {
                    // Payment and wallet schemes open in an outside app. goBack drops the entry
                    // for the scheme only when the web view has actually loaded it.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        if (url.equals(view.getUrl())) view.goBack();
                    } else {
                        // Every non-null URL returns true, so the web view never navigates on its
                        // own and every link leaves this page.
                        if(!CommonUtils.handleScheme(getContext(), url)) {
                            WebViewActivity.openWebView(getActivity(), url);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    // If starting the outside app throws, for example when no app handles the
                    // scheme, false lets the web view try the URL itself.
                    return false;
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void loadContent() {
        if (!ready || loaded) {
            return;
        }

        // With no URL given, the default page is built by appending groupId to a fixed address.
        if (TextUtils.isEmpty(url)){
            url = "https://h5.community.example/community/profile_shop.html?no_share=1&gid=" + groupId;
        }

        loadUrl(webView, url);
    }

    private void loadUrl(WebView webview, String url) {
        if (webview != null) {
            webview.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            // Passing the lifecycle on lets the WebView pause and resume its own processing along
            // with the fragment.
            webView.onResume();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (webView != null) {
                // The cast expects a RelativeLayout parent; a failure is caught and logged. The
                // WebView is removed from its parent and its clients are cleared before destroy,
                // and setting the field to null makes later lifecycle calls and loadUrl do
                // nothing.
                RelativeLayout parent = (RelativeLayout) webView.getParent();
                parent.removeView(webView);

                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty url replaces the stored one. true starts the pull-refresh animation; false
     * clears loaded and calls loadContent, which loads the stored URL only once the views are
     * ready.
     */
    public void onUrlResult(boolean res, String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }

        if (res) {
            if (refreshLayout != null) refreshLayout.startRefreshing();
        } else {
            loaded = false;
            loadContent();
        }
    }
}
