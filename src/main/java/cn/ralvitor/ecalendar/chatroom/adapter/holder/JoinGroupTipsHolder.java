/*
 * Renders the welcome card shown after joining or creating a group, from an IMMessage whose
 * CommandAttachment carries a "JoinGroupTips" bean. The bean's owner flag chooses between the
 * creator wording with an edit button and the member wording with only an invite button. Both
 * buttons open activities given the adapter's chat title. Each bind reports view events and
 * reattaches click listeners that report on tap.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.JoinGroupTipsBean;
import cn.ralvitor.ecalendar.chatroom.ScanJoinTeamActivity;
import cn.ralvitor.ecalendar.chatroom.TeamSettingsActivity;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class JoinGroupTipsHolder extends BaseMessageHolder {

    private View containerView;
    private TextView titleView;
    private TextView descView;
    private TextView editView;
    private TextView inviteView;
    private ImageView welcomeImage;

    public JoinGroupTipsHolder(Activity activity, View view, BaseMessageListAdapter adapter) {
        super(activity, view, adapter);
    }

    @Override
    protected void initContentView() {
        containerView = findView(R.id.rl_main_container);
        titleView = (TextView) findView(R.id.tv_main_title);
        descView = (TextView) findView(R.id.tv_desc);
        editView = (TextView) findView(R.id.tv_edit);
        inviteView = (TextView) findView(R.id.tv_invite);
        welcomeImage = (ImageView) findView(R.id.iv_welcome);
        // Width and background are applied once when the view is created; binding changes only
        // text, image, visibility and listeners.
        setFullWidth(containerView);
        setBackground(containerView);
    }


    @Override
    protected void bindContent(Object message, int pos) {
        if (message == null) {
            return;
        }
        // Only null is filtered before this cast, so the holder relies on being given IMMessage
        // items.
        IMMessage imMessage = (IMMessage) message;
        MsgAttachment msgAttachment = imMessage.getAttachment();
        if (!(msgAttachment instanceof CommandAttachment)) {
            return;
        }

        IAttachmentBean msgAttachmentBean = ((CommandAttachment) msgAttachment).getAttachmentBean();
        if (msgAttachmentBean == null || !"JoinGroupTips".equals(msgAttachmentBean.getType())) {
            return;
        }

        final JoinGroupTipsBean attachmentBean = (JoinGroupTipsBean) msgAttachmentBean;
        setGravity(bodyLayout,Gravity.CENTER);
        if (attachmentBean.isOwner()) {
            titleView.setText("创群成功");
            descView.setText("填写资料后可以让对你的群感兴趣的人快入群");
            welcomeImage.setImageResource(R.drawable.im_img_create);
            // Both visibilities are set in each branch because the view may be recycled from a row
            // of the other kind; editView is hidden for members.
            editView.setVisibility(View.VISIBLE);
            inviteView.setVisibility(View.VISIBLE);
            // Two view events, one per button shown to the owner; their ids match the click events
            // reported by the listeners below.
            EventReporter.report("view",-6577L,35,0,"","","");
            EventReporter.report("view",-6578L,35,0,"","","");
        } else {
            titleView.setText("欢迎你加入本地群");
            descView.setText("邀请更多朋友一起畅聊吧");
            welcomeImage.setImageResource(R.drawable.im_img_welcome_local);
            editView.setVisibility(View.GONE);
            inviteView.setVisibility(View.VISIBLE);
            EventReporter.report("view",-6576L,35,0,"","","");
        }
        // Listeners are reattached on every bind so the lambdas capture this row's attachmentBean;
        // editView gets one even when gone, where it cannot be tapped.
        editView.setOnClickListener(v -> {
            TeamSettingsActivity.open(activity, adapter.getChatTitle());
            EventReporter.report("click",-6577L,35,0,"","","");
        });
        inviteView.setOnClickListener(v -> {
            ScanJoinTeamActivity.gotoActivity(activity, adapter.getChatTitle());
            // The event reported follows the same owner split as the view events in the branch
            // above.
            if (attachmentBean.isOwner()) {
                EventReporter.report("click",-6578L,35,0,"","","");
            }else{
                EventReporter.report("view",-6576L,35,0,"","","");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_join_group_tips;
    }
}
