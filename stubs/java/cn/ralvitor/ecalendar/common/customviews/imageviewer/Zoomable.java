package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library's view interface (the library is not served): what a zoomable
 * image view offers.
 */
public interface Zoomable {

    boolean isZoomEnabled();

    RectF getDisplayRect();

    float getMinScale();

    float getMidScale();

    float getMaxScale();

    float getScale();

    ImageView.ScaleType getScaleType();

    void setAllowParentInterceptOnEdge(boolean allowParentIntercept);

    void setMinScale(float minScale);

    void setMidScale(float midScale);

    void setMaxScale(float maxScale);

    void setOnMatrixChangeListener(PhotoViewAttacher.MatrixChangeListener listener);

    void setOnLongClickListener(View.OnLongClickListener listener);

    void setOnPhotoTapListener(PhotoViewAttacher.PhotoTapListener listener);

    void setOnViewTapListener(PhotoViewAttacher.ViewTapListener listener);

    void setScaleType(ImageView.ScaleType scaleType);

    void setZoomable(boolean zoomable);

    void zoomTo(float scale, float focalX, float focalY);
}
