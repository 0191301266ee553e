/*
 * Fills a circle in the view's colour and, when checked, draws a check bitmap on top whose
 * top-left corner sits on the circle at its upper-left 45-degree point. Colour and checked state
 * come from layout attributes, and each setter posts a redraw.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.lannenia.story.R;

/**
 * 自定义圆
 */
public class CustomCircleView extends View {
	private Paint paint = new Paint();
	private int roundColor;
	private Context context;
	private boolean checked = false;
	
	public CustomCircleView(Context context) {
		this(context, null);
		this.context = context;
	}

	public CustomCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public CustomCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomCircleView);
		// Index 0 holds the fill colour, default red; index 1 holds the checked flag, default
		// false.
		roundColor = typedArray.getColor(
				0, Color.RED);
		checked = typedArray.getBoolean(1, false);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int center = getWidth() / 2;
		int centerY = getHeight() / 2;
		int radius = Math.min(center, centerY);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(radius);
		paint.setAntiAlias(true);
		canvas.drawCircle(center, centerY, radius, paint);
		// Dividing r by the square root of 2 gives the x and y distance from the centre to the
		// upper-left diagonal point; for 100x100, r is 50 and offset about 35.36, so the icon
		// starts near (14.64, 14.64).
		double offset = radius / Math.sqrt(2.0);
		float startPoint = (float) (center - offset);
        float startPoint2 = (float) (centerY - offset);
		drawCheckIcon(canvas, startPoint,startPoint2);
	}
	
	private void drawCheckIcon(Canvas canvas, float startPoint, float startPoint2){
		Bitmap bitmap = null;
		if(getIsChecked()){
			// Decoded on every draw while checked and recycled right after drawing, so no bitmap
			// is held between frames.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_ic_ok_w);
		}
		if(null != bitmap){
			canvas.drawBitmap(bitmap,startPoint, startPoint2, paint);
			bitmap.recycle();
		}		
	}


	public int getRoundColor() {
		return roundColor;
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
		postInvalidate();
	}


	private boolean getIsChecked() {
		return checked;
	}

	public void setIsChecked(boolean isChecked) {
		this.checked = isChecked;
		postInvalidate();
	}
}
