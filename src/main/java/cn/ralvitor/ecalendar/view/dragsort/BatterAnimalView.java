/*
 * Draws the current combo level as a caption image above a row of digit images, optionally over a
 * level background, on a translucent surface placed above other windows. showLevel splits the
 * number into decimal digits, loads and caches the bitmaps, then runs a 600 ms scale animation
 * from 1.0 to 1.5 and back, redrawing the whole surface on every frame. The view hides itself 300
 * ms after the animation ends unless a new animation is still running. Backgrounds are chosen only
 * after setLevels has supplied the level list.
 */
package cn.ralvitor.ecalendar.view.dragsort;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AccelerateDecelerateInterpolator;

import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class BatterAnimalView extends SurfaceView {

	/**
	 * Indexed by decimal digit value, 0 to 9.
	 */
	private int[] digitIcons = {
			R.drawable.icon_lianji_0,
			R.drawable.icon_lianji_1,
			R.drawable.icon_lianji_2,
			R.drawable.icon_lianji_3,
			R.drawable.icon_lianji_4,
			R.drawable.icon_lianji_5,
			R.drawable.icon_lianji_6,
			R.drawable.icon_lianji_7,
			R.drawable.icon_lianji_8,
			R.drawable.icon_lianji_9};

	/**
	 * Chosen by a level's position in levels; positions past the last entry reuse the last
	 * background.
	 */
	private int[] levelBackgrounds = {
			R.drawable.icon_lianji_bg_level_0,
			R.drawable.icon_lianji_bg_level_1,
			R.drawable.icon_lianji_bg_level_2,
			R.drawable.icon_lianji_bg_level_3,
			R.drawable.icon_lianji_bg_level_4,
	};

	/**
	 * Bitmaps keyed by digit value here and by level value below, both filled by showLevel.
	 */
	private WeakHashMap<Integer, Bitmap> digitBitmapCache = new WeakHashMap<>();
	private WeakHashMap<Integer, Bitmap> levelBitmapCache = new WeakHashMap<>();

	private List<Integer> digits = new ArrayList<>();
	private List<Integer> levels = null;
	/**
	 * Current animation scale applied to the caption and the digits; the background is drawn at
	 * its natural size.
	 */
	private float scale = 1.0f;
	private int textWidth = 0;
	private int textHeight = 0;
	private int digitSpacing = 0;
	private boolean showBackground = true;
	private int level = -1;

	private ValueAnimator scaleAnimator;
	private Paint paint = null;

	private Bitmap textBitmap = null;

	private SurfaceHolder surfaceHolder;

	public BatterAnimalView(Context context) {
		this(context, null);
	}

	public BatterAnimalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BatterAnimalView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		textBitmap = loadBitmap(R.drawable.icon_lianji_wenzi);
		if (null != textBitmap) {
			textWidth = textBitmap.getWidth();
			textHeight = textBitmap.getHeight();
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		surfaceHolder = getHolder();
		// The translucent format and top z-order let cleared areas show what lies beneath.
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);
	}

	private Bitmap loadBitmap(int id) {
		return BitmapLoader.decodeResource(getContext(), id);
	}

	/**
	 * Draws nothing until showLevel has filled digits; the canvas is cleared first because each
	 * frame redraws everything.
	 */
	private void drawDigits(Canvas canvas) {
		if (null == canvas) {
			return;
		}
		if (digits.size() > 0) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (showBackground) {
				Bitmap levelBitmap = levelBitmapCache.get(level);
				if (null != levelBitmap) {
					canvas.drawBitmap(levelBitmap, (getWidth() - levelBitmap.getWidth()) / 2.0f, (getHeight() - levelBitmap.getHeight()) / 2.0f, paint);
				}
			}

			// Total unscaled width of the digit row, used to center it.
			int textW = 0;
			for (int i = 0; i < digits.size(); i++) {
				int digit = digits.get(i);
				Bitmap bitmap = digitBitmapCache.get(digit);
				if (null != bitmap) {
					int w = bitmap.getWidth();
					textW += w;
				}
			}

			Rect src = null;
			Rect dst;

			int textX = 0;
			int textY = 0;
			int top = 0;
			if (null != textBitmap) {
				// The caption is centered horizontally with its bottom 4*scale pixels above the
				// vertical center; digits start at that bottom, or at the top edge when there is
				// no caption.
				textX = (int) ((getWidth() - textWidth * scale) / 2.0f);
				textY = (int) (getHeight() / 2.0f - textHeight * scale - 4 * scale);
				top = (int) (textY + textHeight * scale);
				dst = new Rect(textX, textY, (int) (textX + textWidth * scale), (int) (textY + textHeight * scale));
				canvas.drawBitmap(textBitmap, src, dst, paint);
			}

			// the digits are drawn right below the text image
			int startX = (int) ((getWidth() - (textW * scale + digitSpacing * digits.size())) / 2.0f);
			int startY = top;
			// Example: width 300, two digits 40 px wide, spacing 0 and scale 1 give an 80 px row
			// starting at x 110, so the digits cover 110 to 150 and 150 to 190.
			for (int i = 0; i < digits.size(); i++) {
				int digit = digits.get(i);
				Bitmap bitmap = digitBitmapCache.get(digit);
				if (null != bitmap) {
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					int width = (int) (w * scale);
					int height = (int) (h * scale);
					// Each digit is drawn at its scaled width and height.
					dst = new Rect(startX, startY, startX + width, startY + height);
					canvas.drawBitmap(bitmap, src, dst, paint);
					startX += width + digitSpacing;
				}
			}
		}
	}

	private void loadLevelBackground() {
		if (!showBackground) {
			return;
		}
		if (levels == null || levels.size() == 0) {
			return;
		}

		// The background index is the level's position in levels, and a level missing from the
		// list gets none. Example: with seven levels, the sixth and seventh both use the fifth
		// background.
		int index = levels.indexOf(level);
		if (index == -1) {
			return;
		}
		if (index >= levelBackgrounds.length) {
			index = levelBackgrounds.length - 1;
		}
		Bitmap bitmap = levelBitmapCache.get(level);
		if (null == bitmap) {
			bitmap = loadBitmap(levelBackgrounds[index]);
			levelBitmapCache.put(level, bitmap);
		}
	}

	/**
	 * Example: 30 gives digits [3, 0].
	 */
	public void showLevel(int number) {
		level = number;
		String str = String.valueOf(number);
		digits.clear();
		for (int i = 0; i < str.length(); i++) {
			int digit = Character.getNumericValue(str.charAt(i));
			Bitmap digitBitmap = digitBitmapCache.get(digit);
			if (null == digitBitmap) {
				digitBitmap = loadBitmap(digitIcons[digit]);
				digitBitmapCache.put(digit, digitBitmap);
			}
			digits.add(digit);
		}

		loadLevelBackground();

		// Built once; the update listener stores the scale and redraws, and the end listener
		// schedules the hide.
		if (scaleAnimator == null) {
			scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.5f, 1.0f);
			scaleAnimator.addUpdateListener((ValueAnimator animation) -> {
				scale = (float) animation.getAnimatedValue();
				redraw();
			});
			scaleAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					scheduleHide();
				}
			});
			scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			scaleAnimator.setDuration(600);
		} else {
			// cancel() also delivers onAnimationEnd, which schedules a hide, but hideRunnable
			// returns while the restarted animation is running.
			if (scaleAnimator.isRunning()) {
				removeCallbacks(hideRunnable);
				scaleAnimator.cancel();
			}
		}
		setVisibility(VISIBLE);
		scaleAnimator.start();
	}

	/**
	 * lockCanvas returns null before the surface exists, so frames are skipped until then.
	 */
	private void redraw() {
		try {
			Canvas canvas = surfaceHolder.lockCanvas();
			if (null == canvas) {
				return;
			}
			drawDigits(canvas);
			surfaceHolder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * INVISIBLE keeps the view's layout space; nothing is hidden while an animation is running.
	 */
	private Runnable hideRunnable = () -> {
		if (null != scaleAnimator && scaleAnimator.isRunning()) {
			return;
		}
		setVisibility(INVISIBLE);
	};

	private void scheduleHide() {
		postDelayed(hideRunnable, 300);
	}

	public void setLevels(List<Integer> levels) {
		this.levels = levels;
	}

	/**
	 * Read by both loadLevelBackground and drawDigits, so turning it off also hides a background
	 * that is already cached.
	 */
	public void setShowBackgroud(boolean showBackground) {
		this.showBackground = showBackground;
	}
}
