/*
 * Wraps the parent image view so each load first rewrites the URL for the view's current width
 * through a lazily fetched ImageLoaderManager, then hands it to the parent's five-argument
 * loadImage. The public load methods all go through doLoadImage and differ only in the listener
 * and the last boolean they pass, and the same manager instance backs both getImageLoader and the
 * URL rewriting.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.ralvitor.ecalendar.common.image.ImageLoader;

public class ETNetworkCustomView extends ETNetCustomView {

    /**
     * Created on first use by either getImageLoader or resolveUrl, then reused for the life of the
     * view.
     */
    private ImageLoaderManager loaderManager;

    public ETNetworkCustomView(Context context) {
        super(context);
    }

    public ETNetworkCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETNetworkCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ImageLoader getImageLoader() {
        if (loaderManager == null) {
            loaderManager = ImageLoaderManager.getInstance(getContext());
        }
        return loaderManager.getImageLoader();
    }

    /**
     * 加载图片
     * 
     * @param imageUrl   图片地址
     * @param placeholderImageId 默认图片
     */
    public void loadImage(String imageUrl, int placeholderImageId) {
        doLoadImage(imageUrl, placeholderImageId, null, false);
    }
    public void loadImageWithListener(String imageUrl, int placeholderImageId, ETNetCustomView.LoadListener loadListener) {
        doLoadImage(imageUrl, placeholderImageId, loadListener, false);
    }

    /**
     * 加载图片
     * 
     * @param imageUrl   图片地址
     * @param placeholderImageId 默认图片
     */
    public void loadImageForced(String imageUrl, int placeholderImageId) {
        // Same path as loadImage, except that it passes true as the last argument to the parent
        // call.
        doLoadImage(imageUrl, placeholderImageId, null, true);
    }

    private void doLoadImage(String imageUrl, int placeholderImageId, ETNetCustomView.LoadListener loadListener, boolean isResetLoading) {
        // Any exception from resolving the URL or from the parent load is printed and swallowed,
        // so callers get no sign of failure.
        try {
            super.loadImage(resolveUrl(imageUrl), placeholderImageId, loadListener, false, isResetLoading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Adapts the url to the view's width and stores it as the view's tag
    private String resolveUrl(String url) {
        int viewWidth;
        // A null or empty URL goes to the parent unchanged and leaves the tag untouched.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        viewWidth = getViewWidth();
        if (loaderManager == null) {
            loaderManager = ImageLoaderManager.getInstance(getContext());
        }
        String resolveUrl = loaderManager.getUrlForWidth(url, viewWidth);
        // The rewritten URL becomes the plain tag, replacing whatever tag was set before.
        setTag(resolveUrl);
        return resolveUrl;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        super.setAdjustViewBounds(adjustViewBounds);
    }
}
