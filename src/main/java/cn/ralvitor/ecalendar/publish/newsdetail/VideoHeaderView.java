/*
 * Video-style detail header. It inflates a layout with a VideoPlayerView, sizes the player from
 * the video's dimensions, and binds the header and vote counts through NewsDetailBinder. Votes and
 * sharing work as in the picture layout, but with icon-only buttons and a share count that
 * incrementReportTimes and onActionResult keep current. Playback follows scrolling: the host calls
 * getVisibleHeight as the header moves. The player pauses once its bottom edge rises to the status
 * bar plus title bar height, and resumes when it comes back below. onResume and onPause forward
 * the screen lifecycle to the player.
 */
package cn.ralvitor.ecalendar.publish.newsdetail;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.BrokeNewsActionResult;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsDetail;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsUsefulResult;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.publish.ContentCallback;
import cn.ralvitor.ecalendar.publish.video.VideoPlayerView;
import cn.lannenia.story.R;

public class VideoHeaderView implements View.OnClickListener, BrokeNewsContentView {

    private final TextView transpondView;
    private Context context;

    private View headerView;
    private TextView usefulView;
    private TextView uselessView;
    private ContentCallback listener;
    private BrokeNewsDetail detail;
    private VideoPlayerView videoView;

    public VideoHeaderView(Context context) {
        this.context = context;
        headerView = View.inflate(context, R.layout.fragment_broke_news_detail_video_header, null);
        transpondView = headerView.findViewById(R.id.tv_transpond);
        usefulView = headerView.findViewById(R.id.tv_useful);
        uselessView = headerView.findViewById(R.id.tv_useless);
        videoView = headerView.findViewById(R.id.video);
        headerView.findViewById(R.id.iv_more).setOnClickListener(this);
        // In this layout the text views themselves take the clicks.
        transpondView.setOnClickListener(this);
        uselessView.setOnClickListener(this);
        usefulView.setOnClickListener(this);

        // Window y at or above which the player's bottom counts as covered: status bar height plus
        // title bar height, e.g. 60 + 150 = 210 pixels.
        thresholdHeight = CommonUtils.getStatusBarHeight(context)
                + context.getResources().getDimensionPixelSize(R.dimen.titlebar_height);
    }

    public void setActionListener(ContentCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                if (listener != null) listener.onScrollToUsefulList();
                break;
            case R.id.tv_transpond:
                if (listener != null) listener.onShareClick();
                break;
            case R.id.tv_useful:
                if (listener != null) listener.onUsefulClick();
                TextView txt = (TextView) v;
                setUsefulStyle(txt, true);
                v.setEnabled(false);
                uselessView.setEnabled(false);
                if (detail != null) {
                    // Shows the formatted useful_times + 1 before the server replies; detail stays
                    // unchanged until onActionResult.
                    txt.setText(CommonUtils.formatWanWithUnit(detail.useful_times + 1, true));
                }
                // The click event is reported even when no detail is bound.
                EventReporter.report("click", -51050L, 35, 0, "", "", getPageKey());
                break;
            case R.id.tv_useless:
                if (listener != null) listener.onUselessClick();
                TextView txt1 = (TextView) v;
                setUselessStyle(txt1, true);
                v.setEnabled(false);
                usefulView.setEnabled(false);
                if (detail != null) {
                    txt1.setText(CommonUtils.formatWanWithUnit(detail.useless_times + 1, true));
                }
                EventReporter.report("click", -51051L, 35, 0, "", "", getPageKey());
                break;
        }
    }

    @Override
    public void bindDetail(BrokeNewsDetail d) {
        this.detail = d;
        // Runs before binding; resizeVideo returns early when there is no video.
        resizeVideo(d);
        if (detail != null) {
            NewsDetailBinder.bindHeader(this, detail);
            NewsDetailBinder.bindActions(this, detail);

            if (detail.video != null) {
                // The first image, if any, becomes the player's cover.
                if (detail.images != null && detail.images.size() > 0) {
                    String cover = detail.images.get(0).url;
                    videoView.setCover(cover);
                }
                videoView.setPath(detail.video.url);
            }
        }

        //围观
        String pageKey = getPageKey();
        // These three view events are reported on every bind, even when the detail is null.
        EventReporter.report("view", -51050L, 35, 0, "", "", pageKey);
        EventReporter.report("view", -51051L, 35, 0, "", "", pageKey);
        EventReporter.report("view", -51052L, 35, 0, "", "", pageKey);
    }

    /**
     * Unlike the picture layout, the page key here is the listener's content model, or "" without
     * a listener.
     */
    private String getPageKey() {
        return listener != null ? listener.getContentModel() : "";
    }

    private void resizeVideo(BrokeNewsDetail detail) {
        if (detail == null || detail.video == null || videoView == null || context == null) return;
        BrokeNewsDetail.VideoBean video = detail.video;
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        int videoWidth = video.width;
        int videoHeight = video.height;
        // The height keeps the video's aspect ratio at full screen width, then is clamped between
        // screen width and screen height. On a 1080x1920 screen: a 1920x1080 video gives 607.5,
        // raised to 1080; 720x1280 gives exactly 1920; 360x1280 gives 3840, cut to 1920. A width
        // of 0 gives infinity, which is cut to screen height.
        float videoViewDisplayHeight = screenWidth * 1.0f / videoWidth * videoHeight;
        if (videoViewDisplayHeight > screenHeight) {
            videoViewDisplayHeight = screenHeight;
        } else if (videoViewDisplayHeight < screenWidth) {
            videoViewDisplayHeight = screenWidth;
        }

        // The existing params object is edited in place; a player without params keeps its size.
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        if (params != null) {
            params.width = screenWidth;
            params.height = (int) videoViewDisplayHeight;
        }
    }

    @Override
    public void release() {
        if (videoView != null) {
            videoView.destroy();
        }
    }

    @Override
    public View getContentView() {
        return headerView;
    }

    @Override
    public void onResume() {
        // Resumes only when the player is below the threshold, so returning to a screen scrolled
        // past the video keeps it paused.
        if (videoView != null && isPastThreshold(getVisibleBottom())) {
            videoView.resume();
        }
    }

    @Override
    public void onPause() {
        // The paused flag is left untouched; resuming after this goes through onResume.
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Whether getVisibleHeight last paused the player, so each crossing of the threshold issues
     * one pause or resume call.
     */
    private boolean paused = false;

    @Override
    public int getVisibleHeight() {
        // The returned value is the player's bottom edge in window coordinates, not a height.
        // Computing it also pauses or resumes playback.
        int bottom = getVisibleBottom();
        if (isPastThreshold(bottom)) {
            if (paused) {
                videoView.resume();
                paused = false;
            }
        } else {
            if (!paused) {
                videoView.pause();
                paused = true;
            }
        }
        return bottom;
    }

    /**
     * Reused buffer for getLocationInWindow across scroll calls.
     */
    private int[] visibleLocation = new int[2];
    private int thresholdHeight;

    /**
     * Strictly greater: a bottom exactly at the threshold counts as covered.
     */
    boolean isPastThreshold(int bottom) {
        return bottom > thresholdHeight;
    }

    /**
     * Returns 0 when there is no player or the header is not attached, which counts as covered.
     * Example: top at -300 with height 600 gives 300, above a 210 threshold, so it plays; top at
     * -450 gives 150, so it pauses.
     */
    int getVisibleBottom() {
        if (videoView == null) return 0;
        if (headerView.getParent() == null) return 0;
        videoView.getLocationInWindow(visibleLocation);
        return visibleLocation[1] + videoView.getMeasuredHeight();
    }

    @Override
    public void setUsefulStyle(TextView tv, boolean useful) {
        // The icon sits above the text and the text color is left alone.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, useful ? R.drawable.icon_useful_red_big : R.drawable.icon_useful_white_big, 0, 0);
    }

    @Override
    public void setUselessStyle(TextView tv, boolean useless) {
        tv.setCompoundDrawablesWithIntrinsicBounds(0, useless ? R.drawable.icon_useless_red_big : R.drawable.icon_useless_white_big, 0, 0);
    }

    @Override
    public void bindUsefulList(BrokeNewsUsefulResult.BrokeNewsUsefulList res) {
        NewsDetailBinder.bindUsefulList(this, res);
    }

    @Override
    public void incrementReportTimes() {
        // Adds one to the local share count and shows it; the next successful onActionResult
        // overwrites it with the server value.
        if (transpondView == null || detail == null) return;
        detail.report_times += 1;
        transpondView.setText(CommonUtils.formatWanWithUnit(detail.report_times, true));
    }

    @Override
    public long getPlayTime() {
        if (videoView != null) {
            return videoView.getPlayTime();
        }
        return 0;
    }

    @Override
    public void onActionResult(BrokeNewsActionResult bean, boolean isUseful) {
        // Same as the picture layout, except report_times is also copied from the server.
        if (bean != null && bean.status == 1000) {
            BrokeNewsActionResult.BrokeNewsActionBean data = bean.data;
            if (data != null && detail != null) {
                detail.useless_times = data.useless_times;
                detail.useful_times = data.useful_times;
                detail.report_times = data.report_times;
                detail.has_useful = isUseful ? 1 : 0;
                detail.has_useless = isUseful ? 0 : 1;
                NewsDetailBinder.bindActions(this, detail);
            }
        } else {
            NewsDetailBinder.bindActions(this, detail);
            if (bean != null && !TextUtils.isEmpty(bean.desc)) {
                CommonUtils.showToast(bean.desc);
            } else {
                CommonUtils.showResToast(R.string.server_error);
            }
        }
    }

    @Override
    public boolean isVideoLayout() {
        // True makes NewsDetailBinder write bare counts, including the share count.
        return true;
    }

}
