/*
 * Shows the images named by the "pic_paths" intent extra in a swipeable pager, with a horizontal
 * thumbnail strip and an "n/total" label kept in step. Both adapters read the shared photoItems
 * list, and currentIndex marks the page in view. Swipes, thumbnail taps and deletions change
 * currentIndex and then post messages to messageHandler, which refreshes the pager, the label and
 * the thumbnails on the main thread. With "isAddData" set, the corner button deletes images after
 * confirmation and the original indices of removed images go back as the activity result;
 * otherwise it saves the shown image to the gallery.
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
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.customviews.CustomRecyclerView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.RecyclerItemClickListener;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageViewer2 extends EFragmentActivity implements View.OnClickListener {
	/**
	 * Read from the "isAddData" extra; chooses whether the corner button deletes the current image
	 * or saves it, and picks its icon.
	 */
	private boolean addMode = false;
    /**
     * Position in photoItems, not in the original extra, of the page on screen; the pager, the
     * count label and the thumbnail highlight all read it.
     */
    private int currentIndex = 0;
    private PhotoPagerAdapter pagerAdapter;
    private ThumbnailAdapter thumbAdapter;
    private CustomRecyclerView thumbList;
    private ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
    private TextView countLabel;
    private HackyViewPager viewPager;
    private Activity hostActivity;
    /**
     * Set on the first confirmed deletion; onBeforeExit sets a result only when it is true.
     */
    private boolean deleted;
    private ImageView deleteButton;
    /**
     * Message codes for messageHandler; its switch maps each one to a UI update.
     */
    private final int MSG_SAVE_FAILED = 1;
    private final int MSG_INIT_PAGER = 2;
    private final int MSG_UPDATE_COUNT = 3;
    private final int MSG_SCROLL_PAGER = 4;
    private final int MSG_SCROLL_THUMBS = 5;
    /**
     * Original pic_paths indices of the removed images, created on the first deletion and null
     * before it; onBeforeExit reads it only when deleted is set, which happens in the same step.
     */
    ArrayList<Integer> delPositions;
    /**
     * Left margin in pixels between thumbnails, derived from the screen width in initViews; zero
     * or less makes bindHolder fall back to fixed dp margins.
     */
    private int thumbSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer2);
        hostActivity = this;

        // 获取文件列表
        String[] pics = getIntent().getStringArrayExtra("pic_paths");
        // With no path there is nothing to show, so the activity exits before any view is wired
        // up.
        if (pics == null || pics.length < 1) {
            exitActivity();
            return;
        }

        addMode = getIntent().getBooleanExtra("isAddData", false);
        currentIndex = getIntent().getIntExtra("position", 0);

        for (int i = 0; i < pics.length; i++) {
            PhotoItem item = new PhotoItem();
            item.path = pics[i];
            // The loop index is the position in pic_paths; storing it lets a later deletion report
            // that original position.
            item.index = i;
            photoItems.add(item);
        }

        initViews();
    }

    /**
     * Wires up the toolbar, the pager and the thumbnail strip. The pager is not filled here:
     * MSG_INIT_PAGER is posted, so the adapter is set and the start page chosen only after this
     * method and the rest of onCreate have returned.
     */
    private void initViews() {
        // 初始化顶部控件
        LinearLayout topTool = findViewById(R.id.ll_root);
        applyGroupTheme(topTool);
        ETIconButtonTextView back = findViewById(R.id.tv_back);
        back.setOnClickListener(this);
        countLabel = findViewById(R.id.textView_count);
        viewPager = findViewById(R.id.hackyViewPager1);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Shown one-based: starting at position 2 of 5 images gives "3/5".
        countLabel.setText((currentIndex + 1) + "/" + photoItems.size());

        deleteButton = findViewById(R.id.iv_del);
        deleteButton.setOnClickListener(this);

        // Worked example: with screenWidth 1080 and dpToPx(68) returning 204, (1080 - 204 * 4.5) /
        // 6 = (1080 - 918) / 6 = 27, so thumbnails get a 27 px left margin and the first one gets
        // 54. When the subtraction reaches zero or below, bindHolder uses dp margins instead.
        thumbSize = (int) ((AppConstants.screenWidth - CommonUtils.dpToPx(hostActivity, 68) * 4.5) / 6);
        thumbList = findViewById(R.id.recyclerView);
        final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbList.setLayoutManager(manager);
        thumbList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A thumbnail tap only sets currentIndex; the pager move, the refresh and the
                // thumbnail highlight happen when MSG_SCROLL_PAGER is handled.
                if (position >= 0 && position < photoItems.size()) {
                    currentIndex = position;
                    messageHandler.sendEmptyMessage(MSG_SCROLL_PAGER);
                }
            }
        }));

        // 填充图片浏览
        messageHandler.sendEmptyMessage(MSG_INIT_PAGER);

        CommonUtils.applyIconButtonStyle(back, this);
        CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.tv_nav_title), this);

        // 换肤逻辑
        Bitmap delBitmap;
        // In add mode the button deletes, so it shows a delete icon; otherwise it saves and shows
        // a download icon.
        if (addMode)
            delBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_delete);
        else
            delBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_fun_download);
        // Skins whose name starts with "bg_skin_" tint the icon with the skin colour; all others
        // tint it white.
        if (LocationHelper.getInstance(this).getSkinName().toLowerCase().startsWith("bg_skin_"))
            deleteButton.setImageBitmap(CommonUtils.tintBitmap(delBitmap, AppConstants.skinTintColor));
        else
            deleteButton.setImageBitmap(CommonUtils.tintBitmap(delBitmap, getResources().getColor(R.color.white)));
        // Recycling the decoded icon here relies on tintBitmap returning a separate bitmap, since
        // the tinted one is what the button keeps.
        if (delBitmap != null) delBitmap.recycle();
    }

    /**
     * Builds one PhotoPage per entry of photoItems when the pager asks for it, and removes the
     * page when the pager lets it go.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return photoItems.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate the live pages.
            // After a deletion each page is therefore rebuilt with the path and position tag of
            // its new slot, instead of keeping a removed image or an old tag that
            // findViewWithTag(currentIndex) would match.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public View createPage(ViewGroup container, int position) {
            String imgPath = photoItems.get(position).path;
            PhotoPage photoPage = new PhotoPage(container.getContext());
            // tagged so the save action can find the current page
            photoPage.setTag(position);
            photoPage.showImage(imgPath);
            container.addView(photoPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoPage;
        }
    }

    /**
     * One pager page, stacked bottom to top: an ImageView for a locally cached copy of a remote
     * image, a centred progress spinner, and a PhotoView that loads the image and stays invisible
     * until that load succeeds. The cached copy only fills the wait and is dropped when the real
     * image arrives.
     */
    class PhotoPage extends RelativeLayout {
        private Context context;
        /**
         * True only after the PhotoView load has succeeded; the save action refuses pages where it
         * is still false.
         */
        private boolean loaded = false;
        private PhotoView photoView;
        private ProgressBar progressBar;
        private ImageView imageView;
        /**
         * Decoded cached copy, assigned on a worker thread and recycled when the network image
         * arrives or the page leaves the window.
         */
        private Bitmap bitmap = null;

        PhotoPage(Context context) {
            super(context);
            setup(context);
        }

        PhotoPage(Context ctx, AttributeSet attrs) {
            super(ctx, attrs);
            setup(ctx);
        }

        PhotoPage(Context ctx, AttributeSet attrs, int defStyle) {
            super(ctx, attrs, defStyle);
            setup(ctx);
        }

        public boolean isLoaded() {
            return loaded;
        }

        private void setup(Context context) {
            this.context = context;
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            LayoutParams pbLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, which turns the centring rule on.
            pbLayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            addView(progressBar, pbLayout);
            LayoutParams ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageView = new ImageView(context);
            // Index 0 puts the cached copy beneath the spinner; the PhotoView added next goes on
            // top of both.
            addView(imageView, 0, ivParams);

            photoView = new PhotoView(context);
            // tapCallback is already assigned here because instance field initialisers run before
            // the constructor body calls setup.
            photoView.setOnPhotoTapListener(tapCallback);
            photoView.setVisibility(INVISIBLE);
            addView(photoView, ivParams);
        }

        /**
         * On success the PhotoView takes over: it is shown, the cached copy is cleared from the
         * ImageView and recycled, and the spinner is hidden. On failure only the spinner goes, so
         * any cached copy stays visible and loaded stays false.
         */
        ETNetImageView.ImageLoadListener loadCallback = new ETNetImageView.ImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetImageView networkImageView) {
                PhotoPage.this.loaded = true;
                photoView.setVisibility(VISIBLE);
                imageView.setImageBitmap(null);
                recycleBitmap();
                progressBar.setVisibility(GONE);
            }

            @Override
            public void onLoadFailed(ETNetImageView networkImageView, String reason) {
                progressBar.setVisibility(GONE);
            }
        };

        public void showImage(final String path) {
            // The network load and the cached-copy lookup start together; the cached copy is
            // discarded once the network load succeeds.
            progressBar.setVisibility(View.VISIBLE);
            photoView.loadImageWithListener(path, R.drawable.blank, loadCallback);
            loadLocalBitmap(path);
        }

        // Shows an already cached copy of a remote image behind the photo view while it loads
        private void loadLocalBitmap(final String path){
            // Clears and recycles any earlier cached copy before decoding a new one, so the old
            // copy is not held while the next one decodes.
            imageView.setImageBitmap(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
            appManager.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only http and ftp paths get a cached preview; local paths rely on the
                        // PhotoView load alone.
                        if (path.startsWith("http") || path.startsWith("ftp")) {
                            ImageLoaderManager loaderManager = ImageLoaderManager.getInstance(ImageViewer2.this);
                            // Walks CommonUtils.levelValues from its third-to-last entry down to
                            // the first; with five entries that is indices 2, 1, 0. The first
                            // level whose cached path lies under AppConstants.ROOT_DIR is decoded,
                            // and the loop stops there.
                            for (int i = CommonUtils.levelValues.length - 3; i >= 0; i--) {
                                String localPath = loaderManager.getCachedPath(path, CommonUtils.levelValues[i]);
                                // When getCachedPath hands back the URL itself, the whole lookup
                                // ends at once, without trying the lower entries.
                                if (localPath.equals(path))
                                    return;
                                if (localPath.startsWith(AppConstants.ROOT_DIR)) {
                                    try {
                                        bitmap = BitmapFactory.decodeFile(localPath);
                                    } catch (OutOfMemoryError e) {
                                        // Running out of memory just leaves the page without a
                                        // preview.
                                        e.printStackTrace();
                                        bitmap = null;
                                        System.gc();
                                        return;
                                    }
                                    // This runs on a worker thread, so the ImageView is updated
                                    // through the view's handler on the main thread.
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
                        // Any other failure is only logged; the page keeps its spinner until the
                        // PhotoView load ends.
                        e.printStackTrace();
                    }
                }
            });
        }

        PhotoViewAttacher.PhotoTapListener tapCallback = new PhotoViewAttacher.PhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Taps on the photo are forwarded as clicks on the whole page, with the page as
                // the clicked view.
                if (clickListener != null)
                    clickListener.onClick(PhotoPage.this);
            }
        };

        private OnClickListener clickListener;

        @Override
        public void setOnClickListener(OnClickListener l) {
            // Kept for tapCallback, and also passed to the PhotoView and to this layout for
            // ordinary clicks.
            clickListener = l;
            photoView.setOnClickListener(clickListener);
            super.setOnClickListener(l);
        }

        public Bitmap getImageBitmap(){
            return photoView.getImageBitmap();
        }

        public void recycleBitmap() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        @Override
        protected void onDetachedFromWindow() {
            // Pages the pager destroys are detached, so their cached copy is released here instead
            // of waiting for the garbage collector.
            recycleBitmap();
            super.onDetachedFromWindow();
        }
    }

    /**
     * One image: its path and its index in the original pic_paths extra, which stays fixed as
     * other items are removed.
     */
    class PhotoItem {
        public String path = "";
        public int index = 0;
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A swipe updates currentIndex; the label and the thumbnail highlight follow through
            // the handler.
            currentIndex = position;
            messageHandler.sendEmptyMessage(MSG_UPDATE_COUNT);
            messageHandler.sendEmptyMessage(MSG_SCROLL_THUMBS);
        }
    }

    /**
     * Applies the UI changes requested by index changes. It is created as a field, so it is bound
     * to the main thread's looper, where the activity is constructed.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages still queued once CommonUtils.isContextAlive(activity) reports false are
            // dropped.
            if (!CommonUtils.isContextAlive(activity)) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // The first call creates the pager adapter; later calls refresh it, which rebuilds
                // all pages because of POSITION_NONE.
                case MSG_INIT_PAGER:
                    if (pagerAdapter == null) {
                        pagerAdapter = new PhotoPagerAdapter();
                        viewPager.setAdapter(pagerAdapter);
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    messageHandler.sendEmptyMessage(MSG_SCROLL_THUMBS);
                    // A new adapter starts on page 0, so only a non-zero start index needs a jump,
                    // made without animation.
                    if (currentIndex > 0) {
                        viewPager.setCurrentItem(currentIndex, false);
                    }
                    break;
                case MSG_UPDATE_COUNT:
                    countLabel.setText(String.valueOf(currentIndex + 1) + "/" + photoItems.size());
                    break;
                case MSG_SAVE_FAILED:
                    CommonUtils.showResToastCompat(ImageViewer2.this, R.string.save_fail);
                    break;
                // Same adapter step as MSG_INIT_PAGER, but the move to currentIndex is animated;
                // posted after thumbnail taps and deletions.
                case MSG_SCROLL_PAGER:
                    if (pagerAdapter == null) {
                        pagerAdapter = new PhotoPagerAdapter();
                        viewPager.setAdapter(pagerAdapter);
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    messageHandler.sendEmptyMessage(MSG_SCROLL_THUMBS);
                    viewPager.setCurrentItem(currentIndex);
                    break;
                case MSG_SCROLL_THUMBS:
                    // The thumbnail adapter is created on the first request; afterwards a full
                    // refresh re-binds every item so the highlight border moves to currentIndex.
                    if (thumbAdapter == null) {
                        thumbAdapter = new ThumbnailAdapter();
                        thumbList.setAdapter(thumbAdapter);
                    } else {
                        thumbAdapter.notifyDataSetChanged();
                    }
                    thumbList.smoothScrollToPosition(currentIndex);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                exitActivity();
                break;
            case R.id.iv_del:
                // In add mode the button removes the current image after a confirmation dialog.
                if (addMode) {
                    final Resources resources = getResources();
                    NoticeDialog dialog = new NoticeDialog(ImageViewer2.this);
                    dialog.setTitleText(resources.getString(R.string.notice));
                    dialog.setMessage(resources.getString(R.string.confirm_delete_pic));
                    dialog.setPositiveButton(resources.getString(R.string.delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleted = true;
                            if (delPositions == null) {
                                delPositions = new ArrayList<Integer>();
                            }
                            // Example: with items at original indices 0, 1, 2, deleting position 1
                            // records 1 and leaves indices 0 and 2; deleting position 1 again then
                            // records 2, not 1.
                            delPositions.add(photoItems.get(currentIndex).index);
                            photoItems.remove(currentIndex);
                            int total = photoItems.size();
                            // Removing the last image closes the viewer; deleted and delPositions
                            // are already updated by then.
                            if (total == 0) {
                                exitActivity();
                                return;
                            }
                            // Deleting the last page moves the view back one: with 3 images and
                            // currentIndex 2, total becomes 2 and currentIndex becomes 1.
                            if (currentIndex > total - 1)
                                currentIndex = total - 1;

                            messageHandler.sendEmptyMessage(MSG_SCROLL_PAGER);
                            messageHandler.sendEmptyMessage(MSG_UPDATE_COUNT);
                        }
                    });
                    dialog.setNegativeButton(resources.getString(R.string.btn_cancel), null);
                    dialog.show();
                } else {
                	// Outside add mode the button saves the image on screen. The page is found
                	// through the position tag set in createPage; if no page carries that tag, the
                	// tap does nothing.
                	PhotoPage photoPage = (PhotoPage)viewPager.findViewWithTag(currentIndex);
                    if (photoPage != null) {
                    	// An image still loading, or one whose load failed, gives the save-failed
                    	// toast instead of a partial save.
                    	if(photoPage.isLoaded()){
                    		saveToGallery(photoPage.getImageBitmap());
                    	}else
                    		messageHandler.sendEmptyMessage(MSG_SAVE_FAILED);
                    	       	
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same exitActivity path as the toolbar back button and is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Orders values by the integer parsed from their toString, largest first: [1, 4, 2] sorts to
     * [4, 2, 1]. A value that does not parse is logged and compared as equal.
     */
    class DescendingComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            try {
                int index1 = Integer.valueOf(o1.toString());
                int index2 = Integer.valueOf(o2.toString());
                if (index1 > index2)
                    return -1;
                else if (index1 < index2)
                    return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
        // A result is set only if something was deleted. The positions go back largest first, so
        // removing them one by one from a list in pic_paths order never shifts an index still
        // waiting to be removed.
        if (deleted) {
            Collections.sort(delPositions, new DescendingComparator());
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("DelPositionArray", delPositions);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * A null bitmap gives the error toast straight away on the calling thread. Otherwise a worker
     * thread makes sure the DCIM/Camera and Pictures folders exist, inserts the bitmap into
     * MediaStore, resolves the new entry's file path and asks the media scanner to index it. The
     * success toast shows even when no path resolves; only the scan is skipped then. Any exception
     * shows the failure toast instead, and both toasts go through runOnUiThread.
     */
    private void saveToGallery(final Bitmap bitmap) {
        if (bitmap != null) {
            appManager.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ContentResolver cr = getContentResolver();
                        File DCIM = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                        if (!DCIM.exists()) {
                            DCIM.mkdirs();
                        }
                        DCIM = new File(Environment.getExternalStorageDirectory() + "/Pictures");
                        if (!DCIM.exists()) {
                            DCIM.mkdirs();
                        }
                        String fileUrl = MediaStore.Images.Media.insertImage(cr, bitmap, "", "");
                        String realPath = resolvePath(ImageViewer2.this, Uri.parse(fileUrl));
                        if (!TextUtils.isEmpty(realPath)) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri fileUri = CommonUtils.getFileUri(new File(realPath));
                            // On API 24 and above, FLAG_GRANT_READ_URI_PERMISSION lets
                            // the scanner read the file URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            intent.setData(fileUri);
                            sendBroadcast(intent);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showResToastCompat(ImageViewer2.this, R.string.save_to_photo_success);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showResToastCompat(ImageViewer2.this, R.string.save_to_photo_fail);
                            }
                        });
                    }
                }
            });
        } else {
            CommonUtils.showResToastCompat(this, R.string.save_to_photo_error);
        }
    }

    /**
     * Looks up the DATA column of a content URI. A null URI gives null, as does a result with
     * anything other than exactly one row. A null cursor throws IllegalArgumentException, which
     * the catch in saveToGallery turns into the failure toast. The cursor is closed on every path
     * through the try block.
     */
    private String resolvePath(Context context, Uri uri) {
        if (uri == null)
            return null;

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }
        try {
            if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
        } finally {
            cursor.close();
        }
    }

    /**
     * Lists one thumbnail per photoItems entry, reading currentIndex at bind time to decide which
     * one gets the highlight.
     */
    private class ThumbnailAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ThumbViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return photoItems.size();
        }

        public ThumbViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ThumbViewHolder(LayoutInflater.from(hostActivity).inflate(R.layout.view_item_img, parent, false));
        }

        public void bindHolder(final ThumbViewHolder holder, int position) {
            // The current thumbnail gets a 2 dp theme-coloured stroke, passed through applyAlpha
            // with 127, with 3 dp corners. Any other thumbnail gets no background, which also
            // clears the border from a recycled holder.
            if (position == currentIndex) {
                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(CommonUtils.dpToPx(hostActivity, 2), CommonUtils.applyAlpha(127, AppConstants.themeColor));
                gd.setCornerRadius(CommonUtils.dpToPx(hostActivity, 3));
                holder.container.setBackgroundDrawable(gd);
            } else {
                holder.container.setBackgroundDrawable(null);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
            // Left margins use thumbSize when it is positive, doubled for the first item (27 px
            // gives 54 px); otherwise they are 20 dp for the first item and 10 dp for the rest.
            if (thumbSize > 0) {
                lp.leftMargin = position == 0 ? 2 * thumbSize : thumbSize;
            } else {
                lp.leftMargin = CommonUtils.dpToPx(hostActivity, position == 0 ? 20 : 10);
            }
            // Only the last thumbnail gets a 15 dp right margin, so the strip ends with some
            // space.
            if (position == photoItems.size() - 1) {
                lp.rightMargin = CommonUtils.dpToPx(hostActivity, 15);
            }

            holder.thumbImage.loadImage(photoItems.get(position).path, -1);
        }

        class ThumbViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            ETNetworkImageView thumbImage;

            ThumbViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.rl_content);
                thumbImage = itemView.findViewById(R.id.iv_avatar);
                // Thumbnails are drawn rounded with 3 dp corners, matching the radius of the
                // highlight border.
                thumbImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
                thumbImage.setImageRoundedPixel(CommonUtils.dpToPx(hostActivity, 3));
            }
        }
    }

    @Override
    public boolean useGestureView() {
        return false;
    }
}
