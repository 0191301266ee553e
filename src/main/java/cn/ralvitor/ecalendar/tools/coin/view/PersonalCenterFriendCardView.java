/*
 * Builds a card showing the user's invite code with copy-to-clipboard and the sms, wechat and pyq
 * share entries. Below these it shows either the friend count with today's profit or a scrolling
 * list of invite notices. The layout is inflated once in init, children are bound in bindViews,
 * and most clicks go through onClick. Each click is reported with EventReporter under the same id
 * given to that wrapper's setAdParams. Callers feed data through setFriendCardData,
 * setInviteBonusTip and setHolidayActivity. They must call setOwnerActivity before any click is
 * handled, because every click path uses activity, and they register a Callback for the wechat and
 * pyq buttons.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.coin.GoldTaskManagerResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MyTaskBannerBean;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.coin.ContactReadActivity;
import cn.ralvitor.ecalendar.tools.coin.ContactRecommendActivity;
import cn.ralvitor.ecalendar.tools.coin.InviteFriendActivity;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.lannenia.story.R;

import java.util.ArrayList;

/**
 * 个人中心 视图
 */

public class PersonalCenterFriendCardView extends FrameLayout implements View.OnClickListener {

    private View rootView;
    private ETADLayout smsWrapper;
    private ETADLayout wechatWrapper;
    private ETADLayout pyqWrapper;

    private Context context;
    private RelativeLayout friendLine;
    private TextView friendDesc;
    private MarqueeTextView goodNewsView;
    private ImageView newsTipImage;
    private ImageView centerImage;
    private ETADLayout leftWrapper;
    private ETADLayout rightWrapper;
    private RelativeLayout inviteInfoContainer;
    private ETADLayout goodNewsWrapper;
    private TextView inviteCode;
    private TextView smsText;
    private TextView wechatText;
    private TextView pyqText;
    private View copyIcon;
    private TextView friendSum;
    private TextView friendDonate;
    private Activity activity;
    /**
     * Performs the wechat and pyq share actions. When null, those clicks are only reported.
     */
    private Callback callback;
    private ETNetworkImageView holidayActivities;

    public PersonalCenterFriendCardView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PersonalCenterFriendCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PersonalCenterFriendCardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 初始化视图
     */
    private void init(Context context) {
        this.context = context;
        // Inflated without a parent, then added with match-parent width and wrap-content height so
        // the card's height follows its content.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_personal_center_friend, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bindViews();
    }

    public void setOwnerActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        smsWrapper = rootView.findViewById(R.id.vg_sms_wrapper);
        // Each wrapper gets a distinct negative id. onClick reports clicks under the same ids, so
        // the two places must change together.
        smsWrapper.setAdParams(-123, 32, 0);
        wechatWrapper = rootView.findViewById(R.id.vg_wechat_wrapper);
        wechatWrapper.setAdParams(-124, 32, 0);
        pyqWrapper = rootView.findViewById(R.id.vg_pyq_wrapper);
        pyqWrapper.setAdParams(-125, 32, 0);
        goodNewsWrapper = rootView.findViewById(R.id.vg_good_news_wrapper);
        goodNewsWrapper.setAdParams(-128, 32, 0);
        friendLine = rootView.findViewById(R.id.rl_friend_line_0);
        friendDesc = rootView.findViewById(R.id.tv_friend_desc);
        inviteCode = rootView.findViewById(R.id.tv_invite_code);
        inviteCode.setOnClickListener(this);

        smsText = rootView.findViewById(R.id.tv_sms);
        smsText.setOnClickListener(this);
        wechatText = rootView.findViewById(R.id.tv_wechat);
        wechatText.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_share_weixin);
        // setCompoundDrawables uses the bounds exactly as set, which fixes the icon above the text
        // at 40dp square.
        drawable.setBounds(0, 0, CommonUtils.dpToPx(context, 40), CommonUtils.dpToPx(context, 40));
        wechatText.setCompoundDrawables(null, drawable, null, null);
        pyqText = rootView.findViewById(R.id.tv_pyq);
        pyqText.setOnClickListener(this);
        Drawable drawable1 = getResources().getDrawable(R.drawable.icon_share_pengyouquan);
        drawable1.setBounds(0, 0, CommonUtils.dpToPx(context, 40), CommonUtils.dpToPx(context, 40));
        pyqText.setCompoundDrawables(null, drawable1, null, null);
        newsTipImage = rootView.findViewById(R.id.iv_news_tip);
        centerImage = rootView.findViewById(R.id.iv_center);
        leftWrapper = rootView.findViewById(R.id.vg_left);
        leftWrapper.setAdParams(-126, 32, 0);
        leftWrapper.setOnClickListener(this);
        rightWrapper = rootView.findViewById(R.id.vg_right);
        rightWrapper.setAdParams(-127, 32, 0);
        rightWrapper.setOnClickListener(this);
        goodNewsView = rootView.findViewById(R.id.tv_good_news);
        goodNewsView.setOnClickListener(this);
        inviteInfoContainer = rootView.findViewById(R.id.rl_invite_info_container);
        copyIcon = rootView.findViewById(R.id.iv_copy);
        copyIcon.setOnClickListener(this);
        friendSum = rootView.findViewById(R.id.tv_friend_sum);
        friendDonate = rootView.findViewById(R.id.tv_friend_donate);

        holidayActivities = rootView.findViewById(R.id.iv_holiday_activities);
        // onClick has no case for this view, so clicks on it do nothing until setHolidayActivity
        // installs its own listener.
        holidayActivities.setOnClickListener(this);
    }

    /**
     * Swaps the three share wrappers for a single banner image. A click asks for login first when
     * needLogin is set and the user is logged out. Otherwise it tries url as an in-app scheme and
     * opens a web view when handleScheme returns false. Does nothing if any of the four views is
     * null.
     */
    public void setHolidayActivity(final String imageUrl, final String url, final boolean needLogin) {
        if (holidayActivities != null && pyqWrapper != null && wechatWrapper != null && smsWrapper != null) {
            EventReporter.report("view", -131, 32, 0, "", "");
            holidayActivities.setVisibility(VISIBLE);
            pyqWrapper.setVisibility(GONE);
            wechatWrapper.setVisibility(GONE);
            smsWrapper.setVisibility(GONE);
            holidayActivities.loadImage(imageUrl, 0);
            holidayActivities.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.report("click", -131, 32, 0, "", "");
                    if (needLogin && !LoginHelper.isLoggedIn(activity)) {
                        RegistAndLoginActivity.openLoginActivity(activity, activity.getString(R.string.please_login));
                    } else if (!CommonUtils.handleScheme(activity, url)) {
                        WebViewActivity.openWebView(activity, url);
                    }
                }
            });
        }
    }
    /**
     * Reverses setHolidayActivity by hiding the banner and showing the three share wrappers again;
     * the banner's click listener stays installed.
     */
    public void showDefaultEntries(){
        if (holidayActivities != null && pyqWrapper != null && wechatWrapper != null && smsWrapper != null) {
            holidayActivities.setVisibility(GONE);
            pyqWrapper.setVisibility(VISIBLE);
            wechatWrapper.setVisibility(VISIBLE);
            smsWrapper.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_copy:
            case R.id.tv_invite_code:
                // Read back from the TextView, so the copied value is the trimmed code last
                // displayed by setFriendCardData.
                String code = inviteCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    MLog.e("邀请码为空");
                    return;
                }
                // Newer platforms copy through ClipData; the other branch uses the deprecated text
                // ClipboardManager.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", code);
                    cmb.setPrimaryClip(clip);
                } else {
                    @SuppressWarnings("deprecation")
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(code);
                }
                EventReporter.report("click", -121, 32, 0, "","");
                CommonUtils.showResToastCompat(activity, R.string.copy_succuss);
                break;
            case R.id.tv_good_news:
                goodNewsWrapper.reportClick();
                InviteFriendActivity.OpenInviteFriendActivity(activity,"");
                break;
            case R.id.tv_pyq:
                if (callback != null) {
                    callback.onPyqClick();
                }
                EventReporter.report("click", -125, 32, 0, "", "");
                break;
            case R.id.tv_sms:
                EventReporter.report("click", -123, 32, 0, "", "");
                // A stored flag of 1 opens the recommendation screen; any other value opens the
                // contact-reading screen.
                if (UserPrefs.getInstance(activity).getUploadContact() == 1) {
                    ContactRecommendActivity.openContactRecommendActivity(activity);
                } else {
                    ContactReadActivity.openContactReadActivity(activity);
                }
                break;
            case R.id.tv_wechat:
                if (callback != null) {
                    callback.onWechatClick();
                }
                EventReporter.report("click", -124, 32, 0, "", "");
                break;
            case R.id.vg_left:
                // The left and right wrappers open the same screen with "1" and differ only in the
                // reported id.
                InviteFriendActivity.OpenInviteFriendActivity(activity, "1");
                EventReporter.report("click", -126, 32, 0, "", "");
                break;
            case R.id.vg_right:
                InviteFriendActivity.OpenInviteFriendActivity(activity, "1");
                EventReporter.report("click", -127, 32, 0, "", "");
                break;
        }
    }

    /**
     * Shows the banner row only for a non-null banner with a non-empty title, and hides it
     * otherwise. A click is reported under banner.id only after the login check passes. The url is
     * then handled as a scheme or opened in a web view.
     */
    public void setInviteBonusTip(final MyTaskBannerBean.BannerBean banner) {
        if (banner != null && !TextUtils.isEmpty(banner.title)) {
            friendLine.setVisibility(VISIBLE);
            friendDesc.setText(banner.title);
            friendLine.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (banner.need_login && !LoginHelper.isLoggedIn(activity)) {
                        RegistAndLoginActivity.openLoginActivity(activity, activity.getString(R.string.please_login));
                    } else {
                        EventReporter.report("click", banner.id, 32, 0, "", "");
                        boolean result = CommonUtils.handleScheme(activity, banner.url);
                        if (!result) {
                            WebViewActivity.openWebView(activity, banner.url);
                        }
                    }
                }
            });
        } else {
            friendLine.setVisibility(GONE);
        }
    }

    /**显示好友余额数据
     */
    public void setFriendCardData(@Nullable GoldTaskManagerResultBean.InviteInfo inviteInfo) {
        // A null inviteInfo hides the whole card; its fields keep their old content.
        if (inviteInfo == null) {
            setVisibility(GONE);
            MLog.e("没有好友卡片");
        } else {
            setVisibility(VISIBLE);
            inviteCode.setText(inviteInfo.invite_code);
            // invite_code must be non-null here. Codes longer than 8 characters get 25dp instead
            // of 27dp, so a 10-character code gets 25dp and an 8-character one 27dp.
            if (inviteInfo.invite_code.length() > 8) {
                inviteCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);
            } else {
                inviteCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27f);
            }
            //有好友时显示好友数量和收益；无好友时显示邀请好友新闻数据
            if (inviteInfo.friend_num > 0) {
                friendSum.setText(String.valueOf(inviteInfo.friend_num));
                friendDonate.setText(String.valueOf(inviteInfo.today_profit));
                centerImage.setVisibility(VISIBLE);
                leftWrapper.setVisibility(VISIBLE);
                rightWrapper.setVisibility(VISIBLE);
                goodNewsWrapper.setVisibility(GONE);
                newsTipImage.setVisibility(GONE);
                inviteInfoContainer.setVisibility(VISIBLE);
            } else if (inviteInfo.notices != null && inviteInfo.notices.size() > 0) {
                ArrayList<String> contents = new ArrayList<>();
                if (inviteInfo.notices != null) {
                    contents.addAll(inviteInfo.notices);
                }
                goodNewsView.setShowContentArr(contents);
                goodNewsWrapper.setVisibility(VISIBLE);
                newsTipImage.setVisibility(VISIBLE);
                centerImage.setVisibility(GONE);
                leftWrapper.setVisibility(GONE);
                rightWrapper.setVisibility(GONE);
                inviteInfoContainer.setVisibility(VISIBLE);
            } else {
                MLog.e("inviteInfo.notices 为空");
                // With no friends and no notices only the info container is hidden; the other
                // children keep the visibility set by the previous call.
                inviteInfoContainer.setVisibility(GONE);
            }
        }
    }

    public void stopGoodNewsScroll(){
        if(goodNewsView != null){
            // release also removes both marquee pages, so the marquee shows no text after this
            // call.
            goodNewsView.release();
        }
    }

    /**
     * Lets the host carry out the wechat and pyq share actions; this view only reports those
     * clicks.
     */
    public interface Callback {

        void onWechatClick();

        void onPyqClick();

    }
}
