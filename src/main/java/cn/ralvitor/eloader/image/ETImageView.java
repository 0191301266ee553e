/*
 * Image view that, outside NORMAL mode, draws its bitmap itself through a BitmapShader clipped to
 * a circle, a uniform rounded rectangle or a path with per-corner radii. Every image setter keeps
 * a Bitmap form of the content in `bitmap` and calls updateShader. updateShader rebuilds the
 * shader, border paint, clip shape and scale matrix from the current view size, and onSizeChanged
 * repeats this when the size changes. onDraw only draws the shapes prepared there. updateShader
 * does nothing until initState has set `initialized`, so modes set from XML attributes take effect
 * at the next image or size change.
 */
package cn.ralvitor.eloader.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.ralvitor.eloader.R;

/**
 * Image View
 */
public class ETImageView extends ImageView
{
	
	/**
	 * Display Mode
	 */
	public enum DISPLAYMODE
	{
		NORMAL, // Normal
		CIRCLE, // circle
		ROUNDED, // round
		/**
		 * XML attributes never select this mode; only setDisplayMode does, and onDraw draws it as
		 * a path built from cornerRadii.
		 */
		ROUNDED_OTHER, // round with per-corner radii
	}
	
	/**
	 * Current Display Mode
	 */
	private DISPLAYMODE displayMode = DISPLAYMODE.NORMAL;
	// Round rect
	private RectF roundRect = new RectF();
	/**
	 * Rebuilt by each updateShader call from `bitmap` and scaled by updateMatrix, which reads the
	 * size cached in bitmapWidth and bitmapHeight.
	 */
	private BitmapShader shader;
	private Matrix matrix = new Matrix();
	private Bitmap bitmap;
	private int bitmapWidth, bitmapHeight;
	private Paint bitmapPaint = new Paint();
	private Paint borderPaint = new Paint();
	private float scaleFactor;
	/**
	 * 0 means the content came from a drawable, bitmap or URI; -1 shows the "blank" drawable over
	 * a grey background; -2 is stored but changes nothing; any other value is the last resource id
	 * shown.
	 */
	private int resourceId = 0;
	// 是否已经初始化
	private boolean initialized = false;
	// 圆形和圆角,边框颜色,默认白色
	private int borderColor = 0xFFFFFFFF;
	// 圆形和圆角,边框宽度,默认0
	private int borderWidth = 0;
	// 圆角大小
	private int roundSize = 16;
	// 每个角的角度,圆角
	float[] cornerRadii = { 12, 12, 12, 12, 0, 0, 0, 0 };
	// 圆形半径
	private float circleRadius;
	
	public ETImageView (Context context)
	{
		super(context);
		initAttributes(null);
	}
	
	public ETImageView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(attrs);
	}
	
	public ETImageView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}
	
	/**
	 * display_mode defaults to 1, which maps to NORMAL; 2 maps to CIRCLE, 3 to ROUNDED, and any
	 * other value to NORMAL. This runs before initState, so the updateShader call inside
	 * setDisplayMode returns early here.
	 */
	private void initAttributes (AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray notifyAttrsArray = getContext().obtainStyledAttributes(attrs, R.styleable.ETImageView);
			
			int displayMode = notifyAttrsArray.getInt(R.styleable.ETImageView_display_mode, 1);
			if (displayMode == 2) // 圆形
				setDisplayMode(DISPLAYMODE.CIRCLE);
			else if (displayMode == 3)// 圆角
				setDisplayMode(DISPLAYMODE.ROUNDED);
			else
				setDisplayMode(DISPLAYMODE.NORMAL);
			
            setImageRoundedPixel(notifyAttrsArray.getDimensionPixelSize(R.styleable.ETImageView_round_size, roundSize));

			// The border width is read as a float dimension and truncated, so 2.75px becomes a
			// stroke of 2.
			float dimension = notifyAttrsArray.getDimension(R.styleable.ETImageView_border_width, 0);
			setBorder(notifyAttrsArray.getColor(R.styleable.ETImageView_border_color, borderColor), (int) dimension);
			notifyAttrsArray.recycle();
		}
		// Runs for every constructor, including the one with no attributes, so `initialized` is
		// always true after construction.
		initState();
	}
	
	/**
	 * Replaces the rect, matrix and both paints with new objects, so any paint state set earlier
	 * is dropped.
	 */
	private void initState ()
	{
		initialized = true;
		roundRect = new RectF();
		matrix = new Matrix();
		bitmapPaint = new Paint();
		borderPaint = new Paint();
	}
	
	/**
	 * The non-normal modes force CENTER_CROP. NORMAL leaves the scale type as it was and lets the
	 * superclass draw.
	 */
	public void setDisplayMode (DISPLAYMODE displayMode)
	{
		this.displayMode = displayMode;
		switch (displayMode)
		{
			case CIRCLE:
				setScaleType(ScaleType.CENTER_CROP);
				break;
			case ROUNDED:
				setScaleType(ScaleType.CENTER_CROP);
				break;
			case ROUNDED_OTHER:
				setScaleType(ScaleType.CENTER_CROP);
				break;
		}
		updateShader();
	}
	
	/**
	 * Circle border color
	 * 
	 * @param borderColor
	 * @param borderWidth
	 */
	public void setBorder (int borderColor, int borderWidth)
	{
		// Values are only stored here. They reach borderPaint at the next updateShader, and only
		// CIRCLE mode draws the border.
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
	}
	
	public void setImageRoundedPixel (int roundPixel)
	{
		// Read directly by onDraw, so it applies at the next redraw without a shader rebuild.
		this.roundSize = roundPixel;
	}
	
	public void setImageRoundedPixel(float[] radiusPixels){
	    // The array is kept by reference and passed to Path.addRoundRect, which reads it as x/y
	    // radius pairs for the top-left, top-right, bottom-right and bottom-left corners.
	    this.cornerRadii = radiusPixels;
	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		updateShader();
	}
	
	@Override
	public void setImageResource (int resId)
	{
		try
		{
			// Setting the same id twice is skipped. The other image setters reset resourceId to 0,
			// so the same id can be loaded again after them.
			if (resourceId == resId)
				return;
			
			resourceId = resId;
			if (resourceId == -2)
				return;
			// Cleared first, so for -1 the custom modes have no bitmap and onDraw paints only the
			// grey background.
			bitmap = null;
			if (resourceId != -1)
			{
				super.setImageResource(resId);
				bitmap = toBitmap(getDrawable());
			}
			else
				super.setImageResource(ResourceUtils.getResourceId(getContext(), "drawable", "blank"));
			updateShader();
		}
		catch (Error e)
		{
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void setImageDrawable (Drawable drawable)
	{
		resourceId = 0;
		super.setImageDrawable(drawable);
		bitmap = toBitmap(drawable);
		updateShader();
	}
	
	@Override
	public void setImageBitmap (Bitmap bm)
	{
		// A null or recycled bitmap is stored but not passed to the superclass, so the previous
		// drawable stays in the superclass while the custom modes draw nothing.
		resourceId = 0;
		bitmap = bm;
		if (bitmap == null || bitmap.isRecycled())
			return;
		super.setImageBitmap(bm);
		updateShader();
	}
	
	@Override
	public void setImageURI (Uri uri)
	{
		resourceId = 0;
		super.setImageURI(uri);
		bitmap = toBitmap(getDrawable());
		updateShader();
	}
	
	public Bitmap getImageBitmap(){
        Bitmap result = null;
        try{
            // A drawable that is not a BitmapDrawable throws ClassCastException, and a null
            // drawable throws NullPointerException; both are caught, and the method returns null.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
            result = bitmapDrawable.getBitmap();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
	
	@Override
	protected void onDraw (Canvas canvas)
	{
		try
		{
			// A recycled bitmap would throw inside the shader draw, so drawing stops here when the
			// content came from a bitmap setter.
			if (resourceId == 0 && bitmap != null && bitmap.isRecycled())
				return;
			
			// Draw background color
			if (resourceId == -1)
				canvas.drawColor(Color.rgb(238, 238, 238));
			
			if (displayMode != DISPLAYMODE.NORMAL && bitmap == null)
				return;
			
			// 圆形
			if (displayMode == DISPLAYMODE.CIRCLE)
			{
				// Circle is centred in the view with the radius computed in updateShader; the
				// border stroke is drawn on the same circle on top of the image.
				int cx = getWidth() / 2;
				int cy = getHeight() / 2;
				canvas.drawCircle(cx, cy, circleRadius, bitmapPaint);
				if (borderWidth != 0)
				{
					canvas.drawCircle(cx, cy, circleRadius, borderPaint);
				}
			}
			else if (displayMode == DISPLAYMODE.ROUNDED)// 圆角
			{
				canvas.drawRoundRect(roundRect, roundSize, roundSize, bitmapPaint);
			}
			else if (displayMode == DISPLAYMODE.ROUNDED_OTHER)
			{
				Path path = new Path();
				path.addRoundRect(roundRect, cornerRadii, Path.Direction.CW);
				canvas.drawPath(path, bitmapPaint);
			}
			else
				super.onDraw(canvas);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * BitmapDrawable returns its own bitmap. A ColorDrawable is rendered into a 1x1 bitmap. Other
	 * drawables are rendered at their intrinsic size, and a drawable without a positive intrinsic
	 * size gives null.
	 */
	private Bitmap toBitmap (Drawable drawable)
	{
		if (drawable == null)
			return null;
		else if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		
		try
		{
			Bitmap bitmap;
			
			if (drawable instanceof ColorDrawable)
				bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			else
			{
				if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
					bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
							Bitmap.Config.ARGB_8888);
				else
					return null;
			}
			
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		}
		catch (OutOfMemoryError e)
		{
			// Running out of memory gives null, which makes the custom modes draw nothing.
			return null;
		}
	}
	
	/**
	 * Public so callers can refresh after changing border or mode values that only take effect
	 * here.
	 */
	public void updateShader ()
	{
		if (displayMode == DISPLAYMODE.NORMAL)
			return;
		
		if (!initialized || bitmap == null)
			return;
		
		try
		{
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			int width = getWidth();
			int height = getHeight();
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setShader(shader);
			
			if (displayMode == DISPLAYMODE.CIRCLE)
			{
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setAntiAlias(true);
				borderPaint.setColor(borderColor);
				borderPaint.setStrokeWidth(borderWidth);
				// Integer halves of the size minus the border. For a 100x80 view with a 4px
				// border: min(96/2, 76/2) = 38.
				circleRadius = (float) (Math.min((width - borderWidth) / 2, (height - borderWidth) / 2));
			}
			else if (displayMode == DISPLAYMODE.ROUNDED || displayMode == DISPLAYMODE.ROUNDED_OTHER)
			{
				roundRect.set(0, 0, width, height);
			}
			updateMatrix(width, height);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		invalidate();
	}
	
	/**
	 * The scale makes the bitmap cover the view. Sides are compared by cross-multiplying, which
	 * avoids division. For a 400x200 bitmap in a 100x100 view, 400*100 > 100*200, so the scale is
	 * 100/200 = 0.5, giving 200x100. Only a scale is set, so the image is anchored at the top-left
	 * and the overflow is clipped at the right or bottom.
	 */
	private void updateMatrix (int viewWidth, int viewHeight)
	{
		float scale;
		
		matrix.set(null);
		if (bitmapWidth * viewHeight > viewWidth * bitmapHeight)
		{
			scale = (float) viewHeight / bitmapHeight;
		}
		else
		{
			scale = (float) viewWidth / bitmapWidth;
		}
		
		matrix.setScale(scale, scale);
		shader.setLocalMatrix(matrix);
	}
	
	/**
	 * Takes the centred square of the bitmap's shorter side and scales it by the same cover factor
	 * as updateMatrix. For a 300x200 bitmap, xOffset = 50 and yOffset = 0, and the square is
	 * 200x200. It then draws the square into a view-sized bitmap as a circle of radius min(view)/2
	 * at (radius, radius), or as a rounded rect with roundSize.
	 */
	private Bitmap createCroppedBitmap (DISPLAYMODE dm)
	{
		if (dm == DISPLAYMODE.NORMAL)
			return null;
		
		if (bitmap == null)
			return null;
		
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		int vWidth = getWidth();
		int vHeight = getHeight();
		float scale;
		if (bWidth * vHeight > vWidth * bHeight)
		{
			scale = (float) vHeight / bHeight;
		}
		else
		{
			scale = (float) vWidth / bWidth;
		}
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(scale, scale);
		
		int xOffset = (bWidth - Math.min(bWidth, bHeight)) / 2;
		int yOffset = (bHeight - Math.min(bWidth, bHeight)) / 2;
		int dim = Math.min(getWidth(), getHeight());
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, xOffset, yOffset, Math.min(bWidth, bHeight),
				Math.min(bWidth, bHeight), scaleMatrix, true);
		Bitmap output = Bitmap.createBitmap(vWidth, vHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		Paint paint = new Paint(bitmapPaint);
		BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setAntiAlias(true);
		
		if (dm == DISPLAYMODE.CIRCLE)
		{
			float radius = dim / 2f;
			canvas.drawCircle(radius, radius, radius, paint);
		}
		else
		{
			canvas.drawRoundRect(new RectF(0, 0, vWidth, vHeight), roundSize, roundSize, paint);
		}
		
		return output;
	}
}
