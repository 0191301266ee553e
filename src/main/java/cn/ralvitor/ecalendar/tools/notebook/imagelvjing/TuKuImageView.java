/*
 * An ImageView that remembers the resource id passed to setImageResource and draws a translucent
 * black fill beneath the image when that id is R.drawable.blank. On API levels from Honeycomb up
 * to, but not including, Jelly Bean MR1 it uses a software layer. getCustomWidth reports a width
 * through a chain of fallbacks and caches the first positive result.
 */
package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lannenia.story.R;

import java.lang.reflect.Field;

public class TuKuImageView extends ImageView {
	
	/**
	 * 0 means not yet known; once positive, getCustomWidth returns this value without looking
	 * further.
	 */
	private int customBitmapWidth = 0;
	
	private int imageResId = 0;
	private Context context;
	
	public TuKuImageView(Context context) {
		this(context, null);
	}
	
	public TuKuImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayerType();
	}
	
	private void initLayerType() {
		final int version = Build.VERSION.SDK_INT; //获取SDK版本号
		if (version >= Build.VERSION_CODES.HONEYCOMB && version < Build.VERSION_CODES.JELLY_BEAN_MR1) { //下面语句是关闭硬加速
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	@Override
	public void setImageResource(int resId) {
		imageResId = resId;
		super.setImageResource(resId);
	}
	
	public void setCustomBitmapWidth(int bitmapWidth) {
		customBitmapWidth = bitmapWidth;
	}

	/**
	 * Tries, in order: a width set earlier, the laid-out width unless the layout width is
	 * WRAP_CONTENT, the layout-params width, then ImageView's mMaxWidth. MATCH_PARENT (-1) and
	 * WRAP_CONTENT (-2) are negative, so they fall through to the next step.
	 */
	public int getCustomWidth() {
		if (customBitmapWidth > 0) {
			return customBitmapWidth;
		}
		ViewGroup.LayoutParams params = getLayoutParams();
		if(params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
			customBitmapWidth = getWidth();
		}
		if(customBitmapWidth <= 0 && params != null) {
			customBitmapWidth = params.width;
		}
		if (customBitmapWidth <= 0){
			customBitmapWidth = getIntFieldValue(this, "mMaxWidth");
		}
		return customBitmapWidth;
	}
	
	/**
	 * Reads a private int field of ImageView by reflection. It returns 0 if the read fails or the
	 * value is not between 1 and Integer.MAX_VALUE - 1.
	 */
	private int getIntFieldValue(Object object,String filedName){
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(filedName);
			field.setAccessible(true);
			int fvalue = (Integer)field.get(object);
			if (fvalue > 0 && fvalue < Integer.MAX_VALUE) {
				value = fvalue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if(imageResId == R.drawable.blank){
				// Alpha 0x22 is 34 out of 255, about 13% black, painted before the image is drawn.
				canvas.drawColor(0x22000000);
			}
			super.onDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
