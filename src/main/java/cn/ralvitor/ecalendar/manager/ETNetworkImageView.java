package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.ralvitor.eloader.image.ETNetImageView;
import cn.ralvitor.ecalendar.common.image.ImageLoader;
import cn.lannenia.story.R;

/**
 * Image view that resolves a width-adapted url and hands display to the common ImageLoader rather than to
 * the parent's loader.
 */
public class ETNetworkImageView extends ETNetImageView {

    private boolean isRecyclerView;

    private ImageLoaderManager loaderManager;

    public ETNetworkImageView(Context context) {
        super(context);
    }

    public ETNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ImageLoader getImageLoader() {
        if (loaderManager == null) {
            loaderManager = ImageLoaderManager.getInstance(getContext());
        }
        return loaderManager.getImageLoader();
    }

    public void setImageUrl(String imageUrl){
        // -1 is passed as the placeholder id when none is given.
        loadImage(imageUrl, -1);
    }

    public void loadImage(String imageUrl, int placeholderImageId){
        loadImageWithListener(imageUrl, placeholderImageId, null);
    }

    public void loadImageWithListener(String imageUrl, int placeholderImageId, ETNetImageView.ImageLoadListener imageLoadListener){
        try {
            String resolveImageUrl = resolveUrl(imageUrl);
            // The common ImageLoader does the actual loading into this view; failures here are caught and
            // handed off, not rethrown.
            ImageLoader.getInstance().loadImage(getContext(), resolveImageUrl, placeholderImageId, this, imageLoadListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImageUrl(String imageUrl, int placeholderImageId) {
        loadImage(imageUrl, placeholderImageId);
    }

    public void loadImage(String imageUrl, int placeholderImageId, ETNetImageView.ImageLoadListener imageLoadListener) {
        loadImageWithListener(imageUrl, placeholderImageId, imageLoadListener);
    }

    /**
     * In a recycler the view is rebound often; recycled views drop their image before they are
     * reused, so an old picture never shows under a new item.
     */
    public void setIsRecyclerView(boolean isRecyclerView) {
        this.isRecyclerView = isRecyclerView;
    }

    public boolean isRecyclerView() {
        return isRecyclerView;
    }

    /** Drops the image shown and the URL it was loaded from. */
    public void clearImage() {
        setTag(R.id.et_network_image_view, null);
        setImageDrawable(null);
    }

    public void recycle() {
        clearImage();
    }

    public void recycleImage() {
        clearImage();
    }

    public void release() {
        clearImage();
    }

    // Adapts the url to the view's width and stores it under the view's tag id
    private String resolveUrl(String url) {
        int viewWidth;
        // Null or empty urls skip resolution and no tag is written.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        viewWidth = getViewWidth();
        if (loaderManager == null) {
            loaderManager = ImageLoaderManager.getInstance(getContext());
        }
        String resolveUrl = loaderManager.getUrlForWidth(url, viewWidth);
        // Stored under a keyed tag id so the plain tag from setTag stays free for other uses.
        setTag(R.id.et_network_image_view, resolveUrl);
        return resolveUrl;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    @Override
    public Object getTag() {
        return super.getTag();
    }
}
