/*
 * Shows a full-screen splash ad for one AdDex24Bean with a skip countdown. The constructor clamps
 * the display time, binds the skip views and calls loadAd. loadAd either decodes a cached banner
 * file at once or lets the image view fetch it. showContent then fills the container, starts the
 * countdown and enables clicks. A skip or the end of the countdown calls dismiss, which reports
 * onAdClosed, while a click opens the ad's target and finishes the activity.
 */
package cn.ralvitor.ecalendar.common.loadingad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.story.R;

import java.io.File;

public class LoadingAdView extends SkipCountdownAdView {

	/**
	 * Replaced in the constructor by the ad's delayTime when positive, capped at 10000 ms.
	 */
	private long displayDuration = 3000L;
	/**
	 * Set when content appears; skip and click reports send the milliseconds elapsed since then.
	 */
	private long showStartTime;
	private ETNetworkCustomView adImageView;
	/**
	 * Set only when a cached file decodes; recycleBitmap frees it.
	 */
	private Bitmap adBitmap;

	private SkipCallback skipCallback2 = new SkipCallback() {
		@Override
		public void onSkipClicked() {
			stopCountdown();
			dismiss();
			AnalyticsUtils.reportSplashScreen(activity, "skipClick", "content", (int) (System.currentTimeMillis() - showStartTime));
		}

		@Override
		public void onCountdownFinished() {
			dismiss();
		}
	};

	public LoadingAdView(Activity act, ViewGroup adContainer, RelativeLayout skipLayout, AdDex24Bean adBean, PeacockManager peacockManager,
			AdLoadingListener listener) {
		super(act, adContainer, listener);
		this.adBean = adBean;
		this.peacockManager = peacockManager;

		// For example, a delayTime of 5000 gives 5000 ms, 15000 gives 10000, and 0 or a negative
		// value keeps the 3000 ms default.
		if (adBean.delayTime > 0 && adBean.delayTime < 10000) {
			displayDuration = adBean.delayTime;
		} else if (adBean.delayTime >= 10000) {
			displayDuration = 10000;
		}
		// Must run before loadAd, because loadAd can call showContent synchronously, which starts
		// the countdown and needs the skip views bound.
		bindSkipLayout(skipLayout, displayDuration, skipCallback2);
		
		loadAd();
	}

	@Override
	void loadAd() {
		adImageView = adContainer.findViewById(R.id.et_img_content);
		if (adBean != null) {
			// GIF banners never take the decode path; the image view loads them itself after
			// setIsAnimationShow(true).
			if (adBean.banner.toLowerCase().endsWith(".gif")) {
				adImageView.setIsAnimationShow(true);
				adImageView.loadImageWithListener(adBean.banner, R.drawable.blank, imageLoadListener);
			} else {
				// Either a cached local file path or the remote url when nothing is cached yet
				String bannerPath = ImageLoaderManager.getInstance(activity.getApplicationContext()).getCachedPathOrUrl(adBean.banner, AppConstants.screenWidth);
				// Anything not starting with "http:" is treated as a local file path and decoded
				// here.
				if (!bannerPath.startsWith("http:")) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// This first decode only reads the width and height into options and returns
					// no bitmap.
					options.inJustDecodeBounds = true;
					adBitmap = BitmapFactory.decodeFile(bannerPath, options);
					ViewGroup.LayoutParams params = adContainer.getLayoutParams();
					// Downsample so the decoded image is not larger than the container
					int sampleSizeW = options.outWidth / AppConstants.screenWidth;
					int sampleSizeH = options.outHeight / params.height;
					// For example, a 2160x3840 file with a 1080-wide screen and a 1920-high
					// container gives min(2, 2) = 2, halving each side; a file smaller than the
					// container gives 0, which BitmapFactory treats as 1.
					options.inSampleSize = Math.min(sampleSizeH, sampleSizeW);
					options.inJustDecodeBounds = false;
					adBitmap = BitmapFactory.decodeFile(bannerPath, options);
					if (null != adBitmap) {
						adImageView.setImageBitmap(adBitmap);
						showContent();
					} else {
						// A cached file that cannot be decoded is deleted, and the banner is
						// loaded from the network instead.
						File file = new File(bannerPath);
						if (file.exists()) {
							file.delete();
						}
						adImageView.setIsAnimationShow(true);
						adImageView.loadImageWithListener(adBean.banner, R.drawable.blank, imageLoadListener);
					}
				} else {
					adImageView.setIsAnimationShow(true);
					adImageView.loadImageWithListener(adBean.banner, R.drawable.blank, imageLoadListener);
				}
			}

		} else {
			// A null bean is reported as an error with the text no data, and nothing is shown.
			if (adListener != null) {
				adListener.onAdError("no data");
			}
		}
	}

	@Override
	void showContent() {
		// Called from loadAd after a decode, or from imageLoadListener after a network load; the
		// cast holds only while the image view sits in a RelativeLayout.
		RelativeLayout.LayoutParams adImgParams = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
		adImgParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		adImgParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		adImageView.setLayoutParams(adImgParams);
		adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (!TextUtils.isEmpty(adBean.desc)) {
			TextView tv = adContainer.findViewById(R.id.tv_ad_text);
			tv.setText(adBean.desc);
			tv.setVisibility(View.VISIBLE);
		}
		// The first tick runs at once and shows the skip layout; the ad ends when the countdown or
		// a skip calls dismiss.
		startCountdown();
		adImageView.setOnClickListener(contentClickListener);
		showStartTime = System.currentTimeMillis();
		if (adListener != null) {
			adListener.onAdDisplayed();
		}
	}

	@Override
	void dismiss() {
		// Only notifies the listener; closing the screen is left to the listener.
		if (adListener != null) {
			adListener.onAdClosed();
		}
	}

	@Override
	public void onAdShown() {
		// Posted on the countdown handler, so it runs on the main thread one second later;
		// stopCountdown removes only message 1, so it does not cancel this.
		countdownHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				recycleBitmap();
			}
		}, 1000L);
	}

	View.OnClickListener contentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks count only on the ad image, and only when clickUrl is non-empty.
			if (v.getId() == R.id.et_img_content && null != adBean && !TextUtils.isEmpty(adBean.clickUrl)) {
				Intent intent = new Intent();
				// Tries three routes in order: an intent resolved from the scheme, then
				// CommonUtils.handleScheme, then the in-app WebViewActivity with the ad's details.
				if (CommonUtils.resolveSchemeIntent(activity, adBean.clickUrl, intent)) {
					try {
						// The resolved intent is started only when it names a component class; a
						// failing start is caught, so the screen still closes below.
						if (intent.getComponent() != null && !TextUtils.isEmpty(intent.getComponent().getClassName())) {
							intent.putExtra("fromLoadingView", true);
							activity.startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					boolean isSchemeHandled = CommonUtils.handleScheme(activity, adBean.clickUrl);
					if (!isSchemeHandled) {
						Intent ad_intent = new Intent(activity, WebViewActivity.class);
						ad_intent.putExtra("fromLoadingView", true);
						ad_intent.putExtra("webUrl", adBean.clickUrl);
						ad_intent.putExtra("webTitle", adBean.title);
						ad_intent.putExtra("md", 3);
						ad_intent.putExtra("ad_item_id", adBean.id);
						ad_intent.putExtra("is_anchor", adBean.isAnchor);
						ad_intent.putExtra("domain", adBean.domain);
						activity.startActivity(ad_intent);
					}
				}
				// Stop the countdown before finishing so the finished callback does not also fire
				// dismiss.
				stopCountdown();
				EventReporter.report("click", adBean.id, 3, adBean.isAnchor, "", "", "", 1, adBean.clickOther);
				AnalyticsUtils.reportSplashScreen(activity, "postClick", "content", (int) (System.currentTimeMillis() - showStartTime));
				activity.finish();
				activity.overridePendingTransition(R.anim.alpha_show, R.anim.alpha_gone);
			}
		}
	};

	private ETNetCustomView.LoadListener imageLoadListener = new ETNetCustomView.LoadListener() {
		@Override
		public void onLoaded(ETNetCustomView view) {
			showContent();
		}

		@Override
		public void onError(ETNetCustomView view, String s) {
			// A failed network load reaches the host as onAdError with the loader's message, and
			// no countdown is started.
			if (adListener != null) {
				adListener.onAdError(s);
			}
		}
	};

	private void recycleBitmap() {
		if (null != adBitmap && !adBitmap.isRecycled()) {
			adBitmap.recycle();
			adBitmap = null;
		}
	}
}
