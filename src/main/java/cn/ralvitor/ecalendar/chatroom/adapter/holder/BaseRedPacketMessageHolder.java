/*
 * Base view holder for red-packet chat messages, filling the shared views of the
 * chat_item_team_redp layout. bindContent passes the data on only when it is an IMMessage whose
 * attachment is a CommandAttachment with a non-null bean, and then hands off to the subclass's
 * bindRedPacket. Subclasses call applyStyle from their binding to pick icon, background and text
 * color for the normal or light state and to align the body by sender.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class BaseRedPacketMessageHolder extends BaseMessageHolder {

    /**
     * Protected so subclasses can fill title, description and status in bindRedPacket; all stay
     * null until initContentView has run.
     */
    protected RelativeLayout rootLayout;
    protected View packetView;
    protected TextView titleView;
    protected TextView descView;
    protected TextView statusView;
    protected ImageView packetImage;
    protected ImageView leftCoverImage;
    protected ImageView rightCoverImage;

    public BaseRedPacketMessageHolder(Activity context, View view, BaseMessageListAdapter adapter) {
        super(context, view, adapter);
    }

    @Override
    protected void initContentView() {
        rootLayout = (RelativeLayout) findView(R.id.rl_message_root);
        packetView = findView(R.id.rl_red_packet);
        titleView = (TextView) findView(R.id.tv_msg_title);
        descView = (TextView) findView(R.id.tv_msg_desc);
        statusView = (TextView) findView(R.id.tv_msg_status);
        packetImage = (ImageView) findView(R.id.iv_red_packet);
        leftCoverImage = (ImageView) findView(R.id.iv_left_cover);
        rightCoverImage = (ImageView) findView(R.id.iv_right_cover);
        setContentWidth(rootLayout);
    }

    @Override
    protected void bindContent(Object data, int position) {
        // Each guard returns silently, so the views keep whatever an earlier bind of this holder
        // left in them.
        if (!(data instanceof IMMessage)) {
            return;
        }
        IMMessage message = (IMMessage) data;
        MsgAttachment attachment = message.getAttachment();

        if (!(attachment instanceof CommandAttachment)) {
            return;
        }

        IAttachmentBean bean = ((CommandAttachment) attachment).getAttachmentBean();
        if (bean == null) {
            return;
        }

        bindRedPacket(message, bean, position);
    }

    /**
     * Called only after every guard in bindContent has passed, so the bean is never null here.
     */
    protected abstract void bindRedPacket(IMMessage message, IAttachmentBean bean, int position);

    /**
     * Passing -1 as lightIcon selects the dimming path, e.g. applyStyle(true, a, -1, ...) shows
     * icon a at alpha 0.5, while applyStyle(true, a, b, ...) shows b at full alpha.
     */
    protected void applyStyle(boolean isLightThem, @DrawableRes int icon, @DrawableRes int lightIcon,
                              @DrawableRes int bg, @DrawableRes int lightBg,
                              @ColorInt int color, @ColorInt int lightColor) {
        // Without a separate icon for this state, dim the default one
        if (lightIcon == -1) {
            packetImage.setImageResource(icon);
            packetImage.setAlpha(isLightThem ? 0.5f : 1f);
        } else {
            packetImage.setImageResource(isLightThem ? lightIcon : icon);
            // Alpha is reset here because an earlier call through the -1 path may have left the
            // image at 0.5.
            packetImage.setAlpha(1f);
        }
        // Own messages go to the left and others to the right.
        setGravity(bodyLayout, isSelfMessage() ? Gravity.LEFT : Gravity.RIGHT);
        packetView.setBackgroundResource(isLightThem ? lightBg : bg);
        // Only title and description follow the state; the status text color is not touched.
        int textColor = isLightThem ? lightColor : color;
        titleView.setTextColor(textColor);
        descView.setTextColor(textColor);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_team_redp;
    }
}
