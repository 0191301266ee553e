/*
 * Shows a splash ad from CustomAdLoader. The first AdCache returned supplies an image URL, which
 * is displayed full-screen in contentView. loadImage uses a cached local file when one decodes,
 * and otherwise loads the URL through contentView, whose listener then calls showContent.
 * showContent stretches the image, starts the countdown, sets up touch and click handling and
 * reports an exposure. The touch listener records down and up coordinates, which the click handler
 * sends with the click report before finishing the activity.
 */
package cn.ralvitor.ecalendar.common.loadingad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.custom.ad.AdCache;
import cn.ralvitor.ecalendar.custom.ad.CustomAdListener;
import cn.ralvitor.ecalendar.custom.ad.CustomAdLoader;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.story.R;

import java.io.File;
import java.util.List;

public class KuaimaAdView extends SkipCountdownAdView {
    private CustomAdLoader adLoader;
    private AdCache adItem;

    private long durationMs = 5 * 1000L;

    private String adName;
    private ETNetworkCustomView contentView;
    private Bitmap bitmap;
    private long startTime;

    private final SkipCallback skipListener = new SkipCallback() {
        @Override
        public void onSkipClicked() {
            stopCountdown();
            dismiss();
            AnalyticsUtils.reportSplashScreen(activity, "skipClick", "ad", (int) (System.currentTimeMillis() - startTime));
        }

        @Override
        public void onCountdownFinished() {
            dismiss();
        }
    };

    /**
     * Coordinates of the latest down and up touches on contentView. The click handler passes them
     * to setClickInfo.
     */
    private float downX, downY, upX, upY;

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    upY = event.getY();
                    break;
            }
            // Returning false leaves the events unconsumed, so the click listener still fires.
            return false;
        }
    };

    public KuaimaAdView(Activity context, String adName, AdDex24Bean adBean, PeacockManager epe, ViewGroup adContainer, RelativeLayout skipLayout, AdLoadingListener callback) {
        super(context, adContainer, callback);
        this.adName = adName;
        this.adBean = adBean;
        this.peacockManager = epe;
        // A positive delayTime under 10000 is used as is, 10000 or more becomes 10000, and
        // otherwise the 5000 default stays.
        if (this.adBean.delayTime > 0 && this.adBean.delayTime < 10000L) {
            durationMs = adBean.delayTime;
        } else if (adBean.delayTime >= 10000L) {
            durationMs = 10000L;
        }
        bindSkipLayout(skipLayout, durationMs, skipListener);
        loadAd();
    }

    @Override
    void loadAd() {
        adLoader = new CustomAdLoader(activity, adName, 1, new CustomAdListener() {

            @Override
            public void onAdsLoaded(List<AdCache> cacheList) {
                // A null or empty list does nothing: no error is reported and nothing is shown.
                if (cacheList != null && cacheList.size() > 0) {
                    adItem = cacheList.get(0);
                    loadImage();
                }
            }

            @Override
            public void onLoadFailed() {
                if (adListener != null) {
                    adListener.onAdError("kuaima 获取开屏数据失败");
                }
            }
        });
        adLoader.load();
    }

    @Override
    void showContent() {
        // Returns at once when the inherited shown flag is set.
        if (shown) return;

        // 图片铺满容器并拉伸显示：FIT_XY
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.setLayoutParams(lp);
        contentView.setScaleType(ImageView.ScaleType.FIT_XY);

        TextView adTextView = adContainer.findViewById(R.id.tv_ad_text);
        adTextView.setVisibility(View.VISIBLE);

        startCountdown();
        contentView.setOnTouchListener(touchListener);
        contentView.setOnClickListener(clickListener);
        startTime = System.currentTimeMillis();
        // The exposure is reported on each pass that gets past the shown check.
        adItem.reportExposure();
        if (adListener != null) {
            adListener.onAdDisplayed();
        }
    }

    @Override
    void dismiss() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recycleBitmap();
            }
        }, 1000L);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only clicks on et_img_content count, and only once an ad is loaded. A click stops
            // the countdown, reports itself with its time and touch coordinates, and finishes the
            // activity.
            if (v.getId() == R.id.et_img_content && adItem != null) {
                adItem.setClickInfo(System.currentTimeMillis(), downX, downY, upX, upY);
                adItem.reportClick(false);

                stopCountdown();

                EventReporter.report("click", adBean.id, 3,
                        adBean.isAnchor, "", "", "", 1, adBean.clickOther);

                AnalyticsUtils.reportSplashScreen(activity, "postClick", "ad",
                        (int) (System.currentTimeMillis() - startTime));
                activity.finish();
                // overridePendingTransition comes right after finish, so the fade animations apply
                // to this exit.
                activity.overridePendingTransition(R.anim.alpha_show, R.anim.alpha_gone);
            }
        }
    };

    private final ETNetCustomView.LoadListener customViewListener = new ETNetCustomView.LoadListener() {
        @Override
        public void onLoaded(ETNetCustomView view) {
            showContent();
        }

        @Override
        public void onError(ETNetCustomView view, String message) {
            if (adListener != null) {
                adListener.onAdError(message);
            }
        }
    };

    private void loadImage() {
        // Returns early if the content has already been shown, so nothing reloads.
        if (shown) return;

        contentView = adContainer.findViewById(R.id.et_img_content);
        // GIF URLs bypass the cache and always load animated through contentView. The check
        // ignores case, so ".GIF" matches too.
        if (adItem.imgUrl.toLowerCase().endsWith(".gif")) {
            contentView.setIsAnimationShow(true);
            contentView.loadImageWithListener(adItem.imgUrl, R.drawable.blank, customViewListener);
        } else {
            String localUrl = ImageLoaderManager.getInstance(activity.getApplicationContext()).getLocalPath(adItem.imgUrl, AppConstants.screenWidth);
            // A path that starts with "http:" means there is no local file, so the image is loaded
            // from its URL.
            if (!localUrl.startsWith("http:")) {
                bitmap = BitmapFactory.decodeFile(localUrl);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
                int xHeight = lp.height;
                if (bitmap != null) {
                    // Scaled to screenWidth by the container height, ignoring the source aspect ratio.
                    bitmap = Bitmap.createScaledBitmap(bitmap, AppConstants.screenWidth, xHeight, true);
                }
                // A decoded local bitmap is displayed right away, and showContent is called
                // directly instead of through customViewListener.
                if (bitmap != null) {
                    contentView.setImageBitmap(bitmap);
                    showContent();
                } else {
                    // An undecodable cache file is deleted, and the image is loaded from its URL
                    // instead.
                    File picFile = new File(localUrl);
                    if (picFile.exists()) {
                        picFile.delete();
                    }
                    contentView.setIsAnimationShow(true);
                    contentView.loadImageWithListener(adItem.imgUrl, R.drawable.blank, customViewListener);
                }
            } else {
                contentView.setIsAnimationShow(true);
                contentView.loadImageWithListener(adItem.imgUrl, R.drawable.blank, customViewListener);
            }
        }
    }

    /**
     * Skips a bitmap that is null or already recycled.
     */
    private void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
