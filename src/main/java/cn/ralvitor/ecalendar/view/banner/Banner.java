package cn.ralvitor.ecalendar.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.common.customviews.ETBannerView;
import cn.ralvitor.ecalendar.view.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner carousel (ETBannerView) as a builder: one page for each item, that the image loader
 * makes and fills; after start() the pages turn every delay time while shown, and a tap tells the
 * listener the page's position.
 */
public class Banner extends ETBannerView {
    private final List<Object> items = new ArrayList<>();
    private ImageLoaderInterface imageLoader;

    public interface OnBannerListener {
        void onBannerClick(int position);
    }

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setADLongTime(2000);
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(final OnBannerListener listener) {
        setIndicatorListener(new IndicatorListener() {
            @Override
            public void onIndicatorChanged(int position) {
            }

            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    listener.onBannerClick(position);
                }
            }
        });
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        setADLongTime(delayTime);
        return this;
    }

    public Banner setImages(List<?> images) {
        items.clear();
        items.addAll(images);
        return this;
    }

    /** Makes the pages and starts turning them. */
    @SuppressWarnings("unchecked")
    public Banner start() {
        View[] pages = new View[items.size()];
        for (int i = 0; i < items.size(); i++) {
            pages[i] = imageLoader.createView(getContext());
            imageLoader.display(getContext(), items.get(i), pages[i]);
        }
        setADCustomView(pages);
        return this;
    }
}
