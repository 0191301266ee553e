/*
 * Lets a signed-in user write and publish an answer to a question, with optional images and a hide
 * flag. Callers use startAnswer, which checks login and launches this screen for a result.
 * onCreate reads the question id, reward and title from the intent and shows them. Tapping publish
 * runs publish(), which checks the text, uploads any picked images through ImageUploader, then
 * sends the answer with QuestionApi. publishCallback handles the reply: on status 1000 it returns
 * the question id with RESULT_OK and finishes; otherwise it reports the error and hides the
 * loading view.
 */
package cn.ralvitor.ecalendar.question.answer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.UploadedImage;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.SimpleTextWatcher;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.question.ContentFilter;
import cn.ralvitor.ecalendar.question.ImagePicker;
import cn.ralvitor.ecalendar.question.QuestionApi;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * 回复问题
 */
public class AnswerQuesActivity extends EFragmentActivity {
    /**
     * Both launch paths use this request code, so the calling activity or fragment can match it in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_ANSWER = 1001;

    public TextView titleView;
    public TextView publishView;
    public EditText contentInput;
    public TextView hideToggle;
    private LoadingView loadingView;
    public ImagePicker imageHelper;

    public String questionId;
    public int reward;
    public String questionTitle;
    /**
     * Set by the publish click and cleared once validation passes; publish() does nothing while it
     * is false.
     */
    private boolean publishRequested = false;
    private boolean publishing = false;

    public static void startAnswer(Activity activity, String questionId, int reward, String title) {
        launchAnswer(activity, null, questionId, reward, title);
    }

    public static void startAnswer(Fragment fragment, String questionId, int reward, String title) {
        launchAnswer(null, fragment, questionId, reward, title);
    }

    /**
     * When a fragment is given, its host activity replaces the activity argument and the fragment
     * starts the screen, so the result reaches the fragment's onActivityResult. Nothing launches
     * if no activity is available or requireLogin returns false.
     */
    private static void launchAnswer(Activity activity, Fragment fragment, String questionId, int reward, String title) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) return;
        if (LoginHelper.requireLogin(activity)) {
            Intent intent = new Intent(activity, AnswerQuesActivity.class);
            intent.putExtra("question_id", questionId);
            intent.putExtra("question_reward", reward);
            intent.putExtra("question_title", title);
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE_ANSWER);
            } else {
                activity.startActivityForResult(intent, REQUEST_CODE_ANSWER);
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        initView();
    }

    /**
     * Order matters here: the intent extras must be read before updateTitle, and views must be
     * found before listeners are bound to them.
     */
    private void initView() {
        applyFitsSystemWindows((ViewGroup) findViewById(R.id.root));
        imageHelper = new ImagePicker(this);
        readIntentExtras();
        findViews();
        bindListeners();
        updateTitle();
    }

    private void readIntentExtras() {
        questionId = getIntent().getStringExtra("question_id");
        reward = getIntent().getIntExtra("question_reward", 0);
        questionTitle = getIntent().getStringExtra("question_title");
    }

    private void findViews() {
        titleView = findViewById(R.id.tv_question_title);
        contentInput = findViewById(R.id.et_content);
        publishView = findViewById(R.id.tv_publish);
        loadingView = findViewById(R.id.loadingView);
        hideToggle = findViewById(R.id.tv_hide);
    }

    private void bindListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
        publishView.setOnClickListener(v -> {
            // The flag is set before publish() because publish() returns at once unless it is
            // true.
            publishRequested = true;
            publish();
            EventReporter.report("click", -1118L, 52, 0, "", "");
        });
        contentInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString().trim();
            }
        });
        // The selected state of this view is the hide flag, sent as 1 or 0 when publishing.
        hideToggle.setOnClickListener(v -> {
            hideToggle.setSelected(!hideToggle.isSelected());
            updateHideIcon();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -1117L, 52, 0, "", "");
        EventReporter.report("view", -1118L, 52, 0, "", "");
    }

    private void setPublishEnabled(boolean enabled) {
        publishView.setEnabled(enabled);
        Drawable bg = publishView.getBackground();
        if (bg != null) {
            if (enabled) {
                bg.setAlpha(255);
            } else {
                bg.setAlpha((int) (0.2f * 255));
            }
        }
    }

    private void updateHideIcon() {
        if (hideToggle.isSelected()) {
            hideToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_choosed, 0, 0, 0);
        } else {
            hideToggle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_choose, 0, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards picker results so ImagePicker can collect the chosen image paths.
        imageHelper.onPickerResult(requestCode, resultCode, data);
    }

    private void updateTitle() {
        titleView.setText(ContentFilter.formatRewardText(this, questionTitle, reward));
    }

    /**
     * Validation runs on the trimmed text after collapseNewlines. The text must be longer than
     * five characters, so "hello" (5) is rejected and "hello!" (6) passes. If image uploading is
     * not done, it returns silently with publishRequested still set.
     */
    private void publish() {
        if (!publishRequested) return;
        if (publishing) return;
        String content = contentInput.getText().toString().trim();
        content = ContentFilter.collapseNewlines(content);
        if (content.length() <= 5) {
            showToast("发布字数过少，请多抒发你的想法");
            return;
        }
        if (!ContentFilter.containsLetters(content)) {
            showToast("请检查输入内容");
            return;
        }
        if (!imageHelper.isUploadDone()) return;
        // Cleared before the request, so another send needs a new tap.
        publishRequested = false;
        // An effectively final copy, so the upload callback can capture it.
        String finalContent = content;
        int hide = hideToggle.isSelected() ? 1 : 0;
        loadingView.showLoading();
        ImageUploader helper = new ImageUploader(this);
        // With images, the answer is sent only from onUploadSuccess and carries the uploaded image
        // objects. Without images, it goes out at once with a null image list.
        if (imageHelper.getImagePaths() != null && imageHelper.getImagePaths().size() > 0) {
            helper.upload(imageHelper.getImagePaths(), new ImageUploader.ImageUploadCallback() {

                @Override
                public void onUploadProgress(ArrayList<UploadedImage> images, int index) {
                }

                @Override
                public void onUploadSuccess(ArrayList<UploadedImage> images) {
                    QuestionApi.answerQuestion(activity, questionId, images, finalContent, hide, publishCallback);

                }

                @Override
                public void onUploadFailed(ArrayList<UploadedImage> images, int index) {
                    // On upload failure a toast is shown and the loading view is hidden.
                    // publishRequested is already false.
                    CommonUtils.showToast("图片上传失败请重试");
                    loadingView.hideLoading();
                }
            });
        } else {
            QuestionApi.answerQuestion(this, questionId, null, finalContent, hide, publishCallback);
        }

    }

    private void showToast(String msg) {
        CommonUtils.showToastWithDuration(this, msg, Gravity.CENTER);
    }

    /**
     * Both send paths in publish() share this callback, and it hides the loading view on error,
     * success and failure status alike.
     */
    NetRequestHelper.NetCallback<NetResponse> publishCallback = new NetRequestHelper.NetCallback<NetResponse>() {
        @Override
        public void onError(VolleyError error) {
            CommonParams.logError("");
            loadingView.hideLoading();
        }

        @Override
        public void onSuccess(NetResponse data) {
            super.onSuccess(data);
            // Status 1000 counts as success; the server's desc, when not empty, replaces the
            // default success toast.
            if (data.status == 1000) {
                if (TextUtils.isEmpty(data.desc)) {
                    CommonUtils.showToast("回答发布成功");
                } else {
                    CommonUtils.showToast(data.desc);
                }
                // The question id goes back to the caller with RESULT_OK before the screen closes.
                Intent result = new Intent();
                result.putExtra("question_id", questionId);
                setResult(RESULT_OK, result);
                finish();
            } else {
                CommonParams.handleResponseError(data);
            }
            loadingView.hideLoading();
        }
    };

    @Override
    public boolean useGestureView() {
        return false;
    }
}
