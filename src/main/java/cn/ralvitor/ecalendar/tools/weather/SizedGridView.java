/*
 * A NoScrollGridView that reports each size change to one optional listener, after the base class
 * has handled it, so callers can react to the new width and height.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.view.NoScrollGridView;

/**
 * 	功能说明：该GridView在onSizeChanged()方法里可通过OnSizeChangedListener回调处理大小改变时的事件。
 */
public class SizedGridView extends NoScrollGridView {

	public SizedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SizedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SizedGridView(Context context) {
		super(context);
	}

	private OnSizeChangedListener sizeChangedListener;
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, size changes pass silently; setting a new listener replaces the
		// old one.
		if (sizeChangedListener != null) {
			CommonUtils.logDebug("sziechanged----"+w);
			sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		sizeChangedListener = listener;
	}
	
	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
	
}
