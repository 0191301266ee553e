/*
 * Shows an invitation to join a group, built from a GroupShareCodeDetail, and reports the user's
 * accept or deny choice through Listener. The layout is inflated by hand so its root stays
 * reachable through getContentView. showInvite fills the views and shows the dialog. onClick
 * clears the clipboard, notifies the listener, releases the avatar image and dismisses.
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
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

public class InviteJoinTeamDialog extends BaseDialog implements View.OnClickListener{

    private LinearLayout contentView;
    private Button acceptButton;
    private Listener listener;
    private Context dialogContext;
    private Button denyButton;
    private TextView groupNameView;
    private ETNetworkImageView avatarView;
    private TextView userNameView;
    private TextView locationView;


    public LinearLayout getContentView() {
        return contentView;
    }

    public InviteJoinTeamDialog(@NonNull Context context) {
        super(context, R.style.no_background_dialog);
        dialogContext = context;
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_invite_join_team, null);
        acceptButton = contentView.findViewById(R.id.btn_accept);
        denyButton = contentView.findViewById(R.id.btn_deny);
        avatarView = contentView.findViewById(R.id.iv_avatar);
        groupNameView = contentView.findViewById(R.id.tv_group_name);
        locationView = contentView.findViewById(R.id.tv_location);
        userNameView = contentView.findViewById(R.id.tv_user_name);
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
        acceptButton.setOnClickListener(this);
        denyButton.setOnClickListener(this);
    }

    /**
     * The listener is stored before any check, but a null detail, an empty group name or a missing
     * text view leaves the dialog unshown.
     */
    public void showInvite(GroupShareCodeDetailBean.GroupShareCodeDetail detail, Listener listener){
        this.listener = listener;
        if(detail == null){
            return;
        }
        if(TextUtils.isEmpty(detail.group_name)){
            return;
        }
        if(groupNameView == null || locationView == null || userNameView == null){
            return;
        }
        // The avatar is optional; when its view is absent the rest of the invite is still shown.
        if(avatarView != null){
            avatarView.loadImage(detail.group_avatar, R.drawable.person_default_team);
            
        }
        groupNameView.setText(detail.group_name);
        if(!TextUtils.isEmpty(detail.nick)){
            // The nickname is appended directly after the fixed prefix; without a nickname the
            // prefix is shown alone.
            userNameView.setText("你的好友"+detail.nick);
        }else{
            userNameView.setText("你的好友");
        }

        // An empty location leaves whatever text the layout gives the view.
        if(!TextUtils.isEmpty(detail.group_location)){
            locationView.setText(detail.group_location);
        }

        show();
        EventReporter.report("view", -1512, 28, 0, "", "");
    }


    public interface Listener{
         void onAccept();
         void onDeny();
    }

    /**
     * After the switch, any click releases the avatar and dismisses, so the dialog closes once per
     * choice. Only accept reports a click event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_accept:
                EventReporter.report("click", -1512, 28, 0, "", "");
                if(dialogContext != null){
                    CommonUtils.clearClipboard(dialogContext);
                }
                if(listener != null){
                    listener.onAccept();
                }
                break;
            case R.id.btn_deny:
                if(dialogContext != null){
                    CommonUtils.clearClipboard(dialogContext);
                }
                if(listener != null){
                    listener.onDeny();
                }
                break;
        }
        if(avatarView != null){
            avatarView.release();
        }
        dismiss();
    }
}
