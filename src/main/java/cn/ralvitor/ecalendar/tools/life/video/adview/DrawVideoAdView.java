/*
 * Drives a full-screen draw video ad card. bind takes the ad nested in the item's innerAd, blanks
 * the title, description and button, tags the ETADLayout and asks AdLoader for the ad. onAdsLoaded
 * then puts the SDK ad view into the container and wires up the button. The owning holder calls
 * onShown and onHidden as the card enters and leaves view. In between, TTFeedAd video callbacks
 * open and close play intervals that add up in playDurationMs. onHidden reports an exit event with
 * the on-screen time, video length and play time, then clears all timers.
 */
package cn.ralvitor.ecalendar.tools.life.video.adview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.question.detail.adapter.BaseHolder;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.utils.JsonBuilder;
import cn.lannenia.story.R;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DrawVideoAdView extends BaseHolder<LifeListItem> implements View.OnClickListener, AdLoader.AdListener, TTFeedAd.VideoAdListener {

    /**
     * Holds the innerAd of the bound item, not the item itself; it stays null until a bind finds
     * one, and onAdsLoaded updates it in place.
     */
    private Life_ItemBean itemBean;
    /**
     * Wall-clock time of the last onShown; it is set back to 0 by onHidden.
     */
    private long showTimeMillis;

    /**
     * Start of the currently open play interval, or 0 when none is open; playDurationMs holds the
     * sum of the intervals already closed.
     */
    private long playStartMs;
    private long playDurationMs;

    public DrawVideoAdView(ViewGroup parentView) {
        super(parentView);
    }

    @Override
    public void bind(LifeListItem itemData, int position) {
        Object itemBean = itemData.data;
        if (itemBean instanceof Life_ItemBean) {
            Life_ItemBean live_itemBean = (Life_ItemBean) itemBean;
            TextView tv_ad_button = findView(R.id.tv_ad_button);
            tv_ad_button.setSelected(true);
            // The button stays hidden until an ad with a native view has loaded.
            tv_ad_button.setVisibility(View.GONE);
            tv_ad_button.setOnClickListener(this);

            ProgressBar videoPlayProgressBar = findView(R.id.progress_bar);
            videoPlayProgressBar.setVisibility(View.GONE);

            TextView tv_content_desc = findView(R.id.tv_content_desc);
            tv_content_desc.setText("");
            TextView tv_title = findView(R.id.tv_title);
            tv_title.setText("");

            // Items without an innerAd leave the card blank and request nothing.
            Life_ItemBean adBean = live_itemBean.innerAd;
            if (adBean != null) {
                this.itemBean = adBean;
                ETADLayout etAdLayout = findView(R.id.et_ad);
                etAdLayout.setAdParams(adBean.itemId, 53, adBean.isAnchor);
                etAdLayout.setReportUrls(adBean.thirdStatsView, adBean.thirdStatsClick);
                etAdLayout.setPosInfo(adBean.contentModel, "", CommonUtils.putJsonField("", "first_request_type", live_itemBean.adSource));

                // A request still pending for the item bound before is dropped, so its ad cannot
                // land on this one.
                AdLoader.getInstance(context).setCallback(this);
                AdLoader.getInstance(context).loadAd(adBean.extra, this, adBean.adList, 7);
            }
        }
    }

    public void onShown() {
        View videoAdButton = findView(R.id.tv_ad_button);
        if (videoAdButton != null) {
            // Five seconds after the card is shown, the button is switched to its selected state.
            videoAdButton.postDelayed(() -> videoAdButton.setSelected(true), 5_000);
        }
        showTimeMillis = System.currentTimeMillis();
        refreshAdLayout();
    }

    private void refreshAdLayout() {
        // Exposure is checked only once an ad has been loaded into extra; the check is posted to
        // the view's queue so it runs after the current pass.
        if (itemBean != null && itemBean.extra != null) {
            ETADLayout etAdLayout = findView(R.id.et_ad);
            etAdLayout.post(() -> etAdLayout.checkExposure(MainActivity.exposureTop, MainActivity.exposureBottom));
        }
    }

    public void onHidden() {
        View videoAdButton = findView(R.id.tv_ad_button);
        videoAdButton.setSelected(false);

        long now = System.currentTimeMillis();
        long wasteMs = now - showTimeMillis;

        // Any open play interval is closed first, so play time up to now is counted.
        pausePlayTiming();
        // Report how long the ad was on screen and how long its video played
        if (wasteMs > 0 && playDurationMs > 0) {
            // Nothing is reported unless both times are positive. For example, shown at 1000 and
            // hidden at 9000 with 4000 ms played sends use_time_ms "8000" and play_time "4000".
            if (itemBean != null && itemBean.extra != null && itemBean.extra.getTtNativeAd() instanceof TTFeedAd) {
                TTFeedAd model = (TTFeedAd) itemBean.extra.getTtNativeAd();
                // total_time is getVideoDuration() times 1000 written as a double, so 15 becomes
                // "15000.0".
                JSONObject jsonObject = JsonBuilder.create().put("use_time_ms", String.valueOf(wasteMs))
                        .put("total_time", String.valueOf(model.getVideoDuration() * 1000d))
                        .put("play_time", String.valueOf(playDurationMs))
                        .build();
                EventReporter.report("exit", itemBean.itemId, 53, 0, "", jsonObject.toString(), itemBean.contentModel);
            }
        }
        // The reset happens whether or not a report was sent, so the next show starts from zero.
        showTimeMillis = 0;
        playDurationMs = 0;
        playStartMs = 0;
    }

    /**
     * Removes this object as the video listener of the loaded feed ad;
     * DrawVideoAdViewHolder.releasePlayer calls it.
     */
    public void releaseAdListener() {
        if (itemBean != null && itemBean.extra != null && itemBean.extra.getTtNativeAd() instanceof TTFeedAd) {
            ((TTFeedAd) itemBean.extra.getTtNativeAd()).setVideoAdListener(null);
        }
    }

    @Override
    public void onAdsLoaded(ArrayList<Life_ItemBean.AdInfo> adInfoArrayList, AdData adData) {
        // A null adData leaves the card as bind left it.
        if (adData != null) {
            itemBean.extra = adData;
            itemBean.adList = adInfoArrayList;
            refreshAdLayout();

            TextView tv_content_desc = findView(R.id.tv_content_desc);
            tv_content_desc.setText(adData.getDesc());
            TextView tv_title = findView(R.id.tv_title);
            tv_title.setText(adData.getTitle());

            ETADLayout etAdLayout = findView(R.id.et_ad);
            AdLoader.getInstance(context).bindLayout(adData, etAdLayout, MainActivity.exposureTop, MainActivity.exposureBottom);

            TTNativeAd ttNativeAd = adData.getTtNativeAd();
            if (ttNativeAd != null) {
                FrameLayout adContainer = findView(R.id.container);
                // Removes the earlier ad view so a recycled card shows only this ad.
                adContainer.removeAllViews();
                adContainer.addView(ttNativeAd.getAdView());
                TextView tv_ad_button = findView(R.id.tv_ad_button);
                tv_ad_button.setSelected(false);
                tv_ad_button.setVisibility(View.VISIBLE);
                tv_ad_button.setText(ttNativeAd.getButtonText());
                List<View> clickViews = new ArrayList<>();
                clickViews.add(tv_ad_button);
                List<View> creativeViews = new ArrayList<>();
                creativeViews.add(tv_ad_button);
                // The button is the only click view and the only creative view; only creative
                // clicks report to the ETADLayout.
                ttNativeAd.registerViewForInteraction(adContainer, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {

                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {

                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        if (findView(R.id.et_ad) instanceof ETADLayout) {
                            ((ETADLayout) findView(R.id.et_ad)).reportClick();
                        }
                    }
                });
                // Only feed ads feed the play timing callbacks below.
                if (ttNativeAd instanceof TTFeedAd) {
                    ((TTFeedAd) ttNativeAd).setVideoAdListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onVideoLoad(TTFeedAd ad) {

    }

    @Override
    public void onVideoError(int errorCode, int extraCode) {
        pausePlayTiming();
    }

    @Override
    public void onVideoAdStartPlay(TTFeedAd ad) {
        resumePlayTiming();
    }

    @Override
    public void onVideoAdPaused(TTFeedAd ad) {
        pausePlayTiming();
    }

    @Override
    public void onVideoAdContinuePlay(TTFeedAd ad) {
        resumePlayTiming();
    }

    @Override
    public void onProgressUpdate(long current, long duration) {

    }

    @Override
    public void onVideoAdComplete(TTFeedAd ad) {
        pausePlayTiming();
    }

    /**
     * Adds the open interval, if there is one, and closes it, so a second call in a row adds
     * nothing.
     */
    private void pausePlayTiming() {
        if (playStartMs > 0) {
            playDurationMs += System.currentTimeMillis() - playStartMs;
        }
        playStartMs = 0;
    }

    /**
     * Overwrites any open start, so a second start without a pause drops the time since the first.
     */
    private void resumePlayTiming() {
        playStartMs = System.currentTimeMillis();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_draw_video_ad;
    }
}
