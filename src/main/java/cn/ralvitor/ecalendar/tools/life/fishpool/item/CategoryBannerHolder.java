/*
 * Inflates a category banner layout and drives its auto-scrolling Banner from a list of ad beans.
 * bindBanner sets up image creation and loading, click routing and a 3-second page delay, then
 * starts the banner. Once a non-empty list is held, later calls return at once, so the banner is
 * configured a single time. When there are two or more ads, touches on the images report to the
 * page listener: false on press, and true on release or cancel.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.gson.BannerItemBean;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.BooleanCallback;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItemType;
import cn.ralvitor.ecalendar.view.banner.Banner;
import cn.ralvitor.ecalendar.view.banner.loader.BannerImageLoader;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.List;

public class CategoryBannerHolder {
    private Banner bannerView;
    private View rootView;
    private Activity activity;
    /**
     * Receives false when a finger goes down on a banner image and true when it lifts or the touch
     * is cancelled. It is only wired up when the list holds more than one ad.
     */
    private BooleanCallback pageListener;
    private BannerItemBean bannerData;

    public CategoryBannerHolder(Activity activity, ViewGroup parent) {
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        rootView = inflater.inflate(R.layout.life_tab_category_banner, parent, false);
        bannerView = rootView.findViewById(R.id.banner);
    }

    public void setPageListener(BooleanCallback pageListener) {
        this.pageListener = pageListener;
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindBanner(FishPoolItemType data) {
        // Once a non-empty list is held, every later bind is ignored, even if it carries different
        // data.
        if (bannerData != null && bannerData.mDex24Beans != null && bannerData.mDex24Beans.size() > 0) {
            return;
        }
        // Data that is not a BannerItemBean leaves the earlier bannerData in place.
        if (data instanceof BannerItemBean) {
            bannerData = (BannerItemBean) data;
        }
        final List<AdDex24Bean> list = bannerData.mDex24Beans;
        if (list == null || list.size() <= 0) {
            return;
        }
        bannerView.setImageLoader(new BannerImageLoader() {
            @Override
            public ETNetworkImageView createView(Context context) {
                // createView delegates to the createImageView override below, so every page gets
                // the rounded mode and the touch listener.
                return createImageView(context);
            }

            @Override
            public void displayNetworkImage(Context context, Object path, ETNetworkImageView imageView) {
                if (path instanceof AdDex24Bean) {
                    // The path objects are the ad beans given to setImages, and the image URL
                    // comes from their banner field.
                    imageView.setImageUrl(((AdDex24Bean) path).banner);
                }
            }

            @Override
            public ETNetworkImageView createImageView(Context context) {
                ETNetworkImageView imageView = super.createImageView(context);
                imageView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
                if (list.size() > 1) {
                    imageView.setOnTouchListener((view, motionEvent) -> {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && pageListener != null) {
                            pageListener.onResult(false);
                        }
                        if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && pageListener != null) {
                            pageListener.onResult(true);
                        }
                        // Returning false leaves the touch unconsumed, so the banner can still
                        // swipe and fire its click listener.
                        return false;
                    });
                }
                return imageView;
            }
        });
        // position indexes the same list passed to setImages. An empty click URL does nothing;
        // otherwise handleScheme gets it first and the web view is the fallback.
        bannerView.setOnBannerListener(position -> {
            AdDex24Bean home = list.get(position);
            if (!TextUtils.isEmpty(home.clickUrl)) {
                if (!CommonUtils.handleScheme(activity, home.clickUrl)) {
                    WebViewActivity.openWebView(activity, home.clickUrl);
                }
            }
        });
        // Pages change every 3000 ms.
        bannerView.setDelayTime(3000);
        bannerView.setImages(list);
        bannerView.start();
    }
}
