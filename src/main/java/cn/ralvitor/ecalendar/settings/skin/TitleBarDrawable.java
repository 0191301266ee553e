/*
 * Draws a solid color and, when shown, the current skin's title bar image on top of it. The
 * constructor loads and scales the image once. setBitmapVisible turns the image on or off,
 * setAlpha applies one clamped alpha to both layers, and recycleBitmap frees the image, after
 * which only the color is drawn.
 */
package cn.ralvitor.ecalendar.settings.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;

public class TitleBarDrawable extends ColorDrawable {

	private Bitmap bitmap;
	private boolean visible;
	private Paint paint;

	public TitleBarDrawable(Context context, int color) {
		super(color);
		visible = false;
		paint = new Paint();
		if (bitmap == null) {
			Bitmap source = BitmapFactory.decodeFile(SkinPaths.getSkinFilePath(context, SkinPaths.TITLEBAR_BG_FILE));
			if (source != null) {

				// Stretches the image to screen width by 72 dp; for example, a 540 by 144 image on
				// a 1080 wide screen where 72 dp is 216 px gives factors 2.0 and 1.5.
				float scaleW = AppConstants.screenWidth / (float) source.getWidth();
				float scaleH = CommonUtils.dpToPx(context, 72) / (float) source.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(scaleW, scaleH);
				bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
				// The source is freed only when createBitmap returned a different bitmap, since
				// freeing a shared one would also free the scaled image.
				if (bitmap != source && !source.isRecycled()) {
					source.recycle();
				}

				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
        super.draw(canvas);
        // The color is drawn first, and the image covers it from the top left only when it is
        // loaded and visible.
        if (bitmap != null && visible) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

	public void recycleBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void setBitmapVisible(boolean b) {
		// Invalidates only on a real change, so repeated calls with the same value cause no
		// redraw.
		if(visible != b){
			visible = b;
			this.invalidateSelf();
		}
	}

	@Override
	public void setAlpha(int alpha) {
		// Values outside 0 to 255 are clamped before both the paint and the color layer use them.
		if (alpha <= 0) {
			alpha = 0;
		} else if (alpha > 255) {
			alpha = 255;
		}
		paint.setAlpha(alpha);
		super.setAlpha(alpha);
	}
}
