/*
 * Runs the post screen's image grid. It puts a three-column RecyclerView on a PostListAdapter,
 * opens DealImageActivity to pick images and ImageViewer to preview or delete them, and handles
 * both results in onActivityResult, which the host activity must forward here. Picked paths go to
 * processImages, which works on a background thread: it resolves remote URLs or caches local
 * files, then calls resultCallback on the UI thread. That callback uploads only the newly added
 * paths and replaces the adapter list. Each list change goes through onImagesChanged, which
 * reports the media type to the host and shows or hides the intro text. UploadCounter counts
 * started and finished uploads so the host can query isUploadDone.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.post;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.UploadedImage;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.PhotoUtil;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.tools.notebook.NoteImageHelper;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Provided for image list processing
 *
 */

class PostImagePicker {

    /**
     * Request codes for the two launched activities; the host passes results with these codes back
     * to onActivityResult.
     */
    public static final int REQUEST_DEAL_IMAGE = 1000;
    public static final int REQUEST_IMAGE_VIEWER = 1005;

    /**
     * The same value goes to the layout manager and the adapter, so the computed tile width
     * matches the grid's column count.
     */
    private final int columnCount = 3;
    private RecyclerView recyclerView;
    private TextView introView;
    private ViewGroup container;
    private Activity activity;
    private PostActivity.PostCallbacks host;
    private PostListAdapter adapter;
    /**
     * uploading is true while the processImages worker runs, and taps on the add tile are ignored
     * during that time; showIntro starts true, so an empty grid shows the intro.
     */
    private boolean uploading, showIntro = true;
    private UploadCounter uploadCounter = new UploadCounter();

    public static final int MAX_IMAGES = 9;

    /**
     * The host activity's layout must already hold these views; the intro text is looked up inside
     * the container, not in the whole activity.
     */
    public PostImagePicker(PostActivity.PostCallbacks hostCallbacks) {
        activity = hostCallbacks.getActivity();
        host = hostCallbacks;

        container = activity.findViewById(R.id.layout_select_image);
        recyclerView = activity.findViewById(R.id.rv_image_list);
        introView = container.findViewById(R.id.tv_post_intro);

        setupRecycler();
    }

    private void setupRecycler() {
        GridLayoutManager lm = new GridLayoutManager(activity, columnCount);
        recyclerView.setLayoutManager(lm);
        recyclerView.setHasFixedSize(true);

        adapter = new PostListAdapter(activity);
        adapter.setColumnCount(columnCount);
        // A null list leaves the adapter with one empty entry, the add tile, so the grid opens
        // with only the add button and refreshIntro shows the intro.
        adapter.setImages((List<String>) null);
        adapter.setOnItemActionListener(imageListener);
        recyclerView.setAdapter(adapter);
        adapter.attachTouchHelper(recyclerView);
        refreshIntro();
    }

    private boolean isHostFull() {
        return host.isPublishing();
    }

    /**
     * Returns host.checkMediaSelectable(size); the add tile opens the picker only when this
     * returns true.
     */
    private boolean isAtLimit(int size) {
        return host.checkMediaSelectable(size);
    }

    private void updateHost(int mediaType) {
        host.setMediaType(mediaType);
    }

    private String getPageTag() {
        return host.getExtraJson();
    }

    /**
     * Image list operation result callback
     */
    public interface ResultCallback<T> {
        /**
         * Trigger when operation complete.
         *
         * @param result Result data
         * @param startAt Index of the first newly added item in the result
         */
        void onResult(T result, int startAt);
    }

    /**
     * Process image list with specific orientations
     *
     * @param selected Selected images
     * @param orientationLst Related image rotate angle
     * @param cb ResultCallback for operation data
     */
    private void processImages(final ArrayList<String> selected, final ArrayList<Integer> orientationLst,
                               final ResultCallback<List<String>> cb) {
        // An empty or null selection starts no thread, so the callback never fires and the grid
        // stays as it is.
        if (selected == null || selected.size() <= 0) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                uploading = true;

                PhotoUtil util = new PhotoUtil();
                // Starts from a fresh copy of the current images, so added marks where new paths
                // begin; for example, 2 existing images and 3 picked give added = 2 and a result
                // of 5, and the callback uploads indices 2 to 4.
                List<String> pictures = adapter.getNonEmptyImages();
                int added = pictures.size();

                // orientation is declared in the loop header, so it keeps its last value when the
                // orientation list is shorter than the selection; for example, orientations [90]
                // with three paths give all three 90.
                for (int i = 0, orientation = 0; i < selected.size(); i++) {
                    if (orientationLst != null && i < orientationLst.size()) {
                        orientation = orientationLst.get(i);
                    }

                    String filePath = selected.get(i);
                    if (TextUtils.isEmpty(filePath)) {
                        continue;
                    }

                    // Remote images are resolved through the note image helper
                    if (filePath.startsWith("http")) {
                        // Uses the first resolved path when it is non-empty; otherwise the
                        // original URL is added unchanged.
                        String[] images = NoteImageHelper.getInstance().resolveImage(filePath, AppConstants.ICON_DIR,
                                300);
                        if (!TextUtils.isEmpty(images[0])) {
                            filePath = images[0];
                        }
                        pictures.add(filePath);
                    }
                    else if (!TextUtils.isEmpty(util.cacheNotebookPicture(filePath, orientation, false))) {
                        pictures.add(util.cacheNotebookPicture(filePath, orientation, false));
                    }
                }

                uploading = false;
                // If no path was added, the callback is not called and the adapter and host are
                // left untouched.
                if (added == pictures.size()) {
                    return;
                }

                // Posted to the UI thread because the callback changes the adapter and views.
                activity.runOnUiThread(() -> {
                    if (cb != null) {
                        cb.onResult(pictures, added);
                    }
                });
            }
        }.start();

    }

    /**
     * Gives the picker the current image count, then records events; the extra view event is sent
     * only when the grid is still empty.
     */
    public void openImagePicker() {
        int imagesNumber = adapter.getImageCount();

        startDealImage(activity, imagesNumber);
        EventReporter.report("page_view", -4L, 7, 0, "", getPageTag());

        if (imagesNumber == 0) {
            EventReporter.report("view", -4002L, 7, 0, "", getPageTag());
        }
        EventReporter.report("view", -4001L, 7, 0, "", getPageTag());
    }

    /**
     * Start image selection and editing
     *
     * @param ctx Hosted context to start an activity
     */
    public void startDealImage(Activity ctx, int imagesNumber) {
        Intent intent = new Intent(ctx, DealImageActivity.class);
        intent.putExtra("imagesNum", imagesNumber);
        intent.putExtra("actionType", 7);
        // The picker is always told that 9 images can be selected, whatever count is already in
        // the grid.
        intent.putExtra("canselectPicNums", 9);
        ctx.startActivityForResult(intent, REQUEST_DEAL_IMAGE);
    }

    /**
     * Forward ActivityResult to here. To handling results
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == REQUEST_DEAL_IMAGE) {
            handlePictures(data);
        }

        if (requestCode == REQUEST_IMAGE_VIEWER) {
            try {
                // Positions come from the viewer and are removed one by one from a copy of the
                // current images; setImages then re-adds the add tile when fewer than the maximum
                // remain.
                ArrayList<Integer> dels = data.getIntegerArrayListExtra("DelPositionArray");

                if (dels != null && dels.size() > 0) {
                    int size = dels.size();
                    List<String> arr = adapter.getNonEmptyImages();
                    for (int i = 0; i < size; i++) {
                        arr.remove((int) dels.get(i));
                    }

                    adapter.setImages(arr);
                    onImagesChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasImages() {
        return adapter.getImageCount() > 0;
    }

    public List<String> getImages() {
        return adapter.getNonEmptyImages();
    }

    public void setShowIntro(boolean flag) {
        showIntro = flag;
        refreshIntro();
    }

    private void handlePictures(Intent data) {
        if (data.hasExtra("pictures")) {
            processImages(
                    data.getStringArrayListExtra("pictures"),
                    data.getIntegerArrayListExtra("orientation"),
                    resultCallback
            );
        }
    }

    /**
     * Uploads only entries from startAt onward, so images already in the grid are not uploaded
     * again, then replaces the adapter contents with the whole result.
     */
    private ResultCallback<List<String>> resultCallback = new ResultCallback<List<String>>() {
        @Override
        public void onResult(List<String> result, int startAt) {
            if (result == null) {
                return;
            }

            if (startAt < result.size()) {
                for (int i = startAt; i < result.size(); i++) {
                    uploadImage(result.get(i));
                }
            }

            adapter.setImages(result);
            onImagesChanged();
        }
    };

    /**
     * A single daily-note path with orientation 0 takes the same processing, upload and refresh
     * path as picker results.
     */
    public void handleDailyNote(Intent data) {
        if (data == null) {
            return;
        }

        String path = data.getStringExtra("dailyNoteImagePath");
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> selected = new ArrayList<>();
            selected.add(path);

            ArrayList<Integer> orientationLst = new ArrayList<>();
            orientationLst.add(0);

            processImages(selected, orientationLst, resultCallback);
        }
    }

    private PostListAdapter.OnItemActionListener imageListener = new PostListAdapter.OnItemActionListener() {
        @Override
        public void onImageClick(String image, int position) {
            if (TextUtils.isEmpty(image)) {
                // An empty image means the add tile; it does nothing while the host reports
                // publishing or while processImages is running.
                if (isHostFull() || uploading) {
                    return;
                }

                // Passes media type 2, the same value onImagesChanged reports to the host when
                // images are present.
                if (isAtLimit(2)) {
                    openImagePicker();
                }
            }
            else {
                // Opens the viewer on every current image at the tapped position; deletions made
                // there return through REQUEST_IMAGE_VIEWER.
                List<String> arr = adapter.getNonEmptyImages();

                if (arr.size() == 0) {
                    return;
                }

                String[] paths = new String[arr.size()];
                arr.toArray(paths);

                Intent intent = new Intent(activity, ImageViewer.class);
                intent.putExtra("pic_paths", paths);
                intent.putExtra("isAddData", true);
                intent.putExtra("position", position);
                activity.startActivityForResult(intent, REQUEST_IMAGE_VIEWER);
            }
        }

        @Override
        public void onDeleteClick(String image, int position) {
            // The adapter calls this before its own removeImage, so the count seen here still
            // includes the image being deleted.
            onImagesChanged();
        }
    };

    private void refreshIntro() {
        if (!hasImages() && showIntro) {
            introView.setVisibility(View.VISIBLE);
        }
        else {
            introView.setVisibility(View.GONE);
        }
    }

    /**
     * Reports media type 2 while any image is present and -1 when none is.
     */
    private void onImagesChanged() {
        if (hasImages()) {
            updateHost(2);
        }
        else {
            updateHost(-1);
        }

        refreshIntro();
    }

    /**
     * total grows when an upload starts, and done grows on success or failure; the counter reads
     * complete when they match, including 0 of 0 before any upload.
     */
    private class UploadCounter {
        int total = 0;
        int done = 0;

        public boolean isComplete() {
            return total == done;
        }
    }

    /**
     * Each path is uploaded on its own, with a new ImageUploader. Both outcomes count as finished
     * and call publishIfReady, so the host is checked after each upload ends; progress reports are
     * ignored.
     */
    private void uploadImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        List<String> images = new ArrayList<>();
        images.add(path);
        uploadCounter.total++;

        new ImageUploader(activity).upload(images, new ImageUploader.ImageUploadCallback() {
            @Override
            public void onFailed(ArrayList<UploadedImage> imgs, int seq) {
                uploadCounter.done++;
                host.publishIfReady();
            }

            @Override
            public void onProgress(ArrayList<UploadedImage> imgs, int seq) {
            }

            @Override
            public void onSuccess(ArrayList<UploadedImage> imgs) {
                uploadCounter.done++;
                host.publishIfReady();
            }
        });
    }

    /**
     * Fills the adapter directly, without caching or uploading, and always reports media type 2;
     * the intro is not refreshed here.
     */
    public void addImages(List<String> images) {
        adapter.setImages(images);
        updateHost(2);
    }

    public boolean isUploadDone() {
        return uploadCounter.isComplete();
    }

    /**
     * The intro is refreshed as well, since its visibility also depends on showIntro and the image
     * count.
     */
    public void setContainerVisible(boolean isVisible) {
        container.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        refreshIntro();
    }
}
