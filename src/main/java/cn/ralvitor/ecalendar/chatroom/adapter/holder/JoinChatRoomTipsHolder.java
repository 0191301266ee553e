/*
 * Shows a title and body tip for a first-join chat room item, which arrives as a
 * FirstJoinChatRoomTipsBean rather than an IMMessage.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.FirstJoinChatRoomTipsBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class JoinChatRoomTipsHolder extends BaseMessageHolder {

    private View containerView;
    private TextView tvTitle;
    private TextView tvContent;


    public JoinChatRoomTipsHolder(Activity activity, View view, BaseMessageListAdapter adapter) {
        super(activity, view, adapter);
    }

    @Override
    protected void initContentView() {
        containerView = findView(R.id.ll_main_container);
        tvTitle = (TextView) findView(R.id.tv_main_title);
        tvContent = (TextView) findView(R.id.tv_title);
        // Caps the body width at the screen width minus 115dp; if 115dp converts to 345px on a
        // 1080px-wide screen, the text wraps at 735px.
        tvContent.setMaxWidth(AppConstants.screenWidth - CommonUtils.dpToPx(context, 115.0F));
    }

    @Override
    protected void bindContent(Object itemView, int pos) {
        if (!(itemView instanceof FirstJoinChatRoomTipsBean)) {
            return;
        }
        FirstJoinChatRoomTipsBean chatRoomTipsBean = (FirstJoinChatRoomTipsBean) itemView;
        tvTitle.setText(chatRoomTipsBean.title);
        // A null body becomes an empty string, so the recycled view is cleared rather than left
        // with the previous row's text.
        String text = chatRoomTipsBean.content == null ? "" : chatRoomTipsBean.content;
        tvContent.setText(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_join_chat_room_tips;
    }

}
