/*
 * Shortens text wider than the view just before each draw. It prefers to cut at a full-width comma
 * and otherwise drops characters one by one, appending "..." in both cases.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoticeTextView extends TextView {

	public NoticeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoticeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoticeTextView(Context context) {
		super(context);
	}

	private String text = "";

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// This override also runs for the shortened text set by ellipsize, so later draws measure
		// that text, which already fits, and stop shortening.
		this.text = text.toString();
	}

	private void ellipsize() {
		
		if (getPaint().measureText(text) > getWidth()) {
			String targerText = "";
			String tempText = "";
			int startIndex = 0;
			// Keeps the longest prefix that ends before a comma and still fits with "..." added;
			// stops at the first one that doesn't fit.
			while (text.indexOf("，", startIndex) != -1) {
				tempText = text.substring(0,
						text.indexOf("，", startIndex)) + "...";
				startIndex = text.indexOf("，", startIndex) + 1;
				if (getPaint().measureText(tempText) > getWidth()) {
					break;
				} else {
					targerText = tempText;
				}
			}
			if (targerText.length() == 0) {
				int end = text.length();
				while (end > 0 && getPaint().measureText(text.substring(0, end) + "...") > getWidth()) {
					end--;
				}
				targerText = text.substring(0, end) + "...";
			}
			setText(targerText);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		ellipsize();
		super.onDraw(canvas);
	}

}
