/*
 * Draws a round badge: a filled circle, an optional ring around it and an optional line of text
 * centred inside it. The XML constructor reads colours, sizes and text from styled attributes, and
 * then initPaints copies them into three Paint objects that onDraw uses. The setters update both
 * the field and the matching paint, so the new values appear at the next draw.
 */
package cn.ralvitor.ecalendar.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.lannenia.story.R;

public class CompassGodView extends View {
	// 圆圈的颜色
	private int ringColor;
	// 圆圈的宽度
	private int ringWidth;
	// 文字字体大小
	private int textSize;
	// 文字的颜色
	private int textColor;
	// 圆形内容的背景色
	private int circleContentColor;

	private Paint ringPaint;
	private Paint textPaint;
	private int textBaseline;
	private String text;
	private Paint circlePaint;

	public CompassGodView(Context context) {
		super(context);
		initPaints();
	}

	public CompassGodView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The numeric indexes select entries of the CompassGodView styleable array by position, so
		// they must follow the order in which its attributes are declared.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CompassGodView);
		ringWidth = (int) typedArray.getDimension(5, 0);
		ringColor = typedArray.getColor(4, getResources().getColor(R.color.trans));
		circleContentColor = typedArray.getColor(0, getResources().getColor(R.color.trans));
		// Falls back to a text size of 15 px when the attribute is absent.
		textSize = (int) typedArray.getDimension(3, 15);
		textColor = typedArray.getColor(2, getResources().getColor(R.color.trans));
		text = typedArray.getString(1);
		typedArray.recycle();

		initPaints();
	}

	/**
	 * Must run after the fields are filled because each paint copies their values when it is
	 * built; from the one-argument constructor every value is still 0, giving transparent paints
	 * and a text size of 0.
	 */
	private void initPaints() {
		ringPaint = new Paint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(ringColor);
		ringPaint.setAntiAlias(true);
		ringPaint.setStrokeWidth(ringWidth);

		circlePaint = new Paint();
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(circleContentColor);
		circlePaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		// The text size stands in for the glyph height and is used to centre the text vertically.
		textBaseline = (int) textPaint.getTextSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// The radius is half of the shorter side; for example, a 200 by 120 view gives a radius of
		// 60.
		int radius = Math.min(viewWidth, viewHeight)/2;
		// 设置中点
		float centerX = viewWidth / 2;
		float centerY = viewHeight / 2;

		// Both circles use radius minus ringWidth, and the stroke is centred on that line; with a
		// radius of 60 and a ringWidth of 8, the ring spans from 48 to 56.
		canvas.drawCircle(centerX, centerY, radius - ringWidth, circlePaint);
		// A stroke width of 0 would draw a one-pixel hairline in Android, so the ring is skipped
		// entirely when its width is 0.
		if(ringWidth > 0) {
			canvas.drawCircle(centerX, centerY, radius - ringWidth, ringPaint);
		}

		if(!TextUtils.isEmpty(text)) {
			// 居中的时候需要再垂直方向上加上baseline的一半
			canvas.drawText(text, centerX, (centerY + textBaseline / 2), textPaint);
		}
	}

	public void setRingWidth(int ringWidth) {
		this.ringWidth = ringWidth;
		ringPaint.setStrokeWidth(ringWidth);
	}

	public void setRingColor(int ringColor) {
		this.ringColor = ringColor;
		ringPaint.setColor(this.ringColor);
	}

	public void setCircleContentColor(int contentColor) {
		this.circleContentColor = contentColor;
		circlePaint.setColor(this.circleContentColor);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		textPaint.setTextSize(textSize);
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(textColor);
	}

	/**
	 * Only the field changes, since drawing reads the text directly.
	 */
	public void setText(String text) {
		this.text = text;
	}
}
