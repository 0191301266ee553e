/*
 * Shown after a team is created, offering two next steps: open the new team's group chat, or go
 * invite friends. The caller must pass the group through setGroupInfo before the chat button can
 * open anything. show reports a view event for each of the two buttons. Back presses and outside
 * taps cannot cancel the dialog, so the two buttons are the only way out; each tap dismisses it
 * and posts a NoDataEvent on the default EventBus.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.TeamInviteFriendsActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.eventbus.event.NoDataEvent;
import cn.lannenia.story.R;

public class TeamCreateSuccessDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;

    private LinearLayout rootLayout;

    private TextView negativeText;
    private TextView positiveText;
    private GroupInfo groupInfo;

    public TeamCreateSuccessDialog(Activity activity) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;
        rootLayout = (LinearLayout) LayoutInflater.from(activity).
                inflate(R.layout.dialog_team_create_success, null);
        negativeText = rootLayout.findViewById(R.id.tv_negative);
        positiveText = rootLayout.findViewById(R.id.tv_positive);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Width is the display width in pixels, and height follows the content.
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

        negativeText.setOnClickListener(this);
        positiveText.setOnClickListener(this);

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.setContentView(rootLayout);
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    @Override
    public void show() {
        super.show();
        EventReporter.report("view", -4202L, 35, 0, "", "");
        EventReporter.report("view", -4203L, 35, 0, "", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_negative:
                // Without group info, the chat button only closes the dialog. With it, the group
                // fields are copied into a recent-contact record, the form that
                // MultiChatActivity.start takes.
                if (groupInfo != null) {
                    EventReporter.report("click", -4202L, 35, 0, "", "");
                    RecentContactsResultBean.RecentContactsBean contactsBean = new RecentContactsResultBean.RecentContactsBean();
                    contactsBean.name = groupInfo.group_name;
                    contactsBean.group_id = groupInfo.group_id;
                    contactsBean.avatar = groupInfo.group_avatar;
                    contactsBean.im_group_id = groupInfo.im_group_id;
                    contactsBean.member_num = groupInfo.group_member_num;
                    contactsBean.group_type = groupInfo.group_type;
                    MultiChatActivity.start(activity, contactsBean);
                }
                break;
            case R.id.tv_positive:
                EventReporter.report("click", -4203L, 35, 0, "", "");
                activity.startActivity(new Intent(activity, TeamInviteFriendsActivity.class));
                break;
        }
        // Runs after both buttons, including a chat tap with no group info, so NoDataEvent
        // subscribers are notified on every close.
        dismiss();

        org.greenrobot.eventbus.EventBus.getDefault().post(new NoDataEvent());
    }
}
