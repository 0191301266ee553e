/*
 * Shows a login prompt card in a one-to-one chat, bound from an IMMessage whose CommandAttachment
 * carries a "LoginGuide" bean with title, subtitle and content. Binding fills the three texts and
 * reports a view event tagged volunteer or friend by the adapter's friend relation. Tapping
 * anywhere on the card reports a click with the same tag, then either shows a toast saying the
 * user is logged in or opens the login screen. The holder itself is the click listener, registered
 * once in initContentView.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.LoginGuideAttachBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public class LoginGuideHolder extends BaseMessageHolder implements View.OnClickListener {
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView subTitleView;
    private TextView contentView;
    private TextView loginButton;

    public LoginGuideHolder(Activity activity, View view, BaseMessageListAdapter adapter) {
        super(activity, view, adapter);
    }

    @Override
    protected void initContentView() {
        contentLayout = (LinearLayout) findView(R.id.ll_child_root);
        titleView = (TextView) findView(R.id.tv_main_title);
        subTitleView = (TextView) findView(R.id.tv_sub_title);
        contentView = (TextView) findView(R.id.tv_content);
        loginButton = (TextView) findView(R.id.btn_login_rightNow);
        // The whole card, not just loginButton, receives taps, and onClick filters on this view.
        contentLayout.setOnClickListener(this);
        setFullWidth(contentLayout);
    }


    @Override
    protected void bindContent(Object message, int pos) {
        if (!(message instanceof IMMessage)) {
            return;
        }
        MsgAttachment msgAttachment = ((IMMessage) message).getAttachment();
        if (!(msgAttachment instanceof CommandAttachment)) {
            return;
        }
        IAttachmentBean msgAttachmentBean = ((CommandAttachment) msgAttachment).getAttachmentBean();
        if (msgAttachmentBean == null || !"LoginGuide".equals(msgAttachmentBean.getType())) {
            return;
        }
        setGravity(bodyLayout, Gravity.CENTER_HORIZONTAL);
        LoginGuideAttachBean guideBean = (LoginGuideAttachBean) msgAttachmentBean;
        titleView.setText(guideBean.title);
        subTitleView.setText(guideBean.subTitle);
        contentView.setText(guideBean.content);
        Map<String, String> m1 = new HashMap<>();
        // A null relation falls back to the friend tag; otherwise isMeVolunteer on its data
        // decides the tag.
        if (adapter.getFriendsRelation() != null && adapter.getFriendsRelation().data.isMeVolunteer()) {
            m1.put("imtype", "volunteer");
        } else {
            m1.put("imtype", "friend");
        }
        // The map is serialised with Gson, giving {"imtype":"friend"} or {"imtype":"volunteer"}.
        EventReporter.report("view", -2105L, 35, 0, "",JsonUtils.getGson().toJson(m1));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p2p_item_layout_message_not_login;
    }

    @Override
    public void onClick(View v) {
        // Only taps on contentLayout act; any other view passed here is ignored.
        if (v == contentLayout) {
            Map<String, String> m0 = new HashMap<>();
            if (adapter.getFriendsRelation() != null && adapter.getFriendsRelation().data.isMeVolunteer()) {
                m0.put("imtype", "volunteer");
            } else {
                m0.put("imtype", "friend");
            }
            // HashMap.toString is used here, so this payload reads {imtype=friend}, not the JSON
            // form sent with the view event.
            EventReporter.report("click", -2105L, 35, 0,"", m0.toString());
            // The login state is checked at tap time, so a user who logged in after the card was
            // bound gets a toast instead of the login screen.
            if (LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
                CommonUtils.showToastCompat(activity, "你已经登录");
            } else {
                RegistAndLoginActivity.openLoginActivity(activity, "", false);
            }
        }
    }
}
