/*
 * Captures Android windows, WebViews, single views and view groups into bitmaps and writes them as
 * JPEG files, mostly to the fixed path AppConstants.TEMP_DIR + "shot.jpg". Most public entry
 * points pair a private renderer with saveBitmap. The renderers use the drawing cache, a WebView
 * Picture, or drawing onto a fresh Canvas, and some add a logo, QR code or appended image.
 * saveScaledBitmap and saveBitmapWithCallback do their file work on ApplicationManager's cached
 * pool and report back on the main thread, while saveCompressedBitmap runs on the caller's thread.
 * The static handler and messageWhat fields are shared: the two *WithNotify methods set them, and
 * saveScaledBitmap posts that message once its background write ends. Because most entry points
 * share one output path, each new capture overwrites the previous shot file.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.lannenia.story.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

	/**
	 * Set only by the two *WithNotify methods and read by saveScaledBitmap after each background
	 * save; nothing resets it afterwards, so later saveScaledBitmap calls also send messageWhat to
	 * this handler.
	 */
	private static Handler handler;
	/**
	 * The what code passed to sendEmptyMessage; each *WithNotify call overwrites it, and
	 * saveScaledBitmap reads whatever value is current when its write completes.
	 */
	private static int messageWhat;

	// 获取指定Activity的截屏
	private static Bitmap captureWindow(Activity activity) {
		// Uses the decor view's drawing cache, so the result holds only what the window currently
		// renders, not content scrolled out of view.
		View view = activity.getWindow().getDecorView();

		if (view == null) {
			return null;
		}
		view.setDrawingCacheEnabled(true);
		try {
			view.buildDrawingCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap b1 = view.getDrawingCache();
		if (b1 == null) {
			return null;
		}
		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame serves as the status bar height; every row above it
		// is cut off below.
		int statusBarHeight = frame.top;

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();

		// 去掉状态栏
		Bitmap b = null;
		// Example: a 1080x2340 cache with frame.top 63 yields a bitmap that starts at row 63 and
		// is 2277 rows tall; the width comes from the display, not from the cache.
		b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, b1.getHeight() - statusBarHeight);
		// The crop is taken before the cache is destroyed and b1 is recycled, because it reads its
		// pixels from b1.
		view.destroyDrawingCache();
		b1.recycle();
		return b;
	}

	private static Bitmap captureWebView(WebView webView) {
		if (webView == null)
			return null;

		// capturePicture records the page content rather than just the visible viewport, so the
		// bitmap can be taller than the WebView on screen.
		Picture snapShot = webView.capturePicture();

		int width = snapShot.getWidth();
		int height = snapShot.getHeight();
		CommonUtils.noOpStringE("takeScreenShotView width::" + width + "height::" + height);
		// A zero size means there is nothing to draw; returning null makes saveScaledBitmap skip
		// the write entirely.
		if (width > 0 && height > 0) {
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			snapShot.draw(canvas);
			return bmp;
		} else {
			return null;
		}
	}

	/**
	 * Full-height capture with no offset; isShare decides whether the logo band and QR footer are
	 * painted on.
	 */
	private static Bitmap captureLongViewGroup(ViewGroup viewGroup, boolean isShare) {
		return captureViewGroupWithOffset(viewGroup, 0, isShare);
	}

	/**
	 * Returns the downscaled copy read back from the temp file, or null if the group is null or
	 * any step throws; the full-size bitmap never leaves this method.
	 */
	private static Bitmap captureViewGroupWithOffset(ViewGroup viewGroup, int offset, boolean isShare) {
		Bitmap b = null;
		Bitmap logoBitmap = null;
		Bitmap qrcodeBitmap = null;
		Bitmap scaledBitmap = null;
		if (viewGroup != null) {
			try {
				int temp = 0;
				int iHeight = 0;

				// 获取全部layout高度,算出要保存图片高度
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					View view = viewGroup.getChildAt(i);
					// Summing the children's heights, instead of using the group's own height,
					// lets the bitmap cover content taller than the group, such as the child of a
					// scrolling container.
					temp += view.getHeight();
				}
				if (isShare) {
					// Example at density 3: children of 600 and 900 px with offset 100 give 1400
					// px without share, and 1400 + 240 = 1640 px with the 80dp share allowance.
					iHeight = temp + CommonUtils.dpToPx(ApplicationManager.appContext, 80) - offset;
				} else {
					iHeight = temp - offset;
				}

				// A zero or negative iHeight, for example an offset larger than the content, makes
				// createBitmap throw, which ends in the catch and a null result.
				b = Bitmap.createBitmap(viewGroup.getWidth(), iHeight, Bitmap.Config.ARGB_8888);

				Canvas bigCanvas = new Canvas(b);
				viewGroup.draw(bigCanvas);
				if (isShare) {
					logoBitmap = BitmapFactory.decodeResource(ApplicationManager.appContext.getResources(), R.drawable.profile_share_logo);
					qrcodeBitmap = BitmapFactory.decodeResource(ApplicationManager.appContext.getResources(), R.drawable.profile_share_code);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setColor(AppConstants.themeColor);
					int offest = CommonUtils.dpToPx(ApplicationManager.appContext, 134);
					// The share overlay uses fixed dp positions: a 66dp band at 134dp holding the
					// centered logo, and a 200dp light-grey footer at the bottom holding the QR
					// code centered 100dp above the bottom edge. Widths come from
					// AppConstants.screenWidth, not the view width.
					bigCanvas.drawRect(0, offest, AppConstants.screenWidth, offest + CommonUtils.dpToPx(ApplicationManager.appContext, 66), paint);
					bigCanvas.drawBitmap(logoBitmap, AppConstants.screenWidth / 2.0F - logoBitmap.getWidth() / 2.0F, offest + CommonUtils.dpToPx(ApplicationManager.appContext, 33)
							- logoBitmap.getHeight() / 2.0F, paint);
					paint.setColor(Color.parseColor("#eeeeee"));
					bigCanvas.drawRect(0, iHeight - CommonUtils.dpToPx(ApplicationManager.appContext, 200), AppConstants.screenWidth, iHeight, paint);
					bigCanvas.drawBitmap(qrcodeBitmap, AppConstants.screenWidth / 2.0F - qrcodeBitmap.getWidth() / 2.0F, iHeight
							- CommonUtils.dpToPx(ApplicationManager.appContext, 100) - qrcodeBitmap.getHeight() / 2.0F, paint);
				}

				// 保存图片到最大720x1920
				String filePath = AppConstants.TEMP_DIR + "shot.jpg";
				// The full bitmap goes to the shared shot.jpg at quality 70 and is read back
				// through PhotoUtil.decodeFileScaled with 720 and 1920. The returned bitmap is
				// that decoded copy, and the caller's later saveBitmap overwrites this same file.
				FileOutputStream fos = new FileOutputStream(filePath);
				if (null != fos && b != null) {
					b.compress(Bitmap.CompressFormat.JPEG, 70, fos);
					fos.flush();
					fos.close();
				}
				scaledBitmap = new PhotoUtil().decodeFileScaled(filePath, 720, 1920);
			} catch (Exception e) {
				e.printStackTrace();
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			} finally {
				// The finally block recycles b on success and failure alike, so only scaledBitmap
				// survives; it stays null if anything above threw.
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
				if (logoBitmap != null && !logoBitmap.isRecycled()) {
					logoBitmap.recycle();
				}
				if (qrcodeBitmap != null && !qrcodeBitmap.isRecycled()) {
					qrcodeBitmap.recycle();
				}
			}

		}
		return scaledBitmap;
	}

	/**
	 * Same pipeline as captureViewGroupWithOffset, except that the height starts from this view's
	 * own height rather than a sum over children.
	 */
	private static Bitmap captureViewWithOffset(View view, int offset, boolean isShare) {
		Bitmap b = null;
		Bitmap logoBitmap = null;
		Bitmap qrcodeBitmap = null;
		Bitmap scaledBitmap = null;
		if (view != null) {
			try {
				int iHeight = 0;

				// 获取全部layout高度,算出要保存图片高度
				if (isShare) {
					iHeight = view.getHeight() + CommonUtils.dpToPx(ApplicationManager.appContext, 80) - offset;
				} else {
					iHeight = view.getHeight() - offset;
				}

				b = Bitmap.createBitmap(view.getWidth(), iHeight, Bitmap.Config.ARGB_8888);

				Canvas bigCanvas = new Canvas(b);
				view.draw(bigCanvas);
				// Paints the same theme band, centered logo, grey footer and QR code as the group
				// variant, at identical dp positions sized by AppConstants.screenWidth.
				if (isShare) {
					logoBitmap = BitmapFactory.decodeResource(ApplicationManager.appContext.getResources(), R.drawable.profile_share_logo);
					qrcodeBitmap = BitmapFactory.decodeResource(ApplicationManager.appContext.getResources(), R.drawable.profile_share_code);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setColor(AppConstants.themeColor);
					int offest = CommonUtils.dpToPx(ApplicationManager.appContext, 134);
					bigCanvas.drawRect(0, offest, AppConstants.screenWidth, offest + CommonUtils.dpToPx(ApplicationManager.appContext, 66), paint);
					bigCanvas.drawBitmap(logoBitmap, AppConstants.screenWidth / 2.0F - logoBitmap.getWidth() / 2.0F, offest + CommonUtils.dpToPx(ApplicationManager.appContext, 33)
							- logoBitmap.getHeight() / 2.0F, paint);
					paint.setColor(Color.parseColor("#eeeeee"));
					bigCanvas.drawRect(0, iHeight - CommonUtils.dpToPx(ApplicationManager.appContext, 200), AppConstants.screenWidth, iHeight, paint);
					bigCanvas.drawBitmap(qrcodeBitmap, AppConstants.screenWidth / 2.0F - qrcodeBitmap.getWidth() / 2.0F, iHeight
							- CommonUtils.dpToPx(ApplicationManager.appContext, 100) - qrcodeBitmap.getHeight() / 2.0F, paint);
				}

				// 保存图片到最大720x1920
				String filePath = AppConstants.TEMP_DIR + "shot.jpg";
				FileOutputStream fos = new FileOutputStream(filePath);
				if (null != fos && b != null) {
					b.compress(Bitmap.CompressFormat.JPEG, 70, fos);
					fos.flush();
					fos.close();
				}
				scaledBitmap = new PhotoUtil().decodeFileScaled(filePath, 720, 1920);
			} catch (Exception e) {
				e.printStackTrace();
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			} finally {
				// The two resource bitmaps are decoded on every call and released here along with
				// b, leaving only the scaled copy alive.
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
				if (logoBitmap != null && !logoBitmap.isRecycled()) {
					logoBitmap.recycle();
				}
				if (qrcodeBitmap != null && !qrcodeBitmap.isRecycled()) {
					qrcodeBitmap.recycle();
				}
			}
		}
		return scaledBitmap;
	}

	/**
	 * Returns a new bitmap that the caller owns, without saving it. It returns null when the group
	 * is not yet measured or its drawing cache could not be built.
	 */
	public static Bitmap captureViewGroup(ViewGroup viewGroup) {
		viewGroup.setDrawingCacheEnabled(true);
		viewGroup.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		try {
			viewGroup.buildDrawingCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap b1 = viewGroup.getDrawingCache();
		// A ScrollView's measured height is only its viewport, so its height is rebuilt from the
		// children, the same way captureViewGroupWithOffset does it.
		boolean isScrollView = viewGroup instanceof ScrollView;

		int height = viewGroup.getMeasuredHeight();
		if (isScrollView) {
			height = 0;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View view = viewGroup.getChildAt(i);
				height += view.getHeight();
			}
		}

		int width = viewGroup.getMeasuredWidth();

		if (width == 0 || height == 0)
			return null; // 尚未布局
		if (b1 == null)
			return null;

		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		// 由于ScrollView中所有内容相当于一个View来绘图，所以整个ScrollView将重绘
		if (isScrollView) {
			viewGroup.draw(canvas);
		} else {
			// Other groups reuse the drawing cache bitmap, copied at the origin with filtering.
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(b1, 0, 0, paint);
		}

		viewGroup.destroyDrawingCache();
		return b;
	}

	/**
	 * Saves asynchronously through saveScaledBitmap with no callback; completion is visible only
	 * through the notify handler, if one has been set.
	 */
	public static void saveBitmap(final Bitmap bitmap, final String saveFile) {
		saveScaledBitmap(bitmap, saveFile, null);
	}

	/**
	 * A single JPEG write at the given quality, with no downscale pass and no handler message.
	 */
	public static void saveBitmapWithQuality(final Bitmap bitmap, final String saveFile, final int quality) {
		saveBitmapWithCallback(bitmap, saveFile, quality, null);
	}

	/**
	 * The bitmap is read later on a pool thread, so the caller must keep it unrecycled until
	 * onSaved fires. Parent directories are created and any existing file is deleted before the
	 * write.
	 */
	public static void saveBitmapWithCallback(final Bitmap bitmap, final String saveFile, final int quality, final SaveCallback callback) {
		if (bitmap == null) {
			if (callback != null) {
				ApplicationManager.runOnMainThread(new Runnable() {
					public void run() {
						callback.onSaved(null);
					}
				});
			}
			return;
		}
		ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
			public void run() {
				File shotFile = new File(saveFile);
				File shotDir = shotFile.getParentFile();
				if (!shotDir.exists()) {
					shotDir.mkdirs();
				}
				if (shotFile.exists()) {
					shotFile.delete();
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(shotFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				 // onSaved receives the File even when the write threw an IOException, so
				 // receivers should check the file rather than assume it was written.
				 if (callback != null) {
					 ApplicationManager.runOnMainThread(new Runnable() {
						 public void run() {
							 callback.onSaved(shotFile);
						 }
					 });
				 }
			}
		});
	}
	
	/**
	 * Two-pass save: writes the bitmap at quality 100, decodes that file through decodeFileScaled
	 * with 720 and 1920, then replaces the file with the decoded copy at quality 75. The caller's
	 * bitmap is not recycled here; only the decoded copy is.
	 */
	public static void saveScaledBitmap(final Bitmap bitmap, final String saveFile, final SaveCallback callback) {
		if (bitmap == null) {
			if (callback != null) {
				ApplicationManager.runOnMainThread(new Runnable() {
					public void run() {
						callback.onSaved(null);
					}
				});
			}
			return;
		}
		
		ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
			public void run() {
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(saveFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// This decode reads the file written just above, so the first write has to finish
				// before this step.
				Bitmap scaledBitmap = new PhotoUtil().decodeFileScaled(saveFile, 720, 1920);
				File shotFile = new File(saveFile);
				File shotDir = shotFile.getParentFile();
				if (!shotDir.exists()) {
					shotDir.mkdirs();
				}
				if (shotFile.exists()) {
					// The old file is deleted before the second write so that only the scaled JPEG
					// remains at saveFile.
					shotFile.delete();
				}
				FileOutputStream fos2 = null;
				try {
					fos2 = new FileOutputStream(shotFile);
					if (scaledBitmap != null) {
						scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos2);
						fos2.flush();
						fos2.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
						scaledBitmap.recycle();
					}
				}
				if (callback != null) {
					ApplicationManager.runOnMainThread(new Runnable() {
						public void run() {
							callback.onSaved(shotFile);
						}
					});
				}
				// Posted from the pool thread after the final write, so a receiver that reads
				// shot.jpg on this message sees the scaled file.
				if(handler != null){
					handler.sendEmptyMessage(messageWhat);
				}
			}
		});
	}
	
	/**
	 * Same two-pass scaling as saveScaledBitmap, but it runs on the caller's thread, writes both
	 * passes at quality 100, and sends no callback or handler message.
	 */
	private static void saveCompressedBitmap(final Bitmap bitmap, final String saveFile) {
		if (bitmap == null) {
			return;
		}

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(saveFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Bitmap scaledBitmap = new PhotoUtil().decodeFileScaled(saveFile, 720, 1920);
		File shotFile = new File(saveFile);
		File shotDir = shotFile.getParentFile();
		if (!shotDir.exists()) {
			shotDir.mkdirs();
		}
		if (shotFile.exists()) {
			shotFile.delete();
		}
		try {
			fos = new FileOutputStream(saveFile);
			if (scaledBitmap != null) {
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
				scaledBitmap.recycle();
			}
		}
	}

	public static void captureActivityWithNotify(Activity activity, Handler handler, int messageWhat) {
		// The window is captured on the calling thread right away, while the write and the handler
		// message happen later on the pool.
		ScreenShot.handler = null;
		String shotName = AppConstants.TEMP_DIR + "shot.jpg";
		ScreenShot.handler = handler;
		ScreenShot.messageWhat = messageWhat;
		ScreenShot.saveBitmap(captureWindow(activity), shotName);
	}
	public static void captureActivity(Activity activity) {
		String shotName = AppConstants.TEMP_DIR + "shot.jpg";
		ScreenShot.saveBitmap(captureWindow(activity), shotName);
	}

	/**
	 * Blocks the calling thread through both JPEG writes and the scaled decode, and writes to the
	 * given path instead of shot.jpg.
	 */
	public static void captureActivityTo(Activity activity, String file) {
		ScreenShot.saveCompressedBitmap(captureWindow(activity), file);
	}

	public static void captureWebViewShot(WebView webView) {
		String shotName = AppConstants.TEMP_DIR + "shot.jpg";
		ScreenShot.saveBitmap(captureWebView(webView), shotName);
	}
	
	public static void captureWebViewWithNotify(WebView webView, Handler handler, int messageWhat) {
		ScreenShot.handler = null;
		String shotName = AppConstants.TEMP_DIR + "shot.jpg";
		ScreenShot.handler = handler;
		ScreenShot.messageWhat = messageWhat;
		ScreenShot.saveBitmap(captureWebView(webView), shotName);
	}

	public static void captureViewGroupShot(ViewGroup viewGroup) {
		String shotName = AppConstants.TEMP_DIR + "shot.jpg";
		ScreenShot.saveBitmap(captureLongViewGroup(viewGroup, false), shotName);
	}

	public static void captureViewGroupWithOffsetShot(ViewGroup viewGroup, int offset) {
		String shotName = AppConstants.TEMP_DIR + "shot.jpg";
		ScreenShot.saveBitmap(captureViewGroupWithOffset(viewGroup, offset, false), shotName);
	}
	
	public static void captureViewWithOffsetShot(View view, int offset) {
		String shotName = AppConstants.TEMP_DIR + "shot.jpg";
		ScreenShot.saveBitmap(captureViewWithOffset(view, offset, false), shotName);
	}

	/**
	 * Unlike captureViewGroupShot, this passes isShare as true, so the logo band and QR footer are
	 * added and the height grows by 80dp.
	 */
	public static void captureLongViewGroupShot(ViewGroup viewGroup) {
		String shotName = AppConstants.TEMP_DIR + "shot.jpg";
		ScreenShot.saveBitmap(captureLongViewGroup(viewGroup, true), shotName);
	}

	public static void captureViewGroupWithShare(ViewGroup viewGroup, boolean isShare) {
		String shotName = AppConstants.TEMP_DIR + "shot.jpg";
		Bitmap bitmap = captureViewGroupBitmap(viewGroup, isShare);
		ScreenShot.saveBitmap(bitmap, shotName);
	}

	/**
	 * Draws the group at its own width and height, so content beyond its bounds is left out. With
	 * isShare, img_logo is painted at (20dp, 20dp). If drawing throws after allocation, the partly
	 * drawn bitmap is still returned, and the caller owns it.
	 */
	public static Bitmap captureViewGroupBitmap(ViewGroup viewGroup, boolean isShare) {
		Bitmap logoBitmap = null;
		Bitmap b = null;
		if (viewGroup != null) {
			try {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				b = Bitmap.createBitmap(viewGroup.getWidth(), viewGroup.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas bigCanvas = new Canvas(b);
				viewGroup.draw(bigCanvas);
				if (isShare) {
					logoBitmap = BitmapFactory.decodeResource(ApplicationManager.appContext.getResources(), R.drawable.img_logo);
					if (logoBitmap != null) {
						bigCanvas.drawBitmap(logoBitmap, CommonUtils.dpToPx(ApplicationManager.appContext, 20), CommonUtils.dpToPx(ApplicationManager.appContext, 20), paint);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (logoBitmap != null && !logoBitmap.isRecycled()) {
					logoBitmap.recycle();
				}
			}
		}
		return b;
	}
	
	/**
	 * onSaved always runs on the main thread; it gets null when the input bitmap was null and
	 * otherwise the target File.
	 */
	public interface SaveCallback {
		public void onSaved(File f);
	}

	/**
	 * Renders the cover image and, when the preferences or isShare call for it, overlays the text
	 * bottom-right (or left-aligned at 20dp if it is wider than the screen minus 40dp) and the
	 * logo with the date at fixed offsets. The overlay positions use the screen-size constants
	 * screenWidth/screenHeight rather than the cover size.
	 */
	public static Bitmap captureShareCard(Context context, View cardView, boolean isShare) {
		Bitmap bitmap = null;
		if (cardView != null) {
			try {

				// Only the cover view sets the bitmap size; the text and date views are taken from
				// their drawing caches and pasted on top of it.
				ETNetworkCustomView iv_cover = cardView.findViewById(R.id.iv_cover);
				bitmap = Bitmap.createBitmap(iv_cover.getWidth(), iv_cover.getHeight(), Bitmap.Config.ARGB_8888);
				if (bitmap != null) {
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					Canvas bigCanvas = new Canvas(bitmap);
					iv_cover.draw(bigCanvas);

					if (AppPreferences.getInstance(context).isSaveImageText() || isShare) {
						TextView tv_content = cardView.findViewById(R.id.tv_content);
						tv_content.setDrawingCacheEnabled(true);
						try {
							tv_content.buildDrawingCache();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Bitmap b1 = tv_content.getDrawingCache();
						int width = tv_content.getMeasuredWidth();
						// Example at density 3 with screenWidth 1080: the limit is 960 px, so a
						// 700 px wide text lands at x = 1080 - 60 - 700 = 320, while a 1000 px
						// text is pinned at x = 60.
						if (width > (AppConstants.screenWidth - CommonUtils.dpToPx(context, 20) * 2)) {
							// In both branches the y position places the text's bottom edge 56dp
							// above AppConstants.screenHeight.
							bigCanvas.drawBitmap(b1, CommonUtils.dpToPx(context, 20), AppConstants.screenHeight - CommonUtils.dpToPx(context, 56) - b1.getHeight(), paint);
						} else {
							bigCanvas.drawBitmap(b1, AppConstants.screenWidth - CommonUtils.dpToPx(context, 20) - width, AppConstants.screenHeight
									- CommonUtils.dpToPx(context, 56) - b1.getHeight(), paint);
						}
						tv_content.destroyDrawingCache();
					}

					if (AppPreferences.getInstance(context).isSaveImageDate() || isShare) {
						Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_logo);
						bigCanvas.drawBitmap(logoBitmap, CommonUtils.dpToPx(context, 20), CommonUtils.dpToPx(context, 30), paint);
						LinearLayout ll_date = cardView.findViewById(R.id.ll_date);
						ll_date.setDrawingCacheEnabled(true);
						try {
							ll_date.buildDrawingCache();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Bitmap b2 = ll_date.getDrawingCache();
						bigCanvas.drawBitmap(b2, CommonUtils.dpToPx(context, 20), CommonUtils.dpToPx(context, 54), paint);
						ll_date.destroyDrawingCache();
					}
				} else {
					// When allocation gives null, the cover view's own image bitmap is returned
					// instead, with no overlays.
					bitmap = iv_cover.getImageBitmap();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Appends an image below the group's content, scaled to the group width, and saves the result
	 * asynchronously to shot.jpg.
	 */
	public static void captureViewGroupWithImage(ViewGroup viewGroup, int resId) {
		Bitmap b = null;
		Bitmap logoBitmap = null;
		if (viewGroup != null) {
			try {
				int temp = 0;
				int iHeight = 0;

				// 获取全部layout高度,算出要保存图片高度
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					View view = viewGroup.getChildAt(i);
					temp += view.getHeight();
				}

				logoBitmap = BitmapFactory.decodeResource(ApplicationManager.appContext.getResources(), resId);
				// Example: a 1080 px wide group and a 540x200 image add 1080 * 200 / 540 = 400 px,
				// computed with integer division.
				iHeight = temp + viewGroup.getWidth() * logoBitmap.getHeight() / logoBitmap.getWidth();

				b = Bitmap.createBitmap(viewGroup.getWidth(), iHeight, Bitmap.Config.ARGB_8888);

				Canvas bigCanvas = new Canvas(b);
				viewGroup.draw(bigCanvas);
				// The drawing offset below recomputes the height from the scaled image, which puts
				// the image flush at the bottom, beneath the children's content.
				logoBitmap = Bitmap.createScaledBitmap(logoBitmap, viewGroup.getWidth(),
						viewGroup.getWidth() * logoBitmap.getHeight() / logoBitmap.getWidth(), true);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				bigCanvas.drawBitmap(logoBitmap, 0, iHeight - viewGroup.getWidth() * logoBitmap.getHeight() / logoBitmap.getWidth(), paint);
				String shotName = AppConstants.TEMP_DIR + "shot.jpg";
				// saveBitmap keeps a reference to b and writes it on the pool, so b is not
				// recycled here; only logoBitmap is, in finally.
				ScreenShot.saveBitmap(b, shotName);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (logoBitmap != null && !logoBitmap.isRecycled()) {
					logoBitmap.recycle();
				}
			}
		}
	}
}
