/*
 * Renders a centred tip announcing that a member was removed from a group. bindContent accepts
 * only an IMMessage whose CommandAttachment holds a bean of type "Kick". It words the tip in the
 * second person when the removed uid matches the logged-in user's. Otherwise it prefixes the
 * removed member's nick.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.KickMemberAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class KickMemberHolder extends BaseMessageHolder {
    private LinearLayout contentView;
    private TextView tipsView;

    public KickMemberHolder(Activity activity, View view, BaseMessageListAdapter adapter) {
        super(activity, view, adapter);
    }

    @Override
    protected void initContentView() {
        contentView = (LinearLayout) findView(R.id.ll_content_view);
        tipsView = (TextView) findView(R.id.tv_tips);
        setGravity(bodyLayout, Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void bindContent(Object itemView, int pos) {
        // Each failed check returns without setting tipsView, leaving whatever text the recycled
        // view held.
        if (!(itemView instanceof IMMessage)) {
            return;
        }
        MsgAttachment msgAttachment = ((IMMessage) itemView).getAttachment();
        if (!(msgAttachment instanceof CommandAttachment)) {
            return;
        }

        IAttachmentBean msgAttachmentBean = ((CommandAttachment) msgAttachment).getAttachmentBean();
        if (msgAttachmentBean == null || !"Kick".equals(msgAttachmentBean.getType())) {
            return;
        }

        KickMemberAttachmentBean kickMemberAttachmentBean = (KickMemberAttachmentBean) msgAttachmentBean;
        String tips;
        // TextUtils.equals treats two nulls as equal, so if both the stored uid and the bean uid
        // are null the self wording is shown.
        if (TextUtils.equals(UserPrefs.getInstance(activity).getUserUid(), kickMemberAttachmentBean.getUid())) {
            tips = "你已被踢出群聊";
        } else {
            // The nick is joined to the suffix with no separator.
            tips = kickMemberAttachmentBean.getNick() + "已被踢出群聊";
        }
        tipsView.setText(tips);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_kick_member;
    }
}
