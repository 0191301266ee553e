/*
 * Hosts the camera screen for taking a photo or recording a video, and routes the outcome through
 * a RecordVideoHandler chosen from the launch extra. onCreate picks the handler first, because the
 * camera view is configured from its VideoRecordConfig. It then wires camera callbacks that fill
 * one shared RecordVideoResult and pass it to the handler's prepareRecording. Only when that call
 * returns false does the activity hand the result back to its caller. Permission is rechecked on
 * each resume and toggles an overlay and capture. User actions are reported through EventReporter,
 * and a PublishSuccessEvent on the EventBus closes the screen.
 */
package cn.ralvitor.ecalendar.publish.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.ralvitor.ecalendar.bean.RecordVideoResult;
import cn.ralvitor.ecalendar.chatroom.util.MediaSaver;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.publish.video.record.PublishPermissionHelper;
import cn.ralvitor.ecalendar.publish.video.record.RecordVideoHandler;
import cn.ralvitor.ecalendar.publish.video.widget.JCameraView;
import cn.ralvitor.ecalendar.tools.life.fishpool.PostVideoRecorder;
import cn.lannenia.story.R;

import java.io.File;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecordActivity extends EFragmentActivity {

    public static final String EXTRA_RESULT = "extra_result";
    public static final String EXTRA_FROM = "from_";

    private static final String TAG = "VideoRecordActivity";

    private JCameraView cameraView;

    private RecordVideoHandler recordHandler = null;

    /**
     * One result object is reused across callbacks. A photo taken after a video keeps the video
     * fields and changes only type and imagePath.
     */
    private RecordVideoResult recordResult = new RecordVideoResult();

    /**
     * Starts true and is updated by updatePermissionState; the capture callbacks read it for
     * reporting and for disabling capture.
     */
    private boolean permissionGranted = true;

    /**
     * The from value is read in initRecordHandler as a RecordMode constant.
     */
    public static void start(Context context, int from) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    public static void startForResult(Activity context, int from, int requestCode) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record2);

        // Must run before the camera setup below, which dereferences the handler's config.
        initRecordHandler();

        // Registered here and unregistered in onDestroy, so that PublishSuccessEvent can close
        // this screen.
        EventBus.getDefault().register(this);

        findViewById(R.id.close_record).setOnClickListener(v -> {
            finish();
        });

        cameraView = findViewById(R.id.jcameraview);
        cameraView.setSaveVideoPath(recordHandler.getRecordConfig().outputPath);
        // The crop flag chooses between two feature values passed to the camera view.
        if (recordHandler.getRecordConfig().enableCrop) {
            cameraView.setFeatures(259);
        } else {
            cameraView.setFeatures(258);
        }
        cameraView.setShowAlumButton(recordHandler.getRecordConfig().enableFilter);
        cameraView.setMediaQuality(1600000);
        cameraView.setErrorLisenter(new com.cjt.cameralibrary.a.b() {
            @Override
            public void a() {

            }

            @Override
            public void b() {
                // Both of these callbacks mark permission as missing, which shows the overlay and
                // disables capture.
                updatePermissionState(false);
            }

            @Override
            public void c() {
                updatePermissionState(false);
            }
        });

        cameraView.setJCameraLisenter(new com.cjt.cameralibrary.a.c() {
            @Override
            public void a(String s, Bitmap bitmap) {
                // The cover path comes from the config's title. When it is empty, no image is
                // written and coverPath is set to the empty value.
                String cover = recordHandler.getRecordConfig().title;
                if (!TextUtils.isEmpty(cover)) {
                    CommonUtils.saveBitmap(new File(cover), bitmap, 100);
                }
                JCameraView.VideoInfo video = cameraView.getVideoInfo();
                recordResult.duration = video.duration;
                recordResult.width = video.width;
                recordResult.height = video.height;
                recordResult.videoPath = s;
                recordResult.coverPath = cover;

                recordResult.type = 1;
                // A true return leaves this activity open; false finishes it with the result for
                // startForResult callers. The handler also receives this screen's launch extras,
                // such as from_.
                if (!recordHandler.prepareRecording(activity, recordHandler.getRecordConfig(), recordResult, getIntent().getExtras())) {
                    finishWithResult();
                }

                reportClick(-510400, "");
            }

            @Override
            public void a(Bitmap btn) {
                String imgPath;
                // With no thumbPath, the bitmap is saved through MediaSaver. Otherwise any old
                // file at that path is deleted first and the bitmap is written there.
                if (TextUtils.isEmpty(recordHandler.getRecordConfig().thumbPath)) {
                    imgPath = MediaSaver.saveBitmap(activity, btn);
                } else {
                    File file = new File(recordHandler.getRecordConfig().thumbPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    imgPath = CommonUtils.saveBitmap(file, btn, 100);
                }
                recordResult.type = 2;
                recordResult.imagePath = imgPath;
                if (!recordHandler.prepareRecording(activity, recordHandler.getRecordConfig(), recordResult, getIntent().getExtras())) {
                    finishWithResult();
                }
            }
        });

        cameraView.setLeftIconCLickListener(new com.cjt.cameralibrary.a.c.a() {
            @Override
            public void a() {
                reportClick(-51041, "");
                // Finishes only when the handler returns false; PublishVideoHandler always returns
                // true.
                if (!recordHandler.startRecording(activity, recordHandler.getRecordConfig(), recordResult, getIntent().getExtras())) {
                    finish();
                }
            }
        });

        cameraView.setCaptureListener(new com.cjt.cameralibrary.a.a() {
            @Override
            public void a() {
                reportClick(-51049, buildCaptureInfo(0, ""));
                reportView(-510400, "");
            }

            @Override
            public void a(float progress) {

            }

            @Override
            public void b(long task) {
                reportView(-510400, "");
                // The value is divided by 1000 and formatted; for example, 1500 becomes "1.5".
                reportClick(-51049, buildCaptureInfo(1, formatToMillis(task * 1f / 1000)));
            }

            @Override
            public void a(long task) {
                reportClick(-51049, buildCaptureInfo(1, formatToMillis(task * 1f / 1000)));
            }

            @Override
            public void b() {
                // Reports whether permission was granted, as author 0 or 1.
                reportClick(-51040, buildAuthorInfo(permissionGranted));

                if (!permissionGranted) {
                    // Capture is disabled again after 1000 ms, unless the activity is finishing by
                    // then.
                    cameraView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                cameraView.setCaptureEnabled(false);
                            }
                        }
                    }, 1000);
                }

            }

            @Override
            public void c() {

            }
        });
    }


    private void initRecordHandler() {
        int next = getIntent().getIntExtra(EXTRA_FROM, 0);
        // A missing extra (0) and MODE_BOTH both fall to the default, so PublishVideoHandler is
        // used unless MODE_VIDEO is given.
        switch (next) {
            case RecordMode.MODE_PHOTO:
                recordHandler = new PublishVideoHandler(activity);
                break;
            case RecordMode.MODE_VIDEO:
                recordHandler = new PostVideoRecorder(activity);
                break;
            default:
                recordHandler = new PublishVideoHandler(activity);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PublishSuccessEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The check skips unregistering when the activity is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        cameraView.onDestroy();
        super.onDestroy();
    }

    public static String formatToMillis(double a) {
        // The pattern keeps at most two decimals and drops trailing zeros: 3.0 gives "3" and 1.5
        // gives "1.5".
        DecimalFormat df = new DecimalFormat("0.##");
        try {
            return df.format(a);
        } catch (Exception ex) {
            ex.printStackTrace();
            return df.format(0d);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the handler can act on results; for example, PublishVideoHandler relays
        // request 1000 to PublishNewsActivity.
        recordHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the filled RecordVideoResult under EXTRA_RESULT with RESULT_OK.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, recordResult);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so permission granted elsewhere re-enables capture when the
        // user returns, without a restart.
        boolean hasPermission = PublishPermissionHelper.hasRecordPermission();
        cameraView.onResume();
        reportView(-51040, buildAuthorInfo(hasPermission));
        updatePermissionState(hasPermission);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }

    private void updatePermissionState(final boolean granted) {
        // Posted to the UI thread because the camera error callbacks also call this method. As a
        // result, permissionGranted and the views change only on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                permissionGranted = granted;
                FrameLayout permissView = cameraView.getPermissView();
                if (!granted) {
                    permissView.setVisibility(View.VISIBLE);
                    // The permission view is filled only once; later denials just show its
                    // existing children.
                    if (permissView.getChildCount() == 0) {
                        PublishPermissionHelper.showPermissionView(activity, permissView);
                    }
                    cameraView.setCaptureEnabled(false);
                } else {
                    permissView.setVisibility(View.GONE);
                    cameraView.setCaptureEnabled(true);
                    // Granting also sets the capture mode to a fixed value.
                    cameraView.setCaptureMode(4);
                }
            }
        });
    }

    private void reportClick(long eid, String str) {
        // Both report helpers pass the same fixed middle arguments; only the event kind, id and
        // JSON payload vary.
        EventReporter.report("click", eid, 35, 0, "", str);
    }

    private void reportView(long eid, String str) {
        EventReporter.report("view", eid, 35, 0, "", str);
    }

    private String buildCaptureInfo(int type, String time) {
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("type", type);
            // An empty time is omitted, so buildCaptureInfo(0, "") yields {"type":0}.
            if (!TextUtils.isEmpty(time)) {
                jsObject.put("time", time);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObject.toString();
    }

    private String buildAuthorInfo(boolean granted) {
        JSONObject jsObject = new JSONObject();
        try {
            // Granted maps to 0 and denied to 1, giving for example {"author":1}.
            jsObject.put("author", granted ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObject.toString();
    }

    /**
     * Launch values for EXTRA_FROM; MODE_BOTH has no case of its own in initRecordHandler.
     */
    public interface RecordMode {
        public static final int MODE_PHOTO = 1;
        public static final int MODE_VIDEO = 2;
        public static final int MODE_BOTH = 3;
    }
}
