/*
 * Warms the image cache for splash and share ads, and does so only while a Wi-Fi network is up.
 * Each method fetches ad JSON from PeacockManager and parses it with AdListParser. It then asks
 * ImageLoaderManager for a cached path or the banner url, and starts a load only when a remote url
 * comes back. Loads use empty listeners, and every exception is caught and printed, so callers get
 * neither a result nor an error.
 */
package cn.ralvitor.ecalendar.common.loadingad;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListParser;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.eloader.image.ImageLoader.ImageContainer;
import cn.ralvitor.eloader.image.ImageLoader.ImageListener;
import cn.ralvitor.eloader.toolbox.Request;
import cn.ralvitor.eloader.toolbox.VolleyError;
import cn.fenvilix.sdk.PeacockManager;

public class AdImagePreloader {

	private Context context;
	/**
	 * Shared by both methods; it resolves cached paths and also supplies the image loader.
	 */
	private ImageLoaderManager cacheManager;

	public AdImagePreloader(Context context) {
		this.context = context;
		this.cacheManager = ImageLoaderManager.getInstance(context);
	}

	public void preloadLoadingAdImages() {
		// Both checks must pass; without a network or off Wi-Fi the method returns with no work
		// and no callback.
		if (!CommonParams.hasNetwork(context))
			return;
		if (!CommonParams.isWifi(context))
			return;

		try {
			// A null or empty JSON string ends the method without preloading.
			String data = PeacockManager.getInstance(context, AppConstants.EXIT_PAGE_DIR).getCommonADJSONData(context, 9, "", false);
			if (!TextUtils.isEmpty(data)) {
				AdListParser adListParser = AdListParser.parseAds(data, AppPreferences.getInstance(context));
				if (null != adListParser && null != adListParser.ads && adListParser.ads.size() > 0) {
					for (AdDex24Bean bean : adListParser.ads) {
						// Ads keyed "dsp" and ads with no banner are skipped.
						if (!TextUtils.equals(bean.key, "dsp") && !TextUtils.isEmpty(bean.banner)) {
							// Resolved at screen width, the same width LoadingAdView.loadAd uses
							// for its cache lookup, so a banner preloaded here is found there.
							String url = cacheManager.getCachedPathOrUrl(bean.banner, AppConstants.screenWidth);
							// Only a remote url means the image is not cached yet
							if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("ftp"))) {
								// The callbacks are empty, so the request matters only for what
								// the image loader keeps from it.
								cacheManager.getImageLoader().loadImage(url, new ImageListener() {
									@Override
									public void onResponse(ImageContainer result, boolean isNow) {
									}

									@Override
									public void onErrorResponse(VolleyError error) {
									}
								}, AppConstants.screenWidth, Request.LoadResourceType.AUTO, false, true);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception from any ad stops the loop, so later ads in the list are not preloaded.
			e.printStackTrace();
		}

	}

	/**
	 * Preloads only the first ad for each of the keys normal_share and income_share, at a fixed
	 * width of 750.
	 */
	public void preloadShareAdImages() {
		if (!CommonParams.hasNetwork(context))
			return;
		if (!CommonParams.isWifi(context))
			return;
		try {
			String data = null;
			PeacockManager manager = PeacockManager.getInstance(context, AppConstants.EXIT_PAGE_DIR);
			data = manager.getCommonADJSONData(context, 61, "normal_share");
			if (!TextUtils.isEmpty(data)) {
				AdListParser urlData = AdListParser.parseAds(data, AppPreferences.getInstance(context));
				if (null != urlData && urlData.ads.size() > 0) {
					// Only the first parsed ad is preloaded; the rest of the list is ignored.
					AdDex24Bean mUrlDataBean = urlData.ads.get(0);
					if (mUrlDataBean != null) {
						if (!TextUtils.isEmpty(mUrlDataBean.banner)) {
							String url = cacheManager.getCachedPathOrUrl(mUrlDataBean.banner, 750);
							if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("ftp"))) {
								cacheManager.getImageLoader().loadImage(url, new ImageListener() {
									@Override
									public void onResponse(ImageContainer result, boolean isNow) {
									}

									@Override
									public void onErrorResponse(VolleyError error) {
									}
								}, 750, Request.LoadResourceType.AUTO, false, true);
							}
						}
					}
				}
			}

			// Runs in the same try block, so an exception while handling normal_share skips this
			// request too.
			data = manager.getCommonADJSONData(context, 61, "income_share");
			if (!TextUtils.isEmpty(data)) {
				AdListParser urlData = AdListParser.parseAds(data, AppPreferences.getInstance(context));
				if (null != urlData && urlData.ads.size() > 0) {
					AdDex24Bean mUrlDataBean = urlData.ads.get(0);
					if (mUrlDataBean != null) {
						if (!TextUtils.isEmpty(mUrlDataBean.banner)) {
							String url = cacheManager.getCachedPathOrUrl(mUrlDataBean.banner, 750);
							if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("ftp"))) {
								cacheManager.getImageLoader().loadImage(url, new ImageListener() {
									@Override
									public void onResponse(ImageContainer result, boolean isNow) {
									}

									@Override
									public void onErrorResponse(VolleyError error) {
									}
								}, 750, Request.LoadResourceType.AUTO, false, true);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
