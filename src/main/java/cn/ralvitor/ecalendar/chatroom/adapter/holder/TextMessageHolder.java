/*
 * Renders a plain text chat bubble, with an optional quoted previous message above the text and an
 * optional reply action below it. Colours, background and gravity switch on isSelfMessage, and
 * self messages are placed on the left. The message text is set through EmojiTextHelper. Items
 * that are not IMMessage show a fixed placeholder.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.view.emoji.EmojiTextHelper;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TextMessageHolder extends BaseMessageHolder {

    private TextView messageText;
    private LinearLayout rootLayout;
    private TextView previousText;
    private TextView replyText;
    private View previousDivider;
    private View replyDivider;

    public TextMessageHolder(Activity activity, View parent, BaseMessageListAdapter adapter) {
        super(activity, parent, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p2p_item_layout_message_text;
    }

    @Override
    protected void initContentView() {
        messageText = findView(R.id.tv_message_text);
        rootLayout = findView(R.id.ll_root_view);
        previousText = findView(R.id.tv_previous_message);
        previousDivider = findView(R.id.view_previous_divider);
        replyDivider = findView(R.id.view_reply_divider);
        replyText = findView(R.id.tv_reply);
        // 143 dp (115 dp plus twice 14 dp) is kept free beside the bubble; the message text and
        // the quote wrap at the screen width minus that amount, which is computed once when the
        // views are found.
        int verticalPadding = CommonUtils.dpToPx(context, 115) + 2 * CommonUtils.dpToPx(context, 14);
        messageText.setMaxWidth(AppConstants.screenWidth - verticalPadding);
        previousText.setMaxWidth(AppConstants.screenWidth - verticalPadding);
    }

    @Override
    protected void bindContent(Object item, int position) {
        if (item instanceof IMMessage) {
            IMMessage message = (IMMessage) item;
            // The reply action appears only for a self message that ImMessageUtil marks as
            // force-pushed to me; tapping it passes the message to onReceiveMember, ignoring fast
            // taps and a missing callback.
            if (ImMessageUtil.isForcePushedToMe(message) && isSelfMessage()) {
                replyText.setVisibility(View.VISIBLE);
                replyDivider.setVisibility(View.VISIBLE);
                replyText.setOnClickListener(v -> {
                    if (ClickFilter.isFastClick()) return;
                    if (adapter != null && adapter.getMessageCallback() != null)
                        adapter.getMessageCallback().onReceiveMember(message);
                });
            } else {
                replyText.setVisibility(View.GONE);
                replyDivider.setVisibility(View.GONE);
            }
            // An empty or null quoted text hides the quote and its divider, so a recycled row does
            // not keep an old quote.
            String replyPreviousMessage = ImMessageUtil.getReplyPreviousMessage(message);
            if (TextUtils.isEmpty(replyPreviousMessage)) {
                previousText.setVisibility(View.GONE);
                previousDivider.setVisibility(View.GONE);
            } else {
                previousText.setVisibility(View.VISIBLE);
                previousDivider.setVisibility(View.VISIBLE);
                previousText.setText(replyPreviousMessage);
            }
            // Every colour and background is set in both branches, because the view may have been
            // bound to a message from the other side before.
            if (isSelfMessage()) {
                setGravity(bodyLayout, Gravity.LEFT);
                rootLayout.setBackgroundResource(R.drawable.shape_left_chat_bg);
                previousDivider.setBackgroundColor(context.getResources().getColor(R.color.color_cfcfcf));
                replyDivider.setBackgroundColor(context.getResources().getColor(R.color.color_divider));
                messageText.setTextColor(context.getResources().getColor(R.color.color_333333));
                previousText.setTextColor(context.getResources().getColor(R.color.color_999999));
                replyText.setTextColor(context.getResources().getColor(R.color.color_1e89f7));
            } else {
                setGravity(bodyLayout, Gravity.RIGHT);
                rootLayout.setBackgroundResource(R.drawable.shape_right_chat_bg);
                previousDivider.setBackgroundColor(context.getResources().getColor(R.color.color_ffa5a5));
                replyDivider.setBackgroundColor(context.getResources().getColor(R.color.white));
                messageText.setTextColor(Color.WHITE);
                previousText.setTextColor(context.getResources().getColor(R.color.color_ffc8c8));
                replyText.setTextColor(Color.WHITE);
            }
            // bindMessage from BaseMessageHolder handles the shared message parts; the emoji
            // helper then sets the content text.
            bindMessage(message);
            EmojiTextHelper.setEmojiText(context, messageText, message.getContent(), 0);
        } else {
            // Only the text is replaced here; the quote, the reply action and the colours keep
            // their previous state.
            messageText.setText("其他类型");
        }
    }
}
