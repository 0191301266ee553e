/*
 * Shows a centred tip line saying who opened whose group red packet. The message must carry a
 * command attachment whose bean reports the type OpenGroupRedPacketTips. The tip is shown only to
 * the user who opened the packet or the user who sent it, and is collapsed for everyone else.
 * Tapping the tip asks the adapter's message callback to open the packet by id, timestamp and
 * source.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.OpenTeamRedPAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TeamOpenRedPTipsHolder extends BaseMessageHolder implements View.OnClickListener {

    private LinearLayout rootLayout;
    private ImageView iconView;
    private TextView tipsText;

    public TeamOpenRedPTipsHolder(Activity activity, View parent, BaseMessageListAdapter adapter) {
        super(activity, parent, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_open_team_redp_tips;
    }

    @Override
    protected void initContentView() {
        rootLayout = findView(R.id.ll_root_view);
        iconView = findView(R.id.iv_red_packet);
        tipsText = findView(R.id.tv_tips);
        // The icon stays visible for every row; bindContent only swaps its drawable.
        iconView.setVisibility(View.VISIBLE);
        setGravity(bodyLayout, Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void bindContent(Object item, int position) {
        if (!(item instanceof IMMessage)) {
            return;
        }

        MsgAttachment msgAttachment = ((IMMessage) item).getAttachment();
        if (!(msgAttachment instanceof CommandAttachment)) {
            return;
        }
        CommandAttachment attachment = (CommandAttachment) msgAttachment;

        IAttachmentBean attachmentBean = attachment.getAttachmentBean();
        if (attachmentBean == null || !"OpenGroupRedPacketTips".equals(attachmentBean.getType())) {
            return;
        }
        OpenTeamRedPAttachmentBean openRedPacketBean = (OpenTeamRedPAttachmentBean) attachmentBean;
        String currentUserUid = UserPrefs.getInstance(activity).getUserUid();
        // Holders are reused, so both branches set visibility and layout params: GONE plus a 0 by
        // 0 size removes the row's space, and the else branch restores full width and wrap height
        // for a row that was collapsed before.
        if (!TextUtils.equals(openRedPacketBean.getUid(), currentUserUid) && !TextUtils.equals(openRedPacketBean.getRedPacketFromUid(), currentUserUid)) {
            itemView.setVisibility(View.GONE);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            return;
        } else {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.setVisibility(View.VISIBLE);
        }

        // Either name becomes 你 when it matches the current user; if the current user opened a
        // packet sent by 小明, the text is 你领取了小明的红包.
        String redNick = TextUtils.equals(openRedPacketBean.getRedPacketFromUid(),
                UserPrefs.getInstance(activity).getUserUid()) ? "你" : openRedPacketBean.getRedPacketFromNick();
        String tipsStr = (TextUtils.equals(openRedPacketBean.getUid(),
                UserPrefs.getInstance(activity).getUserUid()) ? "你" : openRedPacketBean.getNick())
                + "领取了"
                + redNick + "的红包";
        SpannableStringBuilder builder = new SpannableStringBuilder(tipsStr);

        // The span covers the last two characters, which are always 红包 from the fixed suffix, and
        // colours them with the theme colour.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_theme)),
                tipsStr.length() - 2, tipsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.setText(builder);
        // The source LUCK_RED_PACKET picks the pin icon; every other source, including null, picks
        // the qin icon.
        if (TextUtils.equals(openRedPacketBean.getSource(), "LUCK_RED_PACKET")) {
            iconView.setImageResource(R.drawable.im_img_redbag_pin1);
        } else {
            iconView.setImageResource(R.drawable.im_img_redbag_qin1);
        }
        rootLayout.setOnClickListener(v -> {
            // Fast repeated taps are dropped before the callback is reached.
            if (ClickFilter.isFastClick()) return;
            adapter.getMessageCallback().openRedEnvelope(openRedPacketBean.getId(), openRedPacketBean.getTimestamp(),openRedPacketBean.getSource());
        });
    }

    @Override
    public void onClick(View v) {

    }
}
