/*
 * Shows a shaped splash ad. A JSON shape config places a center image and a title over a
 * background picture that fills the container. The constructor clamps the display time, binds the
 * skip control and runs initViews, then either reports an error or asks AdLoader for an ad. When
 * the ad arrives, showAd lays out and loads both images. The imageLoaded and customViewLoaded
 * flags make showContent run only after both images are ready, whichever finishes last. Skipping
 * or the countdown ending leads to dismiss, which notifies the listener and recycles the bitmap a
 * second later.
 */
package cn.ralvitor.ecalendar.common.loadingad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.story.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlienAdView extends SkipCountdownAdView {
    /**
     * Divisors that turn shape-config values into dp. They are set once in initViews and read by
     * layoutImage and layoutTitle.
     */
    private float heightScale;
    private float widthScale;
    /**
     * Background decoded from the local cache file. showContent puts it on contentView, and
     * delayRecycle frees it.
     */
    private Bitmap bitmap;
    /**
     * Set in showContent. Skip and click reports send the milliseconds elapsed since this time.
     */
    private long startTime;

    private AdData adItem = null;
    /**
     * Default of 5000 ms. The constructor replaces it only when delayTime is positive.
     */
    private long showDuration = 5 * 1000L;
    protected ETNetworkCustomView contentView;
    protected TextView titleView;
    protected ETNetworkImageView centerImage;

    private LayoutConfig layoutConfig;
    /**
     * Width-to-height ratio of the center image. layoutImage divides the width by it, so a width
     * of 1080 px gives (int) 607.5 = 607 px of height.
     */
    private final float aspectRatio = 1.7777778f;
    /**
     * Set when shapeJson is empty or cannot be parsed, or when picTop, picLeft and picRight are
     * all zero. The constructor then reports an error instead of loading.
     */
    private boolean configInvalid = false;

    private String sourceName = "";
    private AdLoader lifeAdLoader;
    private AdLoader.AdListener lifeAdListener;

    /**
     * A skip stops the countdown, closes the ad, then reports the time shown since startTime. When
     * the countdown ends, the ad is only closed.
     */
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

    public AlienAdView(Activity activity, ViewGroup container, RelativeLayout skipLayout, AdDex24Bean adDate, PeacockManager peacockManager, String sourceName, AdLoadingListener callback) {
        super(activity, container, callback);
        this.adBean = adDate;
        this.peacockManager = peacockManager;

        // A delayTime between 0 and 10000 exclusive is used as is. A value of 10000 or more is
        // capped at 10000, so 12000 becomes 10000. Zero or a negative value keeps the 5000
        // default.
        if (adDate.delayTime > 0 && adDate.delayTime < 10000L) {
            showDuration = adDate.delayTime;
        } else if (adDate.delayTime >= 10000L) {
            showDuration = 10000L;
        }
        this.sourceName = sourceName;

        // The skip control receives the clamped duration before any loading starts.
        bindSkipLayout(skipLayout, showDuration, skipListener);
        initViews();

        // initViews has to run before this check, because parsing the shape config is what sets
        // configInvalid.
        if (configInvalid) {
            if (adListener != null) {
                adListener.onAdError("处理异形投放是错误");
            }
        } else {
            loadAd();
        }
    }

    @Override
    void loadAd() {
        // The loader and its listener are created on the first call and reused after that.
        if (lifeAdLoader == null) {
            lifeAdLoader = AdLoader.getInstance(activity);
            lifeAdListener = new AdLoader.AdListener() {

                @Override
                public void onAdsLoaded(ArrayList<Life_ItemBean.AdInfo> apisInfo, AdData adItem) {
                    AlienAdView.this.adItem = adItem;
                    showAd();
                }
            };
        }
        // The request list has two entries in this order: the configured source type, then "gdt",
        // both with empty ids. The final argument 1 is passed to the loader unchanged.
        ArrayList<Life_ItemBean.AdInfo> ads = new ArrayList<>();
        Life_ItemBean.AdInfo ai = new Life_ItemBean.AdInfo();
        ai.sdkType = sourceName;
        ai.id = "";
        ads.add(ai);

        Life_ItemBean.AdInfo a2 = new Life_ItemBean.AdInfo();
        a2.sdkType = "gdt";
        a2.id = "";
        ads.add(a2);
        lifeAdLoader.loadAd(adItem, lifeAdListener, ads, 1);
    }

    /**
     * The container's layout params must be RelativeLayout.LayoutParams with a set height, because
     * that height is used as the divisor for heightScale.
     */
    private void initViews() {
        contentView = adContainer.findViewById(R.id.et_img_content);
        centerImage = adContainer.findViewById(R.id.et_img_center);
        titleView = adContainer.findViewById(R.id.tv_title);

        layoutConfig = new LayoutConfig();
        if (TextUtils.isEmpty(adBean.shapeJson)) {
            configInvalid = true;
        } else {
            layoutConfig.parse(adBean.shapeJson);
        }

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();

        // Scale factors from the design size of the shape config to this screen
        float aspectRatio = (float) dm.heightPixels / (float) dm.widthPixels;
        // A 1080x2340 screen has a ratio of 2.17, so the first branch gives widthScale = 1125/1080
        // ≈ 1.042. A 1080x1920 screen (ratio 1.78) takes the second branch. A ratio of 1.7 or less
        // takes the last branch.
        if (aspectRatio >= 2.0f) {
            widthScale = 1125f / dm.widthPixels;
            heightScale = 1936f / rlp.height;
        } else if (aspectRatio > 1.7f) {
            widthScale = 1080f / dm.widthPixels;
            heightScale = 1520f / rlp.height;
        } else {
            widthScale = 640f / dm.widthPixels;
            heightScale = 832f / rlp.height;
        }

        // Both scales are multiplied by density/3. At density 3 they stay the same, and at density
        // 2 they drop to two thirds. At density 0 the multiplication is skipped.
        if (dm.density != 0) {
            widthScale *= dm.density / 3.0f;
            heightScale *= dm.density / 3.0f;
        }
    }

    /**
     * Requires the ad's image URL and, depending on isApp, either adBean.dspDownload or
     * adBean.banner for the background. If any of these is empty, it reports an error and shows
     * nothing.
     */
    private void showAd() {
        if (adItem == null) return;
        if (TextUtils.isEmpty(adItem.getImgUrl()) ||
                (adItem.isApp() && TextUtils.isEmpty(adBean.dspDownload)) ||
                (!adItem.isApp() && TextUtils.isEmpty(adBean.banner))) {
            if (adListener != null) {
                adListener.onAdError("广告和异形开屏错误");
            }
            return;
        }

        // The center image's size and margins are set before its image is loaded.
        layoutImage();
        centerImage.setIsAnimationShow(true);
        centerImage.loadImageWithListener(adItem.getImgUrl(), R.drawable.blank, imageListener);

        String localLoadUrl = ImageLoaderManager.getInstance(activity
                .getApplicationContext()).getLocalPath(adItem.isApp() ? adBean.dspDownload : adBean.banner, AppConstants.screenWidth);
        // A path that starts with "http:" means there is no local file, so the background is
        // fetched through contentView and its listener.
        if (!localLoadUrl.startsWith("http:")) {
            // Read the bounds first to pick a sample size, then decode the bitmap
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
            // are decoded.
            bitmap = BitmapFactory.decodeFile(localLoadUrl, opts);
            ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
            // The sample size is the smaller of the two shrink factors. For example, a 2160x3840
            // file with screenWidth 1080 and a 1920 px container gives min(2, 2) = 2. Values below 1
            // decode at full size.
            int wRatio = opts.outWidth / AppConstants.screenWidth;
            opts.inSampleSize = Math.min(opts.outHeight / lp.height, wRatio);
            opts.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(localLoadUrl, opts);
            // A decoded bitmap marks the background as ready. It is attached to contentView later,
            // in showContent.
            if (bitmap != null) {
                customViewLoaded = true;
                if (imageLoaded) {
                    showContent();
                }
            } else {
                // A cache file that fails to decode is deleted, and the background is loaded from
                // its URL instead.
                File picFile = new File(localLoadUrl);
                if (picFile.exists()) {
                    picFile.delete();
                }
                contentView.setIsAnimationShow(true);
                contentView.loadImageWithListener(adItem.isApp() ? adBean.dspDownload : adBean.banner, R.drawable.blank, customViewListener);
            }
        } else {
            contentView.setIsAnimationShow(true);
            contentView.loadImageWithListener(adItem.isApp() ? adBean.dspDownload : adBean.banner, R.drawable.blank, customViewListener);

        }
    }

    /**
     * Readiness flags for the two images. Whichever listener sets its flag second calls
     * showContent.
     */
    private boolean imageLoaded = false;
    private boolean customViewLoaded = false;

    /**
     * Listens for the center image. A failure reports an error and the content is never shown.
     */
    private final ETNetImageView.ImageLoadListener imageListener = new ETNetImageView.ImageLoadListener() {
        @Override
        public void onLoadSuccess(ETNetImageView imageView) {
            imageLoaded = true;
            if (customViewLoaded) {
                showContent();
            }
        }

        @Override
        public void onLoadFailed(ETNetImageView imageView, String message) {
            if (adListener != null) {
                adListener.onAdError("alien 加载图片失败");
            }
        }
    };

    /**
     * Listens for a background loaded by URL through contentView. It mirrors imageListener's
     * readiness check.
     */
    private final ETNetCustomView.LoadListener customViewListener = new ETNetCustomView.LoadListener() {
        @Override
        public void onLoaded(ETNetCustomView view) {
            customViewLoaded = true;
            if (imageLoaded) {
                showContent();
            }
        }

        @Override
        public void onError(ETNetCustomView view, String message) {
            if (adListener != null) {
                adListener.onAdError("alien 获取peacock投放图片失败");
            }
        }
    };

    @Override
    void showContent() {
        layoutTitle();

        if (bitmap != null) {
            contentView.setImageBitmap(bitmap);
        }

        if (TextUtils.equals(adItem.getThirdSdk(), "gdt") ||
                TextUtils.equals(adItem.getThirdSdk(), "baidu")) {
            // A 15x12 dp logo pinned to the bottom-right corner of the center image.
            ImageView thirdLogoView = new ImageView(activity);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(activity, 15),
                    CommonUtils.dpToPx(activity, 12));
            rlp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.et_img_center);
            rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.et_img_center);
            adContainer.addView(thirdLogoView, rlp);
            thirdLogoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (TextUtils.equals(adItem.getThirdSdk(), "gdt")) {
                thirdLogoView.setImageResource(R.drawable.gdt_logo);
            } else if (TextUtils.equals(adItem.getThirdSdk(), "baidu")) {
                thirdLogoView.setImageResource(R.drawable.baidu_logo);
            }
        }

        adItem.reportShow(centerImage);

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(adItem.getDesc());

        contentView.setOnClickListener(clickListener);

        // startTime is set just before the countdown starts, so skip and click timings are
        // measured from the moment the ad is displayed.
        startTime = System.currentTimeMillis();
        startCountdown();

        if (adListener != null) {
            adListener.onAdDisplayed();
        }
    }

    @Override
    void dismiss() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
        delayRecycle();
    }

    /**
     * Recycling runs 1000 ms later on the inherited countdownHandler, not immediately.
     */
    public void delayRecycle() {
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
            // Only clicks on the background count, and only once an ad is loaded. Each click is
            // reported to the ad, to EventReporter, and to analytics with the time elapsed since
            // startTime.
            if (v == contentView && adItem != null) {
                adItem.reportClick(v);

                EventReporter.report("click", adBean.id, 3,
                        adBean.isAnchor, "", "", "", 1, adBean.clickOther);

                AnalyticsUtils.reportSplashScreen(activity, "postClick", "ad",
                        (int) (System.currentTimeMillis() - startTime));
            }
        }
    };

    protected void layoutImage() {
        RelativeLayout.LayoutParams ip = (RelativeLayout.LayoutParams) centerImage.getLayoutParams();
        // Width is screenWidth minus the scaled side offsets. For example, picLeft + picRight = 120 at
        // widthScale 1.042 gives about 115 before dpToPx. The int casts truncate the config values
        // before the division.
        ip.width = AppConstants.screenWidth - CommonUtils.dpToPx(activity, (int) (layoutConfig.imageLeft + layoutConfig.imageRight) / widthScale);
        // The height follows from the width and aspectRatio, so the center image keeps a fixed
        // shape whatever the side offsets are.
        ip.height = (int) (ip.width / aspectRatio);

        // The top margin comes from picTop and heightScale. The side margins reuse the same left
        // and right values that were subtracted from the width.
        ip.topMargin = CommonUtils.dpToPx(activity, (int) layoutConfig.picTop / heightScale);
        ip.leftMargin = CommonUtils.dpToPx(activity, (int) layoutConfig.imageLeft / widthScale);
        ip.rightMargin = CommonUtils.dpToPx(activity, (int) layoutConfig.imageRight / widthScale);
    }

    /**
     * Stretches the background over the whole container with FIT_XY. It then places and styles the
     * title from the text fields of the config.
     */
    protected void layoutTitle() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.setScaleType(ImageView.ScaleType.FIT_XY);
        tp.topMargin = CommonUtils.dpToPx(activity, (int) layoutConfig.textTop / heightScale);
        tp.leftMargin = CommonUtils.dpToPx(activity, (int) layoutConfig.textLeft / widthScale);
        tp.rightMargin = CommonUtils.dpToPx(activity, (int) layoutConfig.textRight / widthScale);
        // textSize defaults to 16 when the key is missing, and is truncated to an int before it is
        // applied.
        titleView.setTextSize((int) layoutConfig.textSize);
        titleView.setTextColor(CommonUtils.parseColorWithAlpha(layoutConfig.textColor, "FF"));
    }

    /**
     * The field is cleared after recycling, so a second call does nothing.
     */
    private void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Values read from shapeJson. The JSON keys picLeft and picRight are stored in imageLeft and
     * imageRight.
     */
    private class LayoutConfig {
        double picTop;
        double imageLeft;
        double imageRight;
        double textTop;
        double textLeft;
        double textRight;
        public double textSize;
        public String textColor = "";

        void parse(String source) {
            try {
                JSONObject json = new JSONObject(source);
                picTop = json.optDouble("picTop", 0);
                imageLeft = json.optDouble("picLeft", 0);
                imageRight = json.optDouble("picRight", 0);
                textTop = json.optDouble("textTop", 0);
                textLeft = json.optDouble("textLeft", 0);
                textRight = json.optDouble("textRight", 0);
                textSize = json.optDouble("textSize", 16);
                textColor = json.optString("textColor");

                // Only the picture offsets decide validity. Text fields alone, for example only
                // textTop, still mark the config invalid.
                if (picTop == 0 && imageLeft == 0 && imageRight == 0) {
                    configInvalid = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                configInvalid = true;
            }

        }
    }

}
