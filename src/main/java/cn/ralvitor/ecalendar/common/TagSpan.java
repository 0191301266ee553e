/*
 * Draws a short text label as an inline image within text. The constructor builds a white-text
 * TextView on a rounded left-to-right gradient of two colors and wraps it in a LinearLayout with
 * side margins. getDrawable measures and lays out that container, then wraps its drawing cache in
 * a BitmapDrawable. draw calls getDrawable again on every pass, so the container is measured and
 * captured each time the span is drawn.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;

public class TagSpan extends DynamicDrawableSpan {
	private int[] colors = { 0xFFFF7A6E, 0xFFFF4243 };
	private TextView textView;
	private Context context;
	private final LinearLayout container;
	private final Resources resources;
	private final LinearLayout.LayoutParams layoutParams;
	/**
	 * Size 0 with UNSPECIFIED lets the container take its content's natural size. One value serves
	 * every instance.
	 */
	private final static int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

	public TagSpan(Context context, String content) {
		super(ALIGN_BASELINE);
		this.context = context;
		resources = context.getResources();
		// Sizes are given in dp and converted to pixels, so the label scales with screen density.
		int radius = CommonUtils.dpToPx(context, 30);
		int padding = CommonUtils.dpToPx(context, 4);
		int padding_top_bottom = CommonUtils.dpToPx(context, 1);
		GradientDrawable drawable;
		// Below API 16 the colors go through the constructor, and the background through
		// setBackgroundDrawable, since setColors and setBackground need API 16.
		if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
			drawable = new GradientDrawable();
			drawable.setOrientation(Orientation.LEFT_RIGHT);
			drawable.setColors(colors);
		} else {
			drawable = new GradientDrawable(Orientation.LEFT_RIGHT, colors);
		}
		drawable.setGradientType(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(radius);
		textView = new TextView(context);
		textView.setText(content);
		textView.setIncludeFontPadding(false);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
		textView.setPadding(padding, padding_top_bottom, padding, padding_top_bottom);
		textView.setTextColor(Color.WHITE);
		if(VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN){
			textView.setBackground(drawable);
		}else{
			textView.setBackgroundDrawable(drawable);
		}
		textView.setGravity(Gravity.CENTER);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.leftMargin = padding;
		layoutParams.rightMargin = padding;

		container = new LinearLayout(context);
		container.addView(textView, layoutParams);
		// Needed so getDrawingCache in getDrawable returns a bitmap of the laid-out container.
		container.setDrawingCacheEnabled(true);
	}

	@Override
	public Drawable getDrawable() {
		container.measure(measureSpec, measureSpec);
		container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
		Bitmap bitmap = container.getDrawingCache();
		Drawable drawable = new BitmapDrawable(resources, bitmap);
		// Bounds come from the bitmap's intrinsic size. DynamicDrawableSpan reads these bounds to
		// decide how wide the span is.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); // 动态修改Drawable大小
		return drawable;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		// Centers the label in the line instead of using the baseline: top 0, bottom 60 and a
		// drawable 30 tall give (60 - 30) / 2 + 0 = 15.
		int transY = ((bottom - top) - drawable.getBounds().bottom) / 2 + top;
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
