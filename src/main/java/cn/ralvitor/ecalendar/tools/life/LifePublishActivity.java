/*
 * Runs a compose screen that sends a circle post, a reply comment or a feedback report, depending
 * on the integer flag read from the launching intent. onCreate parses the extras, builds the views
 * for that mode, seeds the shared pictures list and starts city location, whose callbacks fill the
 * address fields. Tapping OK checks the text, then publishInBackground or publishFeedBack runs on
 * a worker thread: it uploads local pictures, calls the reply, post or feedback API and sends a
 * result code to the main-thread handler. The handler shows a toast, clears isSubmitting and, on
 * success, sets the result and exits. Picker results, the picture grid and the upload threads all
 * share the pictures list, whose trailing empty string is the add tile, so real picture counts are
 * taken as size minus one.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.UserProfile;
import cn.ralvitor.ecalendar.bean.net.CycleListResponseBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.CityLocator;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.tools.life.fishpool.CityHelper;
import cn.ralvitor.ecalendar.common.PhotoUtil;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.RenameDialog;
import cn.ralvitor.ecalendar.eventbus.event.CloseEvent;
import cn.ralvitor.ecalendar.eventbus.event.TextUpdateEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.settings.FeedBackBottomView;
import cn.ralvitor.ecalendar.settings.FeedBackListActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.tools.life.bean.LifeShareJsonBean;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.cycle.LifePublishSelectCycleActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.FishPoolMainFragment;
import cn.ralvitor.ecalendar.tools.notebook.AddressSelectActivity;
import cn.ralvitor.ecalendar.tools.notebook.FeedbackManager;
import cn.ralvitor.ecalendar.tools.notebook.NoteCommunityApi;
import cn.ralvitor.ecalendar.tools.notebook.NoteImageHelper;
import cn.ralvitor.ecalendar.tools.notebook.NoteImageView;
import cn.ralvitor.ecalendar.tools.notebook.RecordsPicturesView;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.ralvitor.ecalendar.tools.share.WeiBoShareActivity;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.ralvitor.ecalendar.video.VideoCommentEvent;
import cn.lannenia.story.R;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses dataManager, applyGroupTheme, exitActivity, onBeforeExit and fitsSystemWindows, none of
 * which are declared in this class, so they come from EFragmentActivity; the publish result is
 * reported back through setResult and EventBus posts.
 */
public class LifePublishActivity extends EFragmentActivity {
    /**
     * Extra key for a boolean; setupPictures pre-checks the fish share toggle only when this is
     * true and the last saved fish-share choice was on.
     */
    public static final String SHOW_FISHPOOL = "Show_Fishpool";
    /**
     * Values of the "flag" extra. initViews, the OK handler and the message handler give
     * FLAG_LIFE, FLAG_FEEDBACK and FLAG_COMMENT their own branches; message 6000 lays out any
     * other value like a post.
     */
    public static final int FLAG_LIFE = 0;
    public static final int FLAG_FEEDBACK = 1;
    public static final int FLAG_COMMENT = 3;
    public static final int FLAG_OTHER = 2;
    /**
     * Extra key whose int value preselects a feedback type in FeedBackBottomView.
     */
    public static final String FEED_BACK_SELECT_ID = "feedBackSelectId";
    /**
     * Puts topic_id and topic_name into the intent for parseArguments; a non-empty topic name
     * makes the post text start with "#name#", shows the topic label and changes the OK checks.
     */
    public static void setIntentData(Intent intent, String id, String topicName) {
        intent.putExtra("topic_id", id);
        intent.putExtra("topic_name", topicName);
    }
    private EditText contentEdit;
    private TextView addressText;
    private View shareLine;
    private ViewGroup shareGroup;
    private RelativeLayout addressLayout;
    private Context context;
    private LinearLayout pictureLayout;
    private ETIconButtonTextView backButton;
    private TextView okButton;
    private TextView titleText;
    private LoadingView loadingView;
    private ImageView weiboIcon;
    private ImageView qzoneIcon;
    private RelativeLayout feedPhoneLayout;
    private LinearLayout feedTypeLayout;
    private EditText phoneEdit;
    private LocationHelper cityPrefs;
    /**
     * Place name from onCityFound or the address picker; publishInBackground sends it as both the
     * point name and the detailed address when cityKey is set.
     */
    private String address = "";
    /**
     * Non-empty only after a location callback or a picked place; while empty, publishInBackground
     * reads cached location info instead of address, latitude and longitude.
     */
    private String cityKey = "";
    private String latitude;
    private String longitude;
    private int MAX_SUMMARY_LENGTH = 10;
    /**
     * MSG_BASE is both the request code for the picture picker and the handler's success code;
     * MSG_BASE + 1 to + 4 are the failure, server-error, no-network and show-loading codes.
     */
    private final int MSG_BASE = 1000;
    private final int REQUEST_PICTURES_EDIT = 1005;// 去除图片
    private final int REQUEST_ADDRESS = 1001;
    private final int REQUEST_CIRCLE = 2000;
    /**
     * Local paths or uploaded URLs. After setupPictures, and unless from is 2, the last entry is
     * "" and shows as the add tile; upload loops, the viewer and confirmExit all treat size minus
     * one as the real count.
     */
    private ArrayList<String> pictures = new ArrayList<String>();
    private RecordsPicturesView picturesView;
    /**
     * Tiles per row and the picture limit, passed to RecordsPicturesView and, as canselectPicNums,
     * to the picker.
     */
    private final int MAX_PICTURES_ROW = 5;
    private final int MAX_PICTURES = 9;
    /**
     * Width limit passed to NoteImageHelper.resolveImage when a picked picture is an http URL.
     */
    private int PICTURE_MAX_WIDTH = 320;
    private ImageUploader imageUploader;
    /**
     * True from the tap on OK until the handler gets a result code; while it is true, OK, the
     * address row and the add tile ignore taps.
     */
    private boolean isSubmitting = false;
    private UserPrefs userPrefs;
    /**
     * Becomes true once a feedback type list is shown from the cache or the network; onEmpty hides
     * the type row only while this is false.
     */
    private boolean hasFeedTypes = false;
    private FeedbackManager feedTypeLoader;
    private HistoryCacheManager cacheManager;
    private final String FEED_TYPE_LIST_KEY = "feedbacktypelist";
    /**
     * Set by the success message; onBeforeExit posts CloseEvent only when it is true.
     */
    private boolean published = false;
    private int flag = FLAG_LIFE;
    /**
     * Where the screen was opened from. A value of 2 leaves out the add tile. After feedback
     * succeeds, 0 opens FeedBackListActivity and 1 sets RESULT_OK.
     */
    private int from = 0;
    private String postId = "";
    private String replyToCommentId = "";
    private String replyToNick = "";
    private String userKey = "";
    private String shareLink = "";
    private int headlineCategoryId = -1;
    private String baseCommentId = "";
    /**
     * 1 means a city circle: initCircle then picks lifeCityKey and puts the city name in the
     * title; any other value clears lifeCityKey.
     */
    private int isCityCircle;//是否为同城圈
    private SharePopWindow sharePopWindow;

    /**
     * Share toggles. weibo and qzone are read by shareToSocial after a comment succeeds;
     * fishChecked decides whether shareLink goes with a reply and is saved as the next default.
     */
    private boolean weiboChecked = false;
    private boolean qzoneChecked = false;
    private boolean fishChecked = false;
    private boolean isLifeShare = false;
    private String shareContent = "";
    private String shareImgPath = "";
    /**
     * Result of the address picker: 0 uses the located address, 1 shows the no-address text and
     * sends an empty detailed address, any other value means a place was picked and its fields
     * were copied in.
     */
    private int addressFlag = 0;
    private String topicId = "";
    private String topicName = "";
    private String circleId;
    private String circleName;
    /**
     * City key sent with a post to a city circle; initCircle clears it for other circles.
     */
    private String lifeCityKey;
    /**
     * When 1, initCircle uses the stored default circle instead of the user's last selection, the
     * same as when a topic is set.
     */
    private int isSkip;
    /**
     * Above 0, the screen shows the share card built from shareJson in place of the picture grid,
     * and publishInBackground sends that card as JSON.
     */
    private int innerShareType;
    private LifeShareJsonBean shareJson;
    private String defaultShareContent;
    private LinearLayout innerShareLayout;
    private ETNetworkImageView innerShareImage;
    private TextView innerShareTitle;
    private TextView innerShareDesc;
    /**
     * True while saveSelectedPictures is copying picked files; message 10 clears it, and until
     * then the add tile does nothing.
     */
    private boolean isPictureLoading = false;
    @Retention(RetentionPolicy.SOURCE)
    @interface PublishType {}

    private int adItemId;
    private FeedBackBottomView feedBackView;
    private ArrayList<FeedbackManager.FeedbackType> feedTypes;
    private int feedBackSelectId = -1;
    private boolean showFishpool = false;
    private boolean isVideo = false;
    private ImageView fishIcon;
    /**
     * Copies launch extras into fields before any view exists, because initViews branches on flag,
     * topicName, circleId and innerShareType. Some values come from the bundle and some from
     * getIntent(), but onCreate passes intent.getExtras(), so both read the same extras.
     * bundle.getString can return null for circle_id and circle_name, and initCircle tests them
     * with TextUtils.isEmpty, so null counts as empty.
     */
    public void parseArguments(Bundle bundle) {
        showFishpool = bundle.getBoolean(SHOW_FISHPOOL, false);
        topicId = CommonUtils.getBundleString(bundle, "topic_id");
        topicName = CommonUtils.getBundleString(bundle, "topic_name");
        flag = bundle.getInt("flag", FLAG_LIFE);
        from = bundle.getInt("from", 0);
        postId = CommonUtils.getBundleString(bundle, "post_id");
        adItemId = getIntent().getIntExtra("ad_item_id", -1);
        userKey = CommonUtils.getBundleString(bundle, "userKey");
        replyToCommentId = CommonUtils.getBundleString(bundle, "reply_to_comment_id");
        replyToNick = CommonUtils.getBundleString(bundle, "reply_to_nick");
        shareLink = CommonUtils.getBundleString(bundle, "share_link");
        headlineCategoryId = getIntent().getIntExtra("headline_category_id", -1);
        baseCommentId = CommonUtils.getBundleString(bundle, "base_comment_id");
        isVideo = getIntent().getBooleanExtra("is_video", false);

        // The share text and image path are read only for a life share; setupPictures then puts
        // the image path first in the pictures list.
        isLifeShare = bundle.getBoolean("isLifeShare", false);
        if (isLifeShare) {
            shareContent = CommonUtils.getBundleString(bundle, "shareContent");
            shareImgPath = CommonUtils.getBundleString(bundle, "shareImgPath");
        }
        circleId = bundle.getString("circle_id");
        circleName = bundle.getString("circle_name");
        // Bundle.getInt returns 0 when a key is missing, so an absent is_city_circle, isSkip or
        // feedBackSelectId becomes 0, and the -1 initializer of feedBackSelectId holds only when
        // the intent has no extras.
        isCityCircle = bundle.getInt("is_city_circle");
        isSkip = bundle.getInt("isSkip");
        feedBackSelectId = bundle.getInt(FEED_BACK_SELECT_ID);
        innerShareType = getIntent().getIntExtra("innerShareType", 0);
        if (innerShareType > 0) {
            defaultShareContent = getIntent().getStringExtra("defaultShareContent");
            String shareJsonStr = getIntent().getStringExtra("shareJson");
            if (!TextUtils.isEmpty(shareJsonStr)) {
                // shareJson is assigned before parsing, so a JSONException leaves a non-null bean,
                // and the shareJson != null checks in message 6000 and publishInBackground still
                // pass.
                try {
                    shareJson = new LifeShareJsonBean();
                    shareJson.parseJson(new JSONObject(shareJsonStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Parses arguments before setContentView and initViews, and runs setupPictures after initViews
     * because it uses pictureLayout and fishIcon. context holds the application context, so
     * helpers created here do not keep a reference to the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                parseArguments(bundle);
            }
        }
        setContentView(R.layout.life_publish_activity);
        context = getApplicationContext();
        cityPrefs = LocationHelper.getInstance(context);
        imageUploader = new ImageUploader(context);
        userPrefs = UserPrefs.getInstance(this);
        cacheManager = HistoryCacheManager.getInstance(context);

        initViews();
        setupPictures();
        // The rename prompt waits 500 ms and goes through the handler, so it appears after the
        // first layout and the warning dialog are on screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkSyncPrompt();
            }
        }, 500);
        showWarningDialog();
    }

    /**
     * Shows the comment-rules notice while isFirstComment is true. The flag is cleared only by the
     * positive button, so closing the notice by touching outside leaves it set and the notice
     * returns on the next visit.
     */
    private void showWarningDialog() {
        if (AppPreferences.getInstance(this).isFirstComment()) {
            final NoticeDialog noticeDialog = new NoticeDialog(this);
            noticeDialog.setCanceledOnTouchOutside(true);
            noticeDialog.setTouchDismissEnabled(true);
            noticeDialog.setPositiveButton("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeDialog.dismiss();
                    AppPreferences.getInstance(LifePublishActivity.this).clearFirstComment();
                }
            });
            noticeDialog.setTitleText("重要提示");
            noticeDialog.setTitleSize(18);
            noticeDialog.setTitleColor(getResources().getColor(R.color.color_222222));
            noticeDialog.setMessage("请文明评论！发广告、发邀请码、谩骂者将会被禁言或屏蔽账号");
            noticeDialog.setMessageSize(15);
            noticeDialog.getMessageView().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            noticeDialog.show();
        }
    }

    /**
     * Builds the starting picture list and grid. A life share's image comes first, then the "" add
     * tile unless from is 2; for example, a life share opened with from 0 starts as [shareImgPath,
     * ""]. The fish toggle is hidden here, but its checked state is still chosen from showFishpool
     * and the saved choice. Location starts last, and its callbacks fill the address.
     */
    private void setupPictures() {
        if (isLifeShare) {
            pictures.add(shareImgPath);
        }
        if (from != 2) {
            pictures.add("");
        }

        pictureLayout.removeAllViews();
        fishIcon.setVisibility(View.GONE);
        if (dataManager.isLastFishPoolAutoShare() && showFishpool) {
            fishChecked = true;
            fishIcon.setImageResource(R.drawable.fish_icon_share_enable);
        } else {
            fishChecked = false;
            fishIcon.setImageResource(R.drawable.fish_icon_share_disable);
        }

        picturesView = new RecordsPicturesView(this);
        pictureLayout.addView(picturesView.getRecordsPicturesView());
        picturesView.setData(MAX_PICTURES_ROW, pictures, MAX_PICTURES, true);
        picturesView.setRecordsPicturesListener(pictureListener);

        // Registers cityListener under this class name and starts locating; results come back
        // through onLocationResolved, onCityFound or onLocationFailed.
        CityLocator.getInstance(context).addCallbackAndLocate(getClass().getName(), cityListener);
    }

    private LinearLayout titleLayout;

    /**
     * One listener for every tappable view, matched by reference. titleLayout is set only in life
     * mode, so in other modes the title branch can never match.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                CommonUtils.hideKeyboardForEdit(contentEdit);
                confirmExit();
            } else if (v == titleLayout) {
                CommonUtils.hideKeyboardForEdit(contentEdit);
                Intent intent = new Intent(context, LifePublishSelectCycleActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUEST_CIRCLE);
                overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
            } else if (v == okButton) {
                // Repeated taps are ignored while a publish thread runs. The flag is set before
                // the thread starts and cleared by every result message.
                if (isSubmitting) {
                    return;
                }
                // Checks run in order. Feedback needs at least 10 characters after trimming; a
                // comment needs some text. When no real picture is attached (pictures.size() at
                // most 1) and the mode is not comment, a topic post needs some text and a plain
                // life post needs 10 characters. For example, "hello" with no picture fails as a
                // plain post, but passes once one picture is added, because the list then has two
                // entries.
                EventReporter.report("click", -10321L, 7, 0, "", "");
                String content = contentEdit.getText().toString().trim();
                if (flag == FLAG_FEEDBACK && content.length() < 10) {// 反馈没有10个字以上
                    CommonUtils.showToastCompat(context, getResources().getString(R.string.feed_back_error));
                    return;
                } else if (flag == FLAG_COMMENT && TextUtils.isEmpty(content)) {
                    CommonUtils.showToastCompat(context, getString(R.string.canNotNull));
                    return;
                }

                if (pictures.size() <= 1 && flag != FLAG_COMMENT) {
                    if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(topicName)) {
                        CommonUtils.showToastCompat(context, getResources().getString(R.string.canNotNull));
                        return;
                    }
                    if (content.length() < 10 && flag == FLAG_LIFE && TextUtils.isEmpty(topicName)) {// 除了反馈，生活圈内发布不能少于10个字
                        CommonUtils.showToastCompat(context, getResources().getString(R.string.life_publish_error));
                        return;
                    }
                }
                // Sending MSG_BASE + 3 goes through the same no-network handler branch a worker
                // would use, which also clears isSubmitting and hides the loading view.
                if (!CommonUtils.isNetworkConnected(context)) { // 查询无网络
                    handler.sendEmptyMessage(MSG_BASE + 3);
                } else {
                    CommonUtils.hideKeyboardForEdit(contentEdit);
                    // Posts and comments share publishInBackground, and feedback has its own
                    // thread; any other flag passes the checks but starts nothing.
                    if (flag == FLAG_LIFE || flag == FLAG_COMMENT) {
                        publishInBackground();
                    } else if (flag == FLAG_FEEDBACK) {
                        publishFeedBack();
                    }
                }

            } else if (v == addressLayout) {
                // Blocked during a submit because the worker reads address, cityKey and
                // addressFlag while it runs. address_flag tells the picker the current choice,
                // which comes back in onActivityResult.
                if (isSubmitting) {
                    return;
                }
                CommonUtils.hideKeyboardForEdit(contentEdit);
                Intent intent = new Intent(getApplicationContext(), AddressSelectActivity.class);
                intent.putExtra("life_flag", 1);
                intent.putExtra("address_flag", addressFlag);
                startActivityForResult(intent, REQUEST_ADDRESS);
            } else if (v == weiboIcon) {
                // Each toggle flips a field and redraws all three icons; only the fish choice is
                // saved, so it becomes the default the next time setupPictures runs.
                weiboChecked = !weiboChecked;
                refreshShareIcons();
            } else if (v == qzoneIcon) {
                qzoneChecked = !qzoneChecked;
                refreshShareIcons();
            } else if (v == fishIcon) {
                fishChecked = !fishChecked;
                dataManager.setLastFishPoolAutoShare(fishChecked);
                refreshShareIcons();
            }
        }
    };
    /**
     * Finds views and sets them up for the mode in flag. Picture, address and share rows stay
     * hidden until message 6000 lays them out. A delayed task then measures the window to size the
     * text box.
     */
    private void initViews() {
        // hasNavBar is copied from fitsSystemWindows; when true, the height task below also
        // subtracts the status bar height.
        hasNavBar = fitsSystemWindows;
        applyGroupTheme((RelativeLayout) findViewById(R.id.ll_root));
        TextView tvTopic = findViewById(R.id.tv_topic);
        if (TextUtils.isEmpty(topicName)) {
            tvTopic.setVisibility(View.GONE);
        } else {
            tvTopic.setTextColor(AppConstants.THEME_COLOR);
            tvTopic.setText("#" + topicName + "#");
            tvTopic.setVisibility(View.VISIBLE);
        }
        backButton = findViewById(R.id.btn_back);
        CommonUtils.applyIconButtonStyle(backButton, context);
        backButton.setOnClickListener(clickListener);
        okButton = findViewById(R.id.btn_ok);
        CommonUtils.applyTextViewStyle(okButton, context);
        okButton.setOnClickListener(clickListener);
        contentEdit = findViewById(R.id.editText_content);
        pictureLayout = findViewById(R.id.ll_detials_picture);
        pictureLayout.setVisibility(View.GONE);
        addressText = findViewById(R.id.text_address);
        addressText.setText(R.string.findLocing);
        titleText = findViewById(R.id.tv_title);
        CommonUtils.applyTextViewStyle(titleText, context);
        addressLayout = findViewById(R.id.ll_address);
        addressLayout.setVisibility(View.GONE);
        addressLayout.setOnClickListener(clickListener);
        shareGroup = findViewById(R.id.vg_share);
        shareLine = findViewById(R.id.iv_line_below_share);
        loadingView = findViewById(R.id.loadingView);
        // setOnClickListener makes the view clickable even when the listener is null, so the
        // loading overlay takes in taps instead of letting them reach the form underneath.
        loadingView.setOnClickListener(null);
        weiboIcon = findViewById(R.id.iv_weibo);
        qzoneIcon = findViewById(R.id.iv_qzone);
        weiboIcon.setOnClickListener(clickListener);
        qzoneIcon.setOnClickListener(clickListener);

        feedPhoneLayout = findViewById(R.id.rl_feed_phone);
        feedTypeLayout = findViewById(R.id.ll_feed_type);
        phoneEdit = findViewById(R.id.et_feed_phone);
        fishIcon = findViewById(R.id.iv_fish);
        fishIcon.setOnClickListener(clickListener);
        innerShareLayout = findViewById(R.id.ll_inner_share);
        innerShareImage = findViewById(R.id.iv_inner_share_img);
        innerShareTitle = findViewById(R.id.tv_inner_share_title);
        innerShareDesc = findViewById(R.id.tv_inner_share_desc);

        // Life mode shows the "publish to" title with an arrow that opens the circle picker, loads
        // any shared text with the cursor at the end of the trimmed text, and lets initCircle pick
        // the circle, title and hint.
        if (flag == FLAG_LIFE) {
            if (isLifeShare) {
                contentEdit.setText(shareContent);
                contentEdit.setSelection(shareContent.trim().length());
            }
            titleLayout = findViewById(R.id.ll_title);
            TextView tvPublishTo = findViewById(R.id.tv_publish_to);
            CommonUtils.applyTextViewStyle(tvPublishTo, context);
            ETIconButtonTextView btnArrowDown = findViewById(R.id.tv_arrow_down);
            CommonUtils.applyIconButtonStyle(btnArrowDown, context);
            titleLayout.setOnClickListener(clickListener);
            tvPublishTo.setVisibility(View.VISIBLE);
            btnArrowDown.setVisibility(View.VISIBLE);
            initCircle();
        } else if (flag == FLAG_FEEDBACK) {
            feedTypeLoader = FeedbackManager.getInstance();
            titleText.setText(R.string.settings_feedback_title);
            okButton.setText(getResources().getString(R.string.finish));
            contentEdit.setHint(R.string.settings_feedback_edit_hint);
            feedBackView = new FeedBackBottomView(context, feedBackSelectId);
            loadFeedTypeCache();
            requestFeedTypes();
            feedTypeLayout.addView(feedBackView.getRoot());
        } else if (flag == FLAG_COMMENT) {
            String[] arr = getResources().getStringArray(R.array.life_comment_arr);
            titleText.setText(R.string.comment);
            if (!TextUtils.isEmpty(replyToNick)) {
                contentEdit.setHint(getString(R.string.life_msg_reply) + replyToNick);
            } else {
                contentEdit.setHint(arr[new Random().nextInt(arr.length)]);
            }
        }

        // Default text for an inner share replaces any text set above, and the cursor moves to its
        // end.
        if (innerShareType > 0 && !TextUtils.isEmpty(defaultShareContent)) {
            contentEdit.setText(defaultShareContent);
            contentEdit.setSelection(defaultShareContent.length());
        }

        // 根据可见区域高度计算输入框的最小高度
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 400 ms, when the window has a size, it reads the visible frame's bottom
                // edge, falling back to screenWidth if that is 0 or less. It subtracts 46 dp for
                // the title bar and, with hasNavBar, the status bar. At density 3, a bottom of
                // 1920 with a 72 px status bar sends 1920 - 138 - 72 = 1710 as message 6000.
                Rect dispRect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(dispRect);
                int parentHeight = dispRect.bottom;
                if (parentHeight <= 0) {
                    parentHeight = AppConstants.screenWidth;
                }
                handler.obtainMessage(6000, parentHeight - CommonUtils.dpToPx(context, 46) - (hasNavBar ? CommonUtils.getStatusBarHeight(context) : 0)).sendToTarget();
            }
        }, 400);
    }

    /**
     * Picks the target circle and sets the title and hint. It runs from initViews in life mode and
     * again after the circle picker returns. Without a circle id, it reads the stored "select"
     * circle JSON, falling back to "default"; with a topic or isSkip 1, it reads "default" only. A
     * city circle adds the city name to the title.
     */
    private void initCircle() {
        if (TextUtils.isEmpty(topicName)) {
            String[] arr = getResources().getStringArray(R.array.life_publish_arr);
            int index = (int) (Math.random() * arr.length);
            contentEdit.setHint(arr[index]);
        }

        if (TextUtils.isEmpty(circleId)) {//尝试取用户最近一次发布动态的圈子，若没有则取默认圈子
            isCityCircle = 0;
            String circleJson = "";
            // A topic post or a skip goes to the default circle and ignores the user's last
            // selected one.
            if (!TextUtils.isEmpty(topicId) || isSkip == 1) {
                circleJson = dataManager.getPublishPostCycle("default");
            } else {
                circleJson = dataManager.getPublishPostCycle("select");
                if (TextUtils.isEmpty(circleJson)) {
                    circleJson = dataManager.getPublishPostCycle("default");
                }
            }

            if (!TextUtils.isEmpty(circleJson)) {
                CycleItemBean cycleItemBean = JsonUtils.getGson().fromJson(circleJson, CycleItemBean.class);
                if (cycleItemBean != null) {
                    isCityCircle = cycleItemBean.is_city_circle;
                    circleId = cycleItemBean.id;
                    circleName = cycleItemBean.name;
                    if (TextUtils.isEmpty(topicName)) {
                        try {
                            // A random hint from the circle's contents, used only when there is no
                            // topic; any error keeps the hint chosen earlier.
                            if (cycleItemBean.contents != null && cycleItemBean.contents.size() > 0) {
                                int index = (int) (Math.random() * cycleItemBean.contents.size());
                                contentEdit.setHint(cycleItemBean.contents.get(index));
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        } else {//来自其他地方跳转
            // A circle id passed in from another screen gets its hint from the cached circle list,
            // and a topic keeps its own hint.
            if (TextUtils.isEmpty(topicName)) {//话题没有提示语
                loadTopicHint(circleId);
            }

        }

        // City key lookup order: the stored life city, then cityKey1 and city1 from the location
        // JSON, then CityHelper. A key found in the fallbacks is saved back, so later visits read
        // it from the store first.
        if (isCityCircle == 1) {
            lifeCityKey = dataManager.getLifeCycleCity("cityKey");
            String cityName = dataManager.getLifeCycleCity("name");
            if (TextUtils.isEmpty(lifeCityKey)) {
                JSONObject mJson = cityPrefs.getLocationJson();
                if (mJson != null) {
                    lifeCityKey = mJson.optString("cityKey1", "");
                    cityName = mJson.optString("city1", "");
                }
                if (TextUtils.isEmpty(lifeCityKey)) {
                    lifeCityKey = CityHelper.getCityKey();
                    cityName = CityHelper.getCityName();
                }
                if (!TextUtils.isEmpty(lifeCityKey)) {
                    dataManager.setLifeCycleCity("cityKey", lifeCityKey);
                    dataManager.setLifeCycleCity("name", cityName);
                }
            }
            if (TextUtils.isEmpty(circleName)) {
                // The title reads "<city>·<circle>", using the city-circle label when circleName
                // is empty.
                titleText.setText(cityName + "·" + getResources().getString(R.string.post_city_circle));
            } else {
                titleText.setText(cityName + "·" + circleName);
            }
        } else {
            lifeCityKey = "";
            if (!TextUtils.isEmpty(circleId) && !TextUtils.isEmpty(circleName)) {
                titleText.setText(circleName);
            } else {
                titleText.setText(R.string.post_default_circle);
            }
        }
    }

    /**
     * Reads the cached circle list from the history row under LIFE_CYCLE_KEY, where column 2 holds
     * the JSON. It walks the list from the end and stops at the first id equal to circleId, then
     * sets a random hint from that circle's contents. No row, no match or any exception leaves the
     * hint unchanged.
     */
    private void loadTopicHint(String circleId) {
        try {
            CycleListResponseBean cycleListResponseBean = null;
            Cursor cursor = HistoryCacheManager.getInstance(context).queryHistory(FishPoolMainFragment.LIFE_CYCLE_KEY);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String json = cursor.getString(2);
                    cycleListResponseBean = JsonUtils.getGson().fromJson(json, CycleListResponseBean.class);
                }
                cursor.close();
            }
            if (cycleListResponseBean != null && cycleListResponseBean.data != null && cycleListResponseBean.data.size() > 0) {
                for (int i = cycleListResponseBean.data.size() - 1; i >= 0; i--) {
                    CycleItemBean itemBean = cycleListResponseBean.data.get(i);
                    if (TextUtils.equals(circleId, itemBean.id)) {
                        if (itemBean.contents != null && itemBean.contents.size() > 0) {
                            int index = (int) (Math.random() * itemBean.contents.size());
                            contentEdit.setHint(itemBean.contents.get(index));
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Sets all three icons from their checked fields, so every toggle and the Weibo result path
     * call this after changing a field.
     */
    private void refreshShareIcons() {
        if (weiboChecked) {
            weiboIcon.setImageResource(R.drawable.iv_weibo_sel);
        } else {
            weiboIcon.setImageResource(R.drawable.iv_weibo);
        }

        if (qzoneChecked) {
            qzoneIcon.setImageResource(R.drawable.iv_qzone_sel);
        } else {
            qzoneIcon.setImageResource(R.drawable.iv_qzone);
        }

        if (fishChecked) {
            fishIcon.setImageResource(R.drawable.fish_icon_share_enable);
        } else {
            fishIcon.setImageResource(R.drawable.fish_icon_share_disable);
        }
    }

    /**
     * Runs after a comment is published and before the screen exits. Weibo gets the text with the
     * share description, link and handle added. QZone uses SharePopWindow in silent mode with the
     * first picture when there is one, otherwise SHARE_IMAGE. The return value is always false.
     */
    private boolean shareToSocial() {
        String sharePicturePath = AppConstants.SHARE_IMAGE;
        String shareTitle = getString(R.string.city_share_title) + contentEdit.getText().toString();

        if (weiboChecked) {
            //分享地址
            shareTitle += "\n" + getString(R.string.comment_share_desc) + shareLink + " @ExampleApp";
            WeiBoShareActivity.shareMsg2WeiBo(this, shareTitle, sharePicturePath);
        }

        if (qzoneChecked) {
            sharePopWindow = new SharePopWindow(LifePublishActivity.this);
            sharePopWindow.enableSilentMode();
            sharePopWindow.dismiss();
            sharePopWindow.registerAndRefresh();

            // More than one entry means at least one real picture. After an upload, the first
            // entry already holds its URL, because the worker replaced local paths in pictures.
            if (pictures != null && pictures.size() > 1) {
                sharePicturePath = pictures.get(0);
            }
            sharePopWindow.setShareContentWithUrl(shareTitle, getString(R.string.comment_share_desc) + shareLink,
                    R.drawable.share_comment, shareLink);

            if (!TextUtils.isEmpty(sharePicturePath)) {
                sharePopWindow.shareManager.setShareImage(sharePicturePath);
            }

            sharePopWindow.shareManager.shareTo("qq_zone");
        }

        return false;
    }

    /**
     * Keeps pictures in step with the grid: removing a tile removes the same index, and tapping
     * opens either the picker (add tile) or the viewer (a real picture).
     */
    RecordsPicturesView.RecordsPicturesListener pictureListener = new RecordsPicturesView.RecordsPicturesListener() {

        @Override
        public void onPictureRemoved(String fromPath, NoteImageView removeView, int position) {
            if (pictures != null) {
                // The position from the grid is used directly as the index into pictures, so grid
                // order must match list order.
                pictures.remove(position);
            }
        }

        @Override
        public void onPictureClicked(String fromPath, NoteImageView addView) {
            // An empty path is the add tile. It is ignored during a submit or while picked files
            // are still being copied, so two picker results cannot change the list at the same
            // time.
            if (TextUtils.isEmpty(fromPath)) {
                if (isSubmitting) {
                    return;
                }
                if (isPictureLoading) {
                    return;
                }
                CommonUtils.hideKeyboardForEdit(contentEdit);

                // imagesNum is the count already chosen (size minus the add tile), and the picker
                // gets the limit of 9, so it can offer the remaining slots. The result returns
                // under MSG_BASE.
                int length = pictures.size() - 1;
                Intent intent = new Intent(LifePublishActivity.this, DealImageActivity.class);
                intent.putExtra("actionType", 2);
                intent.putExtra("imagesNum", length);
                intent.putExtra("canselectPicNums", MAX_PICTURES);
                startActivityForResult(intent, MSG_BASE);
            } else {
                if (pictures != null) {
                    // Copies the real pictures without the add tile and finds the tapped one with
                    // contains; if several paths contain fromPath, the last match wins. For
                    // [a.jpg, b.jpg, ""], tapping b.jpg opens the viewer at 1.
                    String[] picture = new String[pictures.size() - 1];//已经选择的照片长度(所有-←+)
                    int pos = -1;
                    for (int i = 0; i < picture.length; i++) {
                        picture[i] = pictures.get(i);
                        if (picture[i].contains(fromPath))
                            pos = i;
                    }
                    //如果不在选择范围内
                    if (pos == -1)
                        return;

                    /**屏蔽输入法的影响*/
                    CommonUtils.hideKeyboardForEdit(contentEdit);
                    //跳转图片查看界面
                    Intent intent = new Intent(LifePublishActivity.this, ImageViewer.class);
                    intent.putExtra("pic_paths", picture);
                    intent.putExtra("isAddData", true);
                    intent.putExtra("position", pos);
                    // The viewer may return deletion positions under REQUEST_PICTURES_EDIT, which
                    // onActivityResult applies.
                    startActivityForResult(intent, REQUEST_PICTURES_EDIT);
                }
            }
        }
    };

    /**
     * Carries a reward toast: arg1 is the credit count and obj the task name.
     */
    private final int MSG_PICTURE_ROW_FINISH = 6001;
    private final int MSG_FISHPOOL = 4004;
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there; the
     * worker threads and delayed tasks only send codes and values here and never touch views
     * themselves.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is the available height from the measuring task. iconWidth is one
                // picture tile plus 8 px: at 1080 px and density 3, (1080 - 96) / 5 + 8 = 204.
                // Each mode then subtracts the rows it shows; feedback uses a fixed 80 dp.
                case 6000: {
                    int height = (int) msg.obj;
                    pictureLayout.setVisibility(View.VISIBLE);
                    int iconWidth = (AppConstants.screenWidth - CommonUtils.dpToPx(context, 32)) / 5 + 8;
                    if (flag == FLAG_COMMENT) {
                        height = height - iconWidth - CommonUtils.dpToPx(context, 98);
                        addressLayout.setVisibility(View.VISIBLE);
                        // Video comments hide the Weibo and QZone row, but the line under it stays
                        // visible.
                        if (isVideo) {
                            shareGroup.setVisibility(View.GONE);
                        } else {
                            shareGroup.setVisibility(View.VISIBLE);
                        }
                        shareLine.setVisibility(View.VISIBLE);
                    } else if (flag == FLAG_FEEDBACK) {
                        addressLayout.setVisibility(View.GONE);
                        shareGroup.setVisibility(View.GONE);
                        shareLine.setVisibility(View.GONE);
                        height = CommonUtils.dpToPx(context, 80);
                        feedPhoneLayout.setVisibility(View.VISIBLE);
                    } else {
                        addressLayout.setVisibility(View.VISIBLE);
                        shareGroup.setVisibility(View.GONE);
                        shareLine.setVisibility(View.GONE);
                        //站内分享时展示分享卡片，不展示图片
                        if (innerShareType > 0 && shareJson != null) {
                            height = height - CommonUtils.dpToPx(context, 68);
                            pictureLayout.setVisibility(View.GONE);
                            innerShareLayout.setVisibility(View.VISIBLE);
                            innerShareTitle.setText(shareJson.title);
                            innerShareDesc.setText(shareJson.desc);
                            if (!TextUtils.isEmpty(shareJson.image)) {
                                innerShareImage.loadImage(shareJson.image, R.drawable.icon);
                            } else {
                                innerShareImage.setImageResource(R.drawable.icon);
                            }
                        } else {
                            if (!TextUtils.isEmpty(topicName)) {
                                height = height - iconWidth - CommonUtils.dpToPx(context, 80);
                            } else {
                                height = height - iconWidth - CommonUtils.dpToPx(context, 53);
                            }
                            pictureLayout.setVisibility(View.VISIBLE);
                            innerShareLayout.setVisibility(View.GONE);
                        }
                    }
                    // Clamps the minimum height to between 80 dp and 200 dp. With the numbers
                    // above for a plain post at density 3, 1710 - 204 - 159 = 1347 px is cut to
                    // 600 px.
                    if (height < CommonUtils.dpToPx(context, 80)) {
                        height = CommonUtils.dpToPx(context, 80);
                    } else if (height > CommonUtils.dpToPx(context, 200)) {
                        height = CommonUtils.dpToPx(context, 200);
                    }
                    contentEdit.setMinHeight(height);
                }
                break;
                case MSG_PICTURE_ROW_FINISH: {
                    // Reads as task name, completion text, arg1 credits and the coins text.
                    CommonUtils.showToastCompat(context, msg.obj + getString(R.string.sign_task_complete) + msg.arg1 + getString(R.string.sign_coins));
                }
                break;
                // Sent after picked pictures are copied or deleted positions are removed. It
                // rebuilds the grid from pictures with a new RecordsPicturesView and allows the
                // add tile again.
                case 10: {// 图片加载完毕
                    isPictureLoading = false;
                    pictureLayout.setVisibility(View.VISIBLE);
                    pictureLayout.removeAllViews();
                    picturesView = new RecordsPicturesView(LifePublishActivity.this);
                    pictureLayout.addView(picturesView.getRecordsPicturesView());
                    picturesView.setData(MAX_PICTURES_ROW, pictures, MAX_PICTURES, true);
                    picturesView.setRecordsPicturesListener(pictureListener);
                }
                break;
                // Success path: marks the screen published so onBeforeExit posts CloseEvent,
                // allows submitting again, hides loading, then does the mode's work. A post sends
                // the circle id in TextUpdateEvent; a comment posts VideoCommentEvent and shares
                // before exitActivity closes the screen.
                case MSG_BASE: { // 发布动态成功
                    published = true;
                    isSubmitting = false;

                    loadingView.setVisibility(View.GONE);
                    if (flag == FLAG_LIFE) {
                        setResult(RESULT_OK);
                        TextUpdateEvent textUpdateEvent = new TextUpdateEvent();
                        textUpdateEvent.setText(circleId);
                        EventBus.getDefault().post(textUpdateEvent);
                        CommonUtils.showToastCompat(context, getResources().getString(R.string.life_publish_success));
                    } else if (flag == FLAG_FEEDBACK) {
                        // The from value decides how feedback ends: 0 opens the feedback list, 1
                        // returns RESULT_OK to the caller, and other values only show the toast.
                        if (LifePublishActivity.this.from == 0) {
                            Intent intent = new Intent(LifePublishActivity.this.context, FeedBackListActivity.class);
                            startActivity(intent);
                        } else if (LifePublishActivity.this.from == 1) {
                            LifePublishActivity.this.setResult(RESULT_OK);
                        }
                        CommonUtils.showToastCompat(context, getResources().getString(R.string.feed_back_success));
                    } else if (flag == FLAG_COMMENT) {
                        CommonUtils.showToastCompat(context, getResources().getString(R.string.life_msg_reply_success));
                        EventBus.getDefault().post(new VideoCommentEvent(postId, true));
                        setResult(RESULT_OK);
                        //发送至第三方
                        if (weiboChecked || qzoneChecked) {
                            shareToSocial();
                        }
                    }
                    exitActivity();
                }
                break;
                // Every failure code clears isSubmitting and hides loading, so the user can edit
                // and tap OK again.
                case MSG_BASE + 1: {// 发送失败
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    CommonUtils.showToastCompat(context, getResources().getString(R.string.life_publish_fail));
                }
                break;
                case MSG_BASE + 2: {// 服务器错误
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    CommonUtils.showToastCompat(context, getResources().getString(R.string.server_error));
                }
                break;
                case MSG_BASE + 3: {// 网络错误
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    CommonUtils.showToastCompat(context, getResources().getString(R.string.checknet));
                }
                break;
                // Only shows the loading view with the mode's text; isSubmitting has already been
                // set by the thread that sent this.
                case MSG_BASE + 4: { // 正在发布
                    if (flag == FLAG_LIFE || flag == FLAG_COMMENT) {
                        loadingView.setText(R.string.life_publish_loading);
                    } else if (flag == FLAG_FEEDBACK) {
                        loadingView.setText(R.string.feed_back_loading);
                    }
                    loadingView.setVisibility(View.VISIBLE);
                }
                break;
                // 2 shows the resolved or picked address, and 3 shows the retry text after a
                // failed or empty lookup.
                case 2:
                    addressText.setText(address);
                    break;
                case 3:
                    addressText.setText(R.string.findLocretry);
                    break;
                // Codes 4000 to 4003 and 4016 repeat the server status of the same value. Toasts
                // depend on the mode, and for 4016 only comments get one, though every mode hides
                // loading.
                case 4000: {
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    if (flag == FLAG_LIFE) {
                        CommonUtils.showToastCompat(context, getResources().getString(R.string.life_publish_error_1));
                    } else if (flag == FLAG_FEEDBACK) {
                        CommonUtils.showToastCompat(context, getResources().getString(R.string.feed_back_error_1));
                    } else if (flag == FLAG_COMMENT) {
                        CommonUtils.showToastCompat(context, getResources().getString(R.string.city_life_publish_error_1));
                    }
                }
                break;
                case 4001: {
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    CommonUtils.showToastCompat(context, getResources().getString(R.string.life_publish_error_2));
                }
                break;
                case 4002: {
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    CommonUtils.showToastCompat(context, getResources().getString(R.string.life_publish_error_3));
                }
                break;
                case 4003: {
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    if (flag == FLAG_LIFE) {
                        CommonUtils.showToastCompat(context, getResources().getString(R.string.life_publish_error_4));
                    } else if (flag == FLAG_FEEDBACK) {
                        CommonUtils.showToastCompat(context, getResources().getString(R.string.feed_back_error_4));
                    } else if (flag == FLAG_COMMENT) {
                        CommonUtils.showToastCompat(context, getResources().getString(R.string.city_life_publish_error_4));
                    }
                }
                break;
                case 4016: {
                    isSubmitting = false;
                    loadingView.setVisibility(View.GONE);
                    if (flag == FLAG_COMMENT) {
                        CommonUtils.showToastCompat(context, getResources().getString(R.string.city_life_publish_error_5));
                    }
                }
                break;
                // Sent by publishFeedBack when no type is chosen. Loading was never shown on that
                // path, so only the flag is cleared and the choose-a-type toast is shown.
                case MSG_FISHPOOL:
                    isSubmitting = false;
                    CommonUtils.showToastCompat(context, getString(R.string.feed_choose_toast));
                    break;
            }
        }

    };

    /**
     * Location results are kept in fields. Address text updates go through the handler with codes
     * 2 and 3, so they reach the views on the main thread whatever thread calls back. Feedback
     * mode stores the results but does not update the text.
     */
    CityLocator.LocationCallback cityListener = new CityLocator.LocationCallback() {
        @Override
        public void onLocationResolved(String cityName, String province, String district, String newCityKey, String latitudeStr, String longitudeStr, String detail) {
            LifePublishActivity.this.cityKey = newCityKey;
            LifePublishActivity.this.latitude = latitudeStr;
            LifePublishActivity.this.longitude = longitudeStr;
        }

        @Override
        public void onCityFound(CityBean city) {
            if (city != null) {
                // The address is the province and city names joined with no separator, e.g.
                // "Guangdong" + "Shenzhen" gives "GuangdongShenzhen".
                address = city.prov + city.name;
                if (flag == FLAG_LIFE || flag == FLAG_COMMENT) {
                    if (!TextUtils.isEmpty(address)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        }

        @Override
        public void onLocationFailed() {
            if (flag == FLAG_LIFE || flag == FLAG_COMMENT) {
                handler.sendEmptyMessage(3);
            }
        }
    };

    /**
     * Returns the id of the stored "select" circle, or of the "default" one, and "" when neither
     * is stored or the JSON gives null. Unlike initCircle, it ignores topic and isSkip.
     */
    public String getCircleId() {
        String circleId = "";
        String circleJson = dataManager.getPublishPostCycle("select");
        if (TextUtils.isEmpty(circleJson)) {
            circleJson = dataManager.getPublishPostCycle("default");
        }
        if (!TextUtils.isEmpty(circleJson)) {
            CycleItemBean cycleItemBean = JsonUtils.getGson().fromJson(circleJson, CycleItemBean.class);
            if (cycleItemBean != null) {
                circleId = cycleItemBean.id;
            }
        }
        return circleId;
    }

    /**
     * Sets isSubmitting on the calling thread before the worker starts, so a second tap is blocked
     * right away. The worker shows loading, uploads pictures, picks location fields, calls the
     * reply or post API and sends exactly one result code for each response that parses with a
     * status.
     */
    public void publishInBackground() {
        isSubmitting = true;
        new Thread() {

            @Override
            public void run() {
                try {
                    handler.sendEmptyMessage(MSG_BASE + 4);
                    isSubmitting = true;
                    // The trailing add tile is left out; for [a, b, ""] the loop uploads indexes 0
                    // and 1.
                    int length = pictures.size() - 1;
                    String imgUrl = "";
                    String firstImgUrl = "";
                    String width = "";
                    String height = "";
                    if (length > 0) {
                        try {
                            JSONObject upLoadResult = null;
                            JSONArray jsonImgArray = new JSONArray();
                            for (int i = 0; i < length; i++) {
                                if (!pictures.get(i).startsWith("http://")) {
                                    upLoadResult = imageUploader.uploadImage(pictures.get(i));
                                    if (!upLoadResult.has("status")) {
                                        handler.sendEmptyMessage(MSG_BASE + 2);
                                        return;
                                    }
                                    int status = upLoadResult.getInt("status");
                                    if (status != 1000) {
                                        handler.sendEmptyMessage(MSG_BASE + 2);
                                        return;
                                    }
                                    if (!upLoadResult.has("url") || TextUtils.isEmpty(upLoadResult.getString("url"))) {
                                        handler.sendEmptyMessage(MSG_BASE + 2);
                                        return;
                                    }
                                    // Only an upload at index 0 supplies firstImgUrl, width and
                                    // height; otherwise they stay "".
                                    if (i == 0) {
                                        firstImgUrl = upLoadResult.getString("url");
                                        height = upLoadResult.optString("height");
                                        width = upLoadResult.optString("width");
                                    }
                                    jsonImgArray.put(upLoadResult.getString("url"));
                                    pictures.set(i, upLoadResult.getString("url"));
                                }

                            }
                            // A reply gets a bare array such as ["u1","u2"], and a post gets the
                            // same array wrapped as {"img":["u1","u2"]}.
                            if (flag == FLAG_COMMENT) {
                                imgUrl = jsonImgArray.toString();
                            } else {
                                JSONObject dataJson = new JSONObject();
                                dataJson.put("img", jsonImgArray);
                                imgUrl = dataJson.toString();
                            }
                        } catch (Exception e) {
                            handler.sendEmptyMessage(MSG_BASE + 1);
                            e.printStackTrace();
                            return;
                        }
                    }
                    String poiName = "";
                    String detailedAddress = "";
                    String cityKeyIn = "";
                    String lat = "";
                    String lon = "";
                    // Without a located or picked cityKey, posts use the cached location info and
                    // comments send empty location fields. addressFlag 1 blanks only the detailed
                    // address; the point name, city key and coordinates are still sent.
                    if (TextUtils.isEmpty(cityKey)) {
                        if (flag == FLAG_LIFE || flag == FLAG_FEEDBACK) {
                            JSONObject cityInfo = cityPrefs.getLocationInfo();
                            if (addressFlag != 1) {
                                detailedAddress = cityInfo.optString("address");
                            }
                            poiName = cityInfo.optString("address");
                            cityKeyIn = cityInfo.optString("cityKey2");
                            lat = cityInfo.optString("lat");
                            lon = cityInfo.optString("lon");
                        }
                    } else {
                        if (addressFlag != 1) {
                            detailedAddress = address;
                        }
                        poiName = address;
                        cityKeyIn = cityKey;
                        lat = latitude;
                        lon = longitude;
                    }

                    String str = "";

                    if (flag == FLAG_COMMENT) {
                        // The reply id is sent as "" when missing. shareLink is sent only when the
                        // fish toggle is on.
                        str = PostInteractionManager.getInstance().sendReply(context, contentEdit.getText().toString().trim(), postId, TextUtils.isEmpty(replyToCommentId) ? "" : replyToCommentId, imgUrl, lat, lon, poiName, detailedAddress, cityKeyIn, baseCommentId, adItemId, fishChecked ? shareLink : "", headlineCategoryId, userKey);

                    } else {
                        // The inner share card is serialized only when innerShareType is set and
                        // shareJson exists; otherwise an empty string is sent.
                        String shareJsonStr = "";
                        if (innerShareType > 0 && shareJson != null) {
                            shareJsonStr += shareJson.toJson();
                        }
                        // With a topic, the text gets the topic prefix, so topic "Travel" and text
                        // "nice" are sent as "#Travel#nice".
                        str = NoteCommunityApi.getInstance()
                                .publishPost(LifePublishActivity.this, imgUrl, firstImgUrl, width, height,
                                        TextUtils.isEmpty(topicId) ? contentEdit.getText().toString().trim() : "#" +
                                                topicName + "#" + contentEdit.getText().toString().trim(), lat,
                                        lon, poiName, detailedAddress, cityKeyIn, topicId, circleId, lifeCityKey, shareJsonStr);
                    }

                    CommonUtils.noOpStringE("tester--->str:" + str);
                    // An empty response is treated as a network error. Status 1000 sends success,
                    // and credits above 0 queue a reward toast after it; the listed 40xx codes map
                    // to their own messages, and any other status to the generic failure.
                    if (!TextUtils.isEmpty(str)) {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.has("status")) {
                            if (jsonObject.getInt("status") == 1000) {
                                handler.sendEmptyMessage(MSG_BASE);
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                if (dataObj != null) {
                                    String taskName = dataObj.optString("task_name");
                                    int coins = dataObj.optInt("credits");
                                    if (coins > 0) {
                                        // The credit count goes in both arg1 and arg2; the handler
                                        // reads arg1 and the task name from obj.
                                        handler.obtainMessage(MSG_PICTURE_ROW_FINISH, coins, coins, taskName).sendToTarget();
                                    }
                                }
                            } else if (jsonObject.getInt("status") == 4000) {
                                handler.sendEmptyMessage(4000);
                            } else if (jsonObject.getInt("status") == 4001) {
                                handler.sendEmptyMessage(4001);
                            } else if (jsonObject.getInt("status") == 4002) {
                                handler.sendEmptyMessage(4002);
                            } else if (jsonObject.getInt("status") == 4003) {
                                handler.sendEmptyMessage(4003);
                            } else if (jsonObject.getInt("status") == 4016) {
                                handler.sendEmptyMessage(4016);
                            } else {
                                handler.sendEmptyMessage(MSG_BASE + 1);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_BASE + 3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_BASE + 1);
                }
            }
        }.start();
    }


    /**
     * Reads the first cached row for the feedback type key and takes the JSON in column 2. A
     * non-empty value is parsed with a TypeToken list type and shown; an empty value hides the
     * type row. With no row, the row's visibility does not change. Errors are printed, and the
     * finally block always closes the cursor.
     */
    private void loadFeedTypeCache() {
        Cursor cursor = null;
        try {
            cursor = cacheManager.queryHistory(FEED_TYPE_LIST_KEY);
            if (cursor != null && cursor.moveToNext()) {
                String response = cursor.getString(2);
                if (!TextUtils.isEmpty(response)) {
                    feedTypes = JsonUtils.getGson().fromJson(response, new TypeToken<ArrayList<FeedbackManager.FeedbackType>>() {
                    }.getType());
                    feedBackView.setType(feedTypes);
                    hasFeedTypes = true;
                    feedTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    hasFeedTypes = false;
                    feedTypeLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * On success, the network list replaces the shown types and is written to the cache with the
     * current time for the next loadFeedTypeCache. On empty, the row is hidden only when nothing
     * is shown yet, and a network-error toast appears either way.
     */
    private void requestFeedTypes() {

        feedTypeLoader.loadFeedbackTypes(new FeedbackManager.TypeListCallback() {

            @Override
            public void onTypesLoaded(ArrayList<FeedbackManager.FeedbackType> response) {

                if (!hasFeedTypes) {
                    hasFeedTypes = true;
                }
                feedTypeLayout.setVisibility(View.VISIBLE);
                feedTypes = response;
                feedBackView.setType(feedTypes);
                String json = JsonUtils.getGson().toJson(feedTypes);
                cacheManager.saveHistory(FEED_TYPE_LIST_KEY, json, System.currentTimeMillis());

            }

            @Override
            public void onEmpty() {

                if (!hasFeedTypes) {
                    feedTypeLayout.setVisibility(View.GONE);
                }
                CommonUtils.showToastCompat(context, getString(R.string.net_error));
            }
        });
    }

    /**
     * Follows the same upload steps as publishInBackground but sends no location, always wraps
     * URLs as {"img":[...]} and passes the chosen type and the phone text. Its result codes match,
     * except it never sends 4016 and adds MSG_FISHPOOL for a missing type.
     */
    private void publishFeedBack() {
        isSubmitting = true;
        new Thread() {

            @Override
            public void run() {
                try {
                    // -1 means no feedback type is selected. The method returns before the loading
                    // view is shown, and the handler clears isSubmitting.
                    int select = feedBackView.getSelect();
                    if (select == -1) {
                        handler.sendEmptyMessage(MSG_FISHPOOL);
                        return;
                    }
                    handler.sendEmptyMessage(MSG_BASE + 4);
                    isSubmitting = true;
                    int length = pictures.size() - 1;
                    String imgUrl = "";
                    String firstImgUrl = "";
                    String width = "";
                    String height = "";
                    if (length > 0) {
                        try {
                            JSONObject upLoadResult = null;
                            JSONArray jsonImgArray = new JSONArray();
                            for (int i = 0; i < length; i++) {
                                if (!pictures.get(i).startsWith("http://")) {
                                    upLoadResult = imageUploader.uploadImage(pictures.get(i));
                                    if (!upLoadResult.has("status")) {
                                        handler.sendEmptyMessage(MSG_BASE + 2);
                                        return;
                                    }
                                    int status = upLoadResult.getInt("status");
                                    if (status != 1000) {
                                        handler.sendEmptyMessage(MSG_BASE + 2);
                                        return;
                                    }
                                    if (!upLoadResult.has("url") || TextUtils.isEmpty(upLoadResult.getString("url"))) {
                                        handler.sendEmptyMessage(MSG_BASE + 2);
                                        return;
                                    }
                                    if (i == 0) {
                                        firstImgUrl = upLoadResult.getString("url");
                                        height = upLoadResult.optString("height");
                                        width = upLoadResult.optString("width");

                                    }
                                    jsonImgArray.put(upLoadResult.getString("url"));
                                    pictures.set(i, upLoadResult.getString("url"));
                                }

                            }
                            JSONObject dataJson = new JSONObject();
                            dataJson.put("img", jsonImgArray);
                            imgUrl = dataJson.toString();
                        } catch (Exception e) {
                            handler.sendEmptyMessage(MSG_BASE + 1);
                            e.printStackTrace();
                            return;
                        }
                    }
                    // The phone is sent trimmed and may be empty; nothing here checks its format.
                    String phone = phoneEdit.getText().toString().trim();

                    CommonUtils.noOpStringE(imgUrl + " " + contentEdit.getText().toString().trim());

                    String strFeedback = feedTypeLoader.publishFeedback(context, contentEdit.getText().toString().trim(),
                            firstImgUrl, width, height, imgUrl, "", select, phone);

                    if (!TextUtils.isEmpty(strFeedback)) {
                        JSONObject jsonObject = new JSONObject(strFeedback);
                        if (jsonObject.has("status")) {
                            if (jsonObject.getInt("status") == 1000) {
                                handler.sendEmptyMessage(MSG_BASE);
                            } else if (jsonObject.getInt("status") == 4000) {
                                handler.sendEmptyMessage(4000);
                            } else if (jsonObject.getInt("status") == 4001) {
                                handler.sendEmptyMessage(4001);
                            } else if (jsonObject.getInt("status") == 4002) {
                                handler.sendEmptyMessage(4002);
                            } else if (jsonObject.getInt("status") == 4003) {
                                handler.sendEmptyMessage(4003);
                            } else {
                                handler.sendEmptyMessage(MSG_BASE + 1);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_BASE + 3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_BASE + 1);
                }
            }
        }.start();
    }

    /**
     * Only RESULT_OK results are handled, and data is expected with each one. The codes are
     * MSG_BASE for picked pictures, REQUEST_PICTURES_EDIT for deletions, REQUEST_ADDRESS, 1002 for
     * Weibo and REQUEST_CIRCLE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == MSG_BASE) {// 图片
                // The picker returns paths and a matching orientation list, which
                // saveSelectedPictures copies on a worker thread.
                ArrayList<String> temp = data.getStringArrayListExtra("pictures");

                ArrayList<Integer> orientations = data.getIntegerArrayListExtra("orientation");
                int actionType = data.getIntExtra("actionType", 0);

                saveSelectedPictures(temp, orientations, actionType);
            } else if (requestCode == REQUEST_PICTURES_EDIT) {// 去除图片
                // Positions are removed one at a time in the order returned, each against the list
                // already shortened by earlier removals; message 10 then rebuilds the grid.
                ArrayList<Integer> DelPositionArray = data
                        .getIntegerArrayListExtra("DelPositionArray");
                if (DelPositionArray != null && DelPositionArray.size() > 0) {
                    for (int i = 0, m = DelPositionArray.size(); i < m; i++) {
                        pictures.remove(DelPositionArray.get(i).intValue());
                    }
                    /** 重新加载图片*/
                    handler.sendEmptyMessage(10);
                }

            } else if (requestCode == REQUEST_ADDRESS) {
                // 0 shows the known address or, when there is none, starts locating again; 1 shows
                // the no-address text; any other value copies the picked place's name, city key
                // and coordinates, which publishInBackground then prefers over cached location.
                addressFlag = data.getIntExtra("address_flag", 0);
                if (addressFlag == 0) {
                    if (!TextUtils.isEmpty(address)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        addressText.setText(R.string.findLocing);
                        CityLocator.getInstance(context).addCallbackAndLocate(getClass().getName(), cityListener);
                    }
                } else if (addressFlag == 1) {
                    addressText.setText(R.string.city_no_address);
                } else {
                    //如果是地点选择界面回来
                    address = data.getStringExtra("name");
                    cityKey = data.getStringExtra("cityKey");
                    latitude = data.getStringExtra("lat");
                    longitude = data.getStringExtra("lon");
                    handler.sendEmptyMessage(2);
                }
            } else if (requestCode == 1002) {
                //sina weibo
                weiboChecked = true;
                refreshShareIcons();
            } else if (requestCode == REQUEST_CIRCLE) {
                // A missing is_city_circle becomes 0, and initCircle then rebuilds the title and
                // hint for the new circle.
                circleId = data.getStringExtra("circle_id");
                circleName = data.getStringExtra("circle_name");
                isCityCircle = data.getIntExtra("is_city_circle", 0);
                initCircle();
            }
        }
    }

    /**
     * Copies picked pictures on a worker thread. It drops the last entry (the add tile), appends
     * each processed picture, puts a new "" at the end and sends message 10. An empty or null list
     * does nothing, so the grid stays as it was.
     */
    private void saveSelectedPictures(final ArrayList<String> temp, final ArrayList<Integer> orientations, int actionType) {
        if (temp != null) {
            if (temp.size() > 0) {
                new Thread() {
                    @Override
                    public void run() {
                        isPictureLoading = true;
                        PhotoUtil util = new PhotoUtil();
                        if (pictures.size() > 0)
                            pictures.remove(pictures.size() - 1);
                        int orientation = 0;
                        // The orientation carries over from the previous index when the
                        // orientation list is shorter, so orientations [90] with three paths gives
                        // all three 90.
                        for (int i = 0; i < temp.size(); i++) {
                            if (orientations != null && i < orientations.size()) {
                                orientation = orientations.get(i);
                            }
                            String path = temp.get(i);
                            if (TextUtils.isEmpty(path))
                                continue;
                            // Remote pictures are saved under ICON_DIR at most 320 wide, with the
                            // URL kept when no file name comes back. Local pictures are cached
                            // with their orientation, and those with an empty result are skipped.
                            if (path.startsWith("http")) {
                                String fileNames[] = NoteImageHelper.getInstance().resolveImage(path, AppConstants.ICON_DIR, PICTURE_MAX_WIDTH);
                                pictures.add(TextUtils.isEmpty(fileNames[0]) ? path : fileNames[0]);
                            } else {
                                if (!TextUtils.isEmpty(util.cacheNotebookPicture(path, orientation, false))) {
                                    pictures.add(util.cacheNotebookPicture(path, orientation, false));
                                }
                            }
                        }
                        //最后多加一个空字符串
                        pictures.add("");
                        // 重新加载图片界面
                        handler.sendEmptyMessage(10);
                    }
                }.start();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isLifeShare && TextUtils.isEmpty(shareImgPath)) {
            File file = new File(shareImgPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Sends the view events on every resume; feedback mode sends one more.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -1032L, 7, 0, "", "");
        EventReporter.report("view", -10321L, 7, 0, "", "");
        if (flag == FLAG_FEEDBACK) {
            EventReporter.report("page_view", -3052L, 15, 0, "", "");
        }
    }

    /**
     * Back goes through confirmExit, and returning true stops the default back handling from
     * closing the screen without asking.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 按下按键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * CloseEvent is posted only after a successful publish. The keyboard is hidden before the
     * parent's exit steps run.
     */
    @Override
    protected void onBeforeExit() {
        if (published) {
            EventBus.getDefault().post(new CloseEvent());
        }
        CommonUtils.hideKeyboardForEdit(contentEdit);
        super.onBeforeExit();
    }

    /**
     * Asks before leaving when there is trimmed text or at least one real picture; for example,
     * pictures [p, ""] gives 1 > 0 and shows the dialog. Otherwise it exits at once.
     */
    private void confirmExit() {
        if (!TextUtils.isEmpty(contentEdit.getText().toString().trim()) || (pictures.size() - 1) > 0) {
            NoticeDialog dialog = new NoticeDialog(this);
            dialog.setTitleText(getResources().getString(R.string.wenxintishi));
            dialog.setMessage(getResources().getString(R.string.is_exit_edit));
            dialog.setPositiveButton(getResources().getString(R.string.menu_exit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitActivity();
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.manager_continue), null);
            dialog.show();
        } else {
            exitActivity();
        }
    }


    /**
     * 检查是否需要弹出修改昵称的对话框
     */
    private void checkSyncPrompt() {
        // Needs a logged-in uid. The rename dialog is shown at most once, because the need-to-show
        // flag is cleared before it opens, and only when the nickname is forbidden and the screen
        // is not in feedback mode.
        String value = SettingsCache.getInstance(context).getUid();
        if (TextUtils.isEmpty(value))
            return;
        boolean isFirst = dataManager.isNeedShowRenameDialog();
        boolean isForbiden = userPrefs.isForbidenNick();
        if (isFirst && isForbiden && flag != FLAG_FEEDBACK) {
            dataManager.setNeedShowRenameDialog(false);
            showNameDialog();
        }
    }

    /**
     * A nickname equal to the old one is ignored. A new one is sent with the uid and access token,
     * and the local nickname changes only after the server confirms.
     */
    public void showNameDialog() {
        final String oldNick = userPrefs.getUserNick();
        RenameDialog renameDialog = new RenameDialog(this);
        renameDialog.setListener(new RenameDialog.OnRenameListener() {

            @Override
            public void onConfirm(String nick) {
                if (!nick.equals(oldNick)) {
                    UserProfile profile = new UserProfile();
                    profile.modifyNick = true;
                    profile.nickName = nick;
                    profile.uid = userPrefs.getUserUid();
                    profile.accessToken = userPrefs.getUserAcctk();
                    syncUserInfo(profile);
                }
            }
        });
        renameDialog.show();
    }

    /**
     * Runs refreshUserInfo off the main thread. Success saves the nickname and failure shows a
     * network error; both toasts go through runOnUiThread.
     */
    private void syncUserInfo(final UserProfile profile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountManager.refreshUserInfo(profile, new AccountManager.LoginCallback() {

                            @Override
                            public void onSuccess() {
                                userPrefs.setUserNick(profile.nickName);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtils.showToastCompat(context, getString(R.string.rename_nice_success));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String err) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtils.showToastCompat(context, getString(R.string.net_error));
                                    }
                                });
                            }
                        },
                        context);
            }
        })
                .start();
    }


    @Override
    public boolean useGestureView() {
        return false;
    }

    @Override
    protected boolean shouldTintStatusBar() {
        return true;
    }


    /**
     * Set from fitsSystemWindows in initViews and read by the delayed height task.
     */
    private boolean hasNavBar;
}
