package cn.ralvitor.ecalendar.tools.life;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.customviews.ETWebView;

/**
 * A feed tab whose content is a web page: the "url" argument is loaded in a web view.
 */
public class MoreTagMainDataH5Fragment extends Fragment {
    private ETWebView webView;

    public static MoreTagMainDataH5Fragment newInstance() {
        return new MoreTagMainDataH5Fragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new ETWebView(getActivity());
        webView.bindActivity(getActivity(), false);
        String url = getArguments() == null ? "" : getArguments().getString("url", "");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    /**
     * A refresh of the tab reloads the page.
     */
    public void handleRefreshState(boolean refresh) {
        if (refresh && webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
