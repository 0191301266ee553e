/*
 * Shows a placeholder bubble asking the user to upgrade for messages this client cannot render,
 * and collapses notification messages to zero size so they take no room in the list.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 未定义的消息
 */
public class UndefinedTypeHolder extends BaseMessageHolder {
    private TextView messageText;
    public UndefinedTypeHolder(Activity activity, View parent, BaseMessageListAdapter adapter) {
        super(activity, parent, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_undefine_type;
    }

    @Override
    protected void initContentView() {
        messageText = findView(R.id.tv_message_text);
    }

    @Override
    protected void bindContent(Object item, int position) {
        if(item instanceof IMMessage){
            IMMessage message = (IMMessage)item;
            // Rows are recycled, so the notification branch sets GONE and a 0 by 0 size, while the
            // other branch restores match-parent width, wrap-content height and VISIBLE.
            if(message.getMsgType() == MsgTypeEnum.notification){
                itemView.setVisibility(View.GONE);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            }else {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemView.setVisibility(View.VISIBLE);
                // Self messages are placed on the left with the left bubble and grey text; others
                // go to the right with the right bubble and white text.
                if(isSelfMessage()){
                    setGravity(bodyLayout, Gravity.LEFT);
                    messageText.setBackgroundResource(R.drawable.shape_left_chat_bg);
                    messageText.setTextColor(context.getResources().getColor(R.color.color_888888));
                }else{
                    setGravity(bodyLayout, Gravity.RIGHT);
                    messageText.setBackgroundResource(R.drawable.shape_right_chat_bg);
                    messageText.setTextColor(context.getResources().getColor(R.color.white));
                }
                messageText.setText("[请升级到新版本查看]");
                bindMessage(message);
            }
        }else {
            // Items that are not IMMessage get a fixed text and leave visibility and size as they
            // were.
            messageText.setText("其他类型");
        }
    }
}
