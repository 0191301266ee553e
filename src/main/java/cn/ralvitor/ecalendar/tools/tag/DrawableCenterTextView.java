/*
 * Draws a TextView's text and left compound drawable as one block centred horizontally. It does
 * this by shifting the canvas before the normal draw runs.
 */
package cn.ralvitor.ecalendar.tools.tag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {
	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			Drawable drawableLeft = drawables[0];
			if (drawableLeft != null) {
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				float contentWidth = textWidth + drawableLeft.getIntrinsicWidth() + drawablePadding;
				// Example: width 300, text 100, drawable 40 and padding 10 give content 150, so
				// the canvas shifts 75 px right. The block is centred only when the text and
				// drawable start at the left edge.
				canvas.translate((getWidth() - contentWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
