/*
 * Builds the greeting row of the message center. bindData fills in the title, preview text, avatar
 * and unread marker from a MessageGreetBean, and uses built-in defaults where fields are empty. A
 * tap opens GreetListActivity and reports a click event; a view event is reported only when the
 * bean asks for it.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.MessageGreetBean;
import cn.ralvitor.ecalendar.chatroom.GreetListActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

public class MessageGreetHolder {

    private LayoutInflater inflater;
    private LinearLayout rootLayout;
    private ETNetworkImageView avatarView;
    private TextView titleView;
    private TextView unreadView;
    private TextView messageView;

    private View rootView;
    private Activity activity;

    public MessageGreetHolder(Activity activity) {
        inflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the layout's own root params are not applied.
        rootView = inflater.inflate(R.layout.view_message_center_chat_room, null, false);
        avatarView = rootView.findViewById(R.id.iv_head);
        titleView = rootView.findViewById(R.id.tv_title);
        unreadView = rootView.findViewById(R.id.tv_unread);
        messageView = rootView.findViewById(R.id.tv_message);
        this.activity = activity;
        initRootView();
    }

    private void initRootView() {
        rootLayout = rootView.findViewById(R.id.ll_root);
    }

    public View getView() {
        return rootView;
    }

    public void bindData(MessageGreetBean bean) {
        // A null bean becomes an empty bean so the row still renders with the default title, text
        // and avatar.
        if (bean == null) {
            bean = new MessageGreetBean();
        }
        // needTongJi decides whether this bind reports a view event; the row is filled either way.
        if (bean.needTongJi) {
            EventReporter.report("view", -1103L, 35, 0, "", "");
        }
        // The defaults are written into the bean itself, so the caller's object is changed.
        if (TextUtils.isEmpty(bean.title)) {
            bean.title = "打招呼";
        }
        if (TextUtils.isEmpty(bean.content)) {
            bean.content = "参与过的头条话题全在这里";
        }
        // Only the presence of unread items is shown; the count in num is not rendered. For
        // example, num 3 shows the marker and num 0 hides it.
        if (bean.num > 0) {
            unreadView.setVisibility(View.VISIBLE);
        } else {
            unreadView.setVisibility(View.GONE);
        }
        titleView.setTextColor(activity.getResources().getColor(R.color.color_424e75));
        titleView.setText(bean.title);
        messageView.setText(bean.content);
        avatarView.loadImage(bean.avatar, R.drawable.icon_greet);
        // Each bind replaces the row's click listener, so calling bindData again does not stack
        // handlers.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GreetListActivity.openActivity(activity);
                EventReporter.report("click", -1103L,
                        35, 0, "", "");
            }
        });
    }

}
