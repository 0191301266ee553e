/*
 * Manages the image grid of a question form: picking images through an editor activity, caching
 * them to local paths on a background thread, and uploading each new one. The host activity must
 * contain rv_image_list and must forward its onActivityResult calls to onPickerResult. Pick
 * results then go through handlePickedImages, uploadPickedImages and resultCallback, while preview
 * results go to the deletion step. The adapter holds the chosen paths, which are read back through
 * getImagePaths, and uploadCounter tracks pending uploads for isUploadDone.
 */
package cn.ralvitor.ecalendar.question;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.UploadedImage;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.PhotoUtil;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.tools.life.fishpool.post.PostListAdapter;
import cn.ralvitor.ecalendar.tools.notebook.NoteImageHelper;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题图片选择器
 */
public class ImagePicker {

    /**
     * Grid column count, given to both the layout manager and the adapter so both use the same
     * number of columns.
     */
    private final int spanCount = 3;

    private Activity activity;

    private PostListAdapter imageAdapter;

    public static final int REQUEST_PICK_IMAGES = 1000;

    public static final int REQUEST_PREVIEW_IMAGES = 1005;

    private RecyclerView recyclerView;

    public static final int MAX_PICK_COUNT = 9;

    /**
     * Looks up the grid in the activity right away, so the activity's content view must already be
     * set.
     */
    public ImagePicker(Activity activity) {
        this.activity = activity;
        this.recyclerView = this.activity.findViewById(R.id.rv_image_list);
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        recyclerView.setHasFixedSize(true);

        imageAdapter = new PostListAdapter(activity);
        imageAdapter.setColumnCount(spanCount);
        imageAdapter.setImages((List<String>) null);
        imageAdapter.setOnItemActionListener(adapterListener);

        recyclerView.setAdapter(imageAdapter);
        imageAdapter.attachTouchHelper(recyclerView);
    }

    private boolean uploading;

    /**
     * Work runs on a new thread. New paths are appended after the adapter's current non-empty
     * images, and on the UI thread the callback gets the combined list together with its size
     * before appending. A null or empty pick does nothing and calls no callback.
     */
    private void uploadPickedImages(final ArrayList<String> list, final ArrayList<Integer> orientationList, final ItemsCallback<List<String>> callback) {
        if (list == null || list.size() <= 0) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                uploading = true;
                PhotoUtil photoUtil = new PhotoUtil();
                final List<String> updateList = imageAdapter.getNonEmptyImages();
                final int oldSize = updateList.size();
                // 方向列表不足时沿用上一张图片的方向
                int orientation = 0;
                // For example, orientations [90] with three picked images give 90 to all three,
                // and a null orientation list gives 0 to every image.
                for (int i = 0; i < list.size(); i++) {
                    if (orientationList != null && i < orientationList.size()) {
                        orientation = orientationList.get(i);
                    }
                    String url = list.get(i);
                    if (!TextUtils.isEmpty(url)) {
                        // Remote images go through NoteImageHelper. If it returns no local path,
                        // the original URL is kept and still added.
                        if (url.startsWith("http")) {//网络图片
                            String[] result = NoteImageHelper.getInstance().resolveImage(url, AppConstants.ICON_DIR, 300);
                            if (!TextUtils.isEmpty(result[0])) {
                                url = result[0];
                            }
                            updateList.add(url);
                        } else {
                            // Local files are cached with the current orientation. An image whose
                            // caching yields an empty path is skipped.
                            if (!TextUtils.isEmpty(photoUtil.cacheNotebookPicture(url, orientation, false))) {
                                url = photoUtil.cacheNotebookPicture(url, orientation, false);
                                updateList.add(url);
                            }
                        }
                    }
                }
                uploading = false;
                // If every entry was empty or failed to cache, the size is unchanged and the
                // callback is not posted, so the grid stays as it was.
                if (oldSize == updateList.size()) {
                    return;
                }

                // Posted to the UI thread because the callback resets the adapter.
                activity.runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onItems(updateList, oldSize);
                    }
                });
            }
        }.start();
    }

    private final PostListAdapter.OnItemActionListener adapterListener = new PostListAdapter.OnItemActionListener() {
        @Override
        public void onImageClick(String url, int index) {
            // An item with an empty url opens the picker. Any other item opens the viewer on all
            // current images at the tapped index.
            if (TextUtils.isEmpty(url)) {
                openPicker();
            } else {
                List<String> list = imageAdapter.getNonEmptyImages();
                if (list.size() == 0) return;
                String[] array = new String[list.size()];
                list.toArray(array);

                Intent intent = new Intent(activity, ImageViewer.class);
                // The viewer can send back deleted positions, which are handled under
                // REQUEST_PREVIEW_IMAGES in onPickerResult.
                intent.putExtra("pic_paths", array);
                intent.putExtra("isAddData", true);
                intent.putExtra("position", index);
                activity.startActivityForResult(intent, REQUEST_PREVIEW_IMAGES);
            }
        }

        @Override
        public void onDeleteClick(String imgUrl, int position) {

        }
    };

    public void openPicker() {
        // Tells the editor how many images are already shown, along with MAX_PICK_COUNT as
        // canselectPicNums.
        int imgCount = imageAdapter.getImageCount();
        openImageEditor(activity, imgCount);
    }

    public void openImageEditor(Activity activity, int picCount){
        Intent intent = new Intent(activity, DealImageActivity.class);
        intent.putExtra("imagesNum", picCount);
        intent.putExtra("actionType", 2);
        int selectablePicCount = MAX_PICK_COUNT;
        intent.putExtra("canselectPicNums", selectablePicCount);
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    public void onPickerResult(int requestCode, int resultCode, Intent data) {
        // Results without RESULT_OK or without data are ignored, and the two request codes are
        // checked separately.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_PICK_IMAGES) {
                handlePickedImages(data);
            }
            if (requestCode == REQUEST_PREVIEW_IMAGES) {
                try {
                    ArrayList<Integer> delPicPosArray = data
                            .getIntegerArrayListExtra("DelPositionArray");
                    if(delPicPosArray != null && delPicPosArray.size() > 0) {
                        int delCount = delPicPosArray.size();
                        // Positions are removed one by one in the order the viewer sent them, then
                        // the shortened list replaces the adapter's images.
                        List<String> images = imageAdapter.getNonEmptyImages();
                        for (int i = 0; i < delCount; i++) {
                            images.remove((int) delPicPosArray.get(i));
                        }
                        imageAdapter.setImages(images);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<String> getImagePaths() {
        return imageAdapter.getNonEmptyImages();
    }

    private void handlePickedImages(Intent intent) {
        // The editor returns paths under pictures and optional rotations under orientation,
        // matched by index.
        if (intent.hasExtra("pictures")) {
            ArrayList<String> list = intent.getStringArrayListExtra("pictures");
            ArrayList<Integer> orientationList = intent.getIntegerArrayListExtra("orientation");
            uploadPickedImages(list, orientationList, resultCallback);
        }
    }

    private final ItemsCallback<List<String>> resultCallback = (items, oldSize) -> {
        if (items == null) {
            return;
        }
        // Only entries from oldSize on are new, so earlier images are not uploaded again. For
        // example, 2 existing and 3 picked images give oldSize 2 and uploads for indices 2, 3 and
        // 4.
        if (oldSize < items.size()) {
            for (int i = oldSize; i < items.size(); i++) {
                uploadImage(items.get(i));
            }
        }
        // The adapter then shows the full list, with old images first.
        imageAdapter.setImages(items);
    };

    public void setImages(List<String> paths) {
        imageAdapter.setImages(paths);
    }

    // 监听当前上传的图片是否上传完毕
    private class UploadCounter {
        /**
         * started grows when an upload begins, and finished grows when it succeeds or fails. The
         * two match when nothing is pending, including before any upload.
         */
        int started = 0, finished = 0;

        public boolean allFinished() {
            return started == finished;
        }
    }

    /**
     * Each path is uploaded as its own one-item request, and each request adds one to both
     * counters.
     */
    private void uploadImage(String path) {
        if (TextUtils.isEmpty(path)) return;
        List<String> list = new ArrayList<>();
        list.add(path);
        uploadCounter.started++;
        new ImageUploader(activity).upload(
                list, new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onSuccess(ArrayList<UploadedImage> pictures) {
                        uploadCounter.finished++;
                    }

                    @Override
                    public void onFailure(ArrayList<UploadedImage> pictures, int failedIndex) {
                        uploadCounter.finished++;
                    }

                    @Override
                    public void onProgress(ArrayList<UploadedImage> pictures, int index) {
                    }
                }
        );
    }

    private final UploadCounter uploadCounter = new UploadCounter();

    /**
     * Also returns true when nothing was ever uploaded.
     */
    public boolean isUploadDone() {
        return uploadCounter.allFinished();
    }

    private boolean canAddImages = true;

    /**
     * Takes the View visibility constants, such as View.GONE.
     */
    public void setPanelVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    /**
     * oldSize is the list size before the new items were appended, which lets the receiver find
     * which items are new.
     */
    public interface ItemsCallback<T> {
        void onItems(T items, int oldSize);
    }
}
