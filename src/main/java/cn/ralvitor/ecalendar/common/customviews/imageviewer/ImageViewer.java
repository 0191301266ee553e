/*
 * Runs a full-screen image gallery that reads an array of image paths from the launching intent
 * and shows them one per page in a swipeable pager. The paths are plain paths or URLs, or JSON
 * descriptors when the "isFromFunny" extra is set. onCreate wraps each path in an ImageItem,
 * initViews wires the buttons, and a Handler message then builds ImagePagerAdapter, whose pages
 * are ImageViewItem layouts. Each page shows a cached smaller copy while the full image loads,
 * then swaps it for the loaded view. The user can delete images, in which case the original
 * indices are sorted and returned as the activity result, or save the current page to the device
 * gallery. currentPosition and imageItems are shared by the pager listener, the button handlers
 * and the Handler messages.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.util.MediaSaver;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.image.ImageLoader;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * Besides "pic_paths" and "position", the intent may carry "isAddData", which switches to delete
 * mode, and "isFromFunny", which makes every path a JSON descriptor; both default to false.
 */
public class ImageViewer extends EFragmentActivity implements OnClickListener {
    private HackyViewPager viewPager;
    private TextView countText;
    private ImageView deleteButton;
    private ImageView downloadButton;
    /**
     * When true, only the delete button is shown; when false, only the download button is shown.
     */
    private boolean addData = false;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Index into imageItems of the page on screen; onPageSelected updates it, and a delete clamps
     * it back into range.
     */
    private int currentPosition = 0;
    /**
     * Set on the first confirmed delete; onBeforeExit returns a result only when this is true,
     * which also guarantees deletedPositions is non-null there.
     */
    private boolean hasDeleted;
    /**
     * Original intent indices of removed images, created lazily on the first delete.
     */
    ArrayList<Integer> deletedPositions;
    private ImageLoaderManager urlHelper;
    /**
     * One entry per intent path; removing an entry shifts later indices, which is why each
     * ImageItem keeps its original index separately.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>();
    /**
     * When true, each path is a JSON object with "type", "url", "url_s" and size fields instead of
     * a plain path, both for loading and for saving.
     */
    private boolean fromFunny = false;
    private final static int MSG_SAVE_FAIL = 1;
    private final static int MSG_SHOW_PAGER = 2;
    private final static int MSG_UPDATE_COUNT = 3;
    private final static int MSG_RESET_PAGER = 4;
    /**
     * Pager and counter updates are funnelled through this UI-thread handler; messages that arrive
     * after the activity is no longer alive are dropped before touching any view.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!CommonUtils.isContextAlive(activity)) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SAVE_FAIL:
                    CommonUtils.showResToastCompat(ImageViewer.this,
                            R.string.save_fail);
                    break;
                // First use creates and attaches the adapter; later uses only refresh it. Position
                // 0 needs no jump because a new pager starts there, and the jump is made without
                // animation.
                case MSG_SHOW_PAGER:
                    if (pagerAdapter == null) {
                        pagerAdapter = new ImagePagerAdapter();
                        viewPager.setAdapter(pagerAdapter);
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    if (currentPosition > 0) {
                        viewPager.setCurrentItem(currentPosition, false);
                    }
                    break;
                // Sent after a delete: refreshing the adapter rebuilds every page (see
                // getItemPosition), and the current item is always set because currentPosition may
                // have been clamped.
                case MSG_RESET_PAGER:
                    if (pagerAdapter == null) {
                        pagerAdapter = new ImagePagerAdapter();
                        viewPager.setAdapter(pagerAdapter);
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    viewPager.setCurrentItem(currentPosition);
                    break;
                case MSG_UPDATE_COUNT:
                    // Shown 1-based, for example currentPosition 2 with five items gives "3/5".
                    countText.setText(String.valueOf(currentPosition + 1) + "/"
                            + imageItems.size());
                    break;
            }
        }
    };

    /**
     * Launches the viewer with the given paths and start page; NEW_TASK lets it start from any
     * Activity context, and isAddData and isFromFunny are left unset, so both default to false.
     */
    public static void openImageViewerActivity(Activity fragmentActivity,
                                               String[] picPaths, int position) {
        Intent i = new Intent(fragmentActivity, ImageViewer.class);
        i.putExtra("pic_paths", picPaths);
        i.putExtra("position", position);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragmentActivity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_new);
        String[] picPaths = getIntent().getStringArrayExtra("pic_paths");
        fromFunny = getIntent().getBooleanExtra("isFromFunny", false);
        // A missing or empty array closes the viewer at once, so the pager is never built with
        // zero items.
        if (picPaths != null && picPaths.length >= 1) {
            addData = getIntent().getBooleanExtra("isAddData", false);
            currentPosition = getIntent().getIntExtra("position", 0);
            for (int i = 0; i < picPaths.length; i++) {
                ImageItem it = new ImageItem();
                it.path = picPaths[i];
                // Records the original index, so paths ["a","b","c"] get positions 0, 1 and 2 and
                // keep them after deletions.
                it.position = i;
                imageItems.add(it);
            }
            initViews();
        } else {
            exitActivity();
        }
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    private void initViews() {
        countText = findViewById(R.id.textView_count);
        deleteButton = findViewById(R.id.imageView_delete);
        downloadButton = findViewById(R.id.imageView_download);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        viewPager = findViewById(R.id.hackyViewPager1);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // currentPosition + 1 is added as integers before the string is joined, so position 0 of 4
        // shows "1/4" rather than "01/4".
        countText.setText(currentPosition + 1 + "/" + imageItems.size());
        if (addData) {
            deleteButton.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        }

        // The adapter is built from a queued message rather than directly, so it is created on a
        // later pass of the main loop, after onCreate has returned.
        messageHandler.sendEmptyMessage(MSG_SHOW_PAGER);
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            Resources r = getResources();
            NoticeDialog dialog = new NoticeDialog(this);
            dialog.setTitleText(r.getString(R.string.notice));
            dialog.setMessage(r.getString(R.string.isDel));
            // Example: items with positions [0,1,2] and currentPosition 2; confirming records 2,
            // leaves two items, clamps currentPosition to 1 and queues a pager reset and a counter
            // update.
            dialog.setPositiveButton(r.getString(R.string.delete), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasDeleted = true;
                    if (deletedPositions == null) {
                        deletedPositions = new ArrayList<>();
                    }
                    deletedPositions.add(imageItems.get(currentPosition).position);
                    imageItems.remove(currentPosition);
                    int cnt = imageItems.size();
                    // Deleting the last remaining image closes the viewer instead of leaving an
                    // empty pager.
                    if (cnt == 0) {
                        exitActivity();
                    } else {
                        if (currentPosition > cnt - 1)
                            currentPosition = cnt - 1;
                        messageHandler.sendEmptyMessage(MSG_RESET_PAGER);
                        messageHandler.sendEmptyMessage(MSG_UPDATE_COUNT);
                    }
                }
            });
            dialog.setNegativeButton(r.getString(R.string.btn_cancel), null);
            dialog.show();
        } else if (v == downloadButton) {
            // Each page is tagged with its adapter position in createPageView, so this finds the
            // visible page; if that page has not been created yet the lookup returns null and the
            // tap does nothing.
            final ImageViewItem item = (ImageViewItem) viewPager.findViewWithTag(currentPosition);
            if (item != null) {
                if (item.isLoaded()) {
                    // In JSON mode, type 0 saves the decoded bitmap, while types 1 and 2 copy the
                    // locally cached file, looked up at the displaying view's width, as jpg or
                    // gif; any parse or lookup error ends in the save-failed toast.
                    if (fromFunny) {
                        try {
                            String url = imageItems.get(currentPosition).path;
                            JSONObject resultJson = new JSONObject(url);
                            int type = resultJson.optInt("type", 0);
                            String largePhotoUrl = resultJson.optString("url", "");
                            if (type == 0) {
                                saveBitmapToGallery(item.getBitmap());
                            } else if (type == 1) {
                                String imgUrl = resolveUrl(largePhotoUrl, item.largeView.getViewWidth());
                                copyFileToPictures(imgUrl, "jpg");
                            } else if (type == 2) {
                                String gifUrl = resolveUrl(largePhotoUrl, item.netView.getViewWidth());
                                copyFileToPictures(gifUrl, "gif");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(MSG_SAVE_FAIL);
                        }
                    } else {
                        // A BitmapDrawable is saved directly; any other drawable type is fetched
                        // again as a file through ImageLoader's Glide file target and handed to
                        // MediaSaver with a gif extension.
                        if (item.getDrawable() instanceof BitmapDrawable) {
                            saveBitmapToGallery(item.getBitmap());
                        } else {
                            ImageLoader.getInstance().loadFile(this, item.getUrl(), new com.bumptech.glide.request.target.SimpleTarget<File>() {
                                @Override
                                public void onResourceReady(@NonNull File resource, @Nullable com.bumptech.glide.request.transition.Transition<? super File> transition) {
                                    MediaSaver.saveImage(resource.getPath(), activity, "gif");
                                }
                            });
                        }
                    }
                } else {
                    // Saving before the page's full image has loaded only shows the save-failed
                    // toast.
                    messageHandler.sendEmptyMessage(MSG_SAVE_FAIL);
                }
            }
        }
    }

    /**
     * Returns "" for an empty URL; otherwise it obtains the ImageLoaderManager singleton once and
     * asks it for the cached local path of the URL at the given width.
     */
    private String resolveUrl(String photoUrl, int width) {
        if (TextUtils.isEmpty(photoUrl)) {
            return "";
        }
        if (urlHelper == null) {
            urlHelper = ImageLoaderManager.getInstance(this);
        }
        return urlHelper.getCachedImagePath(photoUrl, width);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent through exitActivity, the same exit path used when an
        // image is tapped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitActivity();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Sorts the deleted original indices in descending order, for example [0,3,1] becomes [3,1,0],
     * and returns them under "DelPositionArray" with RESULT_OK; in that order, removing them one
     * by one from a list never shifts an index still to be removed. Nothing is set when nothing
     * was deleted.
     */
    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
        if (hasDeleted) {
            Collections.sort(deletedPositions, new PositionComparator());
            Intent i = new Intent();
            i.putIntegerArrayListExtra("DelPositionArray", deletedPositions);
            setResult(RESULT_OK, i);
        }
    }

    /**
     * A null bitmap shows an error toast on the calling thread. Otherwise the work runs in the
     * background: it creates the DCIM/Camera and Pictures folders if missing, inserts the bitmap
     * into MediaStore, resolves the returned content Uri to a file path and asks the media scanner
     * to index it. A success or failure toast is then posted back to the UI thread.
     */
    private void saveBitmapToGallery(final Bitmap bitmap) {
        if (bitmap != null) {
            appManager.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        ContentResolver cr = getContentResolver();
                        File appDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                        if (!appDir.exists()) {
                            appDir.mkdirs();
                        }
                        File appDir1 = new File(Environment.getExternalStorageDirectory() + "/Pictures");
                        if (!appDir1.exists()) {
                            appDir1.mkdirs();
                        }
                        String url = MediaStore.Images.Media.insertImage(cr, bitmap, "", "");
                        String filePath = ImageViewer.this.getFilePathFromUri(ImageViewer.this, Uri.parse(url));
                        if (!TextUtils.isEmpty(filePath)) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = CommonUtils.getFileUri(new File(filePath));
                            // From Android N on, the scan intent carries a read grant for the Uri
                            // that CommonUtils.getFileUri produces.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showResToastCompat(ImageViewer.this,
                                        R.string.save_to_photo_success);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showResToastCompat(ImageViewer.this,
                                        R.string.save_to_photo_fail);
                            }
                        });
                    }
                }
            });
        } else {
            CommonUtils.showResToastCompat(ImageViewer.this,
                    R.string.save_to_photo_error);
        }
    }

    /**
     * Copies an existing local file into the Pictures folder in the background, using a 1 KB
     * buffer and a name made of the current milliseconds plus the given extension, then requests a
     * media scan. If the source file does not exist, nothing is written and no toast appears; an
     * exception shows the failure toast.
     */
    private void copyFileToPictures(final String srcFileName, final String type) {
        appManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    File appDir1 = new File(Environment.getExternalStorageDirectory() + "/Pictures");
                    if (!appDir1.exists()) {
                        appDir1.mkdirs();
                    }
                    // Produces names such as "<external storage>/Pictures/<millis>.gif", so two
                    // saves within the same millisecond would use the same name.
                    String destFileName = appDir1.getAbsolutePath() + "/" + System.currentTimeMillis() + "." + type;
                    File oldFile = new File(srcFileName);
                    if (oldFile.exists()) {// 文件存在时
                        InputStream inStream = new FileInputStream(srcFileName);// 读入原文件
                        FileOutputStream fs = new FileOutputStream(destFileName);
                        int byteread = 0; // 读取的字节数
                        byte[] buffer = new byte[1024];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                        if (!TextUtils.isEmpty(destFileName)) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = CommonUtils.getFileUri(new File(destFileName));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showResToastCompat(ImageViewer.this,
                                        R.string.save_to_photo_success);
                            }
                        });
                        fs.flush();
                        inStream.close();
                        fs.close();
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showResToastCompat(ImageViewer.this,
                                    R.string.save_to_photo_fail);
                        }
                    });
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Returns null for a null Uri. A null cursor throws IllegalArgumentException, which
     * saveBitmapToGallery's catch turns into the failure toast. The DATA column is read only when
     * the query returns exactly one row, and the cursor is closed in finally even if reading
     * fails.
     */
    private String getFilePathFromUri(Context context, Uri uri) {
        if (null == uri) return null;
        String data = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }
        try {
            if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            cursor.close();
        }
        return data;
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Keeps currentPosition in step with swipes and refreshes the counter through the handler.
         */
        @Override
        public void onPageSelected(int index) {
            currentPosition = index;
            messageHandler.sendEmptyMessage(MSG_UPDATE_COUNT);
        }

    }

    /**
     * Orders values by the integers parsed from their toString in descending order, so compare(1,
     * 3) returns 1 and 3 sorts first; values that fail to parse are logged and treated as equal.
     */
    class PositionComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            try {
                int a = Integer.valueOf(o1.toString());
                int b = Integer.valueOf(o2.toString());
                if (a > b)
                    return -1;
                else if (a < b)
                    return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * One page per current ImageItem; returning POSITION_NONE from getItemPosition makes
     * notifyDataSetChanged rebuild every page, so page tags and paths match the shifted list after
     * a delete.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageItems.size();
        }

        /**
         * Each page is tagged with its position for the download lookup, closes the viewer when
         * tapped, and is added with -1, -1, which is MATCH_PARENT for both width and height.
         */
        public View createPageView(ViewGroup container, int position) {
            ImageViewItem imageItem = new ImageViewItem(container.getContext());
            imageItem.setData(imageItems.get(position).path);
            imageItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitActivity();
                }
            });
            imageItem.setTag(position);
            container.addView(imageItem, -1, -1);
            return imageItem;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page detaches it, and onDetachedFromWindow then recycles its
            // placeholder bitmap.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Stacks a placeholder ImageView under a centred spinner and three full-size loaders
     * (PhotoView, network view, LargeImageView), with all three loaders starting invisible.
     * setData starts one loader, and that loader's success listener reveals it, drops the
     * placeholder and sets loaded, which the download button checks.
     */
    class ImageViewItem extends RelativeLayout {
        private Context context;
        private ImageView imageView;
        private ProgressBar progressBar;
        private ETNetworkCustomView netView;
        private PhotoView photoView;
        private Bitmap bitmap = null;
        private LargeImageView largeView;
        private View.OnClickListener clickListener;
        private String url;
        private boolean loaded = false;

        ImageViewItem(Context context) {
            super(context);
            initViews(context);
        }

        public boolean isLoaded() {
            return loaded;
        }


        ImageViewItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        ImageViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews(context);
        }

        private void initViews(Context context) {
            this.context = context;
            // A small indeterminate spinner, centred, shown until the chosen loader succeeds or
            // fails.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addView(progressBar, lp);

            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView = new ImageView(context);
            // Inserting at index 0 puts the placeholder beneath the spinner, so the spinner stays
            // visible over it.
            addView(imageView, 0, lp);

            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            photoView = new PhotoView(context);
            photoView.setOnPhotoTapListener(photoTapListener);
            photoView.setVisibility(INVISIBLE);
            addView(photoView, lp);

            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            netView = new ETNetworkCustomView(context);
            netView.setVisibility(INVISIBLE);
            addView(netView, lp);

            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            largeView = new LargeImageView(context);
            largeView.setVisibility(INVISIBLE);
            addView(largeView, lp);

            // LargeImageView taps close the viewer directly; PhotoView taps reach the page
            // listener through photoTapListener and the overridden setOnClickListener instead.
            largeView.setOnClickListener(clickHandler);
        }

        /**
         * Keeps the raw string, which is the whole JSON text in JSON mode, and picks a loader.
         * Type 0 loads "url" into PhotoView; type 1 uses LargeImageView from Honeycomb on and
         * otherwise the small URL in PhotoView; type 2 uses the sized network view. Each type
         * first shows a placeholder, and a parse failure is only logged, leaving the spinner
         * showing.
         */
        public void setData(String url) {
            progressBar.setVisibility(VISIBLE);
            this.url = url;
            if (fromFunny) {
                try {
                    JSONObject resultJson = new JSONObject(url);
                    int type = resultJson.optInt("type", 0);
                    String largePhotoUrl = resultJson.optString("url", "");
                    String smallPhotoUrl = resultJson.optString("url_s", "");
                    int largeWidth = resultJson.optInt("width", 0);
                    int largeHeight = resultJson.optInt("height", 0);
                    int smallWidth = resultJson.optInt("width_s", 0);
                    int smallHeight = resultJson.optInt("height_s", 0);
                    if (type == 0) {
                        loadLocalImage(largePhotoUrl);
                        photoView.loadImageWithListener(largePhotoUrl, R.drawable.blank, photoListener);
                    } else if (type == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            loadLocalImage(smallPhotoUrl);
                            largeView.loadImageWithListener(largePhotoUrl, R.drawable.blank, largeListener);
                        } else {
                            loadLocalImage(smallPhotoUrl);
                            photoView.loadImageWithListener(smallPhotoUrl, R.drawable.blank, photoListener);
                        }
                    } else if (type == 2) {
                        loadLocalImage(smallPhotoUrl);
                        // Height-to-width ratio, taken from the small size first, then the large
                        // size, and otherwise 1. For example width_s 200 and height_s 300 give
                        // 1.5, so a 1080-pixel-wide screen yields a 1080x1620 view.
                        float scale = 1;
                        if (smallWidth != 0 && smallHeight != 0) {
                            scale = smallHeight * 1.0f / smallWidth;
                        } else if (largeWidth != 0 && largeHeight != 0) {
                            scale = largeHeight * 1.0f / largeWidth;
                        }
                        // The network view was added with RelativeLayout params, so the cast
                        // holds, and its size is changed in place before the load starts.
                        RelativeLayout.LayoutParams layoutParams = (LayoutParams) netView.getLayoutParams();
                        layoutParams.width = AppConstants.screenWidth;
                        layoutParams.height = (int) (AppConstants.screenWidth * scale);
                        netView.loadImageWithListener(largePhotoUrl, R.drawable.blank, netListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // In plain mode the path goes straight into PhotoView, and a cached placeholder is
                // looked up for the same path.
                photoView.loadImageWithListener(url, R.drawable.blank, photoListener);
                loadLocalImage(url);
            }
        }

        public String getUrl() {
            return this.url;
        }

        // Shows an already cached smaller copy of the image as a placeholder while the full image loads
        private void loadLocalImage(final String url) {
            // Clears the shown placeholder and recycles the previous one before starting a new
            // lookup, so a reused page does not keep two bitmaps alive.
            imageView.setImageBitmap(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
            appManager.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only http and ftp URLs are looked up in the cache; local paths get no
                        // placeholder, and a null URL throws here and is caught below.
                        if (url.startsWith("http") || url.startsWith("ftp")) {
                            ImageLoaderManager helper = ImageLoaderManager.getInstance(ImageViewer.this);
                            int value;
                            // Walks CommonUtils.levelValues downward from the third-last entry,
                            // asking the cache for each width; with six levels it tries indices 3,
                            // 2, 1 and 0.
                            for (int i = CommonUtils.levelValues.length - 3; i >= 0; i--) {
                                value = CommonUtils.levelValues[i];
                                String localFile = helper.getCachedImagePath(url, value);
                                // When the cache hands back the URL itself, the search stops and
                                // no placeholder is shown.
                                if (localFile.equals(url))
                                    break;
                                // Only a path under AppConstants.ROOT_DIR is decoded, and the
                                // first such hit ends the search.
                                if (localFile.startsWith(AppConstants.ROOT_DIR)) {
                                    try {
                                        bitmap = BitmapFactory.decodeFile(localFile);
                                    } catch (OutOfMemoryError e) {
                                        e.printStackTrace();
                                        bitmap = null;
                                        System.gc();
                                        break;
                                    }
                                    // Decoding runs on the background thread, but the view is
                                    // updated through the page's handler so the bitmap is set on
                                    // the UI thread.
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * On success it marks the page loaded, reveals PhotoView, frees the placeholder and hides
         * the spinner; on failure only the spinner goes, so loaded stays false and saving shows
         * the failure toast.
         */
        ETNetImageView.ImageLoadListener photoListener = new ETNetImageView.ImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetImageView view) {
                loaded = true;
                photoView.setVisibility(VISIBLE);
                imageView.setImageBitmap(null);
                recycleBitmap();
                progressBar.setVisibility(GONE);
            }

            @Override
            public void onLoadFailed(ETNetImageView view, String imageUrl) {
                progressBar.setVisibility(GONE);
            }
        };

        /**
         * Same success and failure handling as photoListener, for the network view used by type 2
         * descriptors.
         */
        ETNetCustomView.LoadListener netListener = new ETNetCustomView.LoadListener() {

            @Override
            public void onLoaded(ETNetCustomView view) {
                loaded = true;
                netView.setVisibility(VISIBLE);
                imageView.setImageBitmap(null);
                recycleBitmap();
                progressBar.setVisibility(GONE);
            }

            @Override
            public void onError(ETNetCustomView view, String url) {
                progressBar.setVisibility(GONE);
            }
        };

        /**
         * Same success and failure handling as photoListener, for the large-image view used by
         * type 1 descriptors.
         */
        LargeImageView.LoadListener largeListener = new LargeImageView.LoadListener() {

            @Override
            public void onLoaded(LargeImageView view) {
                loaded = true;
                largeView.setVisibility(VISIBLE);
                imageView.setImageBitmap(null);
                recycleBitmap();
                progressBar.setVisibility(GONE);
            }

            @Override
            public void onError(LargeImageView view, String url) {
                progressBar.setVisibility(GONE);
            }
        };

        /**
         * Tapping the large-image view closes the viewer.
         */
        View.OnClickListener clickHandler = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitActivity();
            }
        };

        /**
         * Photo taps are forwarded to the listener stored in setOnClickListener, passing this page
         * as the clicked view; before one is set, taps do nothing.
         */
        PhotoViewAttacher.PhotoTapListener photoTapListener = new PhotoViewAttacher.PhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (clickListener != null) {
                    clickListener.onClick(ImageViewItem.this);
                }
            }
        };

        /**
         * Stores the listener for tap forwarding and also sets it on PhotoView and on the page
         * itself.
         */
        @Override
        public void setOnClickListener(View.OnClickListener l) {
            clickListener = l;
            photoView.setOnClickListener(clickListener);
            super.setOnClickListener(l);
        }

        /**
         * Returns the full image shown by PhotoView, not the placeholder; saving uses this.
         */
        public Bitmap getBitmap() {
            return photoView.getImageBitmap();
        }

        public Drawable getDrawable() {
            return photoView.getDrawable();
        }

        /**
         * Recycles the placeholder at most once and clears the field, so later calls and the check
         * in loadLocalImage skip it.
         */
        public void recycleBitmap() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        /**
         * A page leaving the pager frees its placeholder bitmap before detaching.
         */
        @Override
        protected void onDetachedFromWindow() {
            recycleBitmap();
            super.onDetachedFromWindow();
        }
    }

    /**
     * Pairs an intent path with its original index; the index is never changed, so deletions can
     * be reported against the caller's original order.
     */
    class ImageItem {
        public String path = "";
        public int position = 0;
    }
}
