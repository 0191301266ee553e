/*
 * Shows and edits the signed-in user's profile, or, when not signed in, a local birth profile
 * stored as JSON in app preferences. Views are filled from the UserPrefs store through an
 * in-memory UserProfile and are refreshed by a network sync and by EventBus events. Edits change
 * the in-memory copy and are then saved on a background thread. Worker threads report back as
 * numbered messages on the weak handler, and onMessage does all the UI follow-up. The launch mode
 * in fromType decides which sections show and how leaving the screen works: normal mode exits
 * directly, while the other modes use a save button and a completeness check.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.UserProfile;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.libs.LoadingProgressDialog;
import cn.ralvitor.ecalendar.dialog.InputDialog;
import cn.ralvitor.ecalendar.dialog.SingleChoiceListDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.OpenWechatDialog;
import cn.ralvitor.ecalendar.eventbus.event.FlagEvent;
import cn.ralvitor.ecalendar.eventbus.event.LoginEvent;
import cn.ralvitor.ecalendar.eventbus.event.UserDataSyncedEvent;
import cn.ralvitor.ecalendar.eventbus.event.StateEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.push.PushHelper;
import cn.ralvitor.ecalendar.settings.unregister.UnRegisterAccountActivity;
import cn.ralvitor.ecalendar.sync.BindAlipayActivity;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
import cn.ralvitor.ecalendar.sync.BindWeixinActivity;
import cn.ralvitor.ecalendar.sync.ChangePwdActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SetPwdActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;
import cn.ralvitor.ecalendar.sync.event.SyncBase;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.sync.event.WeChatAuthResultEvent;
import cn.ralvitor.ecalendar.sync.event.SyncHelper;
import cn.ralvitor.ecalendar.sync.event.SyncState;
import cn.ralvitor.ecalendar.tools.almanac.BirthInfo;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;
import cn.ralvitor.ecalendar.tools.coin.ScanAddFriendsActivity;
import cn.ralvitor.ecalendar.tools.notebook.NoteDateFormatter;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.ralvitor.ecalendar.tools.wheel.DatePickerDialog;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements MessageCallback so the WeakHandler can route background results into onMessage, and
 * implements OnClickListener so a single onClick handles every row.
 */
public class UserInfoSettingsActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {
    /**
     * Mode codes passed to showEditDialog and getEditTitle; they pick the dialog title and the
     * validation rules.
     */
    public static final int nickNameType = 333;
    public static final int signatureType = 555;
    /**
     * Request code for the address city picker. onActivityResult handles it together with
     * secondCityRequest for the birth place.
     */
    private final static int cityRequest = 1000;
    /**
     * Request code whose result clears localChanged and rebuilds the views through
     * updateViewsByMode.
     */
    private final static int refreshRequest = 1001;
    private final static int secondCityRequest = 1002;
    /**
     * Handler message codes that bindWeixin posts with the result of the bind request.
     */
    private final static int weixinBindSuccess = 4001;
    private final static int weixinBindFail = 4002;

    private Activity activity;
    private ETIconButtonTextView backButton;
    private LinearLayout avatarLayout;
    private LinearLayout nickNameLayout;
    private LinearLayout signatureLayout;
    private TextView nickNameText;
    private ETNetworkImageView avatarImage;
    /**
     * Cached settings that supply the login type, account name, access token and device id.
     */
    private SettingsCache accountManager;
    /**
     * Persistent user store. copyFromStore reads it into userInfo, and a successful save writes
     * userInfo back into it.
     */
    private UserPrefs userDataManager;
    /**
     * Temporary JPEG path. The crop step writes the avatar here and the upload reads it from here.
     * It is replaced after each successful upload.
     */
    private String photoPath = "";
    private InputDialog inputDialog;
    /**
     * In-memory profile used while signed in. Its modify* flags record which fields the next save
     * changes.
     */
    private UserProfile userInfo;
    private LinearLayout sexLayout;
    private TextView sexText;
    private SingleChoiceListDialog choiceDialog;
    private LinearLayout changePwdLayout;
    private TextView changePwdText;
    private LoadingProgressDialog loadingDialog = null;
    /**
     * Set once the first "1004" sync failure starts a remote check. Nothing here clears it, so
     * each activity instance makes at most one such retry.
     */
    private boolean tokenRefreshing = false;
    /**
     * Set when a server save fails and cleared when one succeeds. In non-setup modes, handleBack
     * uses it to decide whether to warn before leaving.
     */
    private boolean hasUnsavedChanges = false;
    private DatePickerDialog datePicker;
    /**
     * Date and hour being shown or edited. The month is 1-based, and an hour of -1 means the birth
     * hour is unknown.
     */
    private int year, month, day, hour;
    private TextView birthdayText;
    private TextView calendarTypeText;
    private LinearLayout birthdayLayout;
    /**
     * Launch mode from the "fromType" extra, defaulting to fromNormal. Only fromNormal shows
     * avatar, nickname, password and binding rows and allows pull-to-refresh.
     */
    private int fromType;
    private final int fromNormal = 0;
    private final int fromSetup = 1;
    private final int fromRegister = 2;
    private final int fromLogin = 3;
    private final int realNameType = 444;
    /**
     * Handler message codes: dateChangedMessage saves a picked birthday, and layoutCheckMessage
     * polls until the content layout has a height.
     */
    private final int dateChangedMessage = 100;
    private final int layoutCheckMessage = 101;
    private LinearLayout cancelAccountLayout;
    private ImageView loginIcon;
    private TextView loginText;
    private TextView signatureText;
    /**
     * Tracks the state last pushed to refreshLayout, so setIsCanPullToRefresh is called only when
     * the scroll position crosses the top.
     */
    private boolean canPullToRefresh = true;
    private TextView saveText;
    private ImageView saveLineImage;
    private LinearLayout bindInfoLayout;
    private RelativeLayout bindPhoneLayout;
    private TextView bindPhoneStateText;
    private RelativeLayout bindWeixinLayout;
    private TextView bindWeixinStateText;
    private ImageView bindWeixinImage;
    private TextView inviteCodeText;
    private PullToRefreshRelativeLayout refreshLayout;
    private ObservableScrollView scrollView;
    private RelativeLayout qrCodeLayout;

    private RelativeLayout bindAlipayLayout;
    private TextView bindAlipayText;

    /**
     * Weak handler bound to this activity. Worker threads post to it, and messages arrive in
     * onMessage.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    /**
     * Birth profile used when no user is signed in, stored as JSON through the preferences. A
     * successful server save also mirrors the signed-in profile into it.
     */
    private BirthInfo localUserInfo = new BirthInfo();
    /**
     * Set by non-silent local saves. handleBack and onBeforeExit use it to decide whether the
     * caller should hear about a changed profile.
     */
    private boolean localChanged = false;
    /**
     * Set before a refresh-triggered rebuild and cleared by the next copyFromStore.
     */
    private boolean needRefresh = false;

    /**
     * True once handleBack has chosen to exit, so onBeforeExit does not report the result a second
     * time.
     */
    private boolean isExiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_setting_activity);
        activity = UserInfoSettingsActivity.this;
        // fromNormal (0) is the default when the caller passes no mode.
        fromType = getIntent().getIntExtra("fromType", fromNormal);
        accountManager = SettingsCache.getInstance(activity);
        userDataManager = UserPrefs.getInstance(activity);
        userInfo = new UserProfile();
        // A timestamp makes the temp name unique per session, so a later crop does not overwrite
        // an older upload file.
        photoPath = AppConstants.TEMP_DIR + System.currentTimeMillis() + ".jpg";
        // The birthday fields start at today's date until a stored profile replaces them. The
        // month is shifted to 1-based to match the date picker and the formatters.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // -1 marks the birth hour as unknown; updateBirthdayText shows the "unknown" label for it.
        hour = -1;
        initViews();
        // Registered after initViews because the subscribers call refreshUserInfo, which touches
        // the views. onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Looks up and wires every row, configures pull-to-refresh, and then hands the mode-specific
     * visibility and data loading to updateViewsByMode.
     */
    private void initViews() {
        applyGroupTheme((LinearLayout) findViewById(R.id.ll_root));
        backButton = findViewById(R.id.btn_back);
        avatarLayout = findViewById(R.id.ll_touxiang);
        nickNameLayout = findViewById(R.id.ll_nickName);
        nickNameText = findViewById(R.id.tv_nickName);
        avatarImage = findViewById(R.id.img_touxiang);
        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        sexLayout = findViewById(R.id.ll_sex);
        sexLayout.setOnClickListener(this);
        sexText = findViewById(R.id.text_sex);
        backButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);

        changePwdLayout = findViewById(R.id.ll_change_pwd);
        changePwdLayout.setOnClickListener(this);
        changePwdText = findViewById(R.id.text_set_change_pwd);
        birthdayLayout = findViewById(R.id.ll_birthday);
        birthdayLayout.setOnClickListener(this);
        birthdayText = findViewById(R.id.text_birthday);
        calendarTypeText = findViewById(R.id.text_normal);
        loginText = findViewById(R.id.text_now_login);
        cancelAccountLayout = findViewById(R.id.ll_cancel_account);
        loginIcon = findViewById(R.id.image_now_login);
        cancelAccountLayout.setOnClickListener(this);
        saveLineImage = findViewById(R.id.iv_line_above_save);
        saveText = findViewById(R.id.tv_save_info);
        saveText.setOnClickListener(this);

        signatureLayout = findViewById(R.id.ll_signature);
        signatureLayout.setOnClickListener(this);
        signatureText = findViewById(R.id.tv_signature);

        CommonUtils.applyIconButtonStyle(backButton, this);
        CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.tv_title), this);

        // 绑定手机
        bindPhoneLayout = findViewById(R.id.layout_bind_phone);
        bindPhoneLayout.setOnClickListener(this);
        bindPhoneStateText = findViewById(R.id.tv_bind_phone_state);
        // 绑定微信
        bindWeixinLayout = findViewById(R.id.layout_bind_weixin);
        bindWeixinLayout.setOnClickListener(this);
        bindWeixinStateText = findViewById(R.id.tv_bind_weixin_state);

        bindInfoLayout = findViewById(R.id.ll_bind_info);
        bindWeixinImage = findViewById(R.id.img_bind_weixin);

        // 绑定支付宝
        bindAlipayLayout = findViewById(R.id.layout_bind_alipay);
        bindAlipayLayout.setOnClickListener(this);
        // Unlike the phone and Weixin rows, the Alipay row is forced visible here. It is still
        // hidden as part of bindInfoLayout when that group is gone.
        bindAlipayLayout.setVisibility(View.VISIBLE);
        bindAlipayText = findViewById(R.id.tv_bind_alipay);

        inviteCodeText = findViewById(R.id.tv_invite_code);

        qrCodeLayout = findViewById(R.id.rl_qr_code);
        qrCodeLayout.setOnClickListener(this);

        refreshLayout = findViewById(R.id.pull_to_refresh_layout);
        scrollView = findViewById(R.id.scrollview);
        refreshLayout.setScrollView(scrollView);
        refreshLayout.setHeaderLabels(getResources().getString(R.string.refresh_release_syn),
                getResources().getString(R.string.refresh_pull_syn), getResources().getString(R.string.refresh_syning));
        refreshLayout.setTextColorType(0);
        // Pulling down starts a fresh server sync. The result comes back as message 7 or 8, and
        // either one resets the refresh header.
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                requestUserInfo();
            }

            @Override
            public void onPullCancelled() {
            }
        });

        // Only normal mode ties pull-to-refresh to the scroll position; the other modes turn it
        // off entirely.
        if (fromType == fromNormal) {
            scrollView.setScrollViewListener(new ObservableScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(View view, int x, int y, int oldX, int oldY) {
                    // Pull-to-refresh is allowed only while the scroll view is at the top (y of 0
                    // or less). Otherwise a downward drag in the middle of the list would start a
                    // sync.
                    if (y > 0) {
                        if (canPullToRefresh) {
                            canPullToRefresh = false;
                            refreshLayout.setIsCanPullToRefresh(canPullToRefresh);
                        }
                    } else {
                        if (!canPullToRefresh) {
                            canPullToRefresh = true;
                            refreshLayout.setIsCanPullToRefresh(canPullToRefresh);
                        }
                    }
                }

                public void onScrollStateChanged(boolean state, int value) {
                }
            });
        } else {
            refreshLayout.setIsCanPullToRefresh(false);
        }

        updateViewsByMode();
    }

    /**
     * Sets row visibility for the launch mode and loads data. In normal mode it shows stored
     * values at once and then syncs. In other modes it shows the local birth profile when signed
     * out, or stored values plus a sync when signed in.
     */
    private void updateViewsByMode() {
        if (fromType == fromNormal) {
            avatarLayout.setVisibility(View.VISIBLE);
            saveLineImage.setVisibility(View.GONE);
            saveText.setVisibility(View.GONE);
            bindInfoLayout.setVisibility(View.VISIBLE);
            refreshUserInfo();
            requestUserInfo();
        } else {
            // Setup, register and login modes show only the birth-related rows and the save
            // button; account management rows are hidden.
            avatarLayout.setVisibility(View.GONE);
            nickNameLayout.setVisibility(View.GONE);
            findViewById(R.id.rl_now_login).setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.GONE);
            saveLineImage.setVisibility(View.VISIBLE);
            saveText.setVisibility(View.VISIBLE);
            bindInfoLayout.setVisibility(View.GONE);
            signatureLayout.setVisibility(View.GONE);
            if (!LoginHelper.isLoggedIn(activity)) {
                // 101 is layoutCheckMessage, which re-posts itself every 200 ms until the content
                // layout reports a height.
                handler.sendEmptyMessageDelayed(101, 200);
                loadLocalUserInfo();
            } else {
                refreshUserInfo();
                requestUserInfo();
            }
        }
    }

    /**
     * Does nothing while signed out, so the EventBus subscribers that call it cannot overwrite the
     * local-profile view.
     */
    private void refreshUserInfo() {
        if (LoginHelper.isLoggedIn(activity)) {
            copyFromStore(false);
            showUserInfo();
        }
    }

    /**
     * Syncs the user's data from the server using the stored uid and access token. The outcome is
     * posted as message 7 (reload from store) or 8 (failure text in obj), so the UI work happens
     * in onMessage.
     */
    private void requestUserInfo() {
        AccountManager.syncUserData(userDataManager.getUserUid(), userDataManager.getUserAcctk(),
                new AccountManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        handler.sendEmptyMessage(7);
                    }

                    @Override
                    public void onFailure(String msg) {
                        handler.obtainMessage(8, msg).sendToTarget();
                    }
                }, activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fills the view from the stored birth JSON only when signed out. If nothing is stored, the
     * view keeps today's date and the default text.
     */
    private void loadLocalUserInfo() {
        if (!LoginHelper.isLoggedIn(activity)) {
            String birthJson = AppPreferences.getInstance(this).getHuangLiFeedInfo();
            if (TextUtils.isEmpty(birthJson)) {
                return;
            }
            localUserInfo.fromJson(birthJson);
            bindLocalUserInfo();
        }
    }

    /**
     * Shows the local birth profile. Only a type of 1 or 0 sets the sex label; any other value
     * leaves it unchanged.
     */
    private void bindLocalUserInfo() {
        avatarImage.loadImage(localUserInfo.avatar, R.drawable.person_default);
        if (localUserInfo.type == 1) {
            sexText.setText(R.string.boy);
        } else if (localUserInfo.type == 0) {
            sexText.setText(R.string.girl);
        }
        if (!TextUtils.isEmpty(localUserInfo.birthDate)) {
            // getSolarTermParts splits birthDate into year, month and day; a null result keeps the
            // current values.
            int[] arr = CommonUtils.getSolarTermParts(localUserInfo.birthDate);
            if (arr != null) {
                year = arr[0];
                month = arr[1];
                day = arr[2];
            }
        }
        // "-1" is the stored marker for an unknown hour, and it is skipped just like an empty
        // value.
        if (!TextUtils.isEmpty(localUserInfo.birthTime) && !TextUtils.equals(localUserInfo.birthTime, "-1")) {
            int[] arr = CommonUtils.getLunarTermParts(localUserInfo.birthTime);
            if (arr != null) {
                hour = arr[0];
            }
        }
        updateBirthdayText();
    }

    /**
     * Copies every profile field from UserPrefs into userInfo, which discards any edits not yet
     * saved. It is called before showUserInfo so the views reflect the store. The needToast
     * argument is not read here.
     */
    private void copyFromStore(boolean needToast) {
        if (needRefresh) {
            needRefresh = false;
        }
        userInfo.uid = userDataManager.getUserUid();
        userInfo.accessToken = userDataManager.getUserAcctk();
        userInfo.nickName = userDataManager.getUserNick();
        userInfo.avatar = userDataManager.getUserLogo();
        userInfo.sex = userDataManager.getUserSex();
        userInfo.birth = userDataManager.getUserBirth();
        userInfo.email = userDataManager.getUserEmail();
        userInfo.mobilePhone = userDataManager.getUserPhone();
        userInfo.addr = userDataManager.getUserAddress();
        userInfo.address = userDataManager.getUserAddressNew();
        userInfo.isNormal = userDataManager.getUserIsNormal();
        userInfo.mobilePhoneVerified = userDataManager.getMobilePhoneVerified();
        userInfo.pwdExists = userDataManager.getPwdExists();
        userInfo.realName = userDataManager.getUserName();
        userInfo.birthTime = userDataManager.getBirthTime();
        userInfo.birthAddress = userDataManager.getBirthAddress();
        userInfo.vipStatus = userDataManager.getVipStatus();
        userInfo.vipExpireDate = userDataManager.getVipExpireDate();
        userInfo.personalSign = userDataManager.getUserSignature();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        refreshUserInfo();
    }

    /**
     * Renders userInfo and the binding status. Any sex other than 1 is shown as the girl label.
     */
    private void showUserInfo() {
        nickNameText.setText(userInfo.nickName);
        signatureText.setText(userInfo.personalSign);
        if (userInfo.sex == 1) {
            sexText.setText(getResources().getString(R.string.boy));
        } else {
            sexText.setText(getResources().getString(R.string.girl));
        }
        // Avatar fallback order: the remote URL first, then a default resource id from UserPrefs
        // (-1 means none), then the bundled placeholder.
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            avatarImage.loadImage(userInfo.avatar, R.drawable.person_default);
        } else if (userDataManager.getDefaultAvatarRes() != -1) {
            avatarImage.setImageResource(userDataManager.getDefaultAvatarRes());
        } else {
            avatarImage.setImageResource(R.drawable.person_default);
        }
        try {
            // Parses birth as yyyy-MM-dd. For example, "1990-05-12" gives year 1990, Calendar
            // month 4, which becomes 5 after adding 1, and day 12.
            if (!TextUtils.isEmpty(userInfo.birth)) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                formatter.parse(userInfo.birth);
                Calendar ca = formatter.getCalendar();
                year = ca.get(Calendar.YEAR);
                month = ca.get(Calendar.MONTH) + 1;
                day = ca.get(Calendar.DAY_OF_MONTH);
                // The hour comes from the first two characters of birthTime, so "0800" gives 8.
                // "-1" or an empty value resets the hour to unknown.
                if (!TextUtils.isEmpty(userInfo.birthTime) && !TextUtils.equals(userInfo.birthTime, "-1")) {
                    String str = userInfo.birthTime.substring(0, 2);
                    hour = Integer.parseInt(str);
                } else {
                    hour = -1;
                }
                updateBirthdayText();
            } else {
                // With no birthday on file, the calendar type falls back to 1 (solar). A parse
                // failure below does the same.
                userInfo.isNormal = 1;
            }
        } catch (Exception e) {
            userInfo.isNormal = 1;
            e.printStackTrace();
        }

        // && binds tighter than ||, so the password row is hidden whenever fromType is not 0, or
        // when the login type is not "0" and the phone is not verified. Otherwise it shows "set"
        // or "change" depending on pwdExists.
        if (!accountManager.getLoginType().equals("0") && userInfo.mobilePhoneVerified != 1 || fromType != 0) {
            changePwdLayout.setVisibility(View.GONE);
        } else {
            changePwdLayout.setVisibility(View.VISIBLE);
            if (userInfo.pwdExists == 0) {
                changePwdText.setText(getResources().getString(R.string.set_pwd_title));
            } else {
                changePwdText.setText(getResources().getString(R.string.change_pwd_title));
            }
        }
        // Binding rows appear only when signed in and launched in normal mode. Bound entries show
        // the account in dark text; unbound entries show a notice in green.
        if (LoginHelper.isLoggedIn(activity) && fromType == 0) {
            bindInfoLayout.setVisibility(View.VISIBLE);
            int phoneBind = userDataManager.getMobilePhoneVerified();
            if (phoneBind == 1) {
                bindPhoneStateText.setTextColor(getResources().getColor(R.color.color_333333));
                bindPhoneStateText.setText(userDataManager.getUserPhone());
            } else {
                bindPhoneStateText.setTextColor(getResources().getColor(R.color.color_4bc91e));
                bindPhoneStateText.setText(R.string.noBind);
            }

            if (userDataManager.isWxBind()) {
                bindWeixinStateText.setTextColor(getResources().getColor(R.color.color_333333));
                bindWeixinStateText.setText(userDataManager.getWxName());
                bindWeixinImage.setVisibility(View.INVISIBLE);
            } else {
                bindWeixinStateText.setTextColor(getResources().getColor(R.color.color_4bc91e));
                bindWeixinStateText.setText("未认证");
            }

            if (userDataManager.isAliPayBound()) {
                bindAlipayText.setTextColor(getResources().getColor(R.color.color_333333));
                bindAlipayText.setText(userDataManager.getAliPayAccount());
            } else {
                bindAlipayText.setTextColor(getResources().getColor(R.color.color_4bc91e));
                bindAlipayText.setText("未认证");
            }

        } else {
            bindInfoLayout.setVisibility(View.GONE);
        }
        inviteCodeText.setText(userDataManager.getInviteCode());
        // The login-type row exists only in normal mode; other modes hide it in updateViewsByMode.
        if (fromType == fromNormal) {
            showLoginType();
        }
    }

    /**
     * Clamps the day to the month length of the current calendar type, then writes the date and
     * hour label. For example, if daysInMonth reports 28 and day is 30, day becomes 28 before
     * formatting.
     */
    private void updateBirthdayText() {
        if (day > CommonUtils.daysInMonth(userInfo.isNormal != 0, year, month, 0)) {
            day = CommonUtils.daysInMonth(userInfo.isNormal != 0, year, month, 0);
        }
        // Signed in, the calendar type and date come from userInfo.isNormal. Signed out, they come
        // from localUserInfo.normalType, and the date text is written only when a local birth date
        // exists.
        if (LoginHelper.isLoggedIn(activity)) {
            if (userInfo.isNormal == 0) {
                calendarTypeText.setText(R.string.nongli);
            } else if (userInfo.isNormal == 1) {
                calendarTypeText.setText(R.string.gongli);
            }
            birthdayText.setText(NoteDateFormatter.formatDate(year, month, day, userInfo.isNormal != 0));
        } else {
            if (localUserInfo.normalType == 0) {
                calendarTypeText.setText(R.string.nongli);
            } else if (localUserInfo.normalType == 1) {
                calendarTypeText.setText(R.string.gongli);
            }
            if (!TextUtils.isEmpty(localUserInfo.birthDate)) {
                birthdayText.setText(NoteDateFormatter.formatDate(year, month, day, localUserInfo.normalType != 0));
            }
        }
        // Appends the hour only when it is within 0..23; any other value, including the -1 marker,
        // appends the unknown label.
        if (hour >= 0 && hour <= 23) {
            birthdayText.append(" " + CommonUtils.getLunarName(hour) + getString(R.string.shijian_shi));
        } else {
            birthdayText.append(" " + getString(R.string.unknown));
        }
    }

    /**
     * Shows how the account signed in. Type 5 shows the Weixin icon and the SyncConfig nickname;
     * every other or empty type hides the icon and shows the account name, each with a fallback
     * string when the name is empty.
     */
    private void showLoginType() {
        try {
            String typeStr = accountManager.getLoginType();
            if (!TextUtils.isEmpty(typeStr)) {
                // A non-numeric type throws here, and the empty catch leaves the login row as it
                // was.
                int type = Integer.valueOf(typeStr);
                loginIcon.setVisibility(View.VISIBLE);
                if (type == 5) {
                    String accountName = SyncConfig.getInstance(activity).getNickName();
                    loginIcon.setImageResource(R.drawable.ic_weixin_big);
                    loginText.setText(TextUtils.isEmpty(accountName) ? getString(R.string.login_activity_14)
                            : accountName);
                } else {
                    String accountName = accountManager.getAccountName();
                    loginIcon.setVisibility(View.GONE);
                    loginText.setText(TextUtils.isEmpty(accountName) ? getString(R.string.login_activity_11)
                            : accountName);
                }
            } else {
                String accountName = accountManager.getAccountName();
                loginIcon.setVisibility(View.GONE);
                loginText.setText(TextUtils.isEmpty(accountName) ? getString(R.string.login_activity_11)
                        : accountName);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs out on a worker thread. It shows the loading dialog through message 1 and, once logout
     * and the push alias refresh are done, posts message 16 so the main thread opens the login
     * screen and closes this one.
     */
    public void clearData() {
        new Thread() {
            @Override
            public void run() {
                handler.obtainMessage(1, getString(R.string.clearDataing)).sendToTarget();

                AccountManager.logout(UserInfoSettingsActivity.this);

                activity.sendBroadcast(new Intent("cn.lannenia.story_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA"));
                PushHelper.getInstance(getApplicationContext()).refreshAlias();
                handler.sendEmptyMessage(16);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // The avatar bitmap is recycled and the event subscription that onCreate registered is
        // released.
        super.onDestroy();
        if (userInfo.avatarBitmap != null) {
            userInfo.avatarBitmap.recycle();
            userInfo.avatarBitmap = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled picker, crop or password screen changes
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 0 is the image picker from pickAvatar. The first picked picture goes on
                // to cropping, which returns as request 1.
                case 0:
                    if (data != null) {
                        ArrayList<String> picList = data.getStringArrayListExtra("pictures");
                        if (picList != null && picList.size() > 0) {
                            cropImage(picList.get(0));
                        }
                    }
                    break;
                // Request 1 is the crop, which has already written photoPath. The save uploads
                // that file first and then sends the new avatar URL to the server.
                case 1:
                    userInfo.modifyAvatar = true;
                    saveUserInfo(false, true);
                    break;
                // After a password is set, the store has changed, so message 7 reloads userInfo
                // and the views.
                case 2: { // 设置密码
                    handler.sendEmptyMessage(7);
                    break;
                }
                // After a password change, the code logs the user out so they sign in again.
                case 3:
                    clearData();
                    break;
                case cityRequest: // 地址
                {
                    String city = data.getStringExtra("cityname");
                    String provinceName = data.getStringExtra("province");
                    // The province is prefixed unless it equals the city. For example, province
                    // "A" with city "B" gives "A B", while "A" with "A" stays "A".
                    if (!TextUtils.isEmpty(provinceName) && !TextUtils.equals(provinceName, city)) {
                        city = provinceName + " " + city;
                    }
                    // Signed out, or with an empty city, the value goes only into the local
                    // profile. That save is silent, so it does not mark localChanged.
                    if (!LoginHelper.isLoggedIn(activity) || TextUtils.isEmpty(city.trim())) {
                        if (!TextUtils.equals(localUserInfo.address, city.trim())) {
                            localUserInfo.address = city.trim();
                            saveLocalInfo(true);
                        }
                        break;
                    }
                    // A server save runs only when the address actually changed.
                    if (!TextUtils.equals(userInfo.address, city.trim())) {
                        userInfo.modifyAddress = true;
                        userInfo.address = city.trim();
                        saveUserInfo(false, false);
                    }
                    break;
                }
                // Forces a full rebuild from the store and clears the local change flag.
                case refreshRequest:
                    localChanged = false;
                    needRefresh = true;
                    updateViewsByMode();
                    break;
                // Birth place picker. It follows the same rules as the address case but writes
                // birthAddress, and it also uses the modifyAddress flag.
                case secondCityRequest: // 出生地
                {
                    String city = data.getStringExtra("cityname");
                    String provinceName = data.getStringExtra("province");
                    if (!TextUtils.isEmpty(provinceName) && !TextUtils.equals(provinceName, city)) {
                        city = provinceName + " " + city;
                    }
                    if (!LoginHelper.isLoggedIn(activity) || TextUtils.isEmpty(city.trim())) {
                        if (!TextUtils.equals(localUserInfo.birthAddress, city.trim())) {
                            localUserInfo.birthAddress = city.trim();
                            saveLocalInfo(true);
                        }
                        break;
                    }
                    if (!TextUtils.equals(userInfo.birthAddress, city.trim())) {
                        userInfo.modifyAddress = true;
                        userInfo.birthAddress = city.trim();
                        saveUserInfo(false, false);
                    }
                    break;

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on a worker thread. It uploads photoPath first when modifyAvatar is set, then saves
     * userInfo through AccountManager.refreshUserInfo. showResult makes a successful non-avatar
     * save post message 18, which shows a toast and exits.
     */
    private void saveUserInfo(final boolean showResult, final boolean modifyAvatar) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean result = false;
                try {
                    if (modifyAvatar) {
                        handler.obtainMessage(1, getString(R.string.uploading_photo)).sendToTarget();
                        // A missing crop file counts as a failed upload: message 6 shows the error
                        // and nothing is saved.
                        if (!new File(photoPath).exists()) {
                            result = false;
                            handler.sendEmptyMessage(6);
                        } else {
                            JSONObject jsonObject = new ImageUploader(activity).upload(photoPath);
                            MLog.d(jsonObject);
                            // The upload counts as successful only when the response status is
                            // "1000". An empty url keeps the previous avatar but still continues
                            // to the profile save.
                            if (jsonObject != null && jsonObject.has("status")
                                    && TextUtils.equals(jsonObject.optString("status"), "1000")) {
                                String avatarUrl = jsonObject.optString("url");
                                if (!TextUtils.isEmpty(avatarUrl)) {
                                    userInfo.avatar = avatarUrl;
                                }
                                result = true;
                            } else {
                                result = false;
                                handler.sendEmptyMessage(6);
                            }
                        }
                    } else {
                        result = true;
                    }
                } catch (Exception e) {
                    result = false;
                    handler.sendEmptyMessage(6);
                    e.printStackTrace();
                }
                // Stops after a failed upload or when signed out; only signed-in users have a
                // server profile to update.
                if (!result || !LoginHelper.isLoggedIn(activity)) {
                    return;
                }

                AccountManager.refreshUserInfo(userInfo, new AccountManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // Real name, sex or birthday changes mirror the profile into the local
                        // birth JSON non-silently, which marks localChanged. Avatar or address
                        // changes mirror it silently.
                        if (userInfo.modifyRealName || userInfo.modifySex || userInfo.modifyBirth) {
                            if (localUserInfo == null) {
                                localUserInfo = new BirthInfo();
                            }
                            localUserInfo.avatar = userInfo.avatar;
                            localUserInfo.type = userInfo.sex;
                            localUserInfo.name = userInfo.realName;
                            localUserInfo.normalType = userInfo.isNormal;
                            // The local format drops the hyphens, so "1990-05-12" becomes
                            // "19900512".
                            localUserInfo.birthDate = userInfo.birth.replace("-", "");
                            localUserInfo.birthTime = userInfo.birthTime;
                            localUserInfo.address = userInfo.address;
                            localUserInfo.birthAddress = userInfo.birthAddress;
                            saveLocalInfo(false);
                        } else if (userInfo.modifyAvatar || userInfo.modifyAddress) {
                            if (localUserInfo == null) {
                                localUserInfo = new BirthInfo();
                            }
                            localUserInfo.avatar = userInfo.avatar;
                            localUserInfo.type = userInfo.sex;
                            localUserInfo.name = userInfo.realName;
                            localUserInfo.normalType = userInfo.isNormal;
                            localUserInfo.birthDate = userInfo.birth.replace("-", "");
                            localUserInfo.birthTime = userInfo.birthTime;
                            localUserInfo.address = userInfo.address;
                            localUserInfo.birthAddress = userInfo.birthAddress;
                            saveLocalInfo(true);
                        }
                        // The modify flags are cleared before the store is updated, so the next
                        // save sends only new edits.
                        userInfo.resetModifyFlags();
                        userDataManager.setUserAcctk(userInfo.accessToken);
                        userDataManager.setUserUid(userInfo.uid);
                        userDataManager.setUserPhone(userInfo.mobilePhone);
                        userDataManager.setUserSex(userInfo.sex);
                        userDataManager.setUserEmail(userInfo.email);
                        userDataManager.setUserNick(userInfo.nickName);
                        userDataManager.setUserLogo(userInfo.avatar);
                        userDataManager.setUserBirth(userInfo.birth);
                        userDataManager.setUserIsNormal(userInfo.isNormal);
                        userDataManager.setUserAddress(userInfo.addr);
                        userDataManager.setUserAddressNew(userInfo.address);
                        userDataManager.setUserName(userInfo.realName);
                        userDataManager.setBirthTime(userInfo.birthTime);
                        userDataManager.setBirthAddress(userInfo.birthAddress);
                        userDataManager.setUserSignature(userInfo.personalSign);
                        // An avatar save ends with message 4, which shows the new image and picks
                        // a new temp path. Other saves clear hasUnsavedChanges and, when asked,
                        // post message 18.
                        if (modifyAvatar) {
                            handler.sendEmptyMessage(4);
                        } else {
                            hasUnsavedChanges = false;
                            if (showResult) {
                                handler.sendEmptyMessage(18);
                            }
                        }
                        // Tells other screens that the user data changed.
                        EventBus.getDefault().post(new SyncEvent(2));
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Marks the edits as unsaved so handleBack will warn, and shows the
                        // server's message through message 17.
                        hasUnsavedChanges = true;
                        handler.obtainMessage(17, msg).sendToTarget();
                    }
                }, activity);
            }
        }.start();
    }

    /**
     * Opens the shared input dialog for a nickname or a signature. Valid, changed text updates
     * userInfo and its row at once and then saves in the background. Setting inputInvalid tells
     * the dialog whether to treat the confirmation as rejected.
     */
    private void showEditDialog(final int type, String oldNick) {
        if (inputDialog == null) {
            inputDialog = new InputDialog(activity);
        }
        inputDialog.setInputType(0);
        inputDialog.setInputText(oldNick);
        inputDialog.setTitle(getEditTitle(type));
        inputDialog.setOnInputConfirmListener(new InputDialog.OnInputConfirmListener() {
            @Override
            public void onConfirm(String text) {
                int length = 0;
                try {
                    // The length is measured in GBK bytes, so a CJK character counts as 2. If the
                    // encoding is unavailable, the length stays 0 and this check is skipped.
                    length = text.getBytes("gbk").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                switch (type) {
                    case nickNameType:
                        // The nickname limit is 16 GBK bytes. For example, 8 CJK characters (16
                        // bytes) pass, while 9 (18 bytes) are rejected.
                        if (length != 0 && length > 16) {
                            inputDialog.showError(getString(R.string.too_long_nick_name));
                            InputDialog.inputInvalid = true;
                        } else if (text.length() >= 20) {
                            inputDialog.showError(getResources().getString(R.string.wrongName));
                            InputDialog.inputInvalid = true;
                        } else if (TextUtils.isEmpty(text)) {
                            inputDialog.showError(getResources().getString(R.string.canNotNull));
                            InputDialog.inputInvalid = true;
                        } else {
                            if (!TextUtils.equals(userInfo.nickName, text)) {
                                userInfo.modifyNick = true;
                                userInfo.nickName = text;
                                nickNameText.setText(text);
                                saveUserInfo(false, false);
                            }
                            InputDialog.inputInvalid = false;
                        }
                        break;
                    case signatureType:
                        // The signature is limited to under 30 characters, so 29 are accepted and
                        // 30 are rejected; empty text is also refused.
                        if (text.length() >= 30) {
                            inputDialog.showError(getResources().getString(R.string.too_long_signatrue));
                            InputDialog.inputInvalid = true;
                        } else if (TextUtils.isEmpty(text)) {
                            inputDialog.showError(getResources().getString(R.string.canNotNull));
                            InputDialog.inputInvalid = true;
                        } else {
                            if (!TextUtils.equals(userInfo.personalSign, text)) {
                                userInfo.modifySign = true;
                                userInfo.personalSign = text;
                                signatureText.setText(text);
                                saveUserInfo(false, false);
                            }
                            InputDialog.inputInvalid = false;
                        }
                        break;
                }

            }

            @Override
            public void onCancel() {
            }
        });
        inputDialog.show();
    }

    /**
     * The hardware back key goes to the back button's click path instead of the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onClick(backButton);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs when the save button is pressed. In setup mode, unchanged data exits at once, and
     * changed data exits with RESULT_OK only when isInfoComplete is true; otherwise a warning lets
     * the user leave anyway. In other modes, unsaved edits trigger a warning that offers a retry
     * save or giving up.
     */
    private void handleBack() {
        if (fromType == fromSetup) {
            if (!localChanged) {
                isExiting = true;
                exitActivity();
            } else {
                if (isInfoComplete()) {
                    // RESULT_OK tells the caller that the setup is complete.
                    setResult(RESULT_OK);
                    isExiting = true;
                    exitActivity();
                } else {
                    NoticeDialog noticeDailog = new NoticeDialog(activity);
                    noticeDailog.setTitleText(getResources().getString(R.string.warn));
                    noticeDailog.setMessage(getString(R.string.fortune_info_not_completed));
                    noticeDailog.setPositiveButton(getResources().getString(R.string.btn_ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isExiting = true;
                                    exitActivity();
                                }
                            });
                    noticeDailog.setNegativeButton(getResources().getString(R.string.btn_cancel), null);
                    noticeDailog.show();
                }
            }
        } else {
            if (!hasUnsavedChanges) {
                exitActivity();
                return;
            }
            NoticeDialog noticeDailog = new NoticeDialog(activity);
            noticeDailog.setTitleText(getResources().getString(R.string.warn));
            noticeDailog.setMessage(getResources().getString(R.string.unsave_setting_warming));
            noticeDailog.setPositiveButton(getResources().getString(R.string.syn_go_on),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retries with showResult true, so a successful save posts message 18,
                            // which exits the screen.
                            saveUserInfo(true, false);
                        }
                    });
            noticeDailog.setNegativeButton(getResources().getString(R.string.giveUp),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitActivity();
                        }
                    });
            noticeDailog.show();
        }
    }

    /**
     * Covers exits that did not come through handleBack. If local data changed and is complete,
     * normal mode notifies listeners by event and broadcast, and the other modes return RESULT_OK.
     */
    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
        if (!isExiting && localChanged && isInfoComplete()) {
            if (fromType == fromNormal) {
                StateEvent event = new StateEvent();
                EventBus.getDefault().post(event);
                sendBroadcast(new Intent("cn.lannenia.story_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification"));
            } else {
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * Single dispatcher for every clickable row. Each branch opens a dialog or another screen;
     * results come back through onActivityResult or the event subscribers.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            exitActivity();
        } else if (v == nickNameLayout) {
            showEditDialog(nickNameType, userInfo.nickName);
        } else if (v == signatureLayout) {
            showEditDialog(signatureType, userInfo.personalSign);
        } else if (v == avatarLayout) {
            pickAvatar();
        } else if (v == sexLayout) {
            showSexDialog();
        } else if (v == changePwdLayout) {
            // The request code depends on the path: 2 for setting a password (reloads the profile)
            // and 3 for changing one (logs out).
            if (userInfo.pwdExists == 0) {
                startActivityForResult(new Intent(getApplicationContext(), SetPwdActivity.class), 2);
            } else {
                startActivityForResult(new Intent(getApplicationContext(), ChangePwdActivity.class), 3);
            }
        } else if (v == birthdayLayout) {
            showDatePicker();
        } else if (v == saveText) {
            handleBack();
        } else if (v == bindPhoneLayout) {
            // A verified phone opens the screen showing the bound number; otherwise the bind
            // screen opens with "fromBind" set.
            int phoneBind = userDataManager.getMobilePhoneVerified();
            if (phoneBind == 1) {
                Intent intent = new Intent(this, MyBindingPhone.class);
                intent.putExtra("phone", userDataManager.getUserPhone());
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, BindPhoneActivity.class);
                intent.putExtra("fromBind", true);
                startActivity(intent);
            }
        } else if (v == bindWeixinLayout) {
            Intent intent = new Intent(this, BindWeixinActivity.class);
            startActivity(intent);
        } else if (v == bindAlipayLayout) {
            Intent intent = new Intent(this, BindAlipayActivity.class);
            startActivity(intent);
        } else if (v == cancelAccountLayout) {
            UserPrefs userPrefs = UserPrefs.getInstance(this);
            // A phone counts as bound only when it is verified and the stored number is non-empty.
            boolean isPhoneBind = userPrefs.getMobilePhoneVerified() == 1;
            String phoneNum = userPrefs.getUserPhone();
            if (isPhoneBind && !TextUtils.isEmpty(phoneNum)) {
                isPhoneBind = true;
            } else {
                isPhoneBind = false;
            }
            // Login type "5" or a bound phone allows account cancellation inside the app.
            // Otherwise a dialog shows the official account from the init data, falling back to
            // the app name string.
            if (TextUtils.equals(SettingsCache.getInstance(this).getLoginType(), "5") || isPhoneBind) {
                startActivity(new Intent(this, UnRegisterAccountActivity.class));
            } else {
                String weli = CommonUtils.getStringRes(R.string.weli_app);
                String wx = (dataManager.getInitInfoData() != null && !TextUtils.isEmpty(dataManager
                        .getInitInfoData().wx_official_account)) ? dataManager.getInitInfoData().wx_official_account
                        : weli;
                final String message = "为了保障你的账号安全，当前仅支持通过关注<font color=\"#FF4343\">“"
                        + wx
                        + "”</font>公众号，联系客服取消";
                OpenWechatDialog dialog = new OpenWechatDialog(this, message);
                dialog.setPositiveText("放弃注销");
                dialog.setNegativeText("打开微信");
                dialog.setSwapButtons(true);
                dialog.show();
            }
        } else if (v == qrCodeLayout) {
            ScanAddFriendsActivity.gotoActivity(this,
                    CommonUtils.getStringRes(R.string.mine_qr_code));
        }
    }

    /**
     * Opens a date picker seeded with the current fields and calendar type, unless one is already
     * showing. Confirming copies the picked values back, updates the zodiac flag, and posts
     * dateChangedMessage so that onMessage formats and saves the date.
     */
    private void showDatePicker() {
        if (datePicker != null && datePicker.isShowing()) {
            return;
        }
        if (LoginHelper.isLoggedIn(activity)) {
            datePicker = new DatePickerDialog(activity, userInfo.isNormal == 1, year, month, day, hour);
            datePicker.setTitle(getString(R.string.select_date_title));
            datePicker.setPositiveButton("\t" + getResources().getString(R.string.btn_ok)
                    + "\t", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    year = datePicker.year;
                    month = datePicker.month;
                    day = datePicker.day;
                    hour = datePicker.hour;
                    // The picker's solar switch decides the calendar type: solar gives 1 and lunar
                    // gives 0, matching isNormal.
                    userInfo.isNormal = datePicker.isSolar ? 1 : 0;
                    saveBirthday(userInfo.isNormal, year, month, day);
                    datePicker.cancel();
                    handler.sendEmptyMessage(dateChangedMessage);
                }
            });
        } else {
            datePicker = new DatePickerDialog(activity, localUserInfo.normalType == 1, year, month, day, hour);
            datePicker.setTitle(getString(R.string.select_date_title));
            datePicker.setPositiveButton("\t" + getResources().getString(R.string.btn_ok)
                    + "\t", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    year = datePicker.year;
                    month = datePicker.month;
                    day = datePicker.day;
                    hour = datePicker.hour;
                    localUserInfo.normalType = datePicker.isSolar ? 1 : 0;
                    datePicker.cancel();
                    saveBirthday(localUserInfo.normalType, year, month, day);
                    handler.sendEmptyMessage(dateChangedMessage);
                }
            });
        }

        datePicker.setNegativeButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePicker.cancel();
            }
        });
        datePicker.show();
    }

    // 根据生日更新星座，变化时发送通知
    private void saveBirthday(int type, int year, int month, int day) {
        int mmonth;
        int mday;
        if (type == 1) {
            mmonth = month;
            mday = day;
        } else {
            CnNongLiManager lm = new CnNongLiManager();
            long[] corDate = lm.nongliToGongli(year, month, day, false);
            mmonth = (int) corDate[1];
            mday = (int) corDate[2];
        }
        // The index is stored as a string, and FlagEvent is posted only when it differs from the
        // stored value.
        String all = "" + CommonUtils.getConstellationIndex(mmonth, mday);
        if (!appConfig.getZodiacValue().equals(all)) {
            appConfig.setZodiacValue(all);
            FlagEvent event = new FlagEvent();
            event.checked = true;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Makes sure the temp directory for photoPath exists before starting the picker, because the
     * crop step writes its output there.
     */
    protected void pickAvatar() {
        try {
            File file = new File(photoPath);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Intent intent = new Intent(this, DealImageActivity.class);
            intent.putExtra("actionType", 2);
            intent.putExtra("only", true);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the system crop action on the picked file with a 1:1 aspect ratio and 400x400 output,
     * writing to photoPath instead of returning data. The result arrives as request code 1.
     */
    public void cropImage(String path) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri uri = CommonUtils.getFileUri(new File(path));
            // On Android N and later, file URIs are shared through permission grants, so the
            // intent carries read and write grants for the input.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);

            // Every activity that can handle the crop intent gets read and write access to the
            // output URI, since whichever one the user picks must write the result to photoPath.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, CommonUtils.getFileUri(new File(photoPath)),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra("output", CommonUtils.getFileUri(new File(photoPath)));
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("return-data", false);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -112L, 15, 0, "", "");
    }


    /**
     * A new launch of the existing instance reloads stored values and syncs again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshUserInfo();
        requestUserInfo();
    }

    /**
     * Runs the UI side of the work posted by worker threads and sync callbacks. Message 1 shows
     * the loading dialog with the text in obj, and message 2 dismisses it. Several other cases
     * post 2 first.
     */
    @Override
    public void onMessage(Message m) {
        switch (m.what) {
            case 1:
                if (loadingDialog == null) {
                    loadingDialog = CommonUtils.createLoadingDialog(activity,
                            getString(R.string.uploading_photo), false);
                }
                String tip = (String) m.obj;
                loadingDialog.setTipText(tip);
                loadingDialog.show();
                break;
            case 2:
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                break;
            case 4:
                handler.sendEmptyMessage(2);
                avatarImage.loadImage(userInfo.avatar, R.drawable.person_default);
                // A new temp name is chosen after a successful upload, so the next crop writes to
                // a fresh file.
                photoPath = AppConstants.TEMP_DIR + System.currentTimeMillis() + ".jpg";
                CommonUtils.showToastCompat(activity, getString(R.string.uploadsuccess_photo));
                break;
            case 6:
                handler.sendEmptyMessage(2);
                CommonUtils.showToastCompat(activity, getString(R.string.uploadlogoerr));
                break;
            // Sync success: reload userInfo from the store, redraw, and close the refresh header
            // if it is open.
            case 7:
                copyFromStore(true);
                showUserInfo();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.resetPosition();
                }
                break;
            case 8:
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.resetPosition();
                }
                // Error "1004" triggers a single background check of the remote level. A result of
                // "1000" syncs again; anything else posts 12 to show the login notice. Other
                // errors show a read-failure toast.
                if (TextUtils.equals((String) m.obj, "1004")) {
                    if (!tokenRefreshing) {
                        tokenRefreshing = true;
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                if (TextUtils.equals("" + AccountManager.getRemoteLevel(activity), "1000")) {
                                    requestUserInfo();
                                } else {
                                    handler.sendEmptyMessage(12);
                                }
                            }
                        }.start();
                    }
                } else {
                    CommonUtils.showToastCompat(activity, getString(R.string.read_fail));
                }
                break;
            case 12:
                AccountManager.showLoginNotice(activity);
                break;
            // Final step of clearData: closes the loading dialog, broadcasts again, opens the
            // login screen and closes this one.
            case 16:
                handler.sendEmptyMessage(2);
                sendBroadcast(new Intent("cn.lannenia.story_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA"));
                startActivity(new Intent(activity, RegistAndLoginActivity.class));
                exitActivity();
                break;
            case 17:
                handler.sendEmptyMessage(2);
                CommonUtils.showToast((String) m.obj);
                break;
            case 18:
                CommonUtils.showToastCompat(activity, "上传成功");
                exitActivity();
                break;
            // Turns the picked date into the stored format. Signed in, birth becomes
            // year-month-day and the profile is saved to the server; signed out, the local
            // birthDate gets the parts joined with no separators.
            case dateChangedMessage: {
                if (LoginHelper.isLoggedIn(activity)) {
                    userInfo.birth = year + "-"
                            + CommonUtils.getLunarName(month) + "-"
                            + CommonUtils.getLunarName(day);
                    // Hour 0 is stored as "0000" and a positive hour gets "00" appended, so
                    // showUserInfo can read the hour back from the first two characters. An
                    // unknown hour is stored as "-1".
                    if (hour == 0) {
                        userInfo.birthTime = "0000";
                    } else if (hour > 0) {
                        userInfo.birthTime = CommonUtils.getLunarName(hour) + "00";
                    } else {
                        userInfo.birthTime = "-1";
                    }
                    userInfo.modifyBirth = true;
                    saveUserInfo(false, false);
                } else {
                    localUserInfo.birthDate = CommonUtils.getLunarName(year) + CommonUtils.getLunarName(month) + CommonUtils.getLunarName(day);
                    if (hour == 0) {
                        localUserInfo.birthTime = "0000";
                    } else if (hour > 0) {
                        localUserInfo.birthTime = CommonUtils.getLunarName(hour) + "00";
                    } else {
                        localUserInfo.birthTime = "-1";
                    }
                    saveLocalInfo(false);
                }
                updateBirthdayText();
            }
            break;
            // Polls every 200 ms until the content layout has been measured with a non-zero
            // height.
            case layoutCheckMessage: {
                RelativeLayout contentLayout = this.findViewById(R.id.rl_content);
                if (contentLayout.getHeight() > 0) {
                    int height = AppConstants.screenHeight
                            - CommonUtils.getStatusBarHeight(activity) - CommonUtils.dpToPx(activity, 46.0F)
                            - contentLayout.getHeight();
                } else {
                    handler.sendEmptyMessageDelayed(layoutCheckMessage, 200);
                }
                break;
            }
            // Weixin bind success: record the bind and the nickname in UserPrefs and update the
            // row.
            case weixinBindSuccess:
                String name = (String) m.obj;
                userDataManager.setWxBind(true);
                userDataManager.setWxName(name);
                CommonUtils.showToastCompat(this, "认证成功");
                bindWeixinStateText.setText(name);
                bindWeixinImage.setVisibility(View.INVISIBLE);
                break;
            case weixinBindFail:
                // Status 1015 gets the "already bound" message; any other failure, including the
                // arg1 of 1 set when the request throws, shows a generic failure toast.
                if (m.arg1 == 1015) {
                    CommonUtils.showResToastCompat(this, R.string.user_center_weixin_has_binding);
                } else {
                    CommonUtils.showToastCompat(this, "认证失败");
                }
                break;
        }
    }

    /**
     * Offers two sex choices. Signed in, the choice is saved to the server; signed out, it goes
     * into the local profile and marks localChanged.
     */
    private void showSexDialog() {
        String[] items = new String[]{getResources().getString(R.string.boy),
                getResources().getString(R.string.girl)};
        if (choiceDialog == null) {
            choiceDialog = new SingleChoiceListDialog(this);
        }
        if (LoginHelper.isLoggedIn(activity)) {
            choiceDialog.setItems(items, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int sexPosition = -1;
                    // List position 0 (boy) maps to sex 1 and position 1 (girl) maps to 0. Any
                    // other position gives -1.
                    switch (position) {
                        case 0:
                            sexPosition = 1;
                            break;
                        case 1:
                            sexPosition = 0;
                            break;
                        default:
                            sexPosition = -1;
                            break;
                    }
                    if (sexPosition != userInfo.sex) {
                        userInfo.sex = sexPosition;
                        if (userInfo.sex == 1) {
                            sexText.setText(getResources().getString(R.string.boy));
                        } else {
                            sexText.setText(getResources().getString(R.string.girl));
                        }
                        userInfo.modifySex = true;
                        saveUserInfo(false, false);
                    }
                    choiceDialog.cancel();
                }
            }, userInfo.sex == 1 ? 0 : userInfo.sex == 0 ? 1 : -1);
        } else {
            choiceDialog.setItems(items, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int sexPosition = -1;
                    switch (position) {
                        case 0:
                            sexPosition = 1;
                            break;
                        case 1:
                            sexPosition = 0;
                            break;
                        default:
                            sexPosition = -1;
                            break;
                    }
                    if (sexPosition != localUserInfo.type) {
                        localUserInfo.type = sexPosition;
                        if (localUserInfo.type == 1) {
                            sexText.setText(getResources().getString(R.string.boy));
                        } else {
                            sexText.setText(getResources().getString(R.string.girl));
                        }
                        saveLocalInfo(false);
                    }
                    choiceDialog.cancel();
                }
            }, localUserInfo.type == 1 ? 0 : localUserInfo.type == 0 ? 1 : -1);
        }
        choiceDialog.show();
    }

    /**
     * Writes the local birth profile JSON to preferences. Non-silent saves also set localChanged,
     * which later drives the setup result and the exit notifications.
     */
    private void saveLocalInfo(boolean silent) {
        if (localUserInfo != null) {
            if (!silent) {
                localChanged = true;
            }
            String content = localUserInfo.toJson();
            dataManager.setHuangLiFeedInfo(content);
        }
    }

    /**
     * The profile is complete only with a name, a sex of 0 or more, a calendar type of 0 or more
     * and a birth date. Signed in, these come from userInfo; signed out, they come from
     * localUserInfo.
     */
    private boolean isInfoComplete() {
        if (LoginHelper.isLoggedIn(activity)) {
            if (TextUtils.isEmpty(userInfo.realName) || userInfo.sex <= -1 || userInfo.isNormal < 0
                    || TextUtils.isEmpty(userInfo.birth)) {
                return false;
            }
        } else {
            if (TextUtils.isEmpty(localUserInfo.name) || localUserInfo.type <= -1 || localUserInfo.normalType < 0
                    || TextUtils.isEmpty(localUserInfo.birthDate)) {
                return false;
            }
        }
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeChatAuthResultEvent event) {
        // Acts only when ApplicationManager.launchFlag is 4, then binds using the open id and
        // token stored in SyncConfig.
        if (event != null && ApplicationManager.launchFlag == 4) {
            handler.sendEmptyMessage(0);
            SyncConfig config = SyncConfig.getInstance(this);
            this.bindWeixin(config.getOpenId(), config.getAccessToken());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserDataSyncedEvent event) {
        refreshUserInfo();
    }

    /**
     * Any non-null sync event reloads the profile; for SyncState, only state 0 does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncBase state) {
        if (state != null) {
            refreshUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncState state) {
        if (state != null && state.state == 0) {
            refreshUserInfo();
        }
    }

    /**
     * Sends the Weixin bind request on a worker thread and reports the result as weixinBindSuccess
     * (nickname in obj) or weixinBindFail (status in arg1).
     */
    private void bindWeixin(final String openId, final String accesToken) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> ht = new Hashtable<>();
                    ht.put("acctk", accountManager.getAcctk());
                    ht.put("type", "WEIXIN");
                    ht.put("open_id", openId);
                    ht.put("access_token", accesToken);
                    ht.put("device", accountManager.getDevice());
                    ht.put("package_name", ApplicationManager.appContext
                            .getPackageName());
                    // The common parameters are added before signing, and app_sign is added last,
                    // so the signature covers every other parameter in the request.
                    CommonParams.fillCommonParams(activity, ht);
                    ht.put("app_sign", CommonUtils.signParams(ht));
                    String result = CommonParams.getInstance().request("https://api.example/api/coin/auth/oauth/bind", ht);
                    JSONObject obj = new JSONObject(result);
                    // Only status 1000 counts as success; a missing status reads as 0 and is
                    // treated as a failure.
                    if (obj.optInt("status", 0) == 1000) {
                        JSONObject dataObj = obj.optJSONObject("data");
                        Message msg = Message.obtain();
                        msg.what = weixinBindSuccess;
                        msg.obj = dataObj.optString("nickName", "");
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = weixinBindFail;
                        msg.arg1 = obj.optInt("status", 0);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = weixinBindFail;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * After a phone-binding event, shows the phone number now in the store.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncHelper event) {
        String phoneNum = UserPrefs.getInstance(getApplicationContext()).getUserPhone();
        bindPhoneStateText.setText(phoneNum);
    }

    /**
     * Maps an edit mode to its dialog title resource; unknown modes get the general settings
     * title.
     */
    private int getEditTitle(int type) {
        switch (type) {
            case nickNameType:
                return R.string.user_nick;
            case realNameType:
                return R.string.real_name;
            case signatureType:
                return R.string.user_signature;
            default:
                return R.string.menu_settings;
        }
    }
}
