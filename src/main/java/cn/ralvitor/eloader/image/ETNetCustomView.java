/*
 * Layout that loads network images into a child ETImageView through the ImageLoader returned by
 * the subclass, and adds a GifImageView when a result's type is gif. loadImage stores the url,
 * default image and flags, then calls doLoad. doLoad skips duplicate requests, cancels the
 * previous one, issues the new request, and passes results to showResult, which switches child
 * visibility and notifies the LoadListener. Detaching cancels the request and clears the image but
 * keeps the url, so reattaching calls doLoad again. Setting a resource or bitmap directly cancels
 * the request and empties the url.
 */
package cn.ralvitor.eloader.image;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.eloader.toolbox.Request;
import cn.ralvitor.eloader.toolbox.VolleyError;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * ETNet Custom View
 */
public abstract class ETNetCustomView extends RelativeLayout
{
	private final static String EMPTY_URL_MESSAGE = "图片地址为空！";
	private final static int ANIMATION_DURATION = 250;
	private String url = null;
	private ImageLoader imageLoader;
	/**
	 * Default image id, shown while there is no result, when the url is empty, and when a result
	 * has no bitmap.
	 */
	private int resId;
	private boolean animateOnLoad = false;
	private boolean memoryOnly = false;
	private boolean forceReload;
	private boolean cacheEnabled;
	/**
	 * True when the memory-only flag differs from the previous doLoad call. Such a call sends a
	 * new request even for an unchanged url.
	 */
	private boolean paramsChanged = false;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
	private boolean supportGif = true;
	private ETImageView imageView;
	private GifImageView gifView;
	private LoadListener loadListener;
	/**
	 * Handle of the running or last request. doLoad compares its url to skip duplicates, and every
	 * path that changes the content cancels it.
	 */
	private ImageLoader.ImageContainer currentRequest;
	private boolean adjustViewBounds = false;//设置like imageView属性。
	private int errorResId;
	
	public ETNetCustomView (Context context)
	{
		super(context);
		init(context);
	}
	
	public ETNetCustomView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
		
	}
	
	public ETNetCustomView (Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init (Context context)
	{
		// Created here, before any attribute or setter runs; every display-mode, border and corner
		// setter forwards to this child.
		imageView = new ETImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * 设置加载图片显示动画是否启动
	 * 
	 * @param showAnimation
	 */
	public void setIsAnimationShow (boolean showAnimation)
	{
		this.animateOnLoad = showAnimation;
	}
	
	/**
	 * 是否支持GIF动态图片
	 * 
	 * @param isSupportGif
	 */
	public void setIsSupportGif (boolean isSupportGif)
	{
		this.supportGif = isSupportGif;
	}
	
	/**
	 * 设置图片显示样式,圆形 or 矩形
	 * 
	 * @param displayMode
	 */
	public void setDisplayMode (ETImageView.DISPLAYMODE displayMode)
	{
		this.imageView.setDisplayMode(displayMode);
	}
	
	/**
	 * Circle border color
	 * 
	 * @param borderColor
	 * @param borderWidth
	 */
	public void setBorder (int borderColor, int borderWidth)
	{
		imageView.setBorder(borderColor, borderWidth);
	}
	
	public void setImageRoundedPixel (int pixel)
	{
		imageView.setImageRoundedPixel(pixel);
	}
	
	public void setScaleType (ImageView.ScaleType scaleType)
	{
		this.scaleType = scaleType;
		// A gif view created later in showResult starts with CENTER_CROP.
		if (imageView != null)
			imageView.setScaleType(this.scaleType);
		if (gifView != null)
			gifView.setScaleType(this.scaleType);
	}
	
	public void setErrorImageResId (int errorImage)
	{
		// 0 means no error image; onErrorResponse then leaves the current image in place.
		this.errorResId = errorImage;
	}
	
	/**
	 * 加载网络图片，重写getImageLoader()时必须实现
	 * 
	 * @param url
	 * @param defaultImage
	 * @param loadListener
	 * @param forceReload
	 * @param cacheEnabled
	 * @throws Exception
	 */
	public void loadImage (String url, int defaultImage, final LoadListener loadListener, boolean forceReload,
			boolean cacheEnabled) throws Exception
	{
		this.loadListener = loadListener;
		resId = defaultImage;
		// A null url is stored as "", which doLoad treats as empty and reports through onError.
		this.url = url == null ? "" : url;
		this.forceReload = forceReload;
		this.cacheEnabled = cacheEnabled;
		imageLoader = getImageLoader();
		if (imageLoader == null)
			throw new Exception("Please overwrite the NetImageView and set the mImageLoader value");
		// A forced load drops the running request, so even the same url is asked for again.
		if (this.forceReload && currentRequest != null)
		{
			currentRequest.cancelRequest();
			currentRequest = null;
		}
		// Never runs on the UI-thread repost path or in memory-only mode. onAttachedToWindow
		// reissues the load later with the stored flags.
		doLoad(false, false, this.cacheEnabled);
	}
	
	/**
	 * 设置图片资源
	 * 
	 * @param resId
	 */
	public void setImageResource (int resId)
	{
		// Cancelling and emptying the url keeps an older request from overwriting this image and
		// stops onAttachedToWindow from reloading.
		if (currentRequest != null)
		{
			currentRequest.cancelRequest();
			currentRequest = null;
		}
		url = "";
		this.resId = resId;
		imageView.setImageResource(resId);
	}
	
	private void setTheImageResource (int resId)
	{
		// Unlike setImageResource, this keeps the url and the current request.
		imageView.setImageResource(resId);
	}
	
	/**
	 * 显示网络图片
	 * 
	 * @param runOnUiThread
	 * @param memoryOnly
	 * @param cacheEnabled
	 */
	private void doLoad (final boolean runOnUiThread, boolean memoryOnly, boolean cacheEnabled)
	{
		// 获取控件宽度
		int width = getViewWidth();
		// 判断控件宽高是否都为WRAP_CONTENT
		boolean isFixedDimensions = getLayoutParams() != null && getLayoutParams().height == LayoutParams.WRAP_CONTENT
				&& getLayoutParams().width == LayoutParams.WRAP_CONTENT;
		// 宽度为0且宽高不都为WRAP_CONTENT，设置默认图，然后直接返回
		if (width == 0 && !isFixedDimensions)
		{
			// With no width and layout params that are not both WRAP_CONTENT, only the default
			// image is shown.
			setTheImageResource(resId);
			return;
		}
		if (TextUtils.isEmpty(url))
		{
			if (currentRequest != null)
			{
				currentRequest.cancelRequest();
				currentRequest = null;
			}
			setTheImageResource(resId);
			
			if (loadListener != null)
				loadListener.onError(this, EMPTY_URL_MESSAGE);
			
			return;
		}
		
		// For a wrap-content view with no width yet, the display width is passed to the loader.
		if (width == 0)
			width = this.getResources().getDisplayMetrics().widthPixels;
		
		paramsChanged = this.memoryOnly != memoryOnly;
		if (currentRequest != null && currentRequest.getRequestUrl() != null)
		{
			// The same url with unchanged flags is left to finish, so repeated calls do not
			// restart the load.
			if (currentRequest.getRequestUrl().equals(url) && !paramsChanged)
				return;
			
			currentRequest.cancelRequest();
			// With the cache disabled the old image is replaced by the default at once; with it
			// enabled, the old image stays until the new result arrives.
			if (!cacheEnabled)
				setTheImageResource(resId);
		}
		
		currentRequest = imageLoader.get(url, new ImageLoader.ImageListener()
		{
			@Override
			public void onErrorResponse (VolleyError error)
			{
				if (errorResId != 0)
					setTheImageResource(errorResId);
				if (loadListener != null)
					loadListener.onError(ETNetCustomView.this, error.getMessage());
			}
			
			@Override
			public void onResponse (final ImageLoader.ImageContainer result, final boolean immediate)
			{
				// An immediate result during attach is posted to the UI thread and replayed with
				// immediate set to false. showResult then treats it as fresh, so the fade-in can
				// run.
				if (immediate && runOnUiThread)
				{
					post(new Runnable()
					{
						
						@Override
						public void run ()
						{
							onResponse(result, false);
						}
					});
					return;
				}
				
				showResult(result, immediate, true);
			}
		}, width, memoryOnly ? Request.LoadResourceType.MEMORY : Request.LoadResourceType.AUTO, cacheEnabled,
				supportGif);
		// Stored only after the request is issued, so paramsChanged compares the next call against
		// this one.
		this.memoryOnly = memoryOnly;
	}
	
	public interface LoadListener
	{
		void onLoaded (ETNetCustomView view);
		
		void onError (ETNetCustomView view, String string);
	}
	
	/**
	 * Overwrite to return the mImageLoader.
	 * 
	 * @return the imageloader
	 */
	protected abstract ImageLoader getImageLoader ();
	
	@Override
	protected void onAttachedToWindow ()
	{
		super.onAttachedToWindow();
		// Reloads after a detach, which cleared the image and the request; the cleared request
		// means the duplicate check does not skip it.
		if (imageLoader != null && !TextUtils.isEmpty(url))
			doLoad(true, memoryOnly, cacheEnabled);
	}
	
	@Override
	protected void onDetachedFromWindow ()
	{
		if (currentRequest != null)
		{
			currentRequest.cancelRequest();
			imageView.setImageBitmap(null);
			currentRequest = null;
		}
		
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void drawableStateChanged ()
	{
		super.drawableStateChanged();
		invalidate();
	}
	
	/**
	 * Returns the suggested view width based on the current {@link ETNetCustomView}'s layout params. In case the
	 * width is not available, the default display width is then preferred.
	 * 
	 * @return suggested view width.
	 */
	public int getViewWidth ()
	{
		// Falls back in order to the measured width, a positive layout-param width, then the
		// display width. For example, before layout with lp.width = 300 it returns 300, while
		// MATCH_PARENT (-1) or WRAP_CONTENT (-2) lead to the display width.
		int width = getWidth();
		if (width > 0)
			return width;
		
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null && lp.width != ViewGroup.LayoutParams.WRAP_CONTENT)
			width = getWidth();
		
		if (width <= 0 && lp != null)
			width = lp.width;
		
		if (width <= 0)
			width = getResources().getDisplayMetrics().widthPixels;
		
		return width;
	}
	
	private void showResult (ImageLoader.ImageContainer result, boolean fromCache, boolean runTransformation)
	{
		// The gif view is created on first use and keeps the stored adjustViewBounds value; later
		// results reuse it.
		if (result.getImageType().equals("gif"))
		{
			if (gifView == null)
			{
				gifView = new GifImageView(getContext());
				gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				addView(gifView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				gifView.setAdjustViewBounds(adjustViewBounds);
			}
			gifView.setVisibility(View.VISIBLE);
			
			try
			{
				// Decodes the raw response bytes. If decoding fails, the error is printed and
				// onLoaded is not called, but the image view is still hidden.
				GifDrawable gifDrawable = new GifDrawable(result.getData());
				gifView.setImageDrawable(gifDrawable);
				if (this.loadListener != null)
					this.loadListener.onLoaded(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			imageView.setVisibility(View.GONE);
		}
		else
		{
			if (result.getBitmap() != null)
			{
				if (gifView != null)
					gifView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(result.getBitmap());
				if (this.loadListener != null)
					this.loadListener.onLoaded(this);
				// Results served from cache, and replays without the transformation flag, appear
				// without the fade.
				if (!fromCache && runTransformation && animateOnLoad)
					startFadeInAnimation();
				return;
			}
			
			// A non-gif result without a bitmap shows the default image and notifies neither
			// callback.
			setTheImageResource(resId);
		}
	}
	
	private void startFadeInAnimation ()
	{
		// API 14 and up animates the view's alpha property; older versions fall back to a view
		// animation over the same 0.4 to 1 range in 250 ms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			ObjectAnimator anim = ObjectAnimator.ofFloat(this, View.ALPHA, 0.4f, 1f);
			anim.setDuration(ANIMATION_DURATION);
			anim.start();
		}
		else
		{
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1f);
			alphaAnimation.setDuration(ANIMATION_DURATION);
			startAnimation(alphaAnimation);
		}
	}
	
	public void setImageBitmap (Bitmap bitmap)
	{
		// Cancelling and emptying the url stops a running request or a later reattach from
		// replacing this bitmap.
		if (currentRequest != null)
		{
			currentRequest.cancelRequest();
			currentRequest = null;
		}
		url = "";
		imageView.setImageBitmap(bitmap);
	}
	
	public void setAdjustViewBounds (boolean adjustViewBounds)
	{
		imageView.setAdjustViewBounds(adjustViewBounds);
		// Stored only while no gif view exists, so showResult can apply it when it creates one; an
		// existing gif view gets the value directly.
		if (gifView != null)
			gifView.setAdjustViewBounds(adjustViewBounds);
		else
			this.adjustViewBounds = adjustViewBounds;
	}
	
	public Bitmap getImageBitmap(){
	    return imageView.getImageBitmap();
    }
}
