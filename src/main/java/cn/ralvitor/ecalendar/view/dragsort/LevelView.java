/*
 * Draws a level badge: the current level as orange digit bitmaps, a divider bitmap, then the next
 * level threshold as red digits, all centred inside a rounded orange outline. setLevels stores the
 * thresholds and resets, and setCurrentLevel picks the first threshold above the given level. Red
 * digits are rebuilt only when that threshold changes, and orange digits on every call. Digit
 * bitmaps load lazily and are cached per digit. The levels list must be non-empty before
 * resetLevel or setCurrentLevel runs, because buildRedDigits reads levels.get(currentIndex).
 */
package cn.ralvitor.ecalendar.view.dragsort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class LevelView extends View
{
	private int[] orangeLevelIcons = new int[]
	{ R.drawable.icon_level_orange_0, R.drawable.icon_level_orange_1, R.drawable.icon_level_orange_2, R.drawable.icon_level_orange_3, R.drawable.icon_level_orange_4, R.drawable.icon_level_orange_5, R.drawable.icon_level_orange_6, R.drawable.icon_level_orange_7, R.drawable.icon_level_orange_8, R.drawable.icon_level_orange_9 };

	private int[] redLevelIcons = new int[]
	{ R.drawable.icon_level_red_0, R.drawable.icon_level_red_1, R.drawable.icon_level_red_2, R.drawable.icon_level_red_3, R.drawable.icon_level_red_4, R.drawable.icon_level_red_5, R.drawable.icon_level_red_6, R.drawable.icon_level_red_7, R.drawable.icon_level_red_8, R.drawable.icon_level_red_9 };

	private Bitmap dividerBitmap = null;

	/**
	 * Thresholds, searched in list order by setCurrentLevel; the entry at currentIndex is shown in
	 * red.
	 */
	private List<Integer> levels = new ArrayList<Integer>();

	/**
	 * Digit value (0–9) to loaded icon bitmap, filled by the build methods so each digit is
	 * decoded once per colour.
	 */
	private SparseArray<Bitmap> orangeBitmaps = new SparseArray<Bitmap>();
	private SparseArray<Bitmap> redBitmaps = new SparseArray<Bitmap>();

	private List<Integer> orangeDigits = new ArrayList<Integer>(5);
	private List<Integer> redDigits = new ArrayList<Integer>(5);

	private Paint bitmapPaint = null;
	private Paint strokePaint = null;

	/**
	 * Index into levels of the threshold currently shown in red; 0 after resetLevel.
	 */
	private int currentIndex = 0;
	private int padding = 0;
	private int margin = 0;
	private int strokeWidth = 0;

	/**
	 * Width of the outline and everything in it, recomputed on each draw from the current digit
	 * lists.
	 */
	private int contentWidth = 0;

	public LevelView(Context context)
	{
		this(context, null);
	}

	public LevelView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public LevelView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initialize();
	}

	private void initialize()
	{
		margin = CommonUtils.dpToPx(getContext(), 5.0F);
		padding = margin;
		strokeWidth = CommonUtils.dpToPx(getContext(), 2.0F);

		dividerBitmap = loadBitmap(R.drawable.icon_level_divider_line);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.parseColor("#FF6000"));
		strokePaint.setStrokeWidth(strokeWidth);
	}

	private Bitmap loadBitmap(int resId)
	{
		return BitmapLoader.loadBitmap(getContext(), resId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Height fits the divider plus padding and a top and bottom margin; for example, a 20px
		// divider with 10px margin and padding gives 50px.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), dividerBitmap.getHeight() + padding + margin * 2);
	}

	/**
	 * Sums the divider, the padding on both sides and every digit bitmap, skipping uncached digits
	 * exactly as onDraw does, so the outline matches what is drawn.
	 */
	private void measureContentWidth()
	{
		contentWidth = 0;

		contentWidth += dividerBitmap.getWidth() + padding * 2;

		for (Integer i : orangeDigits)
		{
			if (orangeBitmaps.get(i) == null)
				continue;

			contentWidth += orangeBitmaps.get(i).getWidth();
		}

		for (Integer i : redDigits)
		{
			if (redBitmaps.get(i) == null)
				continue;

			contentWidth += redBitmaps.get(i).getWidth();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		try
		{
			measureContentWidth();

			drawBackground(canvas);

			// Centres the content; for example, a 300px view with 120px content starts digits at
			// 90 plus padding.
			int startX = (getWidth() - contentWidth) / 2 + padding;
			Bitmap bitmap;

			for (Integer i : orangeDigits)
			{
				if (orangeBitmaps.get(i) == null)
					continue;

				bitmap = orangeBitmaps.get(i);

				canvas.drawBitmap(bitmap, startX, (getHeight() - bitmap.getHeight()) / 2f, bitmapPaint);

				startX += bitmap.getWidth();
			}

			canvas.drawBitmap(dividerBitmap, startX, (getHeight() - dividerBitmap.getHeight()) / 2f, bitmapPaint);

			startX += dividerBitmap.getWidth();

			for (Integer i : redDigits)
			{
				if (redBitmaps.get(i) == null)
					continue;

				bitmap = redBitmaps.get(i);

				canvas.drawBitmap(bitmap, startX, (getHeight() - bitmap.getHeight()) / 2f, bitmapPaint);

				startX += bitmap.getWidth();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void drawBackground(Canvas canvas)
	{
		int bgWidth = contentWidth;
		int bgHeight = getHeight();

		int bgLeft = (getWidth() - contentWidth) / 2;
		int bgRight = bgLeft + bgWidth;

		int bgTop = margin;
		int bgBottom = bgHeight - margin;

		// Half the view height as corner radius gives fully rounded ends.
		float radius = bgHeight / 2f;

		canvas.drawRoundRect(new RectF(bgLeft, bgTop, bgRight, bgBottom), radius, radius, strokePaint);
	}

	public void setLevels(List<Integer> levels)
	{
		this.levels = levels;

		resetLevel();
	}

	public void setCurrentLevel(int level)
	{
		this.setVisibility(VISIBLE);

		int newIndex = -1;

		// For levels [10, 20, 50] and level 15, index 1 is chosen, so the badge reads 15 then 20.
		for (int i = 0, size = levels.size(); i < size; ++i)
		{
			if (levels.get(i) > level)
			{
				newIndex = i;
				break;
			}
		}

		// A level at or above every threshold (e.g. 50 above) resets to 00 and the first
		// threshold.
		if (newIndex == -1)
		{
			resetLevel();

			return;
		}

		// Skipping the rebuild relies on red digits already matching currentIndex, which setLevels
		// ensures through resetLevel.
		if (newIndex != currentIndex)
		{
			currentIndex = newIndex;

			buildRedDigits();
		}

		buildOrangeDigits(level);

		invalidate();
	}

	public void resetLevel()
	{
		currentIndex = 0;

		buildOrangeDigits(0);

		buildRedDigits();

		invalidate();
	}

	private void buildRedDigits()
	{
		redDigits.clear();

		String digits = String.valueOf(levels.get(currentIndex));
		int digit;

		Bitmap bitmap;

		for (int i = 0; i < digits.length(); ++i)
		{
			// Each decimal character yields 0–9, which indexes the ten-entry icon arrays.
			digit = Character.getNumericValue(digits.charAt(i));

			bitmap = redBitmaps.get(digit);

			if (bitmap == null)
			{
				redBitmaps.put(digit, loadBitmap(redLevelIcons[digit]));
			}

			redDigits.add(digit);
		}

		// Single-digit values get a leading zero, so 7 is drawn as 0 then 7.
		if (redDigits.size() == 1)
		{
			redDigits.add(0, 0);

			bitmap = redBitmaps.get(0);
			if (bitmap == null)
			{
				redBitmaps.put(0, loadBitmap(redLevelIcons[0]));
			}
		}
	}

	private void buildOrangeDigits(int current)
	{
		orangeDigits.clear();

		String digits = String.valueOf(current);
		int digit;

		Bitmap bitmap;

		for (int i = 0; i < digits.length(); ++i)
		{
			digit = Character.getNumericValue(digits.charAt(i));

			bitmap = orangeBitmaps.get(digit);

			if (bitmap == null)
			{
				orangeBitmaps.put(digit, loadBitmap(orangeLevelIcons[digit]));
			}

			orangeDigits.add(digit);
		}

		// Same zero-padding as the red digits, so a level of 0 shows 00.
		if (orangeDigits.size() == 1)
		{
			orangeDigits.add(0, 0);

			bitmap = orangeBitmaps.get(0);
			if (bitmap == null)
			{
				orangeBitmaps.put(0, loadBitmap(orangeLevelIcons[0]));
			}
		}
	}
}
