/*
 * Lets a logged-in user write a new question or edit an existing one, with optional images, an
 * anonymity toggle, a location and, for new questions only, a reward choice. The static starters
 * build the intent, and a QuestionContent extra puts the screen in edit mode, which initViews uses
 * to prefill the form, so readIntent must run before initViews. The OK button calls trySubmit,
 * which validates the text and waits for image uploads. A new question then goes through the
 * reward panel, whose callback calls submitQuestion; an edit calls submitQuestion directly.
 * submitQuestion fills questionData, uploads any picked images and hands off to postQuestion, and
 * the submitting flag blocks a second submit and location changes until a response or failure
 * clears it.
 */
package cn.ralvitor.ecalendar.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.UploadedImage;
import cn.ralvitor.ecalendar.bean.gson.ImageBean;
import cn.ralvitor.ecalendar.bean.net.QuesDetailBean;
import cn.ralvitor.ecalendar.bean.net.QuestionContent;
import cn.ralvitor.ecalendar.bean.net.QuestionRewardList;
import cn.ralvitor.ecalendar.bean.net.StringResponse;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.SimpleTextWatcher;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.question.detail.QuestionDetailAndChatRoomActivity;
import cn.ralvitor.ecalendar.question.reward.QuestionRewardPanel;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.notebook.AddressSelectActivity;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishQuestionActivity extends EFragmentActivity {
    /**
     * Request code for the address picker; onActivityResult matches it before reading the chosen
     * place.
     */
    public static final int addressRequestCode = 1100;

    private QuestionRewardList.Reward selectedReward;
    private QuestionRewardPanel rewardDialog;
    /**
     * Passed by startEditQuestion so the caller's onActivityResult can tell that an edit finished.
     */
    public static final int editRequestCode = 1101;
    private AppPreferences userConfig;
    /**
     * trySubmit rejects trimmed text shorter than this, so 9 characters are refused and 10 pass.
     */
    private static int minContentLength = 10;

    private ImagePicker imagePicker;
    private ImageUploader imageUploader;
    private TextView hideView;
    private View tipsLayout;
    private View okButton;
    private EditText contentEdit;
    private TextView countView;
    private TextView locationView;
    private LoadingView loadingView;
    /**
     * Filled field by field at submit time; the reward callback writes reward_level and money into
     * it before submitQuestion runs.
     */
    private QuestionContent questionData = new QuestionContent();
    private LocationInfo locationInfo = new LocationInfo();
    /**
     * Set by the OK button and cleared by trySubmit once validation passes; the upload-pending
     * early return leaves it set.
     */
    private boolean submitRequested = false;
    /**
     * True from submitQuestion until the upload or request reports back; trySubmit and the
     * location picker do nothing while it is set.
     */
    private boolean submitting = false;
    private TextView titleView;
    /**
     * 1 means "no address": submit sends an empty address and the label shows the no-address text.
     * 2 means a place was picked and copied into locationInfo. Other values keep whatever
     * locationInfo already holds.
     */
    private int addressFlag = 0;
    private boolean editMode = false;
    private QuestionContent editingQuestion;
    private LocationColors locationColors;

    public static void startEditQuestion(Activity activity, QuesDetailBean detail) {
        startEditQuestion(activity, null, detail);
    }

    public static void startEditQuestion(Fragment fragment, QuesDetailBean detail) {
        startEditQuestion(null, fragment, detail);
    }

    /**
     * Uses the fragment's activity when a fragment is given, and returns silently when no activity
     * is available or login is required. The detail goes under the "question_content" key that
     * readIntent looks for, and the result goes to the fragment if there is one, otherwise to the
     * activity.
     */
    public static void startEditQuestion(Activity activity, Fragment fragment, QuesDetailBean detail) {
        Activity requestActivity = activity;
        if (fragment != null) requestActivity = fragment.getActivity();
        if (requestActivity == null) return;
        if (!LoginHelper.requireLogin(requestActivity)) return;
        QuestionContent data = new QuestionContent();
        data.setDetail(detail);
        Intent intent = new Intent(requestActivity, PublishQuestionActivity.class);
        intent.putExtra("question_content", data);
        if (fragment != null) {
            fragment.startActivityForResult(intent, editRequestCode);
        } else {
            activity.startActivityForResult(intent, editRequestCode);
        }
    }

    /**
     * Starts without the "question_content" extra, so the screen opens in new-question mode and
     * returns no result.
     */
    public static void startPublishQuestion(Context context) {
        if (!LoginHelper.requireLogin(context)) return;
        context.startActivity(new Intent(context, PublishQuestionActivity.class));
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_question);
        applyFitsSystemWindows((ViewGroup) findViewById(R.id.root));
        readIntent();
        initViews();
    }

    private void initViews() {
        locationColors = new LocationColors();
        imageUploader = new ImageUploader(this);
        imagePicker = new ImagePicker(this);
        // For new questions this callback is the only route to submitQuestion, reached through
        // rewardDialog.confirm in trySubmit; selectedReward is kept for the coin value in the
        // publish report.
        rewardDialog = new QuestionRewardPanel(this, (reward, money) -> {
            questionData.reward_level = reward.reward_level;
            questionData.money = money;
            selectedReward = reward;
            submitQuestion();
        });
        userConfig = AppPreferences.getInstance(this);
        findViews();
        bindListeners();
        setSubmitEnabled(true);
        if (!editMode) {
            titleView.setText("提问");
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chat_icon_wenhao, 0);
            // Users with five or fewer published questions see the tips, which also hides the
            // image picker panel.
            if (isNewUser()) setTipsVisible(true);
            else setTipsVisible(false);
            loadCachedLocation();
        } else {
            setTipsVisible(false);
            // No reward choice when editing; trySubmit copies the original reward_level instead.
            rewardDialog.hideList();
            titleView.setText("编辑问题");
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            contentEdit.setText(editingQuestion.title);
            // Puts the cursor after the prefilled title.
            contentEdit.setSelection(editingQuestion.title.length());
            hideView.setSelected(editingQuestion.hide > 0);
            updateHideIcon();
            locationInfo.address = editingQuestion.address;
            locationInfo.cityKey = editingQuestion.city_key;
            locationInfo.lat = editingQuestion.lat;
            locationInfo.lon = editingQuestion.lon;
            // An original question with no address starts in the "no address" state, so submitting
            // again keeps it empty.
            if (TextUtils.isEmpty(locationInfo.address)) {
                addressFlag = 1;
            }
            refreshLocationView();
            // Stored images are a JSON array of ImageBean; their urls seed the picker so
            // hasChanges can compare them with the current picks.
            List<ImageBean> imageBeans = (List<ImageBean>) JsonUtils.fromJson(editingQuestion.images, List.class, ImageBean.class);
            if (imageBeans != null && imageBeans.size() > 0) {
                List<String> urls = new ArrayList<>();
                for (ImageBean img : imageBeans) {
                    urls.add(img.url);
                }
                imagePicker.setImages(urls);
            }
        }
    }

    private void readIntent() {
        // Only a QuestionContent parcel switches on edit mode; a missing or different extra leaves
        // a new-question screen.
        Parcelable data = getIntent().getParcelableExtra("question_content");
        if (data instanceof QuestionContent) {
            editingQuestion = (QuestionContent) data;
            editMode = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!editMode) {
            // Page-view events are reported only for new questions.
            EventReporter.report("page_view", -111L, 52, 0, "", "");
            EventReporter.report("view", -1112L, 52, 0, "", "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker sees every result first so it can handle its own request codes; address data
        // is read only on RESULT_OK with a non-null intent.
        imagePicker.onPickerResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == addressRequestCode) {
                // Only flag 2 copies the place fields, but the label is refreshed for any flag, so
                // a returned 1 switches it to the no-address text.
                addressFlag = data.getIntExtra("address_flag", 0);
                if (addressFlag == 2) {
                    locationInfo.address = data.getStringExtra("name");
                    locationInfo.cityKey = data.getStringExtra("cityKey");
                    locationInfo.lat = data.getStringExtra("lat");
                    locationInfo.lon = data.getStringExtra("lon");
                }
                refreshLocationView();
            }
        }
    }

    /**
     * Current location candidate, copied into questionData at submit unless addressFlag is 1.
     */
    private class LocationInfo {
        public String address;
        public String displayAddress;
        public String lat;
        public String lon;
        public String cityKey;
    }

    private void findViews() {
        contentEdit = findViewById(R.id.editText_content);
        contentEdit.requestFocus();
        hideView = findViewById(R.id.tv_hide);
        okButton = findViewById(R.id.btn_ok);
        loadingView = findViewById(R.id.loadingView);
        countView = findViewById(R.id.tv_count);
        tipsLayout = findViewById(R.id.rl_question_tips);
        locationView = findViewById(R.id.tv_location);
        titleView = findViewById(R.id.tv_title);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        // Marking the request first is what lets trySubmit go past its first guard.
        okButton.setOnClickListener(v -> {
            submitRequested = true;
            trySubmit();
            EventReporter.report("click", -1112L, 52, 0, "", "");
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
        titleView.setOnClickListener(v -> {
            if (!editMode) {
                WebViewActivity.openWebView(PublishQuestionActivity.this, "https://h5.publisher.example/help/question_help.html?no_share=1");
            }
        });
        findViewById(R.id.iv_close_tips).setOnClickListener(v -> setTipsVisible(false));
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts trimmed characters, so "  hi " shows 2/500; any non-blank text hides the
                // tips and brings back the image panel.
                int length = s.toString().trim().length();
                countView.setText(String.format(Locale.getDefault(), "%s/500", length));
                if (length > 0) setTipsVisible(false);
            }
        });
        locationView.setOnClickListener(v -> {
            // Blocked during submission so locationInfo cannot change while a request built from
            // it is in flight.
            if (submitting) return;
            CommonUtils.hideKeyboardForEdit(contentEdit);
            Intent intent = new Intent(getApplicationContext(), AddressSelectActivity.class);
            intent.putExtra("life_flag", 1);
            intent.putExtra("address_flag", addressFlag);
            startActivityForResult(intent, addressRequestCode);
        });
        hideView.setOnClickListener(v -> {
            hideView.setSelected(!hideView.isSelected());
            updateHideIcon();
        });
    }

    private boolean isNewUser() {
        // Reads the success counter that postQuestion increments after each new question is
        // published.
        return userConfig.getPublishQuestionCount() <= 5;
    }

    /**
     * Tips and image picker panel are shown alternately, never both.
     */
    private void setTipsVisible(boolean visible) {
        tipsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        imagePicker.setPanelVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void setSubmitEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
        Drawable drawable = okButton.getBackground();
        if (drawable == null) return;
        if (enabled) {
            drawable.setAlpha(255);
        } else {
            // A disabled button draws its background at alpha 51, which is 255 × 0.2 truncated.
            drawable.setAlpha((int) (255 * 0.2f));
        }
    }

    private void updateHideIcon() {
        if (hideView.isSelected()) {
            hideView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_choosed, 0, 0, 0);
        } else {
            hideView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_choose, 0, 0, 0);
        }
    }

    /**
     * Checks run in order: pending request, not already submitting, non-empty text, minimum
     * length, a ContentFilter.containsLetters pass, then finished image uploads. Clearing
     * submitRequested before branching means the request is consumed once.
     */
    private void trySubmit() {
        if (!submitRequested) return;
        if (submitting) return;
        String text = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast("问题标题不能为空");
            return;
        }
        if (text.length() < minContentLength) {
            showToast("发布字数较少，请添加更多描述");
            return;
        }
        if (!ContentFilter.containsLetters(text)) {
            showToast("请检查输入内容");
            return;
        }
        if (!imagePicker.isUploadDone()) return;
        submitRequested = false;
        if (editMode) {
            // Keeping the original level means hasChanges never sees a reward difference in edit
            // mode.
            questionData.reward_level = editingQuestion.reward_level;
            submitQuestion();
        } else {
            rewardDialog.confirm();
        }
    }

    private void showToast(String content) {
        CommonUtils.showToastWithDuration(this, content, Gravity.CENTER);
    }

    /**
     * Sets submitting and shows the loading view before any network work; newlines in the title
     * are collapsed by ContentFilter before sending.
     */
    private void submitQuestion() {
        submitting = true;
        loadingView.showLoading();
        String text = contentEdit.getText().toString().trim();
        questionData.title = ContentFilter.collapseNewlines(text);
        questionData.hide = hideView.isSelected() ? 1 : 0;
        // With the no-address flag only address is blanked; lat, lon and city_key keep whatever
        // questionData already held.
        if (addressFlag == 1) {
            questionData.address = "";
        } else {
            questionData.address = locationInfo.address;
            questionData.lat = locationInfo.lat;
            questionData.lon = locationInfo.lon;
            questionData.city_key = locationInfo.cityKey;
        }
        // An edit with nothing changed skips the request, shows the success toast, opens the
        // detail page and finishes without calling setResult.
        if (editMode && !hasChanges()) {
            showToast("发布成功");
            QuestionDetailAndChatRoomActivity.open(activity, editingQuestion.id);
            finish();
            return;
        }
        if (editMode) {
            questionData.id = editingQuestion.id;
        }
        // Reset so a question without pictures sends an empty string; a successful upload replaces
        // it with the JSON list of uploaded beans.
        questionData.images = "";
        List<String> images = imagePicker.getImagePaths();
        if (images != null && images.size() > 0) {
            imageUploader.upload(images, new ImageUploader.ImageUploadCallback() {
                @Override
                public void onFailure(ArrayList<UploadedImage> imgs, int size) {
                    submitting = false;
                    loadingView.hideLoading();
                    showToast("发布失败 ：图片上传失败 ");
                    reportPublish(0);
                }

                @Override
                public void onSuccess(ArrayList<UploadedImage> imgs) {
                    List<ImageBean> beans = new ArrayList<>();
                    for (UploadedImage bean : imgs) {
                        ImageBean b = new ImageBean();
                        b.setUploadImage(bean);
                        beans.add(b);
                    }
                    questionData.images = JsonUtils.toJson(beans);
                    postQuestion();
                }

                @Override
                public void onProgress(ArrayList<UploadedImage> imgs, int size) {

                }
            });
        } else {
            postQuestion();
        }
    }

    /**
     * QuestionApi picks publish or edit from editMode. A response status of 1000 counts as
     * success, and its desc, when present, replaces the default toast text.
     */
    private void postQuestion() {
        QuestionApi.publishOrEditQuestion(this, editMode, questionData, new NetRequestHelper.NetCallback<StringResponse>() {
            @Override
            public void onError(VolleyError error) {
                submitting = false;
                loadingView.hideLoading();
                CommonParams.showNetworkError("");
                reportPublish(0);
            }

            @Override
            public void onSuccess(StringResponse response) {
                submitting = false;
                loadingView.hideLoading();
                if (response.status == 1000) {
                    if (TextUtils.isEmpty(response.desc)) {
                        CommonUtils.showToast("发送成功，已告知附近好友");
                    } else {
                        CommonUtils.showToast(response.desc);
                    }
                    // Returns RESULT_OK to the caller that used startEditQuestion.
                    if (editMode) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        reportPublish(1);
                        // The new question id is read from the JSON in response.data; if parsing
                        // fails the detail page is not opened, but the counter is still
                        // incremented and the screen still closes.
                        try {
                            String id = new JSONObject(response.data).optString("id");
                            openDetail(id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Raising this counter is what eventually stops isNewUser from showing the
                        // tips.
                        int count = userConfig.getPublishQuestionCount();
                        userConfig.setPublishQuestionCount(count + 1);
                        finish();
                    }
                } else {
                    // Status codes other than 1000 go to the shared error handler, and the failure
                    // is reported only for new questions.
                    CommonParams.handleErrorResponse(response);
                    if (!editMode) reportPublish(0);
                }
            }
        });
    }

    private void reportPublish(int result) {
        if (editMode) return;
        EventReporter.report("click", -1111L, 52, 0, "", buildReportJson(result));
    }

    /**
     * Builds the event payload with string values, for example {"coin":"5","result":"1"} after a
     * reward worth 5; coin is left out when no reward was chosen.
     */
    private String buildReportJson(int result) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (selectedReward != null) {
                jsonObject.put("coin", String.valueOf(selectedReward.reward_money));
            }
            jsonObject.put("result", String.valueOf(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void openDetail(String id) {
        QuestionDetailAndChatRoomActivity.open(activity,id);
    }

    /**
     * The address is city1 followed by city2, for example "A" and "B" give "AB". Missing keys
     * become empty strings via optString, so the label then shows the add-location text.
     */
    private void loadCachedLocation() {
        JSONObject cashedLocation = LocationHelper.getInstance(this).getCachedLocation();
        if (cashedLocation != null) {
            try {
                locationInfo.lat = cashedLocation.optString("lat");
                locationInfo.lon = cashedLocation.optString("lon");
                locationInfo.cityKey = cashedLocation.optString("cityKey2");
                String city1 = cashedLocation.optString("city1");
                String city2 = cashedLocation.optString("city2");
                locationInfo.address = String.format("%s%s", city1, city2);
                locationInfo.displayAddress = locationInfo.address;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        refreshLocationView();
    }

    private void refreshLocationView() {
        // Grey text and icon when there is no address or the no-address flag is set, blue with the
        // address otherwise.
        if (TextUtils.isEmpty(locationInfo.address) || addressFlag == 1) {
            locationView.setText(addressFlag == 1 ? R.string.city_no_address : R.string.add_location);
            locationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.publish_icon_loaction_grey, 0, 0, 0);
            locationView.setTextColor(locationColors.grayColor);
        } else {
            locationView.setText(locationInfo.address);
            locationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.publish_icon_loaction_blue, 0, 0, 0);
            locationView.setTextColor(locationColors.blueColor);
        }
    }

    /**
     * Compares the just-filled questionData with the original: title, hide, reward level and
     * address, then the picker's image list against the stored one by count and by url in order.
     * Lat, lon, city_key and money are not compared. It must run after submitQuestion fills
     * questionData.
     */
    public boolean hasChanges() {
        if (!(TextUtils.equals(questionData.title, editingQuestion.title))) {
            return true;
        }
        if (questionData.hide != editingQuestion.hide) {
            return true;
        }
        if (questionData.reward_level != editingQuestion.reward_level) {
            return true;
        }
        if (!TextUtils.equals(questionData.address, editingQuestion.address)) {
            return true;
        }
        List<String> imgUrls = imagePicker.getImagePaths();
        List<ImageBean> oldImgBeans = (List<ImageBean>) JsonUtils.fromJson(editingQuestion.images, List.class, ImageBean.class);
        int oldImgCount = oldImgBeans == null ? 0 : oldImgBeans.size();
        if (imgUrls.size() != oldImgCount) {
            return true;
        }
        // Both lists empty means no change; this return also comes before oldImgBeans is read, and
        // it can only be null when the old count is 0.
        if (imgUrls.size() == 0) return false;
        for (int i = 0; i < imgUrls.size(); i++) {
            // Order matters: the same urls in a different order count as a change.
            if (!TextUtils.equals(oldImgBeans.get(i).url, imgUrls.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Colors are resolved once when initViews creates this, using the activity field of the base
     * class.
     */
    private class LocationColors {
        int grayColor;
        int blueColor;

        LocationColors() {
            grayColor = ActivityCompat.getColor(activity, R.color.color_777777);
            blueColor = ActivityCompat.getColor(activity, R.color.color_2d4a80);
        }

    }
}
