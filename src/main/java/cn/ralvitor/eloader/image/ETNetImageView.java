package cn.ralvitor.eloader.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * An ETImageView that shows network images; subclasses give the loader.
 */
public abstract class ETNetImageView extends ETImageView
{
	public ETNetImageView (Context context)
	{
		super(context);
	}

	public ETNetImageView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ETNetImageView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private boolean animationShow = false;

	protected abstract ImageLoader getImageLoader ();

	/** Whether a loaded image fades in. */
	public void setIsAnimationShow (boolean showAnimation)
	{
		this.animationShow = showAnimation;
	}

	public boolean isAnimationShow ()
	{
		return animationShow;
	}

	/**
	 * The measured width, else a fixed layout width, else the screen width.
	 */
	public int getViewWidth ()
	{
		int width = getWidth();
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (width <= 0 && lp != null)
			width = lp.width;
		if (width <= 0)
			width = getResources().getDisplayMetrics().widthPixels;
		return width;
	}

	public interface ImageLoadListener
	{
		void onLoadSuccess (ETNetImageView view);

		void onLoadFailed (ETNetImageView view, String message);
	}
}
