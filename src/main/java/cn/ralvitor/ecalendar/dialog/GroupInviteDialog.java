/*
 * Shows a group invitation decoded from a share code, with the inviter's avatar, nickname and
 * invite code, plus accept and deny buttons. The constructor builds and binds the views, and
 * showInvite fills them, records a tracking payload, reports two view events and shows the dialog.
 * A click on either button reports a click event, clears the clipboard, notifies the listener,
 * optionally resets the main-chat observer preference, releases the avatar image and dismisses.
 * The tracking JSON built in showInvite is shared by all later reports.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupShareCodeDetailBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码弹窗
 */
public class GroupInviteDialog extends BaseDialog implements View.OnClickListener {

    private TextView nameView;
    private TextView inviteCodeView;
    private ETNetworkImageView avatarView;
    private GroupInviteListener listener;

    /**
     * When true, either button sets the main-chat observer preference to false after the listener
     * runs.
     */
    private boolean clearSettingOnAction;

    private Button acceptButton;
    private Button denyButton;
    private LinearLayout rootView;

    /**
     * Null until showInvite builds it; the click handlers skip their event report while it is
     * null.
     */
    private JSONObject trackData;
    private Context context;
    private AppPreferences settingManager;

    public LinearLayout getRootView() {
        return rootView;
    }

    public GroupInviteDialog(@NonNull Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        settingManager = AppPreferences.getInstance(this.context);
        rootView = (LinearLayout) inflater.inflate(R.layout
                .dialog_auto_bind_friend, null);
        acceptButton = rootView.findViewById(R.id.btn_accept);
        denyButton = rootView.findViewById(R.id.btn_deny);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        nameView = rootView.findViewById(R.id.tv_name);
        // The avatar is drawn clipped to a circle.
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        inviteCodeView = rootView.findViewById(R.id.tv_invite_code);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
        acceptButton.setOnClickListener(this);
        denyButton.setOnClickListener(this);
    }

    /**
     * update invite info
     *
     * @param info                邀请跟随内容
     * @param isFromGroup         是否群内
     * @param clearSettingOnAction 是否接受或者拒绝后重置标记
     */
    public void showInvite(GroupShareCodeDetailBean.GroupShareCodeDetail info,
                             boolean isFromGroup,
                             boolean clearSettingOnAction,
                           GroupInviteListener acceptListener) {
        // The listener and flag are stored before the null check, so a null info records them but
        // returns without showing the dialog.
        this.listener = acceptListener;
        this.clearSettingOnAction = clearSettingOnAction;

        if (info == null) {
            return;
        }
        // Empty fields leave the corresponding views unchanged; the invite code is formatted into
        // a string resource.
        if (!TextUtils.isEmpty(info.avatar) && avatarView != null) {
            avatarView.loadImage(info.avatar, R.drawable.person_default);
        }
        if (!TextUtils.isEmpty(info.nick) && nameView != null) {
            nameView.setText(info.nick);
        }
        if (!TextUtils.isEmpty(info.invite_code) && inviteCodeView != null && context != null) {
            inviteCodeView.setText(context.getString(R.string.invite_code_placeholder, info.invite_code));
        }

        trackData = new JSONObject();
        try {
            // Records as a boolean whether the invite came from inside a group.
            if (isFromGroup) {
                trackData.put("groupid", true);
            } else {
                trackData.put("groupid", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One view event is reported for each button, with -3001 for accept and -3002 for deny;
        // both carry the same payload.
        EventReporter.report("view", -3001L, 36, 0, "", "", trackData.toString());
        EventReporter.report("view", -3002L, 36, 0, "", "", trackData.toString());
        show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The accept and deny paths are identical apart from the event id and the listener
            // method they call.
            case R.id.btn_accept:
                if (trackData != null) {
                    EventReporter.report("click", -3001L, 36, 0, "", "", trackData.toString());
                }
                if (context != null) {
                    CommonUtils.clearClipboard(context);
                }
                if (listener != null) {
                    listener.onAccept();
                }
                if (clearSettingOnAction) {
                    if (settingManager != null) {
                        settingManager = AppPreferences
                                .getInstance(context);
                    }
                    settingManager.setMainChatObserver(false);
                }
                break;
            case R.id.btn_deny:
                if (trackData != null) {
                    EventReporter.report("click", -3002L, 36, 0, "", "", trackData.toString());
                }
                if (context != null) {
                    CommonUtils.clearClipboard(context);
                }
                if (listener != null) {
                    listener.onDeny();
                }
                if (clearSettingOnAction) {
                    if (settingManager != null) {
                        settingManager = AppPreferences
                                .getInstance(context);
                    }
                    settingManager.setMainChatObserver(false);
                }
                break;
        }
        // For both buttons, the avatar is released before the dialog is dismissed.
        if (avatarView!=null){
            avatarView.release();
        }
        dismiss();
    }

    public interface GroupInviteListener {
        void onAccept();

        void onDeny();
    }
}
