/*
 * A finger-drawing screen that paints strokes into an offscreen bitmap the size of the display. It
 * then either saves that bitmap as a JPEG and returns its path, or cancels. The activity and its
 * nested MyView share their state through static fields: the brush, the bitmap and its canvas, the
 * stroke in progress and the list of committed strokes. On touch down, a path and a StrokeRecord
 * snapshot of the brush are created. Moves extend the path with curves, and touch up draws it into
 * the bitmap and appends the record. Undo rebuilds the bitmap by replaying every record except the
 * last.
 */
package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FingerPaintActivity extends EFragmentActivity implements
		View.OnClickListener {
	/**
	 * The single brush for both the toolbar controls and MyView; its color, width, mask filter and
	 * xfermode are the current tool state.
	 */
	private static Paint paint;
	private MaskFilter embossFilter;
	private MaskFilter blurFilter;

	/**
	 * Static so the static nested MyView can close these panels when a touch starts.
	 */
	private static LinearLayout moreLayout, sizeSelectLayout, colorViewLayout;
	private LinearLayout rootLayout;
	private Button blurButton, embossButton, eraserButton, clearButton;

	private ImageView colorButton, moreButton, penButton, undoButton;
	private ETIconButtonTextView backButton, saveButton;
	private RadioButton defaultSizeButton;
	private RadioGroup sizeRadioGroup;

	// ----------Canvas相关----------//
	private static Canvas drawCanvas;
	/**
	 * Created by MyView's constructor at display width by height, and replaced on clear and undo;
	 * drawCanvas is re-pointed at each new bitmap with setBitmap.
	 */
	private static Bitmap drawingBitmap;

	/**
	 * The stroke in progress; touchUp sets it to null, so between strokes onDraw draws only the
	 * committed bitmap.
	 */
	private static Path currentPath;
	private static Paint bitmapPaint;
	private static DisplayMetrics displayMetrics;
	/**
	 * Committed strokes in drawing order; undo drops the last entry and redraws the rest.
	 */
	private static List<StrokeRecord> strokeRecords;
	private static StrokeRecord currentStroke;

	private MyView myView;

	private ColorPickView colorPickView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fingerpaint_activity);

		myView = findViewById(R.id.my_view);

		// Done after setContentView, which has already run MyView's constructor, so the bitmap and
		// canvas exist before the brush does.
		strokeRecords = new ArrayList<FingerPaintActivity.StrokeRecord>();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(0xFF000000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Width 5 matches rd_btn1, which initViews checks.
		paint.setStrokeWidth(StrokeWidths.WIDTH_5);

		// 设置笔刷效果
		embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
		// Both filters are kept as fields because onClick toggles them by comparing identity with
		// paint.getMaskFilter().
		blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

		initViews();
	}

	private void initViews() {
		rootLayout = findViewById(R.id.ll_root);
		moreLayout = findViewById(R.id.ll_more);
		sizeSelectLayout = findViewById(R.id.ll_sizeSelect);
		sizeRadioGroup = findViewById(R.id.radio_group);

		colorPickView = findViewById(R.id.color_view);
		colorViewLayout = findViewById(R.id.ll_color_view);

		defaultSizeButton = findViewById(R.id.rd_btn1);
		defaultSizeButton.setChecked(true);

		penButton = findViewById(R.id.btn_pen);
		moreButton = findViewById(R.id.btn_more);
		backButton = findViewById(R.id.button1);
		colorButton = findViewById(R.id.btn_color);
		blurButton = findViewById(R.id.btn_mohu);
		embossButton = findViewById(R.id.btn_yinying);
		eraserButton = findViewById(R.id.btn_xiangpi);
		saveButton = findViewById(R.id.btn_save);
		clearButton = findViewById(R.id.btn_quxiao);
		undoButton = findViewById(R.id.btn_undo);

		colorButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		blurButton.setOnClickListener(this);
		embossButton.setOnClickListener(this);
		eraserButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		penButton.setOnClickListener(this);
		applyGroupTheme(rootLayout);

		sizeRadioGroup.setOnCheckedChangeListener(sizeCheckedListener);
		// A picked color goes straight onto the shared brush; strokes already committed keep their
		// own color because touchStart snapshots it.
		colorPickView.setOnColorPicked(new ColorPickView.OnColorPickedListener() {

			@Override
			public void onColorPicked(int color) {
				paint.setColor(color);

			}
		});
		CommonUtils.applyIconButtonStyle(backButton, this);
		CommonUtils.applyIconButtonStyle(saveButton, this);
		CommonUtils.applyTextViewStyle(((TextView) findViewById(R.id.textView1)), this);
	}

	/**
	 * Copies the drawing onto a white JPEG under AppConstants.ICON_DIR, puts its absolute path in
	 * the "filePath" result extra, and finishes the activity.
	 */
	private void saveBitmap() {

		File file = null;

		// The output is shorter than drawingBitmap by CommonUtils.dpToPx(this, 44) rows. For
		// example, if that is 132 on a 1920 px display, 1788 rows are copied and the bottom 132
		// rows of the drawing are left out.
		int statusHeight = displayMetrics.heightPixels
				- CommonUtils.dpToPx(this, 44);
		Bitmap mutableBitmap = Bitmap.createBitmap(displayMetrics.widthPixels, statusHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mutableBitmap);
		// JPEG has no alpha channel, so areas that are untouched or erased are filled with white
		// here, the same white that onDraw paints under the bitmap.
		canvas.drawColor(getResources().getColor(R.color.white));
		canvas.drawBitmap(drawingBitmap, 0, 0, null);
		canvas.save();
		canvas.restore();
		// The file name comes from the current time in milliseconds, and missing parent
		// directories are created first.
		file = new File(AppConstants.ICON_DIR + System.currentTimeMillis()
				+ ".jpg");
		File icon = file.getParentFile();
		if (!icon.exists()) {
			icon.mkdirs();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality setting.
			mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			// The activity finishes even when opening the file failed; the result is then
			// cancelled, so no path is returned without a file behind it.
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (fos != null) {
					Intent intent = new Intent();
					intent.putExtra("filePath", file.getAbsolutePath());
					setResult(Activity.RESULT_OK, intent);
				} else {
					setResult(Activity.RESULT_CANCELED);
				}
				if (mutableBitmap != null && !mutableBitmap.isRecycled()) {
					mutableBitmap.recycle();
				}
				// Runs after the result is set, so the caller gets either the path or a
				// cancellation.
				FingerPaintActivity.this.finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// ---------------点击事件----------------//
	@Override
	public void onClick(View v) {
		// Every toolbar click restores full opacity on the brush.
		paint.setAlpha(255);
		if (v == backButton) {
			setResult(Activity.RESULT_CANCELED);
			FingerPaintActivity.this.finish();
		} else if (v == colorButton) {
			int visible = colorViewLayout.getVisibility();
			// Toggles the color panel and closes the other two, so only one panel is open after
			// any toolbar click.
			colorViewLayout.setVisibility(visible == View.VISIBLE ? View.GONE : View.VISIBLE);
			moreLayout.setVisibility(View.GONE);
			sizeSelectLayout.setVisibility(View.GONE);
		} else if (v == embossButton) {
			// Choosing emboss turns the eraser off. The paint holds one mask filter, so emboss
			// replaces blur, and a second tap removes it.
			paint.setXfermode(null);
			if (paint.getMaskFilter() != embossFilter) {
				paint.setMaskFilter(embossFilter);
				embossButton.setBackgroundResource(R.drawable.list_bg_sel);
			} else {
				paint.setMaskFilter(null);
				embossButton.setBackgroundResource(R.drawable.blank);
			}
			moreLayout.setVisibility(View.GONE);
			blurButton.setBackgroundResource(R.drawable.selector_list_bg);
			eraserButton.setBackgroundResource(R.drawable.selector_list_bg);
		} else if (v == blurButton) {
			paint.setXfermode(null);
			if (paint.getMaskFilter() != blurFilter) {
				paint.setMaskFilter(blurFilter);
				blurButton.setBackgroundResource(R.drawable.list_bg_sel);
			} else {
				paint.setMaskFilter(null);
				blurButton.setBackgroundResource(R.drawable.blank);
			}
			moreLayout.setVisibility(View.GONE);
			embossButton.setBackgroundResource(R.drawable.selector_list_bg);
			eraserButton.setBackgroundResource(R.drawable.selector_list_bg);
		} else if (v == eraserButton) {
			// DST_OUT clears the bitmap's alpha under the stroke, so the white background shows
			// through. The current mask filter is left in place, and tapping again turns the
			// eraser off.
			if (paint.getXfermode() == null) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				eraserButton.setBackgroundResource(R.drawable.list_bg_sel);
			} else {
				paint.setXfermode(null);
				eraserButton.setBackgroundResource(R.drawable.blank);
			}
			moreLayout.setVisibility(View.GONE);
			embossButton.setBackgroundResource(R.drawable.selector_list_bg);
			blurButton.setBackgroundResource(R.drawable.selector_list_bg);
		} else if (v == saveButton) {
			saveBitmap();
		} else if (v == moreButton) {
			int visible = moreLayout.getVisibility();
			moreLayout.setVisibility(visible == View.VISIBLE ? View.GONE : View.VISIBLE);
			sizeSelectLayout.setVisibility(View.GONE);
			colorViewLayout.setVisibility(View.GONE);
		} else if (v == penButton) {
			int visible = sizeSelectLayout.getVisibility();
			sizeSelectLayout.setVisibility(visible == View.VISIBLE ? View.GONE : View.VISIBLE);
			colorViewLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
		} else if (v == undoButton) {
			myView.undo();
		} else if (v == clearButton) {
			// A fresh transparent bitmap replaces the drawing. The records are cleared too, so
			// undo cannot bring back strokes made before the clear.
			drawingBitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels,
					Bitmap.Config.ARGB_8888);
			drawCanvas.setBitmap(drawingBitmap);
			myView.invalidate();
			strokeRecords.clear();
			moreLayout.setVisibility(View.GONE);
		}
	}

	// ------------------------粗细---------------------//
	public static final class StrokeWidths {
		public static final int WIDTH_5 = 5;
		public static final int WIDTH_10 = 10;
		public static final int WIDTH_15 = 15;
		public static final int WIDTH_20 = 20;
		public static final int WIDTH_30 = 30;
	}

	// -------每一笔绘制的效果---------//
	public static class StrokeRecord {
		public Path path;
		public Paint paint;
		public int color;
		public float strokeWidth;
		public MaskFilter maskFilter;
		public Xfermode xfermode;
	}

	// --------------画笔--------------//
	public static class MyView extends View {
		/**
		 * A move under 4 px on both axes is ignored. From (10,10), a move to (12,13) gives dx 2
		 * and dy 3 and is skipped, while (15,10) gives dx 5 and is accepted.
		 */
		private static final float TOUCH_TOLERANCE = 4;
		private float lastX, lastY;

		public MyView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			// All three constructors overwrite the same static fields, so the most recently built
			// MyView owns the bitmap and canvas.
			displayMetrics = getResources().getDisplayMetrics();
			drawingBitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels,
					Bitmap.Config.ARGB_8888);
			drawCanvas = new Canvas(drawingBitmap);
			currentPath = new Path();
			bitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		public MyView(Context context) {
			super(context);
			displayMetrics = getResources().getDisplayMetrics();
			drawingBitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels,
					Bitmap.Config.ARGB_8888);
			drawCanvas = new Canvas(drawingBitmap);
			currentPath = new Path();
			bitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		public MyView(Context context, AttributeSet attrs) {
			super(context, attrs);
			displayMetrics = getResources().getDisplayMetrics();
			drawingBitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels,
					Bitmap.Config.ARGB_8888);
			drawCanvas = new Canvas(drawingBitmap);
			currentPath = new Path();
			bitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		/**
		 * The bitmap stays display-sized whatever size the view is given.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// White goes under the transparent bitmap, which is why erased pixels look white.
			canvas.drawColor(getResources().getColor(R.color.white));
			if (drawingBitmap == null) {
				drawingBitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels,
						Bitmap.Config.ARGB_8888);
			}
			canvas.drawBitmap(drawingBitmap, 0, 0, bitmapPaint);
			if (currentPath != null) {
				// The live stroke is drawn with the current brush straight to the screen, not into
				// the bitmap, until touchUp commits it.
				canvas.drawPath(currentPath, paint);
			}

			super.onDraw(canvas);
		}

		// ------------画笔按下时触发----------//
		private void touchStart(float x, float y) {
			currentPath = new Path();
			// Eraser strokes (non-null xfermode) are recorded too, so undo replays them in order.
			currentStroke = new StrokeRecord();
			// Every record shares the single static paint, so undo must reapply color, width,
			// mask filter and xfermode before each replay.
			currentStroke.paint = paint;
			currentStroke.color = paint.getColor();
			currentStroke.strokeWidth = paint.getStrokeWidth();
			currentStroke.maskFilter = paint.getMaskFilter();
			currentStroke.xfermode = paint.getXfermode();
			currentStroke.path = currentPath;
			currentPath.moveTo(x, y);
			lastX = x;
			lastY = y;
		}

		// -----------手指移动时触发---------//
		private void touchMove(float x, float y) {
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// The previous point is the control point and the midpoint is the end point. From
				// (0,0) to (8,4), the curve ends at (4,2) and lastX/lastY become (8,4), which
				// smooths the corners.
				currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				lastX = x;
				lastY = y;
			}

		}

		// ---------手指抬起时触发------------//
		private void touchUp() {
			// Closes the half segment that the midpoint curves leave out, ending the path on the
			// last accepted point.
			currentPath.lineTo(lastX, lastY);
			drawCanvas.drawPath(currentPath, paint);
			strokeRecords.add(currentStroke);
			currentPath = null;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			// Only DOWN, MOVE and UP are handled. Other actions do nothing, yet the event is still
			// consumed by returning true.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				hideMenus();
				touchStart(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touchUp();
				invalidate();
				break;
			}
			return true;
		}

		private void hideMenus() {

			if (moreLayout.getVisibility() == View.VISIBLE) {
				moreLayout.setVisibility(View.GONE);
			}
			if (sizeSelectLayout.getVisibility() == View.VISIBLE) {
				sizeSelectLayout.setVisibility(View.GONE);
			}
			if (colorViewLayout.getVisibility() == View.VISIBLE) {
				colorViewLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Does nothing when no stroke has been recorded. Otherwise it replays the remaining
		 * records in order onto a fresh bitmap, setting each record's color, width, mask filter
		 * and xfermode on the shared brush first. Afterwards the brush keeps the settings of the
		 * last replayed stroke.
		 */
		public void undo() {
			// Undo always turns the eraser off.
			if (paint.getXfermode() != null) {
				paint.setXfermode(null);
			}
			if (strokeRecords != null) {
				int size = strokeRecords.size();
				if (size > 0) {
					drawingBitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels,
							Bitmap.Config.ARGB_8888);
					drawCanvas.setBitmap(drawingBitmap);
					// The most recent stroke is removed before the replay, so it is the one
					// undone.
					strokeRecords.remove(size - 1);
					for (StrokeRecord strokeRecord : strokeRecords) {
						strokeRecord.paint.setColor(strokeRecord.color);
						strokeRecord.paint
								.setStrokeWidth(strokeRecord.strokeWidth);
						strokeRecord.paint
								.setMaskFilter(strokeRecord.maskFilter);
						strokeRecord.paint.setXfermode(strokeRecord.xfermode);
						drawCanvas.drawPath(strokeRecord.path, strokeRecord.paint);
					}
					paint.setXfermode(null);
					invalidate();
				}
			}
		}
	}

	/**
	 * Maps each radio button to a width constant and then closes the size panel.
	 */
	RadioGroup.OnCheckedChangeListener sizeCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {
			case R.id.rd_btn1:
				paint.setStrokeWidth(StrokeWidths.WIDTH_5);

				break;
			case R.id.rd_btn2:
				paint.setStrokeWidth(StrokeWidths.WIDTH_10);
				break;

			case R.id.rd_btn3:
				paint.setStrokeWidth(StrokeWidths.WIDTH_15);
				break;
			case R.id.rd_btn4:
				paint.setStrokeWidth(StrokeWidths.WIDTH_20);
				break;
			case R.id.rd_btn5:
				paint.setStrokeWidth(StrokeWidths.WIDTH_30);
				break;
			}
			sizeSelectLayout.setVisibility(View.GONE);
		}
	};

	public void setPaintColor(int color) {
		paint.setColor(color);
	}

	@Override
	protected void onDestroy() {
		// Setting the field to null after recycling lets onDraw recreate a bitmap if it runs
		// later.
		if(drawingBitmap != null && !drawingBitmap.isRecycled()){
			drawingBitmap.recycle();
			drawingBitmap = null;
		}
		
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean useGestureView() {
		return false;
	}
}
