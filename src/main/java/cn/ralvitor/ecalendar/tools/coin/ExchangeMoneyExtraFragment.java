package cn.ralvitor.ecalendar.tools.coin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The exchange page that the server configures: its address, shown in a web view.
 */
public class ExchangeMoneyExtraFragment extends Fragment {
    private static final String ARG_URL = "url";

    public static ExchangeMoneyExtraFragment newInstance(String url) {
        ExchangeMoneyExtraFragment fragment = new ExchangeMoneyExtraFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
