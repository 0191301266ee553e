/*
 * Shows one of three prompts in a shared layout: open a group, grant location permission, or
 * create a team for a poi. It then routes the OK and cancel taps to match. Each show method
 * rewrites the text, visibility and styling of the same views. It also sets matchPoi, resolved and
 * poiData or groupInfo, which onClick later reads to choose an action. onClick dismisses first. OK
 * then opens MatchPoiActivity, asks the listener to create a team, or opens the group chat, in
 * that order of precedence. Cancel reaches the listener only while neither the permission state
 * nor the poi state has been shown.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.chatroom.MatchPoiActivity;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

public class JoinPoiDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleText;
    private TextView tipsText;
    private TextView poiNameText;
    private TextView okText;
    private TextView cancelText;
    private ETNetworkImageView avatarImage;
    private ImageView noLocationImage;

    /**
     * Null when the theme-only constructor is used; then OK does nothing beyond dismissing, and
     * cancel never calls back.
     */
    private JoinListener listener;
    /**
     * Set only by showPoi; showGroup clears it so that a poi from an earlier showPoi cannot
     * outrank the group in onClick.
     */
    private PoiData poiData = null;
    private GroupInfo groupInfo;
    /**
     * True only after showLocationPermission; on OK it takes precedence over both poiData and
     * groupInfo.
     */
    private boolean matchPoi = false;
    // once the permission or poi state is shown, the cancel button only closes the dialog
    private boolean resolved = false;

    /**
     * Does not set listener. Outside taps are disabled, so the prompt stays until a button is
     * tapped.
     */
    public JoinPoiDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_join_poi);
        initViews();
    }

    public JoinPoiDialog(@NonNull Context context, JoinListener listener) {
        this(context, R.style.no_background_dialog);
        this.listener = listener;
    }

    public void showGroup(@NonNull GroupInfo groupBean) {
        // context is inherited from BaseDialog; when it is null the call leaves every view and
        // flag untouched.
        if (context == null) {
            return;
        }
        groupInfo = groupBean;
        // Resets every state flag so that a dialog reused after showPoi or showLocationPermission
        // acts as a group prompt again.
        poiData = null;
        matchPoi = false;
        resolved = false;
        if (avatarImage != null) {
            avatarImage.setVisibility(View.VISIBLE);
        }
        if (poiNameText != null) {
            poiNameText.setVisibility(View.VISIBLE);
            // An empty group name keeps whatever text the view already holds, which can be an
            // earlier poi name.
            if (!TextUtils.isEmpty(groupBean.group_name)) {
                poiNameText.setText(groupBean.group_name);
            }
        }
        if (cancelText != null) {
            cancelText.setVisibility(View.VISIBLE);
            cancelText.setText("我不在这里");
            // View events are reported here when the texts are set, whether or not show() is
            // called later; each id matches the one sent by the corresponding click in onClick.
            EventReporter.report("view", -6571L, 35, 0, "", "");
        }
        if (noLocationImage != null) {
            noLocationImage.setVisibility(View.GONE);
        }
        if (okText != null) {
            okText.setText("查看小队");
            EventReporter.report("view", -6570L, 35, 0, "", "");
        }
        if (titleText != null) {
            titleText.setText("你的邻居都在小队里");
        }
        if (tipsText != null) {
            tipsText.setTextColor(context.getResources().getColor(R.color.color_494949));
            tipsText.setTypeface(Typeface.DEFAULT_BOLD);
            tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            tipsText.setText("快进来看看邻居们都在聊什么");
        }
        if (avatarImage != null) {
            avatarImage.loadImage(groupBean.group_avatar, R.drawable.person_default_team);
        }
    }

    public void showLocationPermission() {
        if (context == null) {
            return;
        }
        // groupInfo and poiData are left as they are, because matchPoi alone decides the OK action
        // in this state.
        matchPoi = true;
        resolved = true;
        if (avatarImage != null) {
            avatarImage.setVisibility(View.GONE);
        }
        if (poiNameText != null) {
            poiNameText.setVisibility(View.GONE);
        }
        if (cancelText != null) {
            cancelText.setVisibility(View.VISIBLE);
            cancelText.setText("下次吧");
        }
        if (noLocationImage != null) {
            noLocationImage.setVisibility(View.VISIBLE);
        }
        if (titleText != null) {
            titleText.setText("邻里福利已为你准备好");
        }
        if (tipsText != null) {
            tipsText.setTextColor(context.getResources().getColor(R.color.color_666666));
            tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tipsText.setText("请打开定位权限");
        }
        if (okText != null) {
            okText.setText("打开权限");
            EventReporter.report("view", -6573L, 35, 0, "", "");
        }
    }

    public void showPoi(PoiData poi) {
        if (context == null) {
            return;
        }
        // A null poi still clears poiData and sets resolved, but leaves the views unchanged. OK
        // then falls through to groupInfo if a group was shown earlier, and cancel only closes.
        matchPoi = false;
        resolved = true;
        poiData = poi;
        if (poi != null) {
            if (titleText != null) {
                titleText.setText("你的邻居需要一名队长");
            }
            if (tipsText != null) {
                tipsText.setTextColor(context.getResources().getColor(R.color.color_494949));
                tipsText.setTypeface(Typeface.DEFAULT_BOLD);
                tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                tipsText.setText("现在创建队长还有更多奖励");
            }
            if (poiNameText != null) {
                poiNameText.setVisibility(View.VISIBLE);
            }
            if (poiNameText != null && !TextUtils.isEmpty(poi.poi_name)) {
                poiNameText.setText(poi.poi_name + "小队");
            }
            if (avatarImage != null) {
                avatarImage.setVisibility(View.VISIBLE);
                // Passes an empty URL together with the location drawable as the fallback image.
                avatarImage.loadImage("", R.drawable.chat_img_loaction);
            }
            if (cancelText != null) {
                cancelText.setVisibility(View.VISIBLE);
                cancelText.setText("下次吧");
            }
            if (noLocationImage != null) {
                noLocationImage.setVisibility(View.GONE);
            }
            if (okText != null) {
                okText.setText("创建小队");
                EventReporter.report("view", -6572L, 35, 0, "", "");
            }
        }
    }

    private void initViews() {
        titleText = findViewById(R.id.tv_title);
        tipsText = findViewById(R.id.tv_tips);
        poiNameText = findViewById(R.id.tv_poi_name);
        okText = findViewById(R.id.tv_ok);
        okText.setOnClickListener(this);
        cancelText = findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this);
        avatarImage = findViewById(R.id.iv_avatar);
        noLocationImage = findViewById(R.id.iv_no_location);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window spans the full screen width recorded in AppConstants and is centered.
        lp.width = AppConstants.screenWidth;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        // Dismissing before the switch means every tap closes the dialog, including the cancel
        // path that returns early.
        dismiss();
        switch (view.getId()) {
            case R.id.tv_ok:
                if (listener != null) {
                    // The listener must be non-null even for the permission path, although that
                    // path only starts an activity and never calls the listener.
                    if (matchPoi) {
                        EventReporter.report("click", -6573L, 35, 0, "", "");
                        Intent intent = new Intent(context, MatchPoiActivity.class);
                        context.startActivity(intent);
                    } else if (poiData != null) {
                        EventReporter.report("click", -6572L, 35, 0, "", "");
                        listener.onCreateTeam(poiData);
                    } else if (groupInfo != null) {
                        EventReporter.report("click", -6570L, 35, 0, "", "");
                        // Copies the group fields into a chat entry so that MultiChatActivity can
                        // open the group directly.
                        RecentContactsResultBean.RecentContactsBean bean =
                                new RecentContactsResultBean.RecentContactsBean();
                        bean.im_group_id = groupInfo.im_group_id;
                        bean.group_id = groupInfo.group_id;
                        bean.name = groupInfo.group_name;
                        bean.avatar = groupInfo.group_avatar;
                        bean.member_num = groupInfo.group_member_num;
                        MultiChatActivity.startPoi(context, true, bean);
                    }
                }
                break;
            case R.id.tv_cancel:
                // dismiss() has already run, so returning here only skips onNotHere and its click
                // report.
                if (matchPoi || resolved) {
                    return;
                }
                if (listener != null) {
                    EventReporter.report("click", -6571L, 35, 0, "", "");
                    listener.onNotHere();
                }
                break;
            default:
                break;
        }

    }

    public interface JoinListener {
        void onNotHere();

        void onCreateTeam(PoiData poi);

    }
}
