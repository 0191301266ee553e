/*
 * Builds the question-and-answer entry row shown in the message centre. The constructor inflates
 * the layout and finds its views once, and bind fills them from a recent-contacts bean, with
 * default texts when fields are empty. Clicking the row reports an event, then opens the bean's
 * scheme in the app or in a web view.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

public class QuestionEntranceHolder{
    private View view;
    private LinearLayout root;
    private ETNetworkImageView avatar;
    private TextView title;
    private TextView message;
    private TextView dateTime;
    private LayoutInflater inflater;
    private Activity activity;

    public QuestionEntranceHolder(Activity activity) {
        inflater = LayoutInflater.from(activity);
        // The layout is inflated with no parent, so the root layout params come from whoever later
        // adds this view.
        view = inflater.inflate(R.layout.view_message_center_question_entrance, null, false);
        avatar = view.findViewById(R.id.iv_head);
        title = view.findViewById(R.id.tv_title);
        message = view.findViewById(R.id.tv_message);
        dateTime = view.findViewById(R.id.tv_date_time);
        this.activity = activity;
        initRoot();
    }

    private void initRoot() {
        root = view.findViewById(R.id.ll_root);
    }

    public View getView() {
        return view;
    }

    public void bind(final RecentContactsResultBean.RecentContactsBean bean) {
        // This skips binding when the activity is no longer alive, so no resources or images are
        // loaded for a dead screen.
        if (bean == null || !CommonUtils.isContextAlive(activity)) {
            return;
        }

        // The defaults are written into the bean itself, so the caller's object keeps these values
        // after bind.
        if (TextUtils.isEmpty(bean.name)) {
            bean.name = "问答";
        }
        if (TextUtils.isEmpty(bean.last_message_content)) {
            bean.last_message_content = "你参与的问答全在这里，赚金币从互助开始";
        }

        // A view event is reported on every bind, so binding the row again reports again.
        EventReporter.report("view", -812L, 35, 0, "", "");
        title.setTextColor(activity.getResources().getColor(R.color.color_424e75));
        title.setText(bean.name);
        message.setText(bean.last_message_content);
        avatar.loadImage(bean.avatar, R.drawable.msg_icon_question);
        dateTime.setText(CommonUtils.formatSmartTime(bean.last_message_time, true));
        // The lambda parameter named view shadows the field, but it is not used.
        root.setOnClickListener(view -> {
            EventReporter.report("click", -812L, 35, 0, "", "");
            // fall back to the web page when the scheme is not handled in-app
            if (!CommonUtils.handleScheme(activity, bean.scheme)) {
                WebViewActivity.openWebView(activity, bean.scheme);
            }
        });
    }
}
