/*
 * Abstract RelativeLayout base for video views that only forwards the three standard view
 * constructors and requires each subclass to implement stopPlayback.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class ETVideoBaseView extends RelativeLayout{

	public ETVideoBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ETVideoBaseView(Context context) {
		super(context);
	}
	
	public ETVideoBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public abstract void stopPlayback();
}
