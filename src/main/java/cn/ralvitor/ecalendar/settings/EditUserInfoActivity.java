/*
 * Lets a logged-in user view and edit their profile: avatar, nickname, signature, sex, and
 * birthday with its calendar type, hour and an age-hiding flag. On start it shows the values
 * cached in UserPrefs, then syncs from the server through AccountManager, and pull-to-refresh
 * repeats that sync. Each editor changes the shared UserProfile, sets its matching modify flag and
 * calls saveUserInfo. That method uploads a cropped avatar when needed on a pool thread, sends the
 * profile through AccountManager.refreshUserInfo, and on success writes it back to UserPrefs.
 * Worker threads and network callbacks report through a WeakHandler with integer message codes,
 * and onMessage does the dialog, toast and view work. The avatar flow runs from picker to crop
 * into a temp file to upload, keyed by request codes 0 and 1.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.UserProfile;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.libs.LoadingProgressDialog;
import cn.ralvitor.ecalendar.dialog.SingleChoiceListDialog;
import cn.ralvitor.ecalendar.dialog.InputDialog;
import cn.ralvitor.ecalendar.eventbus.event.ShowEvent;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.settings.net.TagsNetUnit;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class EditUserInfoActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {
    /**
     * Passed through showEditDialog into the confirm listener and getTitleResId to choose which
     * field the shared InputDialog edits; the two values only need to differ.
     */
    private static final int TYPE_NICK_NAME = 333;

    private static final int TYPE_SIGNATURE = 555;

    private Activity activity;

    private ETIconButtonTextView backButton;// 返回按钮

    private LinearLayout avatarLayout;// 头像区域

    private ETNetworkImageView avatarImage;// 用户头像

    private LinearLayout nickNameLayout;// 用户昵称容器

    private TextView nickNameText;// 用户昵称

    private LinearLayout signatureLayout;// 签名区域

    private TextView signatureText;// 签名文本

    private LinearLayout sexLayout;// 性别

    private TextView sexText;// 性别选择

    private LinearLayout birthdayLayout;// 生辰

    private TextView birthdayText;// 出生日期 出生时间

    private TextView calendarTypeText;// 公历/农历

    private TextView addressText;// 地址

    private TextView ageText; // 年龄

    private UserProfile userProfile;

    /**
     * Target file for the cropped avatar and the source the upload reads. initView gives it a
     * timestamped name under AppConstants.TEMP_DIR, and message 4 renews it after a successful
     * upload, so each new crop writes to a fresh file.
     */
    private String avatarPath = "";

    private InputDialog inputDialog;

    private LoadingProgressDialog loadingDialog = null;

    /**
     * Built with this activity as its message callback. Worker threads and network callbacks post
     * integer codes here, so dialogs, toasts and views are changed in onMessage and not on the
     * posting thread.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    private SingleChoiceListDialog sexDialog;

    /**
     * Set the first time a sync fails with "1004" and never cleared, so that recovery path runs at
     * most once per activity instance.
     */
    private boolean hasRetriedLogin = false;

    private DatePickerDialog datePickerDialog;

    /**
     * year, month, day and hour hold the birthday shown and edited here. month is 1-based and hour
     * is -1 when the birth hour is unknown. The date picker starts from them and message 100
     * builds userProfile.birth from them.
     */
    private int year;

    private int day;

    private int month;

    private int hour;

    private UserPrefs userPrefs;

    /**
     * These values match the literal cases 0 and 1 in onActivityResult and the literal 0 passed in
     * openImagePicker, so they must change together.
     */
    private final int REQUEST_PICK_IMAGE = 0;

    private final int REQUEST_CROP_IMAGE = 1;

    /**
     * Same value as the literal 100 that the birthday dialog sends and that onMessage matches.
     */
    private final int MSG_UPDATE_BIRTHDAY = 100;

    private PullToRefreshRelativeLayout refreshLayout;

    /**
     * activity holds this for the inner listeners and callbacks; initView needs the layout set
     * first so findViewById can resolve the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.layout_edit_user_info);
        initView();
    }

    private void initView() {
        // The timestamp keeps each session's crop output under its own name.
        avatarPath = AppConstants.TEMP_DIR + System.currentTimeMillis() + ".jpg";
        userPrefs = UserPrefs.getInstance(activity);
        userProfile = new UserProfile();
        // Until a stored birthday is parsed, the birthday fields default to today with an unknown
        // hour; Calendar.MONTH is 0-based, hence the +1.
        Calendar calC = Calendar.getInstance();
        year = calC.get(Calendar.YEAR);
        month = calC.get(Calendar.MONTH) + 1;
        day = calC.get(Calendar.DAY_OF_MONTH);
        hour = -1;
        applyGroupTheme((LinearLayout) findViewById(R.id.ll_root));
        backButton = findViewById(R.id.btn_back);
        avatarLayout = findViewById(R.id.ll_touxiang);
        avatarImage = findViewById(R.id.img_touxiang);
        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        nickNameLayout = findViewById(R.id.ll_nickName);
        nickNameText = findViewById(R.id.tv_nickName);
        sexLayout = findViewById(R.id.ll_sex);
        sexText = findViewById(R.id.text_sex);
        birthdayLayout = findViewById(R.id.ll_birthday);
        birthdayText = findViewById(R.id.text_birthday);
        calendarTypeText = findViewById(R.id.text_normal);
        signatureLayout = findViewById(R.id.ll_signature);
        signatureText = findViewById(R.id.tv_signature);
        ageText = findViewById(R.id.text_age);
        addressText = findViewById(R.id.text_address);
        sexLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        // A completed pull calls fetchUserInfo, and message 7 or 8 later calls resetPosition to
        // end the refresh.
        refreshLayout = findViewById(R.id.pull_to_refresh_layout);
        final ObservableScrollView scrollView = findViewById(R.id.scrollview);
        refreshLayout.setScrollView(scrollView);
        refreshLayout.setHeaderLabels(getResources().getString(R.string.refresh_release_syn), getResources().getString(R.string.refresh_pull_syn), getResources().getString(R.string.refresh_syning));
        refreshLayout.setTextColorType(0);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchUserInfo();
            }

            @Override
            public void onPullCancelled() {
            }
        });
        // Cached values appear at once, then the server sync runs; its result comes back as
        // message 7 or 8.
        loadUserInfoIfLoggedIn();
        fetchUserInfo();
    }

    /**
     * Overwrites each listed field of userProfile with the copy cached in UserPrefs, so unsaved
     * in-memory edits to those fields are replaced; the modify flags are not touched here.
     */
    private void loadSettingsIntoUserInfo() {
        userProfile.uid = userPrefs.getUserUid();
        userProfile.accessToken = userPrefs.getUserAcctk();
        userProfile.nickName = userPrefs.getUserNick();
        userProfile.avatar = userPrefs.getUserLogo();
        userProfile.sex = userPrefs.getUserSex();
        userProfile.birth = userPrefs.getUserBirth();
        userProfile.email = userPrefs.getUserEmail();
        userProfile.mobilePhone = userPrefs.getUserPhone();
        userProfile.addr = userPrefs.getUserAddress();
        userProfile.address = userPrefs.getUserAddressNew();
        userProfile.isNormal = userPrefs.getUserIsNormal();
        userProfile.mobilePhoneVerified = userPrefs.getMobilePhoneVerified();
        userProfile.pwdExists = userPrefs.getPwdExists();
        userProfile.realName = userPrefs.getUserName();
        userProfile.birthTime = userPrefs.getBirthTime();
        userProfile.birthAddress = userPrefs.getBirthAddress();
        userProfile.vipStatus = userPrefs.getVipStatus();
        userProfile.vipExpireDate = userPrefs.getVipExpireDate();
        userProfile.personalSign = userPrefs.getUserSignature();
        userProfile.hiddenAge = userPrefs.isHiddenAge();
        userProfile.age = userPrefs.getAge();
    }

    private void loadUserInfoIfLoggedIn() {
        if (LoginHelper.isLoggedIn(activity)) {
            loadSettingsIntoUserInfo();
            refreshViews();
        }
    }

    /**
     * Syncs with the stored uid and access token. The callbacks only post messages: success sends
     * 7, which rebuilds userProfile from UserPrefs, and failure sends 8 with the failure string.
     * Called from initView, from pull-to-refresh and from the single retry in message 8.
     */
    private void fetchUserInfo() {
        AccountManager.syncUserData(userPrefs.getUserUid(), userPrefs.getUserAcctk(), new AccountManager.LoginCallback() {
            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(7);
            }

            @Override
            public void onFailure(String s) {
                handler.obtainMessage(8, s).sendToTarget();
            }
        }, activity);
    }

    /**
     * Pushes userProfile into the views. Sex shows R.string.boy only for 1, and every other value
     * shows R.string.girl. The avatar falls back from the profile URL to the stored default
     * resource (unless that is -1), then to person_default.
     */
    private void refreshViews() {
        nickNameText.setText(userProfile.nickName);
        signatureText.setText(userProfile.personalSign);
        if (userProfile.sex == 1) {
            sexText.setText(getResources().getString(R.string.boy));
        } else {
            sexText.setText(getResources().getString(R.string.girl));
        }
        if (!TextUtils.isEmpty(userProfile.avatar)) {
            avatarImage.loadImage(userProfile.avatar, R.drawable.person_default);
        } else if (userPrefs.getDefaultAvatarRes() != -1) {
            avatarImage.setImageResource(userPrefs.getDefaultAvatarRes());
        } else {
            avatarImage.setImageResource(R.drawable.person_default);
        }
        try {
            // The birthday is parsed as yyyy-MM-dd. After parse the format's calendar holds the
            // parsed date, which seeds year, month (1-based) and day.
            if (!TextUtils.isEmpty(userProfile.birth)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.parse(userProfile.birth);
                Calendar calendar = format.getCalendar();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
                // birthTime must start with a two-digit hour, the form message 100 writes: "0800"
                // gives hour 8. Empty or "-1" means unknown.
                if (!TextUtils.isEmpty(userProfile.birthTime) && !TextUtils.equals(userProfile.birthTime, "-1")) {
                    hour = Integer.parseInt(userProfile.birthTime.substring(0, 2));
                } else {
                    hour = -1;
                }
                updateBirthdayViews();
            } else {
                // With no stored birthday the calendar type falls back to 1 and the birthday views
                // keep their current text.
                userProfile.isNormal = 1;
            }
        } catch (Exception e) {
            // A malformed date, a birthTime shorter than two characters or a non-numeric hour
            // lands here. The type is reset to 1 and updateBirthdayViews is skipped.
            userProfile.isNormal = 1;
            e.printStackTrace();
        }
        // An empty address shows a fixed notice text in its place.
        if (TextUtils.isEmpty(userProfile.address)) {
            addressText.setText("未开启定位权限");
        } else {
            addressText.setText(userProfile.address);
        }
    }

    /**
     * Dispatches by comparing the clicked view with the stored views; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            exitActivity();
        } else if (v == nickNameLayout) {
            showEditDialog(TYPE_NICK_NAME, userProfile.nickName);
        } else if (v == signatureLayout) {
            showEditDialog(TYPE_SIGNATURE, userProfile.personalSign);
        } else if (v == avatarLayout) {
            openImagePicker();
        } else if (v == sexLayout) {
            showSexDialog();
        } else if (v == birthdayLayout) {
            showBirthdayDialog();
        }
    }

    /**
     * Reuses one InputDialog for both text fields. Each call replaces its text, title and confirm
     * listener, so the captured type decides which branch runs on confirm.
     */
    private void showEditDialog(final int type, String content) {
        if (inputDialog == null) {
            inputDialog = new InputDialog(activity);
        }
        inputDialog.setInputType(0);
        inputDialog.setInputText(content);
        inputDialog.setTitle(getTitleResId(type));
        inputDialog.setOnInputConfirmListener(new InputDialog.OnInputConfirmListener() {
            @Override
            public void onConfirm(String content) {
                int strLenght = 0;
                try {
                    // Length is measured in GBK bytes, where ASCII characters take one byte and
                    // Chinese characters take two. 16 ASCII letters give 16 and pass, while 9
                    // Chinese characters give 18 and are rejected. If GBK is unavailable the count
                    // stays 0 and the byte check is skipped.
                    strLenght = content.getBytes("gbk").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                switch (type) {
                    case TYPE_NICK_NAME:
                        if (strLenght != 0 && strLenght > 16) {
                            inputDialog.showError(getString(R.string.too_long_nick_name));
                            // inputInvalid is a static field on InputDialog. Every branch sets it,
                            // because a value left by an earlier confirm would otherwise carry
                            // over to the next one.
                            InputDialog.inputInvalid = true;
                        } else if (content.length() >= 20) {
                            inputDialog.showError(getResources().getString(R.string.wrongName));
                            InputDialog.inputInvalid = true;
                        } else if (TextUtils.isEmpty(content)) {
                            inputDialog.showError(getResources().getString(R.string.canNotNull));
                            InputDialog.inputInvalid = true;
                        } else {
                            // Saves only when the text changed; confirming the same text still
                            // marks the input valid but sends nothing.
                            if (!TextUtils.equals(userProfile.nickName, content)) {
                                userProfile.modifyNick = true;
                                userProfile.nickName = content;
                                nickNameText.setText(content);
                                saveUserInfo(false, false);
                            }
                            InputDialog.inputInvalid = false;
                        }
                        break;

                    case TYPE_SIGNATURE:
                        // The signature limit counts chars, not bytes: 29 characters pass and 30
                        // are rejected.
                        if (content.length() >= 30) {
                            inputDialog.showError(getResources().getString(R.string.too_long_signatrue));
                            InputDialog.inputInvalid = true;
                        } else if (TextUtils.isEmpty(content)) {
                            inputDialog.showError(getResources().getString(R.string.canNotNull));
                            InputDialog.inputInvalid = true;
                        } else {
                            if (!TextUtils.equals(userProfile.personalSign, content)) {
                                userProfile.modifySign = true;
                                userProfile.personalSign = content;
                                signatureText.setText(content);
                                saveUserInfo(false, false);
                            }
                            InputDialog.inputInvalid = false;
                        }
                        break;

                    default:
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
     * isChange true means a new avatar is waiting in avatarPath and must be uploaded before the
     * profile is sent. needFinish selects message 18, which closes the page after a successful
     * save. The work runs on the cached pool, so the upload and the network call stay off the
     * calling thread.
     */
    private void saveUserInfo(final boolean needFinish, final boolean isChange) {
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                boolean canContinue = false;
                try {
                    if (isChange) {
                        // Message 1 shows the loading dialog with this text; messages 4, 6 and 17
                        // each send 2 to dismiss it.
                        handler.obtainMessage(1, getString(R.string.uploading_photo)).sendToTarget();
                        File imageFile = new File(avatarPath);
                        // A missing crop output is reported the same way as a failed upload,
                        // through message 6.
                        if (!imageFile.exists()) {
                            canContinue = false;
                            handler.sendEmptyMessage(6);
                        } else {
                            ImageUploader uploader = new ImageUploader(activity);
                            JSONObject object = uploader.upload(avatarPath);
                            MLog.d(object);
                            // Only a response whose status field equals "1000" counts as success.
                            // A null result, a missing status or any other value sends 6. An empty
                            // url keeps the previous avatar value but still continues to the
                            // profile save.
                            if (object == null || !object.has("status") || !TextUtils.equals(object.optString("status"), "1000")) {
                                canContinue = false;
                                handler.sendEmptyMessage(6);
                            } else {
                                String url = object.optString("url");
                                if (!TextUtils.isEmpty(url)) {
                                    userProfile.avatar = url;
                                }
                                canContinue = true;
                            }
                        }
                    } else {
                        canContinue = true;
                    }
                } catch (Exception e) {
                    canContinue = false;
                    handler.sendEmptyMessage(6);
                    e.printStackTrace();
                }
                // Stops after a failed upload, and skips the profile request when no user is
                // logged in.
                if (!canContinue || !LoginHelper.isLoggedIn(activity)) {
                    return;
                }
                // On success the modify flags are reset and the profile is copied field by field
                // into UserPrefs, so later reads return the saved values. On failure, message 17
                // dismisses the loading dialog and toasts the error text.
                AccountManager.refreshUserInfo(userProfile, new AccountManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        userProfile.resetModifyFlags();
                        userPrefs.setUserUid(userProfile.uid);
                        userPrefs.setUserAcctk(userProfile.accessToken);
                        userPrefs.setUserPhone(userProfile.mobilePhone);
                        userPrefs.setUserSex(userProfile.sex);
                        userPrefs.setUserEmail(userProfile.email);
                        userPrefs.setUserNick(userProfile.nickName);
                        userPrefs.setUserLogo(userProfile.avatar);
                        userPrefs.setUserBirth(userProfile.birth);
                        userPrefs.setUserIsNormal(userProfile.isNormal);
                        userPrefs.setUserAddress(userProfile.addr);
                        userPrefs.setUserAddressNew(userProfile.address);
                        userPrefs.setUserName(userProfile.realName);
                        userPrefs.setBirthTime(userProfile.birthTime);
                        userPrefs.setBirthAddress(userProfile.birthAddress);
                        userPrefs.setUserSignature(userProfile.personalSign);
                        // An avatar save ends with message 4, which loads the new URL and renews
                        // avatarPath. Otherwise 18 is sent only when needFinish is set, and a
                        // plain field save sends no message.
                        if (isChange) {
                            handler.sendEmptyMessage(4);// 更新成功
                        } else if (needFinish) {
                            handler.sendEmptyMessage(18);//更新成功，退出该页面
                        }
                        // Posted after every successful save, whichever branch above ran.
                        EventBus.getDefault().post(new SyncEvent(2));
                    }

                    @Override
                    public void onFailure(String errText) {
                        handler.obtainMessage(17, errText).sendToTarget();
                    }
                }, activity);
            }
        });


    }

    /**
     * Creates the temp directory for avatarPath before the crop step writes there, then opens
     * DealImageActivity with request code 0. Its result arrives in onActivityResult case 0 as a
     * "pictures" list.
     */
    protected void openImagePicker() {
        try {
            File file = new File(avatarPath);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            Intent intent = new Intent(activity, DealImageActivity.class);
            intent.putExtra("actionType", 2);
            intent.putExtra("only", true);
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the system crop action on the picked file. It asks for a square 400 by 400 image
     * written to avatarPath and not returned in the intent, and the result comes back with request
     * code 1.
     */
    public void cropImage(String fileName) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            File file = new File(fileName);
            Uri uri = CommonUtils.getFileUri(file);
            // On Android N and later these flags let the receiving app read and write the input
            // URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);

            // let every app that can handle the crop write to the output file
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, CommonUtils.getFileUri(new File(avatarPath)), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra("output", CommonUtils.getFileUri(new File(avatarPath)));
            intent.putExtra("noFaceDetection", true);
            // With return-data false the cropped image is taken from the output file, so
            // onActivityResult case 1 reads nothing from the intent.
            intent.putExtra("return-data", false);
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List position 0 maps to sex 1 and position 1 to sex 0. The preselected item uses the reverse
     * mapping, or -1 when sex is neither.
     */
    private void showSexDialog() {
        String[] items = new String[]{
                getResources().getString(R.string.boy), getResources().getString(R.string.girl)
        };
        if (sexDialog == null) {
            sexDialog = new SingleChoiceListDialog(activity);
        }
        // Items and listener are set only for a logged-in user; the dialog is shown either way.
        if (LoginHelper.isLoggedIn(activity)) {
            sexDialog.setItems(items, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int sex = -1;
                    switch (position) {
                        case 0:
                            sex = 1;
                            break;

                        case 1:
                            sex = 0;
                            break;

                        default:
                            sex = -1;
                            break;
                    }
                    // Picking the current value only closes the dialog. A change updates the
                    // label, sets modifySex and saves.
                    if (sex != userProfile.sex) {
                        userProfile.sex = sex;
                        if (userProfile.sex == 1) {
                            sexText.setText(getResources().getString(R.string.boy));
                        } else {
                            sexText.setText(getResources().getString(R.string.girl));
                        }
                        userProfile.modifySex = true;
                        saveUserInfo(false, false);
                    }
                    sexDialog.cancel();
                }
            }, userProfile.sex == 1 ? 0 : userProfile.sex == 0 ? 1 : -1);
        }
        sexDialog.show();
    }

    /**
     * Returns early while a picker is already showing. Otherwise it builds a new one each time
     * from year, month, day and hour, with isNormal 1 selecting solar mode.
     */
    private void showBirthdayDialog() {
        if (null != datePickerDialog && datePickerDialog.isShowing()) {
            return;
        }
        datePickerDialog = new DatePickerDialog(activity, userProfile.isNormal == 1 ? true : false, year, month, day, hour);
        datePickerDialog.setTitle(getString(R.string.select_date_title));
        datePickerDialog.setPositiveButton("\t" + getResources().getString(R.string.btn_ok) + "\t", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK copies the picked values into the fields and maps isSolar to isNormal 1 or 0.
                // Saving is deferred to message 100 through the handler.
                year = datePickerDialog.year;
                month = datePickerDialog.month;
                day = datePickerDialog.day;
                hour = datePickerDialog.hour;
                userProfile.isNormal = datePickerDialog.isSolar ? 1 : 0;
                userProfile.hiddenAge = datePickerDialog.hiddenAge;
                datePickerDialog.cancel();
                handler.sendEmptyMessage(100);
            }
        });
        datePickerDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.cancel();
            }
        });
        datePickerDialog.setHiddenAge(userProfile.hiddenAge);
        datePickerDialog.show();
    }

    /**
     * Redraws the calendar type, birthday text and age from the fields. It first clamps day to the
     * month length from CommonUtils.daysInMonth for the current calendar type: a day of 31 in a
     * month reported as 30 becomes 30.
     */
    private void updateBirthdayViews() {
        if (day > CommonUtils.daysInMonth(userProfile.isNormal != 0, year, month, 0)) {
            day = CommonUtils.daysInMonth(userProfile.isNormal != 0, year, month, 0);
        }
        if (LoginHelper.isLoggedIn(activity)) {
            // isNormal 0 picks R.string.nongli and 1 picks R.string.gongli; other values keep the
            // previous label.
            if (userProfile.isNormal == 0) {
                calendarTypeText.setText(R.string.nongli);
            } else if (userProfile.isNormal == 1) {
                calendarTypeText.setText(R.string.gongli);
            }
            birthdayText.setText(NoteDateFormatter.formatDate(year, month, day, userProfile.isNormal != 0 ? true : false));
        }
        // Hours 0 to 23 append the text from CommonUtils.getLunarName plus R.string.shijian_shi;
        // -1 or any value out of range appends R.string.unknown.
        if (hour >= 0 && hour <= 23) {
            birthdayText.append(" " + CommonUtils.getLunarName(hour) + getString(R.string.shijian_shi));
        } else {
            birthdayText.append(" " + getString(R.string.unknown));
        }
        // Age is the difference in calendar years only, with month and day ignored. A birth year
        // 30 before the current one shows 30, and a birth year in the current year or later leaves
        // the age blank.
        int age = Calendar.getInstance().get(Calendar.YEAR) - year;
        ageText.setText(age > 0 ? age + "" : "");
        // hiddenAge overrides all three views after they are filled.
        if (userProfile.hiddenAge) {
            calendarTypeText.setText("");
            birthdayText.setText("不展示");
            ageText.setText("不展示");
        }
    }

    /**
     * Runs the work posted through handler; codes 4, 6 and 17 send 2 to close the loading dialog
     * that 1 opens.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1:// 开启上传图片提示框
                // Created once and reused; later uploads only change its tip text.
                if (loadingDialog == null) {
                    loadingDialog = CommonUtils.createLoadingDialog(activity, getString(R.string.uploading_photo), false);
                }
                String title = (String) msg.obj;
                loadingDialog.setTipText(title);
                loadingDialog.show();
                break;

            case 2:// 停止上传的等待提示
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                break;

            case 4:// 图片上传成功
                handler.sendEmptyMessage(2);
                avatarImage.loadImage(userProfile.avatar, R.drawable.person_default);
                // A new file name, so the next crop does not overwrite the file that was just
                // uploaded.
                avatarPath = AppConstants.TEMP_DIR + System.currentTimeMillis() + ".jpg";
                CommonUtils.showToastCompat(activity, getString(R.string.uploadsuccess_photo));
                break;

            case 6:// 上传失败请稍后再试
                handler.sendEmptyMessage(2);
                CommonUtils.showToastCompat(activity, getString(R.string.uploadlogoerr));
                break;

            // Sync succeeded: reload the profile from UserPrefs, redraw it, and end a
            // pull-to-refresh if one is running.
            case 7:
                loadSettingsIntoUserInfo();
                refreshViews();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.resetPosition();
                }
                break;

            case 8:
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.resetPosition();
                }
                // A "1004" failure triggers one background check of AccountManager.getRemoteLevel.
                // "1000" repeats the sync, and any other result sends 12 to show the login notice.
                // After that single retry, further "1004" failures show nothing, while any other
                // code shows R.string.read_fail.
                if (TextUtils.equals((String) msg.obj, "1004")) {
                    if (!hasRetriedLogin) {
                        hasRetriedLogin = true;
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // Concatenating with "" turns the returned level into text for the
                                // comparison with "1000".
                                if (TextUtils.equals("" + AccountManager.getRemoteLevel(activity), "1000")) {
                                    fetchUserInfo();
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

            case 17:
                handler.sendEmptyMessage(2);
                CommonUtils.showToast((String) msg.obj);
                break;

            // Reached only when saveUserInfo ran with needFinish true and the save succeeded.
            case 18:
                CommonUtils.showToastCompat(activity, "上传成功");
                exitActivity();
                break;

            // Birthday confirmed: birth is written as year-month-day through
            // CommonUtils.getLunarName. birthTime is written as the hour followed by "00", as
            // "0000" for hour 0, or as "-1" when unknown, matching what refreshViews parses back.
            // When no user is logged in, only the views are redrawn.
            case 100:
                if (LoginHelper.isLoggedIn(activity)) {
                    userProfile.birth = year + "-" + CommonUtils.getLunarName(month) + "-" + CommonUtils.getLunarName(day);
                    if (hour == 0) {
                        userProfile.birthTime = "0000";
                    } else if (hour > 0) {
                        userProfile.birthTime = CommonUtils.getLunarName(hour) + "00";
                    } else {
                        userProfile.birthTime = "-1";
                    }
                    userProfile.modifyBirth = true;
                    saveUserInfo(false, false);
                    // The hide-age flag goes out separately through uploadHiddenAge, not with the
                    // profile save.
                    uploadHiddenAge();
                }
                updateBirthdayViews();
                break;

            default:
                break;
        }
    }

    /**
     * Sends a JSON body with the single key hidden_age. A JSON error is only logged, and the
     * object is sent as built. The null last argument means nothing here reacts to the result.
     */
    private void uploadHiddenAge() {
        JSONObject object = new JSONObject();
        try {
            object.put("hidden_age", userProfile.hiddenAge);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TagsNetUnit.uploadCusProfile(activity, object.toString(), null);
    }

    /**
     * Only RESULT_OK replies are handled, so a cancelled picker or crop changes nothing. Code 0
     * passes the first picked path to the crop step, and code 1 marks the avatar changed and
     * starts the upload and save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        ArrayList<String> list = data.getStringArrayListExtra("pictures");
                        if (list != null && list.size() > 0) {
                            cropImage(list.get(0));
                        }
                    }
                    break;

                case 1:
                    userProfile.modifyAvatar = true;
                    saveUserInfo(false, true);
                    break;

                default:
                    break;
            }

        }

        // Passed on to the superclass whatever the result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts a ShowEvent to the default EventBus each time the page is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new ShowEvent());
    }

    /**
     * Reports a page view each time the page comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -10161L, 7, 0, "", "");
    }

    /**
     * Maps the edit type to the dialog title; an unknown type falls back to
     * R.string.menu_settings.
     */
    private int getTitleResId(final int type) {
        switch (type) {
            case TYPE_NICK_NAME:
                return R.string.user_nick;

            case TYPE_SIGNATURE:
                return R.string.user_signature;

            default:
                return R.string.menu_settings;
        }
    }
}
