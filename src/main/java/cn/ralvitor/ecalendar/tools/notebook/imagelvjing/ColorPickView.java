/*
 * Draws a bar 100px high across the screen width, filled with a gradient through the colours in
 * colors, plus a marker bitmap at the last touch x. Each touch maps its x to a fraction of the
 * width. pickColor then blends the two neighbouring colours channel by channel. The colour is
 * passed to the OnColorPickedListener only when the finger lifts.
 */
package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.lannenia.story.R;

public class ColorPickView extends View {
	private Shader gradient = null;
	/**
	 * Gradient stops. They are evenly spaced because no positions are given, and pickColor assumes
	 * the same spacing.
	 */
	private int[] colors = new int[] { 0xFF000000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00,
			0xFFFF0000 };
	private float touchX = 0;
	private Paint paint;
	private DisplayMetrics metrics;
	private int halfWidth;
	private int color;
	private Bitmap pickerBitmap;

	public ColorPickView(Context context) {
		super(context);
		metrics = context.getResources().getDisplayMetrics();
		gradient = new LinearGradient(0, 0, metrics.widthPixels, 100, colors, null, Shader.TileMode.CLAMP);
		paint = new Paint();
		halfWidth = metrics.widthPixels / 2;
		setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, 100));
		pickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paint_picker);
	}

	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		metrics = context.getResources().getDisplayMetrics();
		gradient = new LinearGradient(0, 0, metrics.widthPixels, 100, colors, null, Shader.TileMode.CLAMP);
		paint = new Paint();
		halfWidth = metrics.widthPixels / 2;
		setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels, 100));
		// Both constructors load pickerBitmap, the marker bitmap that onDraw draws.
		pickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paint_picker);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setShader(gradient);
		canvas.drawRect(0, 0, metrics.widthPixels, 100, paint);
		// The marker's left edge is drawn at the raw touch x.
		canvas.drawBitmap(pickerBitmap, touchX, 0, new Paint());

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The two halfWidth steps cancel out, leaving the raw x clamped to the bar. For example, x
		// = 270 on a 1080px screen gives at = 270 / 1080 = 0.25. touchX keeps the unclamped x for
		// the marker.
		float temX = event.getX() - halfWidth;
		touchX = event.getX();
		temX = temX + halfWidth;
		temX = Math.max(0, Math.min(halfWidth * 2, temX));
		float at = temX / (halfWidth * 2);
		// 该点的颜色值
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pickColor(colors, at, false);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			pickColor(colors, at, false);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			pickColor(colors, at, true);
			invalidate();
			break;
		}
		return true;
	}

	private int pickColor(int[] array, float unit, boolean action) {
		if (unit <= 0) {
			return array[0];
		}
		if (unit >= 1) {
			return array[array.length - 1];
		}

		// Scales the fraction to the gaps between stops. With seven colours, 0.25 gives p = 1.5,
		// so i = 1 and the result is halfway between colors[1] and colors[2].
		float p = unit * (array.length - 1);
		int i = (int) p;
		p -= i;

		// now p is just the fractional part [0...1) and i is the index
		int c0 = array[i];
		int c1 = array[i + 1];

		int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
		int r = interpolate(Color.red(c0), Color.red(c1), p);
		int g = interpolate(Color.green(c0), Color.green(c1), p);
		int b = interpolate(Color.blue(c0), Color.blue(c1), p);
		color = Color.argb(a, r, g, b);
		if (action) {
			colorListener.onColorPicked(color);
		}
		return color;
	}

	private int interpolate(int v0, int v1, float p) {
		// Rounds the step toward the far value. Going from 255 to 0 at p = 0.5 gives 255 +
		// round(-127.5) = 128.
		return v0 + Math.round(p * (v1 - v0));
	}

	private OnColorPickedListener colorListener;

	public interface OnColorPickedListener {
		void onColorPicked(int color);
	}

	public void setOnColorPicked(OnColorPickedListener colorListener) {
		this.colorListener = colorListener;
	}
}
