/*
 * A ListView that stretches a header image as the user pulls down past the top and can fire a
 * refresh. The image is registered with one of the two setters, which record its resting height
 * and a stretch limit. overScrollBy grows the image while the pull is happening and sets
 * refreshTriggered once the stretch passes refreshThreshold. On ACTION_UP, onTouchEvent animates
 * the image back to its resting height and, if the flag was set, clears it and calls the
 * RefreshListener once.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.manager.CommonUtils;

/**
 * 可下拉放大图片ListView（支持刷新）
 */
public class MyListView extends ETBaseListView {
    private ImageView parallaxImage;//下拉放大的图片
    private int imageHeight;//图片初始高度
    private int imageMaxHeight;//图片下拉最大高度
    /**
     * The dp value is converted once, using the application context. The same amount, doubled, is
     * also the stretch limit used when the image has no drawable.
     */
    private int refreshThreshold = CommonUtils.dpToPx(ApplicationManager.appContext, 40.0F);//触发刷新至少下拉高度
    private boolean refreshTriggered = false;//是否触发过刷新

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * getHeight() is 0 if the view has not been laid out yet, so call this after layout. If there
     * is no drawable, the limit is the resting height plus 2 × refreshThreshold.
     */
    public void setParallaxImageView(ImageView view) {
        if (view != null) {
            this.parallaxImage = view;
            imageHeight = parallaxImage.getHeight();
            if (parallaxImage.getDrawable() != null) {
                imageMaxHeight = parallaxImage.getDrawable().getIntrinsicHeight();
            } else {
                imageMaxHeight = imageHeight + refreshThreshold * 2;
            }
        }
    }

    /**
     * The imageHeight argument is the fallback for a view that has not been measured yet. The
     * drawable's intrinsic height becomes the limit only when it is taller than the resting
     * height.
     */
    public void setParallaxImageWithHeight(ImageView view, int imageHeight) {
        if (view != null) {
            this.parallaxImage = view;
            if (parallaxImage.getHeight() != 0) {
                this.imageHeight = parallaxImage.getHeight();
            } else {
                this.imageHeight = imageHeight;
            }
            if (parallaxImage.getDrawable() != null && parallaxImage.getDrawable().getIntrinsicHeight() > this.imageHeight) {
                imageMaxHeight = parallaxImage.getDrawable().getIntrinsicHeight();
            } else {
                // This uses the passed-in imageHeight rather than the field. For example, 200 px
                // plus 2 × 120 px gives a limit of 440 px.
                imageMaxHeight = imageHeight + refreshThreshold * 2;
            }
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Negative deltaY during a touch means the user is dragging down past the top. The image
        // is resized only while it is visible, and the list still handles the over-scroll through
        // super.
        if (isTouchEvent && deltaY < 0 && parallaxImage != null && parallaxImage.getVisibility() == View.VISIBLE) {
            // The image grows by one third of the pull, and the result is truncated to int. For
            // example, deltaY = -30 at a height of 300 gives 310.
            int newHeight = (int) (parallaxImage.getHeight() + Math.abs(deltaY / 3.0f));
            newHeight = Math.min(newHeight, imageMaxHeight);
            // The flag stays set even if the user drags back up before lifting the finger. Only
            // ACTION_UP clears it.
            if (newHeight - imageHeight > refreshThreshold) {
                refreshTriggered = true;
            }
            // Writing to the existing LayoutParams changes nothing until requestLayout() runs.
            parallaxImage.getLayoutParams().height = newHeight;
            parallaxImage.requestLayout();
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:

                if (parallaxImage != null) {
                    // The animation targets the recorded resting height, so the image shrinks back
                    // from whatever height it was stretched to.
                    ImageHeightAnimation anim = new ImageHeightAnimation(parallaxImage, imageHeight);
                    if (parallaxImage.getVisibility() == View.VISIBLE) {
                        parallaxImage.startAnimation(anim);
                    }
                }

                // The flag is cleared before the callback, so one pull produces at most one
                // onRefresh.
                if (refreshTriggered) {
                    refreshTriggered = false;
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }

                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    private RefreshListener refreshListener;

    /**
     * If no listener is set, a triggered pull still resets the image and clears the flag, but
     * nothing else happens.
     */
    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }
}
