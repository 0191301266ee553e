/*
 * Composes and publishes a post made of text plus either a set of images or one video. Media
 * arrives from the launching Intent, from a recorded result or a path with a type, and later from
 * picker results. Images are cached on a worker thread and kept in imagePaths ahead of a trailing
 * empty-string slot that the grid shows as the add button. Each image and the video start
 * uploading before the user taps OK, counted by UploadCounter, and tryPublish runs publish only
 * once every started upload has reported back. publish builds the request, picks an endpoint by
 * getUploadType, and the shared callback clears the publishing flag.
 */
package cn.ralvitor.ecalendar.publish;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ralvitor.ecalendar.bean.RecordVideoResult;
import cn.ralvitor.ecalendar.bean.UploadedImage;
import cn.ralvitor.ecalendar.bean.gson.PublishInfoBean;
import cn.ralvitor.ecalendar.bean.gson.PublishParams;
import cn.ralvitor.ecalendar.bean.gson.PublishResult;
import cn.ralvitor.ecalendar.bean.gson.UpLoadVideoSignReq;
import cn.ralvitor.ecalendar.bean.gson.UploadVideoResultFromUcloud;
import cn.ralvitor.ecalendar.bean.gson.UploadVideoSignResp;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PhotoUtil;
import cn.ralvitor.ecalendar.common.SimpleTextWatcher;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.FileCache;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.manager.VideoUploader;
import cn.ralvitor.ecalendar.publish.video.PublishSucActivity;
import cn.ralvitor.ecalendar.publish.video.PublishSuccessEvent;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.fishpool.publish.PublishImageListAdapter;
import cn.ralvitor.ecalendar.tools.notebook.NoteImageHelper;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.ralvitor.ecalendar.view.rvtouchhelper.ItemTouchAdapter;
import cn.ralvitor.ecalendar.view.rvtouchhelper.SimpleItemTouchHelperCallback;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishNewsActivity extends EFragmentActivity {
    /**
     * Request code for the picker opened by addImage; its result is passed to canResolveIntent.
     */
    public static final int REQUEST_PICK_IMAGE = 1000;

    private static final String TAG = "PublishNewsActivity";

    public static final String EXTRA_PATH = "extra_path";
    public static final String EXTRA_PUBLISH_TYPE = "publish_type";
    public static final String EXTRA_RECORD_RESULT = "record_result";

    /**
     * Request code for ImageViewer; its result may carry a "DelPositionArray" of positions to
     * remove.
     */
    public static final int REQUEST_VIEW_IMAGE = 1005;
    /**
     * Used both as the grid's column count and as the pick limit sent to the picker.
     */
    public static final int MAX_SELECT_IMAGES = 5;
    private RecyclerView imageList;
    private final int maxImageCount = MAX_SELECT_IMAGES;
    /**
     * Size limit handed to NoteImageHelper.resolveImage when a picked path is a network URL.
     */
    private int maxImageSize = 320;
    private EditText etContent;
    /**
     * Cached local paths in display order; while the placeholder is present its last entry is ""
     * and the real image count is size() - 1.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;
    private PublishImageListAdapter imageAdapter;
    /**
     * Set while the addPictures worker runs, so taps on the add slot are ignored until the list is
     * rebuilt.
     */
    private boolean loadingImages = false;
    /**
     * True from the moment a publish request is sent until publishCallback answers; blocks a
     * second submit and the picker.
     */
    private boolean publishing = false;
    /**
     * 1 means video mode and 2 means image mode; initIntentData overwrites this initial value.
     */
    private int publishType = 1;
    private TextView btnOk;
    private EditText etTitle;
    private RelativeLayout rlVideo;
    private VideoView videoView;
    private int videoWidth;
    private int videoHeight;
    private String videoFramePath = "";
    private String videoPath = "";
    private String singleImagePath = "";
    /**
     * Video duration; stays -1 unless a recorded result supplies it, and is sent as media.time in
     * either mode.
     */
    private int videoTime = -1;
    private LoadingView loadingView;
    private PublishOptionsView optionsView = null;
    /**
     * Set by the OK button and consumed by tryPublish, which lets publish wait for uploads that
     * are still running.
     */
    private boolean pendingPublish = false;
    /**
     * Set to false only when publish redirects to login, so the next onResume reloads the groups
     * and tags.
     */
    private boolean needReloadInfo = true;
    /**
     * Finished image uploads keyed by url; handed to PublishApi.publish together with the media
     * description.
     */
    private ArrayMap<String, UploadedImage> uploadedImages = new ArrayMap<>();
    private UploadCounter uploadCounter = new UploadCounter();
    private View uploadingView;
    private View loadingIcon;
    private TextView tvCount;
    /**
     * 1 when the image came from a recorded result and 0 when it came from EXTRA_PATH; reported by
     * buildSourceJson.
     */
    private int sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initImageList must run before initIntentData, because image mode calls addPictures,
        // which drops the last entry (the "" placeholder seeded by initImageList) before appending
        // the new picture.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_news);
        initViews();
        initImageList();
        initIntentData();
        loadPublishInfo();
        // Handles a "pictures" extra on the launching Intent the same way as a picker result.
        canResolveIntent(getIntent());
        // Posts a PublishSuccessEvent on the default EventBus on every creation of this screen.
        org.greenrobot.eventbus.EventBus.getDefault().post(new PublishSuccessEvent());
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading);
        loadingView.showLoading();
        uploadingView = findViewById(R.id.ll_uploading_view);
        loadingIcon = findViewById(R.id.iv_loading);
        imageList = findViewById(R.id.rv_image_list);
        etTitle = findViewById(R.id.et_title);
        etContent = findViewById(R.id.editText_content);
        tvCount = findViewById(R.id.tv_count);
        applyFitsSystemWindows((ViewGroup) findViewById(R.id.rl_content));
        rlVideo = findViewById(R.id.rl_video);
        videoView = findViewById(R.id.video_view);
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(clickListener);
        optionsView = new PublishOptionsView(this);
        // Keeps the "n/300" counter current and enables OK only when the trimmed text has at least
        // 3 characters; for example "  ab " trims to "ab", length 2, so OK stays disabled.
        etContent.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                tvCount.setText(String.format("%s/300", str.length()));
                if (str.toString().trim().length() >= 3) {
                    setPublishEnabled(true);
                } else {
                    setPublishEnabled(false);
                }
            }
        });
    }

    private void initIntentData() {
        // A recorded result takes priority: type 2 means one image, anything else a video with
        // size, duration and cover from the recording.
        Parcelable parcelable = getIntent().getParcelableExtra(EXTRA_RECORD_RESULT);
        if (parcelable != null) {
            RecordVideoResult recordResult = (RecordVideoResult) parcelable;
            if (recordResult.type == 2) {
                this.publishType = 2;
                singleImagePath = recordResult.imagePath;
                sourceType = 1;
            } else {
                this.publishType = 1;
                this.videoPath = recordResult.videoPath;
                this.videoHeight = recordResult.height;
                this.videoWidth = recordResult.width;
                this.videoTime = recordResult.duration;
                this.videoFramePath = recordResult.coverPath;
            }
        } else {
            // Without a recorded result the type defaults to 2; in video mode only the path is
            // set, so width and height stay 0, duration -1 and the cover path "".
            publishType = getIntent().getIntExtra(EXTRA_PUBLISH_TYPE, 2);
            if (publishType == 2) {
                this.singleImagePath = getIntent().getStringExtra(EXTRA_PATH);
                sourceType = 0;
            } else {
                videoPath = getIntent().getStringExtra(EXTRA_PATH);
            }
        }
        // Both calls read the fields chosen above, so they must come last.
        showMediaMode();
        setupVideoPlayer();
    }

    private void setupVideoPlayer() {
        // Nothing to prepare in image mode or when no video path was given.
        if (TextUtils.isEmpty(this.videoPath)) {
            return;
        }
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Landscape video fills the parent's width and scales the height by aspect; a
                // 1920x1080 video in a 1080-wide parent gives scale 0.5625 and height 607.
                // Portrait or square video takes the parent's full width and height.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                float vWidth = mp.getVideoWidth();
                float vHeight = mp.getVideoHeight();
                if (vWidth > vHeight) {
                    float scale = vHeight / vWidth;
                    float viewWidth = ((ViewGroup) videoView.getParent()).getWidth();
                    lp.height = (int) (viewWidth * scale);
                    lp.width = (int) viewWidth;
                } else {
                    lp.width = ((ViewGroup) videoView.getParent()).getWidth();
                    lp.height = ((ViewGroup) videoView.getParent()).getHeight();
                }
                videoView.setLayoutParams(lp);
                if (!videoView.isPlaying()) {
                    videoView.start();
                }
            }
        });

        // Restarting on completion makes the preview loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    /**
     * 在用户尝试发表前开始执行上传操作。
     */
    private void startUploads() {
        // Skipped while logged out; onResume calls this again after returning from login.
        if (!LoginHelper.isLoggedIn(activity)) {
            return;
        }

        // Runs 1000 ms later on the editor's handler. Each call starts a new round of uploads, and
        // each upload raises uploadCounter.total, so tryPublish also waits for those.
        etContent.postDelayed(new Runnable() {

            @Override
            public void run() {
                // In image mode the "" placeholder reaches uploadImage and is ignored there; in
                // video mode the cover and the video are uploaded separately.
                if (publishType == 2) {
                    if (imagePaths != null && imagePaths.size() > 0) {
                        for (int i = 0; i < imagePaths.size(); ++i) {
                            uploadImage(imagePaths.get(i));
                        }
                    }
                } else {
                    uploadImage(videoFramePath);
                    uploadVideo(videoPath);
                }
            }
        },1000L);
    }

    private void loadPublishInfo() {
        // The loading view is hidden on both outcomes; on error the options view simply stays
        // unfilled.
        PublishApi.requestGroups(new NetRequestHelper.NetCallback<PublishInfoBean>() {
            @Override
            public void onError(VolleyError error) {
                loadingView.hideLoading();
            }

            @Override
            public void onSuccess(PublishInfoBean response) {
                loadingView.hideLoading();
                if (response.data != null) {
                    // Copies only the tags and groups into a fresh Response for the options view.
                    PublishInfoBean.Response result = new PublishInfoBean.Response();
                    result.tags = response.data.tags;
                    result.groups = response.data.groups;
                    optionsView.fillData(result);
                }
            }
        });
    }

    private void initImageList() {
        // The grid is five columns wide, matching MAX_SELECT_IMAGES.
        imageList.setLayoutManager(new GridLayoutManager(this, MAX_SELECT_IMAGES));
        imageList.setHasFixedSize(true);
        imageAdapter = new PublishImageListAdapter(this);
        // Seeds the list with the add-button placeholder that addPictures and the drag callback
        // expect at the end.
        imagePaths.add("");
        imageAdapter.setData(imagePaths);
        imageAdapter.setListener(imageListener);
        imageList.setAdapter(imageAdapter);
        // Dragging reorders images through ImageDragCallback, which keeps the placeholder pinned
        // at the end.
        ImageDragCallback imageDragCallback = new ImageDragCallback(imageAdapter);
        itemTouchHelper = new ItemTouchHelper(imageDragCallback);
        itemTouchHelper.attachToRecyclerView(imageList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needReloadInfo is false only after publish sent the user to log in, so this reloads the
        // options once after that and resets the flag.
        if (!needReloadInfo && LoginHelper.isLoggedIn(activity)) {
            loadPublishInfo();
            needReloadInfo = true;
        }
        startUploads();
        // Image mode attaches the source JSON to its page-view event; video mode sends an empty
        // parameter.
        if (publishType == 2) {
            logPageViewEvent(-510410L, buildSourceJson());
        } else {
            logPageViewEvent(-510401L, "");
        }
    }

    private void publish() {
        // Login is checked first. Because tryPublish already cleared pendingPublish, the user must
        // tap OK again after logging in.
        if (!LoginHelper.isLoggedIn(getApplicationContext())) {
            RegistAndLoginActivity.openLoginActivity(activity, "请先登录", false);
            needReloadInfo = false;
            return;
        }
        String content = etContent.getText().toString().trim();
        // Blank content aborts silently; the watcher's 3-character rule is not checked again here.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Guards against a second request while publishCallback has not answered yet.
        if (publishing) {
            CommonUtils.showToast("正在发布中，请稍后再试");
            return;
        }
        CommonUtils.hideKeyboardForEdit(etContent);
        PublishParams params = new PublishParams();
        params.content = etContent.getText().toString().trim();
        // The title is the same trimmed text as the content.
        params.title = params.content;
        PublishInfoBean.Response selected = optionsView.collectSelection();
        // A tag is sent only when exactly one is selected; zero or several send none.
        if (selected.tags.size() == 1) {
            params.tag = new PublishParams.Tag(selected.tags.get(0));
        }
        params.groups = new ArrayList<>();
        for (PublishInfoBean.ForwardGroup forwardGroup : selected.groups) {
            params.groups.add(new PublishParams.Group(forwardGroup));
        }
        PublishInfoBean.Media media = new PublishInfoBean.Media();
        media.mediaType = publishType;
        media.images = new ArrayList<>();
        // Skips the "" placeholder so only real image paths are described.
        for (String imagePath : imagePaths) {
            if (!TextUtils.isEmpty(imagePath)) {
                media.images.add(imagePath);
            }
        }
        // Video fields are copied in both modes; in image mode they keep their initial values.
        media.time = videoTime;
        media.videoFramePath = videoFramePath;
        media.videoPath = videoPath;
        media.width = videoWidth;
        media.height = videoHeight;
        params.uid = SettingsCache.getInstance(this).getUid();
        params.user_name = SettingsCache.getInstance(this).getUserName();
        params.type = getUploadType();

        if (publishType == 1) {
            String selTag = params.tag == null ? "" : params.tag.id;
            logClickEvent(-510405L, buildPublishParamsJson(selTag, params.groups.size()));
        } else {
            String selTag = params.tag == null ? "" : params.tag.id;
            logClickEvent(-510412L, buildPublishParamsJsonWithImages(selTag, params.groups.size(), media.images.size()));
        }

        showLoading();
        publishing = true;
        // Type 1 (no image besides the placeholder and no video) goes to submit with text only;
        // types 2 and 3 go to publish with the media and uploaded images.
        if (getUploadType() == 1) {
            PublishApi.submit(params, publishCallback);
        } else {
            PublishApi.publish(this, media, params, uploadedImages, publishCallback);
        }
    }

    /**
     * Every outcome resets publishing and hides the overlay, so the user can try again after a
     * failure.
     */
    PublishApi.PublishCallback<PublishResult> publishCallback = new PublishApi.PublishCallback<PublishResult>() {
        @Override
        public void onFailed() {
            hideLoading();
            publishing = false;
        }

        @Override
        public void onError(Exception e) {
            CommonUtils.showToast("发布失败 " + e.getMessage());
            hideLoading();
            publishing = false;
        }

        @Override
        public void onSuccess(PublishResult result) {
            publishing = false;
            hideLoading();
            // Status 1000 counts as success: the cached recording is deleted, the success screen
            // opens, and super.finish skips the discard dialog.
            if (result.status == 1000) {
                CommonUtils.showToast("发布成功");
                clearVideoCache();
                PublishSucActivity.open(activity);
                PublishNewsActivity.super.finish();
            } else {
                CommonUtils.showToast("发布失败 " + result.desc);
            }
        }
    };

    private void clearVideoCache() {
        // Removes the "publish_video" folder under the app cache directory.
        File publishDir = new File(getCacheDir(), "publish_video");
        FileCache.deletePath(publishDir.getAbsolutePath());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_ok:
                    CommonUtils.hideKeyboardForEdit(etContent);
                    // If uploads are still running, tryPublish returns and the last upload
                    // callback publishes later through the same flag.
                    pendingPublish = true;
                    tryPublish();
                    break;
                case R.id.btn_back:
                    if (publishType == 1) {
                        logClickEvent(-510402L, "");
                    }
                    CommonUtils.hideKeyboardForEdit(etContent);
                    // Goes through the overridden finish, so unsaved text or media triggers the
                    // discard dialog.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are handled only when they are RESULT_OK and carry data.
        if (resultCode == RESULT_OK && intent != null) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                canResolveIntent(intent);
            }
            if (requestCode == REQUEST_VIEW_IMAGE) {
                // Each listed position is removed from imagePaths in the array's order, and a
                // single placeholder is restored if the list ends up empty.
                ArrayList<Integer> delArray = intent.getIntegerArrayListExtra("DelPositionArray");
                if (delArray != null && delArray.size() > 0) {
                    int size = delArray.size();
                    for (int i = 0; i < size; i++) {
                        int index = delArray.get(i);
                        imagePaths.remove(index);
                    }
                    if (imagePaths.size() == 0) {
                        imagePaths.add("");
                    }
                    imageAdapter.setData(imagePaths);
                }
            }
        }
    }

    private void canResolveIntent(Intent intent) {
        // Reads "pictures" and the matching "orientation" list sent by the picker.
        if (intent.hasExtra("pictures")) {
            int oldCount = imagePaths.size();
            //  获取数据。
            addPictures(intent.getStringArrayListExtra("pictures"), intent.getIntegerArrayListExtra("orientation"), true);
            // from marks the slot the placeholder held before the call; for example, oldCount 3
            // gives from 2. Each entry from there to the list's current end is passed to
            // uploadImage, which ignores "".
            int from = 0;
            if (oldCount > 0) {
                from = oldCount - 1;
            }
            if (from < imagePaths.size()) {
                //开始上传新加入的图片
                for (int i = from; i < imagePaths.size(); ++i) {
                    if (i < imagePaths.size()) {
                        uploadImage(imagePaths.get(i));
                    }
                }
            }
        }
    }

    private void addPictures(final ArrayList<String> paths, final ArrayList<Integer> orientation, final boolean addPlaceholder) {
        // A null or empty list returns without starting the worker or touching the placeholder.
        if (paths == null || paths.size() <= 0) {
            return;
        }
        // Decoding and copying files runs off the UI thread; the list itself is changed only
        // inside runOnUiThread below.
        new Thread() {

            @Override
            public void run() {
                loadingImages = true;
                int o = 0;
                PhotoUtil photoUtil = new PhotoUtil();
                final ArrayList<String> added = new ArrayList<>();
                for (int i = 0; i < paths.size(); ++i) {
                    // Orientation is matched by index; when the list is null or shorter, the last
                    // value read (starting at 0) carries over, so [90] with three paths gives all
                    // three 90.
                    if (orientation != null && i < orientation.size()) {
                        o = orientation.get(i);
                    }
                    String imagePath = paths.get(i);
                    if (!TextUtils.isEmpty(imagePath)) {
                        // Network images are fetched and scaled into ICON_DIR; if that yields an
                        // empty path, the original URL is kept.
                        if (imagePath.startsWith("http")) {//表示网络连接
                            imagePath = NoteImageHelper.getInstance().resolveImage(imagePath, AppConstants.ICON_DIR, maxImageSize)[0];
                            added.add(TextUtils.isEmpty(imagePath) ? paths.get(i) : imagePath);
                        } else {//本地图片的直接填充数据,
                            // Local images are copied into the notebook cache; a picture whose
                            // copy returns an empty path is left out.
                            if(!TextUtils.isEmpty(photoUtil.cacheNotebookPicture(imagePath, o, false))) {
                                added.add(photoUtil.cacheNotebookPicture(imagePath, o, false));
                            }
                        }
                    }
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        //先移除末尾的添加按钮占位
                        if (imagePaths.size() > 0) {
                            // Drops the last entry, taken to be the placeholder, then appends; for
                            // example ["a", ""] plus ["b", "c"] becomes ["a", "b", "c", ""].
                            imagePaths.remove(imagePaths.size() - 1);
                        }
                        imagePaths.addAll(added);
                        if (addPlaceholder) {
                            imagePaths.add("");
                        }
                        loadingImages = false;
                        imageAdapter.setData(imagePaths);
                    }
                });
            }
        }.start();
    }

    private PublishImageListAdapter.OnImageListener imageListener = new PublishImageListAdapter.OnImageListener() {
        @Override
        public void onImageClick(String imagePath) {
            //用户点击＋号
            if (TextUtils.isEmpty(imagePath)) {
                if (publishing || loadingImages) {
                    return;
                }
                CommonUtils.hideKeyboardForEdit(etContent);
                // Passes the number of real images, which is size() - 1 when the placeholder is
                // present.
                addImage(activity, imagePaths.size() > 0 ? imagePaths.size() - 1 : 0);
            } else {//查看大图
                int selected = -1;
                // The viewer gets every entry except the last, the placeholder; selected ends as
                // the last index whose path contains the tapped one, and -1 aborts.
                String[] paths = new String[imagePaths.size() - 1];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = imagePaths.get(i);
                    if (paths[i].contains(imagePath)) {
                        selected = i;
                    }
                }

                if (selected == -1) {
                    return;
                }
                CommonUtils.hideKeyboardForEdit(etContent);

                Intent intent = new Intent(activity, ImageViewer.class);
                intent.putExtra("pic_paths", paths);
                intent.putExtra("isAddData", true);
                intent.putExtra("position", selected);
                startActivityForResult(intent, REQUEST_VIEW_IMAGE);
            }
        }

        @Override
        public void onImageDeleted(String imagePath, int position) {
            // Removes only for an index inside the list; other positions are ignored.
            if (imagePaths != null && position >= 0 && imagePaths.size() > position) {
                imagePaths.remove(position);
            }
        }

        @Override
        public void onImageMoved(int from, int to) {
            // Swaps only when both positions are inside the list.
            if (imagePaths != null && imagePaths.size() > from && imagePaths.size() > to) {
                Collections.swap(imagePaths, from, to);
            }
        }
    };

    /**
     * Static so another screen can open the picker; the result goes to the given activity's
     * onActivityResult under REQUEST_PICK_IMAGE.
     */
    public static void addImage(Activity activity, int imagesNum) {
        Intent intent = new Intent(activity, DealImageActivity.class);
        intent.putExtra("imagesNum", imagesNum);//已经存在照片的数量
        intent.putExtra("actionType", 2);
        intent.putExtra("canselectPicNums", MAX_SELECT_IMAGES);
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private boolean hasUnsavedContent() {
        // Any non-blank text counts as unsaved, whatever the mode.
        String content = etContent.getText().toString().trim();
        if(!TextUtils.isEmpty(content)) {
            return true;
        }
        if (publishType == 2) {
            if (imagePaths != null && imagePaths.size() > 0) {
                // A list holding only the placeholder counts as empty; an empty list falls through
                // to false as well.
                if (imagePaths.size() == 1 && (TextUtils.isEmpty(imagePaths.get(0)))) {
                    return false;
                } else {
                    return true;
                }
            }
        } else if (publishType == 1) {
            if (!TextUtils.isEmpty(videoPath)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finish() {
        // Routes every close through this check; the success path and the dialog's give-up button
        // call super.finish to bypass it.
        if (hasUnsavedContent()) {
            showDiscardDialog();
        } else {
            super.finish();
        }
    }

    public void showDiscardDialog() {
        NoticeDialog noticeDialog = new NoticeDialog(activity);
        noticeDialog.setTitleVisibility(View.GONE);
        noticeDialog.setMessageColor(ContextCompat.getColor(activity,R.color.color_333333));
        noticeDialog.setMessage("是否放弃本次编辑");
        noticeDialog.applyStyle();
        noticeDialog.setPositiveButton(getResources().getString(R.string.giveUp), ContextCompat.getColor(activity, R.color.color_1e89f7), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Giving up closes the screen directly; the cancel button has no listener, so the
                // editor stays open.
                PublishNewsActivity.super.finish();
            }
        });
        noticeDialog.setNegativeButton(getResources().getString(R.string.cancel), ContextCompat.getColor(activity, R.color.color_333333), null);
        noticeDialog.show();
    }

    private void showMediaMode() {
        if (publishType == 1) {
            showVideoView();
        } else {
            showImageList();
            // The single starting image goes through addPictures so it is cached like picked
            // images; an empty path leaves only the placeholder.
            ArrayList<String> temp = new ArrayList<>();
            temp.add(singleImagePath);
            addPictures(temp, null, true);
        }
    }

    private void showImageList() {
        imageList.setVisibility(View.VISIBLE);
        rlVideo.setVisibility(View.GONE);
    }

    private void showVideoView() {
        imageList.setVisibility(View.GONE);
        rlVideo.setVisibility(View.VISIBLE);
    }

    private void setPublishEnabled(boolean enabled) {
        btnOk.setEnabled(enabled);
        // Besides enabling the button, switches its text between the dark and the grey color.
        btnOk.setTextColor(enabled ? ActivityCompat.getColor(activity, R.color.color_393939) : ActivityCompat.getColor(activity, R.color.color_acacac));
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    @Override
    protected void onBeforeExit() {
        // Hides the keyboard before the base class handles the exit.
        CommonUtils.hideKeyboardForEdit(etContent);
        super.onBeforeExit();
    }

    /**
     * Keeps the placeholder fixed at the end while images are dragged.
     */
    private class ImageDragCallback extends SimpleItemTouchHelperCallback {

        public ImageDragCallback(ItemTouchAdapter adapter) {
            super(adapter);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
            PublishImageListAdapter adapter = (PublishImageListAdapter) recyclerView.getAdapter();
            int count = adapter.getItemCount();
            int srcPosition = srcViewHolder.getAdapterPosition();
            // When either end of the move is the last, empty item, true is returned without
            // delegating, so nothing is swapped and the add slot cannot be dragged or displaced.
            if (count == srcPosition + 1 && TextUtils.isEmpty(adapter.getItem(srcPosition))) {
                return true;
            }
            int targetPosition = targetViewHolder.getAdapterPosition();
            if (count == targetPosition + 1 && TextUtils.isEmpty(adapter.getItem(targetPosition))) {
                return true;
            }
            return super.onMove(recyclerView, srcViewHolder, targetViewHolder);
        }
    }

    public int getUploadType() {
        // More than one entry means at least one image besides the placeholder: ["a", ""] gives 2,
        // while [""] gives 3 in video mode with a path and 1 otherwise.
        if (imagePaths != null && imagePaths.size() > 1) {
            return 2;
        } else if (publishType == 1 && !TextUtils.isEmpty(videoPath)) {
            return 3;
        }
        return 1;
    }

    private void uploadImage(final String path) {
        // Empty paths, including the placeholder, return before counting, so they never hold up
        // tryPublish.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        List<String> paths = new ArrayList<>();
        paths.add(path);
        // total is raised before the upload starts so tryPublish cannot run before this upload
        // answers.
        uploadCounter.total++;
        new ImageUploader(PublishNewsActivity.this).upload(paths, new ImageUploader.ImageUploadCallback() {
            @Override
            public void onFailure(ArrayList<UploadedImage> images, int resultCode) {
                uploadCounter.done++;
                tryPublish();
            }

            @Override
            public void onSuccess(ArrayList<UploadedImage> uploadedPics) {
                if (uploadedPics != null && uploadedPics.size() > 0) {
                    UploadedImage img = uploadedPics.get(0);
                    // The first result stored for a url is kept; a later upload with the same url
                    // does not replace it.
                    if (uploadedImages.get(img.url) == null) {
                        uploadedImages.put(img.url, img);
                    }
                }
                uploadCounter.done++;
                tryPublish();
            }

            @java.lang.Override
            public void onProgress(ArrayList<UploadedImage> uploadedPics, int position) {

            }
        });
    }

    private void uploadVideo(final String p) {
        // When no sign request can be built, the video is neither uploaded nor counted.
        File videoFile = new File(p);
        final UpLoadVideoSignReq signReq = VideoUploader.buildSignRequest(videoFile);
        if (signReq == null) {
            return;
        }
        uploadCounter.total++;
        VideoUploader.requestUploadSign(activity, signReq, new NetRequestHelper.NetCallback<UploadVideoSignResp>() {
            @Override
            public void onSuccess(final UploadVideoSignResp response) {
                // Uploads to the host only with status 1000 and data; any other reply counts as
                // done immediately.
                if (response.status == 1000 && response.data != null) {
                    VideoUploader.uploadToHost(p, response.data, signReq, new VideoUploader.UploadListener() {
                        @Override
                        public void onUploaded() {
                            // done is counted before the isFinishing check, so the counter stays
                            // balanced even if the screen is closing.
                            uploadCounter.done++;
                            if (!isFinishing()) {
                                // Saves the client_url of the upload for this local path before
                                // trying to publish.
                                VideoUploader.saveUploadRecord(activity, p, response.data.client_url);
                                tryPublish();
                            }
                        }

                        @Override
                        public void onUcloudFailure(UploadVideoResultFromUcloud resultFromUcloud) {
                            uploadCounter.done++;
                            tryPublish();
                        }

                        @Override
                        public void onProgress(Object... objects) {
                        }
                    });
                } else {
                    uploadCounter.done++;
                    tryPublish();
                }
            }

            @Override
            public void onError(VolleyError error) {
                uploadCounter.done++;
                tryPublish();
            }
        });
    }

    public void tryPublish() {
        // All three must hold: the user tapped OK, every started upload has answered, and the
        // screen is not closing. Clearing the flag first means one tap publishes at most once;
        // with total 2 and done 1 this waits, and the second callback publishes.
        if (pendingPublish && uploadCounter.isAllDone() && !isFinishing()) {
            pendingPublish = false;
            publish();
        }
    }

    public void showLoading() {
        loadingIcon.setVisibility(View.VISIBLE);
        uploadingView.setVisibility(View.VISIBLE);
        // The loading icon spins one full turn every 2000 ms and repeats without end.
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
        rotationAnim.setDuration(2000);
        rotationAnim.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnim.start();
    }

    public void hideLoading() {
        // Hides the icon and the uploading overlay.
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.clearAnimation();
        uploadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback only if the video is still playing.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    private void logClickEvent(long event_code, String param) {
        // Each log method sends the same fixed values besides its kind, which is "click", "view"
        // or "page_view".
        EventReporter.report("click", event_code, 35, 0, "", param);
    }

    @SuppressWarnings("unused")
    private void logViewEvent(long event_code, String param) {
        EventReporter.report("view", event_code, 35, 0, "", param);
    }

    private void logPageViewEvent(long event_code, String param) {
        EventReporter.report("page_view", event_code, 35, 0, "", param);
    }

    private String buildPublishParamsJson(String tag, int groupsCount) {
        // Produces, for example, {"id":"","num":2} for no tag and two groups; a JSONException is
        // printed and the object built so far is returned.
        JSONObject o = new JSONObject();
        try {
            o.put("id", tag);
            o.put("num", groupsCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    private String buildPublishParamsJsonWithImages(String tag, int groupsCount, int imagesCount) {
        // Adds the count of real images under "image_num" to the same fields.
        JSONObject o = new JSONObject();
        try {
            o.put("id", tag);
            o.put("num", groupsCount);
            o.put("image_num", imagesCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    private String buildSourceJson() {
        // Holds sourceType, 0 or 1, under "source".
        JSONObject o = new JSONObject();
        try {
            o.put("source", sourceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /**
     * total rises when an upload starts and done when it answers, whether it succeeded or failed.
     */
    private class UploadCounter {
        int total = 0;
        int done = 0;

        public boolean isAllDone() {
            // Equal counts mean nothing is outstanding, which includes 0 == 0 when no upload was
            // ever started.
            return total == done;
        }
    }
}
