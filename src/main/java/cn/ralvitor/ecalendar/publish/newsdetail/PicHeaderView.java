/*
 * Picture-style detail header. It inflates one layout, binds header text and vote counts through
 * NewsDetailBinder, and fills its content area with either a web view (types 4 and 5) or a column
 * of tappable images (types 1 and 2). Vote clicks update the display at once and notify the
 * ContentCallback. The server reply later arrives through onActionResult, which either stores the
 * server counts or rebinds from the unchanged detail. The detail kept by bindDetail is shared by
 * the click handlers, the image viewer launch and onActionResult, so they have data only after
 * bindDetail has run.
 */
package cn.ralvitor.ecalendar.publish.newsdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsActionResult;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsDetail;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsUsefulResult;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.publish.ContentCallback;
import cn.lannenia.story.R;

import java.util.List;

public class PicHeaderView implements View.OnClickListener, BrokeNewsContentView {

    protected Context context;
    private View headerView;
    @Nullable
    protected LinearLayout contentLayout;
    private TextView usefulView;
    private TextView uselessView;
    private ContentCallback listener;
    /**
     * Created only for types 4 and 5, and torn down by release.
     */
    private ETWebView webView;
    /**
     * Last detail passed to bindDetail; onActionResult edits its counts and flags in place.
     */
    private BrokeNewsDetail detail;

    public PicHeaderView(Context context) {
        this.context = context;
        headerView = View.inflate(context, R.layout.fragment_broke_news_detail_pic_header, null);
        contentLayout = headerView.findViewById(R.id.ll_content);
        usefulView = headerView.findViewById(R.id.tv_useful);
        uselessView = headerView.findViewById(R.id.tv_useless);
        // Vote clicks are wired to the container views, not to tv_useful and tv_useless
        // themselves.
        headerView.findViewById(R.id.iv_more).setOnClickListener(this);
        headerView.findViewById(R.id.view_transpond).setOnClickListener(this);
        View viewUseful = headerView.findViewById(R.id.view_useful);
        View viewUseless = headerView.findViewById(R.id.view_useless);
        viewUseless.setOnClickListener(this);
        viewUseful.setOnClickListener(this);
    }

    public void setActionListener(ContentCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Actions are passed on through ContentCallback: more goes to onScrollToUsefulList, share to
        // onShareClick, useful to onUsefulClick, and useless to onUselessClick.
        switch (v.getId()) {
            case R.id.iv_more:
                if (listener != null) listener.onScrollToUsefulList();
                break;
            case R.id.view_transpond:
                if (listener != null) listener.onShareClick();
                break;
            case R.id.view_useful:
                if (listener != null) listener.onUsefulClick();
                // The new count is shown before the server replies, as useful_times + 1 (12 is
                // shown formatted as 13). detail itself stays unchanged until onActionResult
                // stores the server values.
                setUsefulStyle(usefulView, true);
                // Both buttons are disabled at once so a second tap cannot send another vote
                // before the reply.
                v.setEnabled(false);
                uselessView.setEnabled(false);
                if (detail != null) {
                    long useful = detail.useful_times;
                    long newTimes = useful + 1;
                    String reduceTimes = CommonUtils.formatWanWithUnit(newTimes, true) + contentLayout.getResources().getString(R.string.useful);
                    usefulView.setText(reduceTimes);

                    // Picture types and types 4/5 report different click event ids.
                    EventReporter.report("click", isPicType(detail.type) ? -51060 : -51080, 35, 0, "", "", getPageKey());
                }
                break;
            case R.id.view_useless:
                if (listener != null) listener.onUselessClick();
                // Mirror of the useful case, for the useless count.
                setUselessStyle(uselessView, true);
                v.setEnabled(false);
                usefulView.setEnabled(false);
                if (detail != null) {
                    long useless = detail.useless_times;
                    long newTimes = useless + 1;
                    String reduceTimes = CommonUtils.formatWanWithUnit(newTimes, true) + contentLayout.getResources().getString(R.string.useless);
                    uselessView.setText(reduceTimes);

                    EventReporter.report("click", isPicType(detail.type) ? -51061 : -51081, 35, 0, "", "", getPageKey());
                }
                break;
        }
    }

    @Override
    public void bindDetail(BrokeNewsDetail detail) {
        // Stored before binding so the click handlers and onActionResult see the same object, even
        // when it is null.
        this.detail = detail;
        NewsDetailBinder.bindHeader(this, detail);
        NewsDetailBinder.bindActions(this, detail);
        // A null detail still goes through both binder calls, which return early for null.
        if (detail == null || contentLayout == null) {
            return;
        }
        //围观
        sendStats(detail.type);
        if (detail.type == 5 || detail.type == 4) {
            webView = new ETWebView(context);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            // Every link load is intercepted and reported as handled, so the embedded page itself
            // never navigates. A link opens in WebViewActivity only when the context is an
            // Activity and webView.hasNavigated is set.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (context instanceof Activity && webView.hasNavigated)
                        WebViewActivity.openWebView((Activity) context, url);
                    return true;
                }
            });
            // Keeps half of AppConstants.screenHeight as height so the area does not collapse while the
            // page loads.
            contentLayout.setMinimumHeight(AppConstants.screenHeight / 2);
            contentLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Type 4 content is an HTML string loaded with an empty base URL; type 5 content is a
            // URL.
            if (detail.type == 4) {
                webView.loadDataWithBaseURL("", detail.content, "text/html", "UTF-8", "");
            } else {
                webView.loadUrl(detail.content);
            }
        } else if (detail.type == 2 || detail.type == 1) {
            List<BrokeNewsDetail.ImagesBean> images = detail.images;
            // Types 1 and 2 without images add nothing to the content area.
            if (images == null || images.size() <= 0) return;
            int padding = CommonUtils.dpToPx(context, 15);
            contentLayout.setPadding(padding, 0, padding, 0);
            for (int i = 0; i < images.size(); i++) {
                ETNetworkImageView imageView = new ETNetworkImageView(context);
                imageView.setAdjustViewBounds(true);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first image gets a 15dp top margin and later ones 10dp, next to the 15dp
                // side padding set above.
                lp.topMargin = CommonUtils.dpToPx(context, i == 0 ? 15 : 10);
                imageView.loadImage(images.get(i).url, R.drawable.life_pic_default);
                contentLayout.addView(imageView, lp);
                // The index stored under et_network_image_view is turned back into the starting
                // position by imageClickListener.
                imageView.setTag(R.id.et_network_image_view, i);
                imageView.setOnClickListener(imageClickListener);
            }
        }
    }

    /**
     * Opens ImageViewer with every image URL of the stored detail and the tapped index. Any
     * failure, such as a missing tag, is printed and the tap does nothing.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (context == null || detail == null || detail.images == null) return;
                List<BrokeNewsDetail.ImagesBean> images = detail.images;
                String pos = v.getTag(R.id.et_network_image_view).toString();
                int i = Integer.valueOf(pos);
                Intent intent = new Intent(context, ImageViewer.class);
                // Built from detail.images at tap time, so it reflects the detail stored then.
                String[] imgArr = new String[images.size()];
                for (int j = 0; j < images.size(); j++) {
                    imgArr[j] = images.get(j).url;
                }
                intent.putExtra("pic_paths", imgArr);
                intent.putExtra("position", i);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void release() {
        try {
            // The web view is detached from its parent before it is stopped, unhooked and
            // destroyed. The field is then cleared, so a second release does nothing. Errors
            // during teardown are printed and swallowed.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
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

    @Override
    public View getContentView() {
        return headerView;
    }

    @Override
    public void setUsefulStyle(TextView tv, boolean useful) {
        // A marked vote uses the red color and red icon, placed left of the text; unmarked uses
        // the gray pair.
        tv.setTextColor(ContextCompat.getColor(context, useful ? R.color.color_ff4343 : R.color.color_393939));
        tv.setCompoundDrawablesWithIntrinsicBounds(useful ? R.drawable.icon_useful_red : R.drawable.icon_useful_gray, 0, 0, 0);
    }

    @Override
    public void setUselessStyle(TextView tv, boolean useless) {
        tv.setTextColor(ContextCompat.getColor(context, useless ? R.color.color_ff4343 : R.color.color_393939));
        tv.setCompoundDrawablesWithIntrinsicBounds(useless ? R.drawable.icon_useless_red : R.drawable.icon_useless_gray, 0, 0, 0);
    }

    @Override
    public void bindUsefulList(BrokeNewsUsefulResult.BrokeNewsUsefulList res) {
        NewsDetailBinder.bindUsefulList(this, res);
    }

    @Override
    public void onActionResult(BrokeNewsActionResult bean, boolean isUseful) {
        // usefulView is looked up in the constructor; when it is missing, the reply is ignored.
        if (usefulView == null) {
            return;
        }
        // Only status 1000 counts as success. The server counts replace the local ones and the
        // flags are set for the side chosen, so rebinding shows those counts and keeps both
        // buttons disabled. report_times is not copied here.
        if (bean != null && bean.status == 1000) {
            BrokeNewsActionResult.BrokeNewsActionBean data = bean.data;
            if (data != null && detail != null) {
                detail.useless_times = data.useless_times;
                detail.useful_times = data.useful_times;
                detail.has_useful = isUseful ? 1 : 0;
                detail.has_useless = isUseful ? 0 : 1;
                NewsDetailBinder.bindActions(this, detail);
            }
        } else {
            // On failure the unchanged detail is rebound. This replaces the optimistic +1 text
            // and, with both flags still unset, enables the buttons again; a null detail leaves
            // the views as they are.
            NewsDetailBinder.bindActions(this, detail);
            // The server's desc is shown when present, otherwise the generic server error string.
            if (bean != null && !TextUtils.isEmpty(bean.desc)) {
                CommonUtils.showToast(bean.desc);
            } else {
                CommonUtils.showResToast(R.string.server_error);
            }
        }
    }

    /**
     * Reports three view events: one set of ids for picture types, another for types 4 and 5.
     * Since isPicType is false exactly for 4 and 5, one branch always applies.
     */
    void sendStats(int type) {
        int sh = 0, sg = 0, sa = 0;
        if (isPicType(type)) {
            sh = -51060;
            sg = -51061;
            sa = -51062;
        } else if (type == 4 || type == 5) {
            sh = -51080;
            sg = -51081;
            sa = -51082;
        }

        String pageKey = getPageKey();
        if (sh != 0) {
            EventReporter.report("view", sh, 35, 0, "", "", pageKey);
        }
        if (sg != 0) {
            EventReporter.report("view", sg, 35, 0, "", "", pageKey);
        }
        if (sa != 0) {
            EventReporter.report("view", sa, 35, 0, "", "", pageKey);
        }
    }

    // 图文页的统计页面标识始终为空
    private String getPageKey() {
        if (listener != null) {
            listener.getContentModel();
        }
        return "";
    }

    /**
     * False makes NewsDetailBinder append the useful/useless words and skip the share count.
     */
    @Override
    public boolean isVideoLayout() {
        return false;
    }

    /**
     * Nothing plays in this layout, so the lifecycle, visibility, share-count and play-time
     * methods below do nothing or return 0.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public int getVisibleHeight() {
        return 0;
    }

    @Override
    public void incrementReportTimes() {

    }

    @Override
    public long getPlayTime() {
        return 0;
    }

    /**
     * True for every type except 4 and 5, so type 3 and unknown types also count as picture types
     * for statistics.
     */
    boolean isPicType(int type) {
        return !(type == 4 || type == 5);
    }

}
