/*
 * Displays a network-loaded image that the user can zoom and pan, handing all transform and tap
 * handling to a PhotoViewAttacher built over this view. Nearly every Zoomable method forwards
 * straight to the attacher. The image setters call attacher.update() after the new content is set
 * so the transform is recomputed, and detaching from the window cleans the attacher up.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;

public class PhotoView extends ETNetworkImageView implements Zoomable {

	private final PhotoViewAttacher attacher;

	/**
	 * Holds a scale type requested while attacher is still null, which can only happen during the
	 * superclass constructor; it is applied once the attacher exists.
	 */
	private ScaleType pendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The view's own scale type is fixed at MATRIX, set through super to bypass the override
		// below, which forwards to the attacher instead.
		super.setScaleType(ScaleType.MATRIX);

		attacher = new PhotoViewAttacher(this);

		if (null != pendingScaleType) {
			setScaleType(pendingScaleType);
			pendingScaleType = null;
		}
	}

	@Override
	public boolean isZoomEnabled() {
		return attacher.isZoomEnabled();
	}

	@Override
	public RectF getDisplayRect() {
		return attacher.getDisplayRect();
	}

	@Override
	public float getMinScale() {
		return attacher.getMinScale();
	}

	@Override
	public float getMidScale() {
		return attacher.getMidScale();
	}

	@Override
	public float getMaxScale() {
		return attacher.getMaxScale();
	}

	@Override
	public float getScale() {
		return attacher.getScale();
	}

	@Override
	public ScaleType getScaleType() {
		return attacher.getScaleType();
	}

	@Override
	public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
		attacher.setAllowParentInterceptOnEdge(allowParentIntercept);
	}

	@Override
	public void setMinScale(float minScale) {
		attacher.setMinScale(minScale);
	}

	@Override
	public void setMidScale(float midScale) {
		attacher.setMidScale(midScale);
	}

	@Override
	public void setMaxScale(float maxScale) {
		attacher.setMaxScale(maxScale);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The null check covers image setters called from the superclass constructor, before
		// attacher is assigned.
		if (null != attacher) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (null != attacher) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (null != attacher) {
			attacher.update();
		}
	}

	@Override
	public void setOnMatrixChangeListener(PhotoViewAttacher.MatrixChangeListener listener) {
		attacher.setOnMatrixChangeListener(listener);
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener listener) {
		attacher.setOnLongClickListener(listener);
	}

	@Override
	public void setOnPhotoTapListener(PhotoViewAttacher.PhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	@Override
	public void setOnViewTapListener(PhotoViewAttacher.ViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Once the attacher exists, scale changes go to it, so getScaleType reports the attacher's
		// value rather than MATRIX.
		if (null != attacher) {
			attacher.setScaleType(scaleType);
		} else {
			pendingScaleType = scaleType;
		}
	}

	@Override
	public void setZoomable(boolean zoomable) {
		attacher.setZoomable(zoomable);
		
	}
	
	@Override
	public void zoomTo(float scale, float focalX, float focalY) {
		attacher.zoomTo(scale, focalX, focalY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases the attacher when the view leaves the window, before the view's own teardown.
		attacher.cleanup();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setImageMatrix(Matrix matrix) {
		CommonUtils.noOpStringE("set the matrix===================");
		super.setImageMatrix(matrix);
	}
}
