/*
 * Runs the screen for writing and publishing a community post, either a normal post or a shop
 * check-in, chosen by what the launch intent carries. onCreate parses the intent into PostParams,
 * binds views, creates the label bar, image picker, trade bar and publisher, then fills in
 * defaults through setupContent. Images flow through PostImagePicker, while a recorded video
 * returns through onActivityResult and starts its own cover upload. The publish button only sets
 * pendingPublish, and tryPublish submits once image and video uploads have both finished.
 * startPublish copies location, groups, label or store, and media into the publisher's parameters,
 * and publishCallback turns the reply into sticky feed events, toasts and closing the page.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ralvitor.ecalendar.bean.RecordVideoResult;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostBaseBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostCoverBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostUserBean;
import cn.ralvitor.ecalendar.bean.gson.Label;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.bean.gson.group.Group;
import cn.ralvitor.ecalendar.bean.gson.intent.IntentTradeInfo;
import cn.ralvitor.ecalendar.bean.net.PublishPostRespBean;
import cn.ralvitor.ecalendar.chatroom.TeamShareChooseActivity;
import cn.ralvitor.ecalendar.chatroom.util.TeamUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.netunit.NetCallback;
import cn.ralvitor.ecalendar.eventbus.event.ActionEvent;
import cn.ralvitor.ecalendar.eventbus.event.CommunityFeedEvent;
import cn.ralvitor.ecalendar.eventbus.event.TextUpdateEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.FileCache;
import cn.ralvitor.ecalendar.publish.video.VideoRecordActivity;
import cn.ralvitor.ecalendar.sync.event.SessionInfo;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.fishpool.LabelBar;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.PostPublisher;
import cn.ralvitor.ecalendar.tools.notebook.AddressSelectActivity;
import cn.ralvitor.ecalendar.view.KeyEditText;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view except the video delete button. It stays
 * registered on the default EventBus from onCreate until onDestroy so that OnClickEvent receives
 * ActionEvents.
 */
public class PostActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * Values for PostParams.type: TYPE_SHOP when the launch intent's "object" extra is an
     * IntentTradeInfo, TYPE_POST otherwise.
     */
    public static final int TYPE_SHOP = 1;
    public static final int TYPE_POST = 2;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; mediaHelper
     * is handed every result before these are checked.
     */
    public static final int REQUEST_ADDRESS = 1100;
    public static final int REQUEST_VIDEO = 1101;
    public static final int REQUEST_TEAM_SHARE = 1102;
    /**
     * Character limit for the body: the text watcher cuts input beyond it, and the counter turns
     * red within 6 characters of it.
     */
    public static final int MAX_CONTENT_LENGTH = 300;

    // 内容
    private ViewGroup openChatLayout;
    /**
     * Its trimmed text becomes both the published content and the text of the local feed preview.
     */
    private KeyEditText contentEdit;
    private NestedScrollView scrollView;
    /**
     * Shows "current/limit", for example "120/300".
     */
    private TextView countText;
    private LoadingView loadingView;
    private TextView okButton;
    /**
     * Only visible in task-guide mode; tapping it either adds the user's avatar as an image or
     * opens the picker.
     */
    private ImageView guideIcon;
    private TextView titleText;

    // 多媒体
    private PostImagePicker mediaHelper;  // 图片选择
    private VideoView videoView;
    private View videoLayout;

    // 带货
    private TradeInfoHolder tradeBar;

    // 标签
    private LabelBar labelBar;

    private TextView locationView;

    private TextView openChatView;

    private TextView shareToView;

    private ImageView groupSelectView;

    private ThemeColors colors;

    /**
     * Parsed from the launch intent in onCreate; its type decides shop versus post behaviour in
     * layout, location, labels and reporting.
     */
    private PostParams postParams = null;   // 启动参数
    /**
     * Starts as the cached city from LocationHelper and is overwritten when the address screen
     * returns a specific place.
     */
    private LocationInfo locationInfo = new LocationInfo();  // 位置

    /**
     * Comes back from the address screen. 1 hides the location and sends an empty display address,
     * 2 means locationInfo was replaced by a chosen place, and 0 is the initial state.
     */
    private int addressFlag = 0;  // 1不显示位置 2具体位置
    /**
     * Sent as openChat 1 or 0. It is toggled by the user and forced off when the picked label is
     * in closedLabelIds.
     */
    private boolean openChatEnabled = true;  // 是否勾选开放群聊
    /**
     * Set asynchronously by loadTeams; the share-to chooser only opens when it is greater than 1.
     */
    private int teamCount = 0;   // 群聊数量
    /**
     * Group ids are sent with the post only while groupSelectView is selected. The list is filled
     * by the most recent group and replaced by the chooser's result.
     */
    private List<Group> checkedGroups = new ArrayList<>();  // 选中的群

    /**
     * checkMediaSelectable uses it to stop images and a video from being mixed; setMediaType
     * switches the layout when it changes.
     */
    private int mediaType = PostConstants.MEDIA_NONE;  // 多媒体类型  -1无 2图片 3视频
    private RecordVideoResult videoResult;   // 视频实体
    /**
     * Goes false while the upload started by uploadVideo is running, and tryPublish waits on it.
     * It starts true so that posts without a video are not held back.
     */
    private boolean videoReady = true;       // 视频上传完成
    /**
     * Set by the publish button and cleared just before submitting, so repeated tryPublish calls
     * from upload callbacks submit only once.
     */
    private boolean pendingPublish = false;  // 有待发布的任务
    /**
     * True from startPublish until publishCallback answers; it blocks another submission, location
     * changes, and the picker through isPublishing.
     */
    private boolean publishing;              // 是否正在发布

    private PostPublisher publisher;    // 发布工具

    /**
     * Created on the first postFeedEvent and reused, so each status update rewrites the same
     * object before it is posted again.
     */
    private CommunityFeedContentBean feedContent;  // 发布内容实体

    /**
     * Ids of labels the user last published with open chat turned off. It is loaded from
     * AppPreferences in setupContent and kept in step by updateClosedLabels.
     */
    private List<String> closedLabelIds = new ArrayList<>();  // 关闭群聊的标签id
    /**
     * Taken from init data forum_chat; when it is false, the open-chat toggle is hidden.
     */
    private boolean chatAllowed = true;    // 是否允许开启群聊

    /**
     * Filled on the first buildExtraJson call; an empty value means it has not been built yet.
     */
    private String cachedExtraJson = "";   // 事件上报参数

    /**
     * Set when the edit view reports key type 2 and reset after every text change; it picks which
     * over-length toast onTextChanged shows.
     */
    private boolean contentTruncated = false;   // 是否截断了内容
    private boolean taskGuide = false;      // 是否是任务引导
    /**
     * Filled by loadAvatarUrl in task-guide mode; when it is empty, the guide icon opens the
     * picker instead of adding an image.
     */
    private String avatarUrl = "";          // 当前用户头像
    /**
     * Its check wraps the real publish in submitPublish, which only runs when the check calls
     * back.
     */
    private ProfileRenameHelper submitGuard;
    /**
     * Default prefill for task-guide posts, replaced by user_firstpost_task_desc from init data
     * when that is present.
     */
    private String newMemberGreeting = "【新人报道】大家好，我刚刚加入星河小站大家庭，请大家多多关照";  // 新人报道

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        // Registration is paired with unregister in onDestroy and is needed for OnClickEvent.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        applyGroupTheme((ViewGroup) findViewById(R.id.root_view));

        colors = new ThemeColors();
        postParams = new PostParams();
        // Must happen before setupInputListeners, which reads postParams.hint, and before
        // setupContent and the location and report logic that read its type.
        postParams.parse(getIntent());

        // The task_guide origin switches to the newcomer flow: a prefilled greeting, the guide
        // icon, a fixed label and a hidden label bar.
        if (TextUtils.equals(postParams.postFrom, "task_guide")) {
            taskGuide = true;
            InitInfoBean.InitInfoDataBean infoDataBean = AppPreferences.getInstance(this).getInitInfoData();
            if (infoDataBean != null && !TextUtils.isEmpty(infoDataBean.user_firstpost_task_desc)) {
                newMemberGreeting = infoDataBean.user_firstpost_task_desc;
            }
        } else {
            taskGuide = false;
        }

        bindViews();
        setupInputListeners();

        // 标签
        labelBar = new LabelBar(this);
        // Picking a label for which the user last posted with chat closed unchecks open chat
        // again. Picking any other label leaves the current choice as it is.
        labelBar.setSelectListener(label -> {
            if (label != null) {
                // 该标签关闭过群聊时取消开放群聊勾选
                for (String labelId : closedLabelIds) {
                    if (TextUtils.equals(labelId, label.id)) {
                        openChatEnabled = false;
                        refreshOpenChatView();
                        break;
                    }
                }
            }
        });

        // 多媒体
        mediaHelper = new PostImagePicker(new PostCallbacks() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public boolean isPublishing() {
                return publishing;
            }

            @Override
            public void setMediaType(int type) {
                PostActivity.this.setMediaType(type);
            }

            @Override
            public boolean checkMediaSelectable(int newType) {
                return PostActivity.this.checkMediaSelectable(newType);
            }

            @Override
            public void publishIfReady() {
                tryPublish();
            }

            @Override
            public String getExtraJson() {
                return buildExtraJson();
            }
        });

        submitGuard = new ProfileRenameHelper(this);

        // 发布器
        publisher = new PostPublisher(this, publishCallback);

        // 带货栏
        tradeBar = new TradeInfoHolder(this);
        // Changing the trade info only reports an event; the bound trade is read later through
        // getTradeInfo in startPublish.
        tradeBar.setChangeListener(v -> EventReporter.report("click", -10328, 7, 0, "", buildExtraJson()));

        locationView.setOnClickListener(this);
        openChatView.setOnClickListener(this);
        shareToView.setOnClickListener(this);
        groupSelectView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        guideIcon.setOnClickListener(this);
        findViewById(R.id.iv_select_pics).setOnClickListener(this);
        findViewById(R.id.iv_take_video).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // The delete button bypasses onClick and goes straight to clearVideo.
        findViewById(R.id.iv_delete_video).setOnClickListener(v -> clearVideo());

        // Runs last because it uses labelBar, tradeBar, publisher and mediaHelper, which are all
        // created above.
        setupContent();

        // 延迟获取输入框焦点
        contentEdit.postDelayed(() -> {
            contentEdit.setFocusableInTouchMode(true);
            contentEdit.requestFocus();
        }, 500);
    }

    /**
     * 获取视图实例
     */
    private void bindViews() {
        loadingView = findViewById(R.id.loadingView);
        contentEdit = findViewById(R.id.editText_content);
        titleText = findViewById(R.id.tv_title);
        countText = findViewById(R.id.tv_count);
        okButton = findViewById(R.id.btn_ok);
        groupSelectView = findViewById(R.id.iv_select_group);
        openChatLayout = findViewById(R.id.layout_location_open_chat);
        scrollView = findViewById(R.id.scroll_content);
        videoView = findViewById(R.id.video_view);
        videoLayout = findViewById(R.id.rl_video);
        locationView = findViewById(R.id.tv_location);
        openChatView = findViewById(R.id.tv_open_chat);
        shareToView = findViewById(R.id.tv_share_to);
        guideIcon = findViewById(R.id.iv_guide_icon);
    }

    /**
     * 设置输入框监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupInputListeners() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            // These remember where the latest change inserted text, so afterTextChanged can remove
            // overflow from the end of that insertion rather than from the end of the whole text.
            int start = 0, count = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                String info = String.format("%s/%s", s.length(), MAX_CONTENT_LENGTH);
                countText.setText(info);
                // Within 6 of the limit, only the number before the slash is coloured red through
                // buildCountSpan. For example, 294 characters leaves 6 and turns red, while 293
                // stays light grey.
                if (MAX_CONTENT_LENGTH - s.length() <= 6) {
                    countText.setText(buildCountSpan(info));
                } else {
                    countText.setTextColor(colors.lightGreyColor);
                }
                // onTextChanged still sees the untrimmed length, so the over-limit toast shows
                // before afterTextChanged removes the excess.
                if (s.length() > MAX_CONTENT_LENGTH) {
                    if (contentTruncated) {
                        CommonUtils.showToast("已自动截断多余字数");
                    } else {
                        CommonUtils.showToast(String.format(Locale.getDefault(), "最多输入%s字哟", MAX_CONTENT_LENGTH));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with 295 characters, pasting 10 at position 100 gives start 100, count
                // 10, end 305 and excess 5. Deleting 105 to 110 keeps the first 5 pasted
                // characters. The deletion triggers the watcher again at exactly the limit, so the
                // nested call cuts nothing.
                int end = s.toString().length();
                if (end > MAX_CONTENT_LENGTH) {
                    int excess = end - MAX_CONTENT_LENGTH;
                    s.delete(start + count - excess, start + count);
                }
                // Reset after each change, so the shorter toast only follows the change that comes
                // right after a type-2 key event.
                contentTruncated = false;
            }
        });
        contentEdit.setOnKeySelectListener(type -> {
            if (type == 2) {
                contentTruncated = true;
            }
        });
        // While a finger is down on the edit, the scroll view is told not to intercept, so the
        // edit can scroll its own text. Returning false keeps the edit's normal touch handling.
        contentEdit.setOnTouchListener((v, event) -> {
            if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
            if ((event.getAction() == MotionEvent.ACTION_UP)) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
        contentEdit.setHint(postParams.hint);
    }

    /**
     * Colours only the typed-length part. For "296/300", countPos = 7 - 3 - 1 = 3, so the red span
     * covers "296".
     */
    private SpannableString buildCountSpan(String info) {
        int countPos = info.length() - String.valueOf(MAX_CONTENT_LENGTH).length() - 1;
        SpannableString spannableString = new SpannableString(info);
        spannableString.setSpan(new ForegroundColorSpan(colors.redColor), 0, countPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置默认内容
     */
    private void setupContent() {
        // Restores the remembered closed-chat labels before the label bar's select listener can
        // check them.
        List<String> closeChat = AppPreferences.getInstance(this).getLabelCloseChat();
        if (null != closeChat && closeChat.size() > 0) {
            closedLabelIds.addAll(closeChat);
        }
        titleText.setText(postParams.title);
        publisher.setActiveId(-1);
        // Shop posts bind the trade bar, hide the label bar and report a view. Normal posts either
        // enter the task-guide flow or show the label bar.
        if (postParams.type == TYPE_SHOP) {
            tradeBar.bind(postParams.tradeInfo);
            labelBar.setContainerVisible(false);
            EventReporter.report("view", -10328, 7, 0, "", buildExtraJson());
        } else {
            tradeBar.setVisible(false);
            if (taskGuide) {
                guideIcon.setVisibility(View.VISIBLE);
                // The guide image differs depending on whether the user has an avatar that can be
                // offered as the first picture.
                if (loadAvatarUrl()) {
                    guideIcon.setImageResource(R.drawable.feed_img_toast_publish);
                    EventReporter.report("view", -9054, 36, 0, "", "");
                } else {
                    guideIcon.setImageResource(R.drawable.feed_img_toast2);
                }
                contentEdit.setText(newMemberGreeting);
                // Places the cursor after the prefilled greeting.
                contentEdit.setSelection(newMemberGreeting.length());
                labelBar.setContainerVisible(false);
            } else {
                guideIcon.setVisibility(View.GONE);
                labelBar.setContainerVisible(true);
                // A label id from the intent takes priority; otherwise the label saved by the last
                // publish through saveSelectedLabel is used.
                String labelId = postParams.labelId;
                if (TextUtils.isEmpty(labelId)) {
                    labelId = labelBar.getSavedLabel();
                }
                labelBar.setSelectedId(labelId);
                labelBar.loadLabels();
            }
        }
        // 是否允许开启群聊
        InitInfoBean.InitInfoDataBean initData = AppPreferences.getInstance(this).getInitInfoData();
        // Without init data, chatAllowed keeps its default of true.
        if (null != initData) {
            this.chatAllowed = (initData.forum_chat != 0);
        }
        refreshOpenChatView();

        loadLocation();
        loadTeams();
        mediaHelper.setShowIntro(postParams.type != TYPE_SHOP);
        // Only a shop post with chat disallowed hides the whole row; a normal post keeps it for
        // location and group sharing.
        if (!chatAllowed && postParams.type == TYPE_SHOP) {
            openChatLayout.setVisibility(View.GONE);
        } else {
            openChatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the current user's logo and reports whether it is non-empty.
     */
    private boolean loadAvatarUrl() {
        this.avatarUrl = UserPrefs.getInstance(this).getUserLogo();
        return !TextUtils.isEmpty(avatarUrl);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A re-delivered intent may carry a daily note for the picker and a new IntentTradeInfo.
        // The new trade info replaces the shop on the trade bar, but the post type is not changed.
        super.onNewIntent(intent);
        if (null == intent) return;
        mediaHelper.handleDailyNote(intent);
        Parcelable para = intent.getParcelableExtra("object");
        if (para instanceof IntentTradeInfo) {
            IntentTradeInfo tradeInfo = (IntentTradeInfo) para;
            postParams.tradeInfo = tradeInfo;
            tradeBar.bind(tradeInfo);
        }
    }

    /**
     * 删除当前视频
     */
    private void clearVideo() {
        // Dropping the result makes canPublish and startPublish ignore the video.
        // refreshMediaLayout is called directly because setMediaType does nothing when the type is
        // already NONE.
        videoResult = null;
        setMediaType(PostConstants.MEDIA_NONE);
        refreshMediaLayout();
    }

    /**
     * 加载位置信息
     */
    private void loadLocation() {
        // Missing keys give empty strings, so cityName can end up empty and the view then shows
        // the add-location prompt. This is also called from startPublish when cityKey is empty.
        JSONObject json = LocationHelper.getInstance(this).getLocationJson();
        if (null != json) {
            try {
                locationInfo.latitude = json.optString("lat");
                locationInfo.longitude = json.optString("lon");
                locationInfo.cityKey = json.optString("cityKey2");
                String city1 = json.optString("city1");
                String city2 = json.optString("city2");
                // cityName is city1 directly followed by city2.
                locationInfo.cityName = String.format("%s%s", city1, city2);
                locationInfo.displayName = locationInfo.cityName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        refreshLocationView();
    }

    /**
     * Shop posts hide location. Otherwise a missing city or flag 1 shows a grey prompt with its
     * own text, and any other case shows the city name in blue.
     */
    private void refreshLocationView() {
        if (postParams.type == TYPE_SHOP) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(locationInfo.cityName) || addressFlag == 1) {
                locationView.setText(addressFlag == 1 ? R.string.city_no_address : R.string.add_location);
                locationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.publish_icon_loaction_grey, 0, 0, 0);
                locationView.setTextColor(colors.greyColor);
            } else {
                locationView.setText(locationInfo.cityName);
                locationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.publish_icon_loaction_blue, 0, 0, 0);
                locationView.setTextColor(colors.blueColor);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker receives every result, including cancelled ones, before this activity's own
        // codes are checked, and those codes require RESULT_OK with data.
        mediaHelper.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || null == data)
            return;
        if (requestCode == REQUEST_ADDRESS) {
            addressFlag = data.getIntExtra("address_flag", 0);
            // Only flag 2 brings a new place. Flag 1 keeps the old locationInfo, but the view and
            // the published display address hide it.
            if (addressFlag == 2) {  // 具体位置
                locationInfo.cityName = data.getStringExtra("name");
                locationInfo.cityKey = data.getStringExtra("cityKey");
                locationInfo.latitude = data.getStringExtra("lat");
                locationInfo.longitude = data.getStringExtra("lon");
            }
            refreshLocationView();
        } else if (requestCode == REQUEST_VIDEO) {
            Parcelable para = data.getParcelableExtra("extra_result");
            if (para instanceof RecordVideoResult) {
                videoResult = (RecordVideoResult) para;
                // The preview starts, the type becomes VIDEO (which hides the image grid), and
                // then the cover and video upload begins, setting videoReady to false.
                setupVideoPlayer(videoResult.videoPath);
                setMediaType(PostConstants.MEDIA_VIDEO);
                uploadVideo();
                EventReporter.report("click", -103251, 7, 0, "", buildExtraJson());
            }
        } else if (requestCode == REQUEST_TEAM_SHARE) {
            Serializable obj = data.getSerializableExtra("checkedList");
            if (obj instanceof List<?>) {
                // The chooser's list replaces checkedGroups entirely.
                checkedGroups = (List<Group>) obj;
                updateShareText(checkedGroups);
            }
        }
    }

    /**
     * One group shows its name, and several show the first group's name with a suffix. A null or
     * empty list leaves the text unchanged.
     */
    private void updateShareText(List<Group> groups) {
        if (null != groups) {
            int count = groups.size();
            if (count == 1) {
                shareToView.setText(groups.get(0).group_name);
            } else if (count > 1) {
                shareToView.setText(String.format(Locale.getDefault(), "%s 等", groups.get(0).group_name));
            }
        }
    }

    private String getContentText() {
        return contentEdit.getText().toString().trim();
    }

    private void setupVideoPlayer(String path) {
        if (TextUtils.isEmpty(path))
            return;
        videoView.setVideoPath(path);
        // A landscape video is sized to the parent's width with its height scaled by aspect ratio:
        // 1920x1080 in a 1080-wide parent becomes 1080x607. A portrait video fills the parent in
        // both directions.
        videoView.setOnPreparedListener(mediaPlayer -> {
            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            float videoWidth = mediaPlayer.getVideoWidth();
            float videoHeight = mediaPlayer.getVideoHeight();
            if (videoWidth > videoHeight) {
                // 横屏
                float viewWidth = ((ViewGroup) videoView.getParent()).getWidth();
                videoParams.height = (int) (viewWidth * (videoHeight / videoWidth));
                videoParams.width = (int) viewWidth;
            } else {
                // 竖屏
                videoParams.width = ((ViewGroup) videoView.getParent()).getWidth();
                videoParams.height = ((ViewGroup) videoView.getParent()).getHeight();
            }
            videoView.setLayoutParams(videoParams);
            if (!videoView.isPlaying()) {
                videoView.start();
            }
        });

        // Restarting the player on completion makes the preview loop.
        videoView.setOnCompletionListener(MediaPlayer::start);
    }

    /**
     * 上传视频文件
     */
    private void uploadVideo() {
        if (videoResult == null)
            return;
        // Blocks tryPublish until a callback below runs. Error and success both restore videoReady
        // and retry, so a failed upload does not hold the post back; startPublish then goes
        // through uploadVideoAndPublish.
        videoReady = false;
        publisher.uploadVideoCover(videoResult.coverPath, videoResult.videoPath, new PostPublisher.VideoUploadCallback() {
            @Override
            public void onError(Exception error) {
                videoReady = true;
                tryPublish();
            }

            @Override
            public void onSuccess(String info) {
                videoReady = true;
                tryPublish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closePage();
                break;

            case R.id.iv_guide_icon:
                guideIcon.setVisibility(View.GONE);
                // Without an avatar this opens the picker. With one, the avatar is added as an
                // image directly, without calling checkMediaSelectable.
                if (TextUtils.isEmpty(avatarUrl)) {
                    mediaHelper.openImagePicker();
                } else {
                    List<String> images = new ArrayList<>();
                    images.add(avatarUrl);
                    mediaHelper.addImages(images);
                    EventReporter.report("click", -9054, 36, 0, "", "");
                }
                break;

            case R.id.iv_select_pics:  // 选择图片
                EventReporter.report("click", -10324, 7, 0, "", buildExtraJson());
                if (checkMediaSelectable(PostConstants.MEDIA_IMAGE)) {
                    mediaHelper.openImagePicker();
                }
                break;
            case R.id.iv_take_video:  // 拍摄视频
                // The recording screen only opens when media is selectable, but the click is
                // reported either way.
                if (checkMediaSelectable(PostConstants.MEDIA_VIDEO)) {
                    VideoRecordActivity.startForResult(this, 2, REQUEST_VIDEO);
                    EventReporter.report("page_view", -103250, 7, 0, "", buildExtraJson());
                }
                EventReporter.report("click", -10325, 7, 0, "", buildExtraJson());
                break;
            case R.id.tv_location:  // 位置
                // The address screen cannot be opened while a publish is running.
                if (publishing)
                    return;
                CommonUtils.hideKeyboardForEdit(contentEdit);
                Intent intent = new Intent(getApplicationContext(), AddressSelectActivity.class);
                intent.putExtra("life_flag", 1);
                intent.putExtra("address_flag", addressFlag);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.tv_open_chat:    // 开放群聊
                openChatEnabled = !openChatEnabled;
                refreshOpenChatView();
                EventReporter.report("click", -10326, 7, 0, "", buildExtraJson());
                break;
            case R.id.tv_share_to:     // 同步到群
                // The chooser only opens when the user has more than one group; the code 0x1011 is
                // passed through as is.
                if (teamCount > 1)
                    TeamShareChooseActivity.OpenActivity(activity, checkedGroups, REQUEST_TEAM_SHARE, 0x1011);
                break;
            case R.id.iv_select_group: // 是否勾选群
                setGroupSelected(!v.isSelected());
                EventReporter.report("click", -10327, 7, 0, "", buildExtraJson());
                break;
            case R.id.btn_ok:          // 发布
                // canPublish shows its own toast when it refuses. The loading view appears at once
                // while tryPublish may still wait, and upload callbacks call it again later.
                if (canPublish()) {
                    pendingPublish = true;
                    loadingView.showLoading();
                    tryPublish();
                    EventReporter.report("click", -10321, 7, 0, "", buildExtraJson());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the type is unchanged, so callers that need a relayout anyway call
     * refreshMediaLayout themselves.
     */
    private void setMediaType(int type) {
        if (this.mediaType == type)
            return;
        this.mediaType = type;
        refreshMediaLayout();
    }

    /**
     * 根据类型更新布局
     */
    private void refreshMediaLayout() {
        // VIDEO hides the image grid and shows the player; every other type, including NONE, shows
        // the grid.
        if (mediaType == PostConstants.MEDIA_VIDEO) {
            mediaHelper.setContainerVisible(false);
            videoLayout.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
        } else {
            mediaHelper.setContainerVisible(true);
            videoLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新开放群聊显示
     */
    private void refreshOpenChatView() {
        // When chat is disallowed, the toggle is hidden but openChatEnabled is still sent as it
        // stands.
        if (chatAllowed) {
            openChatView.setVisibility(View.VISIBLE);
            if (openChatEnabled) {
                openChatView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_true, 0);
            } else {
                openChatView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_false, 0);
            }
        } else {
            openChatView.setVisibility(View.GONE);
        }
    }

    /**
     * The view's selected state is what startPublish reads to decide whether group ids are sent.
     */
    private void setGroupSelected(boolean enable) {
        groupSelectView.setSelected(enable);
        if (enable) {
            groupSelectView.setImageResource(R.drawable.icon_message_choosed);
        } else {
            groupSelectView.setImageResource(R.drawable.icon_message_choose);
        }
    }

    /**
     * 获取群聊数量
     */
    private void loadTeams() {
        // With at least one group, the share row appears and the most recent group is preselected
        // on the UI thread. That step is skipped if the activity is gone or the group has no name,
        // and the group is added only if checkedGroups does not already contain it.
        TeamUtils.queryTeamMemberCount(count -> {
            teamCount = count;
            if (count > 0) {
                shareToView.setVisibility(View.VISIBLE);
                groupSelectView.setVisibility(View.VISIBLE);
                TeamUtils.queryRecentContactGroup(group -> runOnUiThread(() -> {
                    if (!CommonUtils.isContextAlive(activity))
                        return;
                    if (group == null || TextUtils.isEmpty(group.group_name))
                        return;
                    shareToView.setText(group.group_name);
                    setGroupSelected(true);
                    if (!checkedGroups.contains(group))
                        checkedGroups.add(group);
                }));
                EventReporter.report("view", -10327, 7, 0, "", buildExtraJson());
            } else {
                shareToView.setVisibility(View.GONE);
                groupSelectView.setVisibility(View.GONE);
                setGroupSelected(false);
            }
        });
    }

    /**
     * 检查是否能选择当前多媒体类型
     */
    private boolean checkMediaSelectable(int type) {
        if (mediaType == PostConstants.MEDIA_NONE) {
            return true;
        }
        if (mediaType == type) {
            if (mediaType == PostConstants.MEDIA_VIDEO && videoResult != null && !TextUtils.isEmpty(videoResult.videoPath)) {
                CommonUtils.showToast("视频不可多选哟");
                return false;
            }
            if (mediaType == PostConstants.MEDIA_IMAGE && 9 == mediaHelper.getImages().size()) {
                CommonUtils.showToast(String.format(Locale.getDefault(), "最多选择%s张图哟", 9));
                return false;
            }
            return true;
        } else {
            if (mediaType == PostConstants.MEDIA_IMAGE) {
                CommonUtils.showToast("请上传同类型内容哟");
            }
            if (mediaType == PostConstants.MEDIA_VIDEO) {
                CommonUtils.showToast("请先删除视频");
            }
        }
        return false;
    }

    /**
     * 更新发布按钮显示
     */
    private void refreshPublishButton() {
        boolean active = canPublish();
        okButton.setEnabled(active);

        Drawable d = okButton.getBackground();
        if (null != d) {
            if (active) {
                d.setAlpha(255);
            } else {
                d.setAlpha(51);
            }
        }
    }

    /**
     * 是否可以发布内容
     */
    private boolean canPublish() {
        if (mediaHelper.hasImages()) {
            return true;
        }
        if (videoResult != null && !TextUtils.isEmpty(videoResult.videoPath)) {
            return true;
        }
        CommonUtils.showToast("请至少选择一张图片再发布");
        return false;
    }

    /**
     * 尝试发起发布请求
     */
    private void tryPublish() {
        if (isFinishing())
            return;
        if (publishing)
            return;
        if (!pendingPublish)
            return;
        if (!mediaHelper.isUploadDone())
            return;
        if (!videoReady)
            return;
        pendingPublish = false;
        submitPublish();
    }

    /**
     * 提交发布
     */
    private void submitPublish() {
        // Once submitGuard's check passes, the keyboard is hidden, a sticky status-1 feed preview
        // is posted, the request starts, and tab index 3 of the main screen is opened.
        submitGuard.checkAndRename(() -> {
            CommonUtils.hideKeyboardForEdit(contentEdit);
            postFeedEvent("", 1);
            startPublish();
            CommonUtils.startMainTab(activity, 3);
        });
    }


    public void startPublish() {
        // Set first so that a repeat tryPublish, a location tap, or the picker cannot start
        // another request.
        publishing = true;
        loadingView.setText(R.string.life_publish_loading);
        loadingView.showLoading();
        // Retries the cached location when no city key is known yet.
        if (TextUtils.isEmpty(locationInfo.cityKey)) {
            loadLocation();
        }

        // This local variable shadows the launch-parameter field; below, this.postParams refers to
        // the launch parameters.
        PostPublisher.PostParams postParams = new PostPublisher.PostParams();
        postParams.content = getContentText();
        postParams.latitude = locationInfo.latitude;
        postParams.longitude = locationInfo.longitude;
        postParams.cityKey = locationInfo.cityKey;
        postParams.address = locationInfo.cityName;
        // With flag 1, coordinates and the address are still sent, but the display address is
        // empty.
        if (addressFlag == 1) {
            postParams.displayAddress = "";
        } else {
            postParams.displayAddress = locationInfo.cityName;
        }

        if (groupSelectView.isSelected()) {
            // Group ids are copied in checkedGroups order, and only while the group checkbox is
            // selected.
            long[] groupIds = new long[checkedGroups.size()];
            for (int i = 0; i < checkedGroups.size(); i++) {
                groupIds[i] = checkedGroups.get(i).id;
            }
            postParams.groupIds = groupIds;
        }

        // Task-guide posts always use a fixed label name and id, whatever the label bar holds.
        if (this.taskGuide) {
            postParams.label = "新人报道";
            postParams.labelId = "28";
        } else {
            if (this.postParams.type == TYPE_POST) {
                Label label = labelBar.getSelectedLabel();
                if (label != null) {
                    postParams.label = label.label_name;
                    postParams.labelId = label.id;
                    // The label is remembered and its closed-chat state updated when the publish
                    // starts, before the server answers.
                    labelBar.saveSelectedLabel(label);
                    updateClosedLabels(label.id);
                }
            } else {
                IntentTradeInfo trade = tradeBar.getTradeInfo();
                if (trade != null) {
                    postParams.storeId = trade.id;
                }
            }
        }

        postParams.openChat = openChatEnabled ? 1 : 0;

        // A recorded video takes priority, with its duration, size and path sent with the cover.
        // Otherwise the picker's image list is sent.
        if (videoResult != null && !TextUtils.isEmpty(videoResult.videoPath)) {
            postParams.video.time = videoResult.duration;
            postParams.video.height = videoResult.height;
            postParams.video.width = videoResult.width;
            postParams.video.note = videoResult.videoPath;
            publisher.uploadVideoAndPublish(this, videoResult.coverPath, postParams);
        } else {
            postParams.images = mediaHelper.getImages();
            publisher.publishParams(postParams);
        }
    }

    /**
     * 更新已关闭群聊的标签
     */
    private void updateClosedLabels(String labelId) {
        boolean contains = false;
        Iterator<String> iterator = closedLabelIds.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(labelId, iterator.next())) {
                contains = true;
                if (openChatEnabled) {
                    iterator.remove();
                }
            }
        }
        if (!contains && !openChatEnabled) {
            closedLabelIds.add(labelId);
            AppPreferences.getInstance(this).setLabelCloseChat(closedLabelIds);
        } else if (contains && openChatEnabled) {
            AppPreferences.getInstance(this).setLabelCloseChat(closedLabelIds);
        }
    }

    /**
     * 清理视频缓存
     */
    private void clearVideoCache() {
        // Removes the post_video folder under the app cache after a successful publish.
        FileCache.deletePath(new File(getCacheDir(), "post_video").getAbsolutePath());
    }

    /**
     * 发送发布状态事件
     * 1正在发布，2成功，3失败
     */
    private void postFeedEvent(String id, int status) {
        // Builds a local preview of the post as a sticky CommunityFeedEvent for subscribers:
        // status 1 while publishing, 2 on success with the post id, 3 on failure. Nothing is
        // posted when there is neither an image nor a video.
        if (mediaHelper.hasImages() || (videoResult != null && !TextUtils.isEmpty(videoResult.videoPath))) {
            if (feedContent == null) {
                feedContent = new CommunityFeedContentBean();
            }
            feedContent.type = "POST";
            CommunityFeedBean item = new CommunityFeedBean();
            item.post_id = id;
            item.user = new CommunityPostUserBean();
            item.user.avatar = UserPrefs.getInstance(activity).getUserLogo();
            item.user.nick = UserPrefs.getInstance(activity).getUserNick();
            item.publishing_status = status;
            CommunityPostBaseBean base = new CommunityPostBaseBean();
            base.content = getContentText();
            base.images = new ArrayList<>();
            List<String> pathList = new ArrayList<>();
            // A video contributes only its cover path and switches the type to VIDEO; otherwise
            // every non-empty image path is used.
            if (videoResult != null && !TextUtils.isEmpty(videoResult.coverPath)) {
                pathList.add(videoResult.coverPath);
                feedContent.type = "VIDEO";
            } else {
                pathList = mediaHelper.getImages();
            }
            for (String path : pathList) {
                if (TextUtils.isEmpty(path))
                    continue;
                CommunityPostCoverBean cover = createCover(path);
                base.images.add(cover);
            }
            if (pathList.size() > 0) {
                // The first path in the list also becomes the cover.
                base.cover = createCover(pathList.get(0));
            }
            item.base = base;
            feedContent.item = item;
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new CommunityFeedEvent(feedContent));
        }
    }

    // 生成图片封面对象
    public CommunityPostCoverBean createCover(String path) {
        // Width and height come from the EXIF image tags and are -1 when a tag is absent. Both
        // stay unset when the file cannot be opened.
        CommunityPostCoverBean cover = new CommunityPostCoverBean();
        cover.url = path;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null != exifInterface) {
            cover.width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
            cover.height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1);
        }
        return cover;
    }

    // 发布结果回调
    private NetCallback<PublishPostRespBean> publishCallback = new NetCallback<PublishPostRespBean>() {
        @Override
        public void onSuccess(PublishPostRespBean model) {
            super.onSuccess(model);
            publishing = false;
            loadingView.hideLoading();
            // Status 1000 means success. The result is set, a text update and a first_post session
            // event are posted, the video cache is cleared, and the activity exits.
            if (model.status == 1000) {
                setResult(RESULT_OK);
                TextUpdateEvent textUpdateEvent = new TextUpdateEvent();
                org.greenrobot.eventbus.EventBus.getDefault().post(textUpdateEvent);
                // When a task reward is returned, only the reward toast is shown and no status-2
                // feed event is posted.
                if (null != model.data && model.data.credits > 0)
                    CommonUtils.showToast(model.data.task_name + getString(R.string.sign_task_complete) + model.data.credits + getString(R.string.sign_coins));
                else {
                    if (model.data != null)
                        postFeedEvent(model.data.tid, 2);
                    else
                        postFeedEvent("", 2);
                    CommonUtils.showToast("发布成功");
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(new SessionInfo("first_post"));
                clearVideoCache();
                exitActivity();
            } else if (model.status == -1) {
                postFeedEvent("", 3);
                CommonUtils.showToast("图片上传失败");
            } else {
                if (TextUtils.isEmpty(model.desc))
                    CommonUtils.showToast("发布失败");
                else
                    CommonUtils.showToast(model.desc);
                postFeedEvent("", 3);
            }
        }

        @Override
        public void onCache(PublishPostRespBean model) {

        }

        @Override
        public void onError(VolleyError error) {
            // A network error clears the publishing state and marks the preview as failed with
            // status 3.
            publishing = false;
            loadingView.hideLoading();
            postFeedEvent("", 3);
            CommonUtils.showToast("发布失败");
        }
    };

    // 释放资源
    @Override
    protected void onDestroy() {
        // Stops the player only if it is still playing, and unregisters from EventBus to match
        // onCreate.
        super.onDestroy();
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    // 接收点击事件并上报
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnClickEvent(ActionEvent action) {
        // The action "select_daily" reports one event code, and any other action reports another,
        // both with the extra JSON.
        if (TextUtils.equals(action.action, "select_daily")) {
            EventReporter.report("click", -4002, 7, 0, "", buildExtraJson());
        } else {
            EventReporter.report("click", -4001, 7, 0, "", buildExtraJson());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the preview that onPause paused.
        if (videoView != null) {
            videoView.resume();
        }
        // The task-guide entry reports its own page view without the extra JSON; other entries
        // report with it.
        if (TextUtils.equals(postParams.postFrom, "task_guide")) {
            EventReporter.report("page_view", -9053, 36, 0, "", "");
        } else {
            EventReporter.report("page_view", -1032, 7, 0, "", buildExtraJson());
        }
        EventReporter.report("view", -10321, 7, 0, "", buildExtraJson());
        EventReporter.report("view", -10324, 7, 0, "", buildExtraJson());
        EventReporter.report("view", -10325, 7, 0, "", buildExtraJson());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same exit dialog as the back button instead of finishing
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 关闭页面
    private void closePage() {
        // The dialog gets 1 for a shop post and 2 for a normal post; the activity only finishes
        // from the dialog's callback.
        PublishExitDialog.show(this, postParams.type == TYPE_SHOP ? 1 : 2, v -> {
            super.finish();
        }, "close");
    }

    /**
     * Built once and cached. For example, no post_from on a normal post gives {"origin":"normal"},
     * and a task_guide origin is never added as "from".
     */
    private String buildExtraJson() {
        if (!TextUtils.isEmpty(cachedExtraJson)) {
            return cachedExtraJson;
        }
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(postParams.postFrom) && !TextUtils.equals(postParams.postFrom, "task_guide")) {
                json.put("from", postParams.postFrom);
            }
            if (postParams.type == TYPE_SHOP) {
                json.put("origin", "shop");
            } else {
                json.put("origin", "normal");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cachedExtraJson = json.toString();
        return cachedExtraJson;
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    /**
     * 位置信息
     */
    private class LocationInfo {
        public String latitude;
        public String longitude;
        public String cityName;
        public String displayName;
        public String cityKey;
    }

    /**
     * 启动参数
     */
    private class PostParams {
        int type = -1;          // 类型
        String labelId = "";    // 标签id
        String title = "";      // 标题
        String hint = "";       // 输入框提示
        IntentTradeInfo tradeInfo;  // 带货信息
        String postFrom = "";

        /**
         * Shop mode is chosen when the "object" extra is an IntentTradeInfo, which gives a fixed
         * title and a random hint from a string array. Otherwise label_id is read for a normal
         * post. labelId and postFrom become null when their extras are absent, and the TextUtils
         * checks that read them accept null.
         */
        void parse(Intent intent) {
            Parcelable para = intent.getParcelableExtra("object");
            if (para instanceof IntentTradeInfo) {
                type = TYPE_SHOP;
                tradeInfo = (IntentTradeInfo) para;
                title = "店铺打卡";
                String[] hints = getResources().getStringArray(R.array.shop_post_hint);
                // A new random hint is drawn each time the activity is created.
                hint = hints[new Random().nextInt(hints.length)];
            } else {
                labelId = intent.getStringExtra("label_id");
                type = TYPE_POST;
                title = "发布动态";
                hint = "分享更多有爱的内容";
            }
            postFrom = intent.getStringExtra("post_from");
        }
    }

    /**
     * 颜色
     */
    private class ThemeColors {
        int greyColor = ActivityCompat.getColor(activity, R.color.color_777777);
        int blueColor = ActivityCompat.getColor(activity, R.color.color_2d4a80);
        int redColor = ActivityCompat.getColor(activity, R.color.color_ea1f11);
        int lightGreyColor = ActivityCompat.getColor(activity, R.color.color_cecece);
    }

    /**
     * The contract PostImagePicker is given so it can reach back into this activity.
     */
    public interface PostCallbacks {

        Activity getActivity();                 // 获取宿主Activity

        boolean isPublishing();                 // 是否正在发布

        void setMediaType(int type);            // 设置多媒体类型

        boolean checkMediaSelectable(int type); // 检查多媒体是否可选

        void publishIfReady();                  // 如果准备就绪尝试发布

        String getExtraJson();                  // 获取事件上报参数
    }

    /**
     * Values stored in mediaType and passed to checkMediaSelectable.
     */
    public interface PostConstants {
        int MEDIA_NONE = -1;    // 无多媒体
        int MEDIA_IMAGE = 2;    // 图片
        int MEDIA_VIDEO = 3;    // 视频
    }
}
