/*
 * Shows a full-screen placeholder for an empty chat-room history with one jump button. The button
 * takes the user to the main tab at index 0, and the screen holds no other state.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.lannenia.story.R;

public class ChatRoomHistoryEmptyHolder extends BaseLayoutView {
    private LinearLayout root;
    private TextView jumpButton;

    public ChatRoomHistoryEmptyHolder(Activity activity) {
        super(activity);
        initViews();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void initViews() {
        // This relies on contentView already existing when super(activity) returns, because
        // initViews is called straight after it.
        root = contentView.findViewById(R.id.ll_root);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The width is forced to the screen width in pixels, while the height stays MATCH_PARENT.
        params.width = AppConstants.screenWidth;
        root.setLayoutParams(params);
        jumpButton = contentView.findViewById(R.id.tv_jump);
        jumpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the jump button registers this holder as its click listener, but the id is still
        // checked before acting.
        if (id == R.id.tv_jump) {
            CommonUtils.startMainTab(activity, 0);
        }
    }

    public void refresh() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chat_room_history_empty;
    }
}
