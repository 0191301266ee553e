/*
 * Builds and fills the chat-room row of the message list. The constructor inflates a fixed layout
 * and finds its child views, and bind() writes a MessageChatRoomBean into them and wires the row's
 * tap. The message line shows a highlighted tip notice first, a reply notice second, and otherwise
 * the plain message. A tap clears both flags, turns the line back to the grey plain message and
 * opens ChatRoomHistoryActivity.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.MessageChatRoomBean;
import cn.ralvitor.ecalendar.chatroom.ChatRoomHistoryActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

public class ChatRoomHolder {

    private Activity activity;
    private LayoutInflater inflater;
    private View view;
    private LinearLayout rootLayout;
    private ETNetworkImageView headView;
    private TextView titleView;
    private TextView messageView;

    public ChatRoomHolder(Activity activity) {
        inflater = LayoutInflater.from(activity);
        // The row is inflated with no parent, so the layout's root layout parameters are dropped
        // and the caller decides the sizing when it attaches getView().
        view = inflater.inflate(R.layout.view_message_center_chat_room, null, false);
        headView = view.findViewById(R.id.iv_head);
        titleView = view.findViewById(R.id.tv_title);
        messageView = view.findViewById(R.id.tv_message);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        rootLayout = view.findViewById(R.id.ll_root);
    }

    public View getView() {
        return view;
    }

    public void bind(MessageChatRoomBean chatRoomBean) {
        EventReporter.report("view", -88L, 35, 0, "", "");

        // A null bean is swapped for an empty one, and the defaults below are written into the
        // bean itself, so the caller's object keeps them afterwards.
        final MessageChatRoomBean bean = chatRoomBean == null ? new MessageChatRoomBean() : chatRoomBean;
        if (TextUtils.isEmpty(bean.title)) {
            bean.title = "我的头条话题";
        }
        if (TextUtils.isEmpty(bean.message)) {
            bean.message = "参与过的头条话题全在这里";
        }
        // A tip needs both the flag and non-empty tip text. Otherwise the reply flag wins, and
        // only with neither is the stored message shown in grey.
        if (bean.hasTip && !TextUtils.isEmpty(bean.tip)) {
            if (!TextUtils.isEmpty(bean.tipTitle)) {
                messageView.setText("有人" + bean.tipTitle + bean.tip);
            } else {
                messageView.setText("有人在头条话题赞赏了你" + bean.tip);
            }
            messageView.setTextColor(activity.getResources().getColor(R.color.color_theme));
        } else if (bean.hasAt) {
            messageView.setText("有人在头条话题回复你");
            messageView.setTextColor(activity.getResources().getColor(R.color.color_theme));
        } else {
            messageView.setTextColor(activity.getResources().getColor(R.color.color_999999));
            messageView.setText(bean.message);
        }
        titleView.setText(bean.title);
        headView.loadImage(bean.url, R.drawable.icon_topic);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.report("click", -88L, 35, 0, "", "");
                // The flags are cleared on the same bean object, so binding that bean again later
                // shows the plain message instead of the notice.
                if (bean.hasAt) {
                    bean.hasAt = false;
                    messageView.setTextColor(activity.getResources().getColor(R.color.color_999999));
                    messageView.setText(bean.message);
                }
                if (bean.hasTip) {
                    bean.hasTip = false;
                    messageView.setTextColor(activity.getResources().getColor(R.color.color_999999));
                    messageView.setText(bean.message);
                }
                ChatRoomHistoryActivity.openActivity(activity);
            }
        });
    }
}
