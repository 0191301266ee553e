/*
 * Builds and drives the header of a life-section user profile: the constructor inflates the
 * layout, looks up every child view and wires clicks back to this object, and bindData fills those
 * views from a LifePersonalInfoResponseBean. The bound bean is kept as shared state, and the click
 * handlers, focus dialogs and network callbacks all read it, so bindData must run before they can
 * do anything. Follow and unfollow go through AttentionApi. On success, updateFocusState rewrites
 * the bean's status, restyles the focus and chat buttons, and a FocusChangeEvent is posted on the
 * default EventBus so other screens can sync.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.net.LifePersonalInfoResponseBean;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.dialog.FocusDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivity;
import cn.ralvitor.ecalendar.settings.skin.SkinPaths;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.fishpool.GoldSignStatisticsActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.PostNavigator;
import cn.ralvitor.ecalendar.tools.life.focus.FocusChangeEvent;
import cn.ralvitor.ecalendar.tools.life.focus.LifeFocusAndFansActivity;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the single click listener for all of the header's clickable children and dispatches on
 * view id in onClick.
 */
public class LifeProfileHeader implements View.OnClickListener {
    private LinearLayout fansLayout;
    private LinearLayout focusLayout;
    private ViewGroup headView;
    private TextView nickNameText;
    private TextView signatureText;
    private ImageView genderIcon;
    private TextView fansCountText;
    private TextView focusCountText;
    private Activity activity;
    private LocationHelper themeManager;
    private ETNetworkImageView avatarView;
    private ETNetworkImageView medalIcon;
    private ProgressBar loadingBar;
    /**
     * Last bean passed to bindData. Its data.status is also changed locally by updateFocusState,
     * so it may differ from what the server first sent.
     */
    private LifePersonalInfoResponseBean personalInfo;
    private TextView focusButton;
    private TextView chatButton;
    private AttentionApi friendManager;
    private View editInfoView;
    private View statisticsView;
    private ETADLayout astroLayout;
    private TextView astroText;
    private TextView astroTipsText;
    /**
     * Index into the astro_name string array. It keeps its previous value when a later bind skips
     * or fails the birthday branch.
     */
    private int astroIndex = 0;
    private ImageView appreciateIcon;
    private TextView appreciateCount;
    private LinearLayout appreciateLayout;
    private TextView appreciateRecordText;
    private ETNetworkImageView levelIcon;
    private ImageView daRenIcon;

    public ViewGroup getView() {
        return headView;
    }

    /**
     * All view lookups happen here, so every field except personalInfo is set once the constructor
     * returns. No profile data is shown until bindData is called.
     */
    public LifeProfileHeader(Activity activity) {
        this.activity = activity;
        friendManager = new AttentionApi();
        // Inflated with a null parent from the application context. The caller must attach
        // getView() to its own container.
        headView = (ViewGroup) LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.view_life_my_thread_head, null);
        themeManager = LocationHelper.getInstance(this.activity);

        levelIcon = headView.findViewById(R.id.iv_level_icon);
        medalIcon = headView.findViewById(R.id.iv_medal_icon);
        appreciateLayout = headView.findViewById(R.id.ll_appreciate_record);
        appreciateLayout.setOnClickListener(this);
        appreciateCount = headView.findViewById(R.id.tv_appreciate);
        appreciateRecordText = headView.findViewById(R.id.tv_appreciate_record);
        appreciateIcon = headView.findViewById(R.id.iv_appreciate_record);
        fansCountText = headView.findViewById(R.id.text_fans);
        focusCountText = headView.findViewById(R.id.text_focus);
        fansLayout = headView.findViewById(R.id.ll_fans);
        fansLayout.setOnClickListener(this);
        focusLayout = headView.findViewById(R.id.ll_focus);
        focusLayout.setOnClickListener(this);
        nickNameText = headView.findViewById(R.id.text_nickName);
        signatureText = headView.findViewById(R.id.tv_signature);
        editInfoView = headView.findViewById(R.id.edit_info);
        editInfoView.setOnClickListener(this);
        statisticsView = headView.findViewById(R.id.tv_statistics);
        statisticsView.setOnClickListener(this);
        avatarView = headView.findViewById(R.id.image_avatar);
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarView.setOnClickListener(this);
        genderIcon = headView.findViewById(R.id.iv_gender);
        // A skin name starting with bg_skin_ loads the skin's avatar image file, with the default
        // person drawable as fallback. Any other skin uses the default drawable directly.
        if(themeManager.getSkinName().startsWith("bg_skin_")){
            avatarView.loadImage(SkinPaths.getSkinFilePath(this.activity,"skin_img_avatar_avatar.png"),R.drawable.person_default);
        }else{
            avatarView.setImageResource(R.drawable.person_default);
        }
        astroLayout = headView.findViewById(R.id.rl_astro);
        astroLayout.setOnClickListener(this);
        astroText = headView.findViewById(R.id.text_astro);
        astroTipsText = headView.findViewById(R.id.text_astro_tips);
        daRenIcon = headView.findViewById(R.id.iv_daren);
        daRenIcon.setOnClickListener(this);

        loadingBar = headView.findViewById(R.id.pb_loading);
        focusButton = headView.findViewById(R.id.tv_foucs);
        focusButton.setOnClickListener(this);
        chatButton = headView.findViewById(R.id.tv_chat);
        chatButton.setOnClickListener(this);
    }

    /**
     * A null bean leaves every view unchanged. A bean with null data only hides the level icon and
     * stops there. Otherwise each section below is refreshed from data.
     */
    public void bindData(LifePersonalInfoResponseBean personalInfo) {
        if (personalInfo != null) {
            this.personalInfo = personalInfo;
            if(this.personalInfo.data != null){
                // Own profile shows the appreciate, edit and, when the post-shop entrance is
                // enabled, statistics views. Another user's profile shows the focus button
                // instead.
                boolean isSelf = this.personalInfo.data.isSelf;
                appreciateLayout.setVisibility(isSelf ? View.VISIBLE : View.GONE);
                appreciateIcon.setVisibility(isSelf ? View.VISIBLE : View.GONE);
                editInfoView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
                statisticsView.setVisibility(isSelf && PostNavigator.isPostShopEntranceVisible(activity) ? View.VISIBLE : View.GONE);
                focusButton.setVisibility(isSelf ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(this.personalInfo.data.nim_id) && !isSelf) {
                    // The chat "view" event is reported only when the button goes from not visible
                    // to visible, so repeated binds do not report it again.
                    if (chatButton.getVisibility() != View.VISIBLE) {
                        EventReporter.report("view", -1028L, 7, 0, "", "");
                    }
                    chatButton.setVisibility(View.VISIBLE);
                } else {
                    chatButton.setVisibility(View.GONE);
                }
                // An empty level_icon leaves the level icon in whatever state an earlier bind left
                // it.
                if (!TextUtils.isEmpty(personalInfo.data.level_icon)){
                    levelIcon.loadImage(personalInfo.data.level_icon, 0);
                    levelIcon.setVisibility(View.VISIBLE);
                }
            }else{
                levelIcon.setVisibility(View.GONE);
                // everything below reads the profile data
                return;
            }

            // Reached only with non-null data, because the null-data branch above returns.
            if(!TextUtils.isEmpty(personalInfo.data.medal_icon)){
                medalIcon.setVisibility(View.VISIBLE);
                medalIcon.loadImage(personalInfo.data.medal_icon, 0);
            }else{
                medalIcon.setVisibility(View.GONE);
            }
            avatarView.loadImage(this.personalInfo.data.avatar, R.drawable.person_default);
            nickNameText.setText(this.personalInfo.data.nick_name);
            if (!TextUtils.isEmpty(this.personalInfo.data.personal_sign)) {
                signatureText.setText(this.personalInfo.data.personal_sign);
                signatureText.setVisibility(View.VISIBLE);
            } else {
                signatureText.setVisibility(View.GONE);
            }
            // sex 1 shows the male icon and 0 the female icon. Any other value hides the icon.
            if (this.personalInfo.data.sex == 1) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(R.drawable.icon_sex_male);
            } else if (this.personalInfo.data.sex == 0) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(R.drawable.icon_sex_female);
            } else {
                genderIcon.setVisibility(View.GONE);
            }

            // Counts are formatted by CommonUtils: plain formatWan for fans and follows, and
            // formatWanWithUnit for the two tip totals. With null stats the counters keep their
            // previous text.
            if (personalInfo.data.stats != null){
                fansCountText.setText(CommonUtils.formatWan(personalInfo.data.stats.fansCount));
                focusCountText.setText(CommonUtils.formatWan(personalInfo.data.stats.attentionCount));
                appreciateCount.setText(CommonUtils.formatWanWithUnit(personalInfo.data.stats.earnTipCount, true));
                appreciateRecordText.setText(CommonUtils.formatWanWithUnit(personalInfo.data.stats.costTipCount, true));
            }

            // Any exception in this block, such as a birthday that does not parse or an index
            // outside astro_name, hides the astro row instead of failing the whole bind.
            try {
                if(TextUtils.isEmpty(this.personalInfo.data.birthday)){
                    astroLayout.setVisibility(View.GONE);
                }else{
                    astroLayout.setVisibility(View.VISIBLE);

                    // After parse, the formatter's own Calendar holds the parsed fields, which is
                    // why getCalendar() is read on the next lines rather than the returned Date.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    sdf.parse(this.personalInfo.data.birthday);
                    Calendar cal = sdf.getCalendar();
                    int year = cal.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so one is added. For example, "1990-03-21"
                    // gives year 1990, month 3, day 21.
                    int month = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    if(this.personalInfo.data.birthdayType == 1){
                        // An out-of-range year hides the row, but the index and text are still
                        // computed and set below.
                        if(!CommonUtils.isYearInRange(year)){
                            astroLayout.setVisibility(View.GONE);
                        }
                        astroIndex = CommonUtils.getConstellationIndex(month, day);
                    }else{
                        CnNongLiManager calendar = new CnNongLiManager();
                        // birthdayType other than 1 converts the date with nongliToGongli. Index 0
                        // of the result is used as the year, 1 as the month and 2 as the day, and
                        // the range check and constellation lookup run on these converted values.
                        long[] gongliDate = calendar.nongliToGongli(year, month, day, false);
                        if(!CommonUtils.isYearInRange((int)gongliDate[0])){
                            astroLayout.setVisibility(View.GONE);
                        }
                        astroIndex = CommonUtils.getConstellationIndex((int)gongliDate[1], (int)gongliDate[2]);
                    }
                    // The tip text differs by whether the profile is the viewer's own.
                    String astroNames[] = activity.getResources().getStringArray(R.array.astro_name);
                    astroText.setText(astroNames[astroIndex]);
                    if(this.personalInfo.data.isSelf){
                        astroTipsText.setText(R.string.xingzuo);
                    }else{
                        astroTipsText.setText(R.string.personal_pair);
                    }
                }
            }catch (Exception e){
                astroLayout.setVisibility(View.GONE);
            }
            // Only expert_status decides the badge, so this keeps it in step with every full bind.
            updateExpertBadge(personalInfo.data.vip_status, personalInfo.data.expert_status);
        }
    }

    /**
     * Shows the badge only for expertStatus 1 and hides it for any other value. vipStatus does not
     * affect the result.
     */
    public void updateExpertBadge(int vipStatus, int expertStatus) {
        if (expertStatus == 1) {
            daRenIcon.setVisibility(View.VISIBLE);
        }else{
            daRenIcon.setVisibility(View.GONE);
        }
    }

    public LifePersonalInfoResponseBean getPersonalInfo() {
        return personalInfo;
    }

    @Override
    public void onClick(View v) {
        Intent go_intent;
        // Handlers that read profile data return early when no data is bound. The badge,
        // appreciate-record and statistics entries do not need it.
        switch (v.getId()) {
            case R.id.iv_daren:{
                EventReporter.report("click", -1021L, 7, 0, "", "");
                go_intent = new Intent(activity, WebViewActivity.class);
                go_intent.putExtra("webUrl", "https://short.app.example/t/4248241");
                activity.startActivity(go_intent);
                break;
            }
            // Edit and avatar share one path. On your own profile it opens settings, or login when
            // logged out. On another user's profile it opens the image viewer on the avatar URL at
            // position 0.
            case R.id.edit_info:
            case R.id.image_avatar:
                if (this.personalInfo == null || this.personalInfo.data == null) return;
                if (this.personalInfo.data.isSelf){
                    if (LoginHelper.isLoggedIn(activity)) {
                        go_intent = new Intent(activity, UserInfoSettingsActivity.class);
                        activity.startActivity(go_intent);
                    } else {
                        go_intent = new Intent(activity, RegistAndLoginActivity.class);
                        activity.startActivity(go_intent);
                    }
                    EventReporter.report("click", -1012L, 7, 0, "", "");
                }else{
                    // With an empty avatar URL nothing opens. A failure to start the viewer is
                    // only printed.
                    if (!TextUtils.isEmpty(this.personalInfo.data.avatar)) {
                        try {
                            go_intent = new Intent(activity, ImageViewer.class);
                            go_intent.putExtra("pic_paths", new String[]{this.personalInfo.data.avatar});
                            go_intent.putExtra("position", 0);
                            activity.startActivity(go_intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.ll_fans:
                if (this.personalInfo == null || this.personalInfo.data == null) return;
                // Your own lists need a login first. Another user's lists open without one, but
                // only when userKey is non-empty.
                if (this.personalInfo.data.isSelf && !LoginHelper.isLoggedIn(activity)) {
                    go_intent = new Intent(activity, RegistAndLoginActivity.class);
                    activity.startActivity(go_intent);
                } else {
                    if (!TextUtils.isEmpty(this.personalInfo.data.userKey)) {
                        go_intent = new Intent(activity, LifeFocusAndFansActivity.class);
                        go_intent.putExtra("userKey", this.personalInfo.data.userKey);
                        go_intent.putExtra("userName", this.nickNameText.getText());
                        // pos_type 1 marks the fans tab here. The focus entry below passes 0 for
                        // the same activity.
                        go_intent.putExtra("pos_type", 1);
                        activity.startActivity(go_intent);
                    }
                }
                break;
            case R.id.ll_focus:
                if (this.personalInfo == null || this.personalInfo.data == null) return;
                if (this.personalInfo.data.isSelf && !LoginHelper.isLoggedIn(activity)) {
                    go_intent = new Intent(activity, RegistAndLoginActivity.class);
                    activity.startActivity(go_intent);
                } else {
                    if (!TextUtils.isEmpty(this.personalInfo.data.userKey)) {
                        go_intent = new Intent(activity, LifeFocusAndFansActivity.class);
                        go_intent.putExtra("userKey", this.personalInfo.data.userKey);
                        go_intent.putExtra("userName", this.nickNameText.getText());
                        go_intent.putExtra("pos_type", 0);
                        activity.startActivity(go_intent);
                    }
                }
                break;

            case R.id.ll_appreciate_record:
                WebViewActivity.openWebView(activity, "https://task.app.example/appreciation_record.html?is_full_screen=1&no_share=1&color=1");
                break;

            case R.id.tv_chat:{
                if (this.personalInfo == null || this.personalInfo.data == null) {
                    return;
                }
                // Builds a relation bean from the profile's nim_id, uid and nick name and opens a
                // single chat with it. It assumes FriendsRelationRespBean creates its data object
                // itself, since data is written without a null check.
                if (!TextUtils.isEmpty(this.personalInfo.data.nim_id)){
                    EventReporter.report("click", -1028L, 7, 0, "", "");
                    FriendsRelationRespBean bean = new FriendsRelationRespBean();
                    bean.data.friend_id = this.personalInfo.data.nim_id;
                    bean.data.friend_uid = this.personalInfo.data.uid;
                    bean.data.friend_name = this.personalInfo.data.nick_name;
                    bean.data.friend_volunteer = true;
                    SingleChatActivity.openChatActivity(activity, bean, null);
                }
                break;
            }
            case R.id.tv_foucs: {
                // Returns early while personalInfo or its data is null.
                if (this.personalInfo == null || this.personalInfo.data == null)return;
                // Logged-out users get a toast and the login screen, and no follow request is
                // sent.
                if (!LoginHelper.isLoggedIn(activity)) {
                    CommonUtils.showToast(activity.getResources().getString(R.string.please_login));
                    go_intent = new Intent(activity, RegistAndLoginActivity.class);
                    activity.startActivity(go_intent);
                } else {
                    // Status 1 or 3 means already followed, so tapping asks to unfollow. Status 0,
                    // 2 or any other value sends a follow request.
                    if (this.personalInfo.data.status == 1 || this.personalInfo.data.status == 3) {
                        showUnfocusDialog(this.personalInfo.data.status);
                    } else {
                        focusUser();
                    }
                }
                // Reported on every tap that gets past the null check, whether or not the user is
                // logged in.
                EventReporter.report("click", -1024L, 7, 0, "", "");
                break;
            }
            case R.id.tv_statistics:
                activity.startActivity(new Intent(activity, GoldSignStatisticsActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Returns null while the focus button is missing or not visible. Otherwise it returns the
     * button's screen x and y in a two-element array.
     */
    public int[] getFocusButtonLocation() {
        if (focusButton == null || focusButton.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] location = new int[2];
        focusButton.getLocationOnScreen(location);
        return location;
    }

    /**
     * flowState is the current focus status, either 1 or 3 from onClick. Only the negative button
     * triggers unfocusUser, and the positive button runs no action of its own.
     */
    private void showUnfocusDialog(int flowState) {
        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.setTitleText(activity.getString(R.string.wenxintishi));
        dialog.setMessageText(String.format(activity.getString(R.string.confirm_cancel_focus), this.personalInfo.data.nick_name));
        dialog.getMessageView().setGravity(Gravity.CENTER);
        // Status 3 shows an extra fixed tip under the message. Status 1 shows only the confirm
        // text.
        if (flowState == 3) {
            TextView tipView = dialog.getExtraTipView();
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("取消后将解除好友关系");
        }
        dialog.setNegativeButton(activity.getString(R.string.btn_cancel_focus), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unfocusUser();
            }
        });
        dialog.setPositiveButton(activity.getString(R.string.btn_ok_focus), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * Sends a follow request for the bound userKey while showing the loading bar. An empty userKey
     * sends nothing.
     */
    private void focusUser() {
        if (this.personalInfo == null || TextUtils.isEmpty(this.personalInfo.data.userKey)) return;
        loadingBar.setVisibility(View.VISIBLE);
        ArrayList<String> userKeys = new ArrayList<String>();
        userKeys.add(this.personalInfo.data.userKey);
        friendManager.addAttentions(activity, userKeys, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object response) {
                // The status is read before it is changed. From 0 the new status is 1 and the
                // first-follow dialog (flag 1) is shown. From any other value, for example 2, the
                // new status is 3 and the flag 2 dialog is shown.
                if (personalInfo.data.status == 0) {
                    updateFocusState(1);
                    showFocusResultDialog(1);
                } else {
                    updateFocusState(3);
                    showFocusResultDialog(2);
                }
                CommonUtils.showResToast(R.string.focus_success);
                loadingBar.setVisibility(View.GONE);
                // Posted after updateFocusState, so the event carries the new status.
                EventBus.getDefault().post(new FocusChangeEvent(personalInfo.data.userKey, personalInfo.data.status));
            }

            @Override
            public void onError(Object response) {
                try {
                    // A NetResponse with status 3002 shows the follow-limit toast. Any other
                    // failure shows the generic network error.
                    if (response instanceof NetResponse && ((NetResponse) response).status == 3002) {
                        CommonUtils.showResToast(R.string.focus_reach_limit);

                    } else {
                        CommonUtils.showResToast(R.string.net_error);
                    }
                    loadingBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * flag 1 shows the dialog at most once, guarded by an AppPreferences marker that is set before
     * showing. flag 2 shows it every time. Only flag 2 dialogs act on their buttons.
     */
    private void showFocusResultDialog(final int flag) {
        if (flag == 1) {
            final AppPreferences pm = AppPreferences.getInstance(activity);
            if (pm.isFocusDialogShown()) {
                return;
            }
            pm.setFocusDialogShown();
        }
        FocusDialog dialog = new FocusDialog(activity, new FocusDialog.FocusDialogListener() {
            @Override
            public void onConfirm() {
                if (flag != 1) {
                    // Triggers the chat button's own click path, which opens the chat when nim_id
                    // is set.
                    chatButton.performClick();
                }
            }

            @Override
            public void onLookAddressBook() {
                if (flag != 1) {
                    ContactsActivity.open(activity);
                }
            }
        }, flag);
        dialog.show();
    }

    /**
     * Mirror of focusUser. It sends a cancel request for the bound userKey and shows the loading
     * bar until a result arrives.
     */
    private void unfocusUser() {
        if (this.personalInfo == null || TextUtils.isEmpty(this.personalInfo.data.userKey)) return;
        loadingBar.setVisibility(View.VISIBLE);
        ArrayList<String> userKeys = new ArrayList<String>();
        userKeys.add(this.personalInfo.data.userKey);
        friendManager.cancelAttentions(activity, userKeys, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object response) {
                // Unfollowing from 3 gives 2. From any other status, such as 1, it gives 0.
                if (personalInfo.data.status == 3) {
                    updateFocusState(2);
                } else {
                    updateFocusState(0);
                }
                loadingBar.setVisibility(View.GONE);
                // Posted after the state update, so listeners get the new status.
                EventBus.getDefault().post(new FocusChangeEvent(personalInfo.data.userKey, personalInfo.data.status));
            }

            @Override
            public void onError(Object response) {
                CommonUtils.showResToast(R.string.net_error);
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Writes the status into the bound bean first, so later clicks branch on it, then restyles the
     * buttons. Values outside 0 to 3 change only the stored status.
     */
    void updateFocusState(int status) {
        if (personalInfo != null && personalInfo.data != null) {
            personalInfo.data.status = status;
        }
        switch (status) {
            case 0:
            case 2:
                chatButton.setVisibility(View.GONE);
                focusButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_foucs, 0, 0, 0);
                focusButton.setText(R.string.focus);
                focusButton.setTextColor(ActivityCompat.getColor(activity,R.color.white));
                focusButton.setBackgroundResource(R.drawable.shape_solid_242424_r20_s_white);
                break;
            case 1:
                chatButton.setVisibility(View.GONE);
                focusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                focusButton.setText(R.string.focused);
                focusButton.setTextColor(ActivityCompat.getColor(activity,R.color.white_60));
                focusButton.setBackgroundResource(R.drawable.shape_solid_242424_r20_s_white60);
                break;
            // Status 3 reads personalInfo.data.nim_id, so it needs bound data. The chat button
            // appears only when nim_id is non-empty, and its view event is reported only on the
            // change to visible.
            case 3:
                focusButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                focusButton.setText(R.string.attention_mutual);
                focusButton.setTextColor(ActivityCompat.getColor(activity,R.color.white_60));
                focusButton.setBackgroundResource(R.drawable.shape_solid_242424_r20_s_white60);
                if (!TextUtils.isEmpty(personalInfo.data.nim_id)){
                    if (chatButton.getVisibility() != View.VISIBLE) {
                        EventReporter.report("view", -1028L, 7, 0, "", "");
                    }
                    chatButton.setVisibility(View.VISIBLE);
                } else {
                    chatButton.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
