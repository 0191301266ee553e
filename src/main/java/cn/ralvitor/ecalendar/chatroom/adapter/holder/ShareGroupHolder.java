/*
 * Renders a shared-group card for an IM message whose command attachment has the type
 * "ShareGroupInfo": the group's avatar, name and description. Tapping the card opens
 * TeamHomeActivity for the group's id, with rapid repeat taps filtered out. The background and
 * width are set once, when the views are looked up. The content and the listener are set on each
 * bind.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.ShareGroupAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.TeamHomeActivity;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ShareGroupHolder extends BaseMessageHolder {

    private View rootView;
    private TextView titleView;
    private ETNetworkImageView coverImage;
    private View dividerView;
    private TextView subTitleView;
    private TextView groupNameView;
    private TextView groupDescView;

    public ShareGroupHolder(Activity activity, View itemView, BaseMessageListAdapter adapter) {
        super(activity, itemView, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_share_group;
    }

    @Override
    protected void initContentView() {
        rootView = findView(R.id.ll_root_view);
        titleView = (TextView) findView(R.id.tv_title);
        coverImage = (ETNetworkImageView) findView(R.id.iv_cover);
        dividerView = findView(R.id.view_divider);
        subTitleView = (TextView) findView(R.id.tv_sub_title);
        groupNameView = (TextView) findView(R.id.tv_group_name);
        groupDescView = (TextView) findView(R.id.tv_group_desc);
        setBackground(rootView);
        setContentWidth(rootView);
    }

    /**
     * Binding stops silently unless the data is an IMMessage with a CommandAttachment whose bean
     * is non-null and has the type "ShareGroupInfo", which makes the cast below hold.
     */
    @Override
    protected void bindContent(Object data, int position) {
        if (!(data instanceof IMMessage)) {
            return;
        }
        IMMessage message = (IMMessage) data;
        MsgAttachment attachment = message.getAttachment();
        if (!(attachment instanceof CommandAttachment)) {
            return;
        }
        IAttachmentBean attachmentBean = ((CommandAttachment) attachment).getAttachmentBean();
        if (attachmentBean == null || !"ShareGroupInfo".equals(attachmentBean.getType())) {
            return;
        }
        ShareGroupAttachmentBean shareGroupAttachmentBean = (ShareGroupAttachmentBean) attachmentBean;
        bindMessage(message);
        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
        }
        // person_default_team is passed as the placeholder for the group avatar.
        coverImage.loadImage(shareGroupAttachmentBean.groupAvatar, R.drawable.person_default_team);
        // A null name is shown as empty text.
        groupNameView.setText(shareGroupAttachmentBean.groupName == null ? "" : shareGroupAttachmentBean.groupName);
        // An empty description is replaced with local_default_desc, and the default is written
        // back into the bean itself. From then on the bean's groupDesc is no longer empty.
        if (TextUtils.isEmpty(shareGroupAttachmentBean.groupDesc)) {
            shareGroupAttachmentBean.groupDesc = ApplicationManager.appContext.getResources().getString(R.string.local_default_desc);
        }
        groupDescView.setText(shareGroupAttachmentBean.groupDesc);
        // The listener goes on the inherited contentFrame rather than rootView. It is replaced on
        // every bind, so it always carries this message's group id.
        contentFrame.setOnClickListener(v -> {
            if (ClickFilter.isFastClick()) {
                return;
            }
            TeamHomeActivity.openActivity(activity, shareGroupAttachmentBean.groupId);
        });
    }
}
