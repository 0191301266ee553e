/*
 * Gets one or more images from the camera, a local picture picker, a finger-paint screen or a path
 * passed in. The source comes from the "actionType" extra or from a list dialog. Each source is
 * started with startActivityForResult, and onActivityResult fills picturePaths and orientations.
 * Outcomes go through handler messages: 3 returns "pictures", "orientation" and "actionType" with
 * RESULT_OK and finishes; 4 finishes with RESULT_CANCELED; 1, 2 and 5 show progress or toasts.
 */
package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.dialog.ListDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.FileCache;
import cn.lannenia.story.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class DealImageActivity extends EFragmentActivity {
	DisplayMetrics displayMetrics;
	/**
	 * Values: 0 and 5 show a chooser dialog, 1 opens the camera, 2, 6 and 7 open the local picker
	 * with different flags, 3 uses the "photoUrl" extra, and 4 opens finger painting.
	 */
	private int actionType = 0;
	private int maxSelectCount = 9;
	private boolean onlyOne = false;
	private String photoPath = "";
	private ArrayList<String> picturePaths = new ArrayList<String>();
	private ArrayList<Integer> orientations = new ArrayList<Integer>();
	private int imagesNum = 0;
	private LinearLayout progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_image_activity);
		applyFitsSystemWindows((LinearLayout) findViewById(R.id.ll_root));
		displayMetrics = getResources().getDisplayMetrics();
		actionType = getIntent().getIntExtra("actionType", 0);
		onlyOne = getIntent().getBooleanExtra("only", false);
		imagesNum = getIntent().getIntExtra("imagesNum", 0);
		maxSelectCount = getIntent().getIntExtra("canselectPicNums", maxSelectCount);
		findProgressLayout();
		switch (actionType) {
		case 2:
			pickLocalPictures();
			break;
		case 1:
			// After the activity is recreated, the camera is not launched again. The saved
			// photoPath waits for the camera's result in onActivityResult.
			if (savedInstanceState != null) {
				photoPath = savedInstanceState.getString("photoUrl");
			} else {
				launchCamera();
			}
			break;
		case 3:
			photoPath = getIntent().getStringExtra("photoUrl");
			picturePaths.clear();
			picturePaths.add(photoPath);
			orientations.clear();
			// The given file is returned at once with its EXIF rotation, without opening another
			// screen.
			orientations.add(getExifRotation(photoPath));
			handler.sendEmptyMessage(3);
			break;
		case 4:
			openFingerPaint();
			break;
		case 0:
			final ListDialog dialog = new ListDialog(DealImageActivity.this, getResources().getStringArray(R.array.image_select),
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (position == 1) {
								pickLocalPictures();
							} else if (position == 0) {
								launchCamera();
							} else if (position == 2){
								openFingerPaint();
							} 
						}
					});
			// Any key closes the dialog, and its cancel listener then finishes the activity as
			// cancelled.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					dialog.cancel();
					return true;
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					handler.sendEmptyMessage(4);
				}
			});
			dialog.show();
			break;
		case 6:
			startLocalPictures(true, false);
			break;
		case 7:
			startLocalPictures(false, true);
			break;
		case 5:
			final ListDialog dialogNb = new ListDialog(DealImageActivity.this, getResources().getStringArray(R.array.image_select_nb),
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (position == 1) {
								pickLocalPictures();
							} else if (position == 0) {
								launchCamera();
							} else if (position == 2){
								openFingerPaint();
							} else if(position == 3) {
								// The fourth entry returns RESULT_OK with no pictures.
								setResult(RESULT_OK);
								finish();
							}
						}
					});
			dialogNb.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					dialogNb.cancel();
					return true;
				}
			});
			dialogNb.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					handler.sendEmptyMessage(4);
				}
			});
			dialogNb.show();
			break;
		default:
			break;
		}
	}

	private void launchCamera() {
		// The file is named by the current time in milliseconds under ICON_DIR, where
		// discardAndFinish may later delete it.
		photoPath = AppConstants.ICON_DIR + (new Date()).getTime() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uritempFile = CommonUtils.getFileUri(new File(photoPath));
		// On API 24 and later, the camera app receiving the intent is granted read access to the
		// output URI.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		try {
			startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException e) {
			// If no camera app is found, a toast is queued and the activity finishes without
			// setting a result.
			e.printStackTrace();
			handler.sendEmptyMessage(5);
			finish();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		try {
			super.onSaveInstanceState(outState);
			// The pending camera path is stored so onActivityResult can still find the photo after
			// recreation.
			outState.putString("photoUrl", photoPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		photoPath = savedInstanceState.getString("photoUrl");
	}

	private void pickLocalPictures() {
		startLocalPictures(false, false);
	}

	private void startLocalPictures(boolean fromChat, boolean isFromPublish) {
		Intent it = new Intent(this, SelectLocalPicturesActivity.class);
		it.putExtra("only", onlyOne);
		it.putExtra("imagesNum", imagesNum);
		// Passes the caller's limits on to SelectLocalPicturesActivity. Its reply comes back under
		// request code 4.
		it.putExtra("canselectPicNums", maxSelectCount);
		it.putExtra("fromChat", fromChat);
		it.putExtra("isFromPublish",isFromPublish);
		startActivityForResult(it, 4);
	}

	private void openFingerPaint() {
		Intent it = new Intent(this, FingerPaintActivity.class);
		startActivityForResult(it, 5);
	}


	private void findProgressLayout() {
		progressLayout = findViewById(R.id.ll_progress);
	}

	/**
	 * The handler is created with the activity on the main thread. Messages posted from
	 * copyPictures' worker thread therefore change views and set the result on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				CommonUtils.showToastCompat(DealImageActivity.this, DealImageActivity.this.getResources().getString(R.string.invalid_pic));
				break;
			case 3:
				Intent intent = new Intent();
				intent.putStringArrayListExtra("pictures", picturePaths);
				intent.putIntegerArrayListExtra("orientation", orientations);
				intent.putExtra("actionType", actionType);
				DealImageActivity.this.setResult(RESULT_OK, intent);
				finish();
				break;
			case 4:
				DealImageActivity.this.setResult(RESULT_CANCELED);
				DealImageActivity.this.finish();
				break;
			case 5:
				CommonUtils.showToastCompat(DealImageActivity.this, DealImageActivity.this.getResources().getString(R.string.not_found_capture));
                break;
			}
		}
	};

	public int getExifRotation(String path) {
		ExifInterface ei = null;
		try {
			ei = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only the three rotation values give a non-zero result. An unreadable file, a missing
		// tag, or a normal or mirrored orientation gives 0. ORIENTATION_ROTATE_90 becomes 90.
		int result = 0;
		if (null != ei) {
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					result = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					result = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					result = 270;
				}
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request 0 is the camera, so the single result is the file at photoPath.
			if (requestCode == 0) {
				picturePaths.clear();
				picturePaths.add(photoPath);
				orientations.clear();
				orientations.add(getExifRotation(photoPath));
				handler.sendEmptyMessage(3);
			} else if (requestCode == 1) {
				ArrayList<String> pictures = null;
				if (data != null) {
					pictures = data.getStringArrayListExtra("file");
				}
				if (pictures != null && pictures.size() > 0) {
					copyPictures(pictures);
				}else{
					discardAndFinish();
				}
			} else if (requestCode == 4){
				// The picker's lists replace the current ones completely.
				picturePaths = data.getStringArrayListExtra("pictures");
				orientations = data.getIntegerArrayListExtra("orientation");
				handler.sendEmptyMessage(3);
			} else if (requestCode == 5){
				// Finger painting returns one file path, which is appended to the current list.
				String path = data.getStringExtra("filePath");
				picturePaths.add(path);
				handler.sendEmptyMessage(3);
			} else if(requestCode == 100){
				setResult(RESULT_OK);
				finish();
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A cancel from any request deletes a pending camera file and finishes as cancelled.
			// Result codes other than OK and CANCELED are ignored.
			discardAndFinish();
		}
	}

	private void copyPictures(final ArrayList<String> pictures) {
		new Thread() {
			@Override
			public void run() {
				// Message 1 shows the progress layout on the main thread while the files are
				// renamed.
				handler.sendEmptyMessage(1);
				picturePaths.clear();
				for (String path : pictures) {
					try {
						// The new name is the current time plus the old extension: "b.png" renamed
						// at time 12345 becomes "12345.png" and is listed as ICON_DIR + name.
						String name = (new Date()).getTime() + path.substring(path.lastIndexOf("."));
						FileCache.renameFile(path, name);
						picturePaths.add(AppConstants.ICON_DIR + name);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(4);
					}
				}
				handler.sendEmptyMessage(3);
			}
		}.start();
	}

	private void discardAndFinish() {
		// Deletes the file only when photoPath is non-empty and contains ICON_DIR.
		if (photoPath != null && !photoPath.equals("") && photoPath.contains(AppConstants.ICON_DIR)) {
			File f = new File(photoPath);
			if (f.exists()) {
				f.delete();
			}
		}
		handler.sendEmptyMessage(4);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key down, so a pending camera file is deleted and the caller sees a
		// cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			discardAndFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
	}
	
	
}
