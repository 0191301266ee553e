/*
 * Renders a shared-activity card for an IM message whose command attachment has the type
 * "Stencil2": a title, an optional subtitle and an action label. Tapping the card opens the
 * attachment's scheme, as an in-app route when CommonUtils.handleScheme accepts it and as a web
 * page otherwise. The background and width are set once, when the views are looked up. The text
 * and the click listener are set again on each bind.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareActiveAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ShareActiveHolder extends BaseMessageHolder {

    private View rootView;
    private TextView titleView;
    private TextView subTitleView;
    private View dividerView;
    private TextView goActiveView;

    public ShareActiveHolder(Activity activity, View itemView, BaseMessageListAdapter adapter) {
        super(activity, itemView, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_share_active;
    }

    @Override
    protected void initContentView() {
        rootView = findView(R.id.ll_root_view);
        titleView = (TextView) findView(R.id.tv_active_title);
        subTitleView = (TextView) findView(R.id.tv_active_sub_title);
        dividerView = findView(R.id.view_divider);
        goActiveView = (TextView) findView(R.id.tv_go_active);
        setBackground(rootView);
        setContentWidth(rootView);
    }

    /**
     * Binding stops silently unless the data is an IMMessage carrying a CommandAttachment whose
     * bean is non-null and has the type "Stencil2". That type check is what makes the cast to
     * ShareActiveAttachmentBean below hold.
     */
    @Override
    protected void bindContent(Object data, int position) {
        if (!(data instanceof IMMessage)) {
            return;
        }
        final IMMessage message = (IMMessage) data;
        MsgAttachment attachment = message.getAttachment();
        if (!(attachment instanceof CommandAttachment)) {
            return;
        }
        IAttachmentBean attachmentBean = ((CommandAttachment) attachment).getAttachmentBean();
        if (attachmentBean == null || !"Stencil2".equals(attachmentBean.getType())) {
            return;
        }
        final ShareActiveAttachmentBean shareActiveAttachmentBean = (ShareActiveAttachmentBean) attachmentBean;
        // The message is handed to the base holder before the sender check that picks the gravity.
        bindMessage(message);
        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
        }
        titleView.setText(shareActiveAttachmentBean.getTitle());
        // An empty subtitle is hidden rather than shown blank. It is set back to VISIBLE
        // explicitly because a reused holder may have hidden it for an earlier message.
        if (TextUtils.isEmpty(shareActiveAttachmentBean.getContent())) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setText(shareActiveAttachmentBean.getContent());
            subTitleView.setVisibility(View.VISIBLE);
        }
        // When desc is empty, the action label falls back to the click_join string.
        if (TextUtils.isEmpty(shareActiveAttachmentBean.getDesc())) {
            goActiveView.setText(activity.getString(R.string.click_join));
        } else {
            goActiveView.setText(shareActiveAttachmentBean.getDesc());
        }
        // ClickFilter.isFastClick drops rapid repeat taps, so one burst of taps opens one page.
        rootView.setOnClickListener(v -> {
            if (ClickFilter.isFastClick()) {
                return;
            }
            // When handleScheme returns false, the same scheme string is opened in WebViewActivity
            // instead.
            if (!CommonUtils.handleScheme(activity, shareActiveAttachmentBean.getScheme())) {
                WebViewActivity.openWebView(activity, shareActiveAttachmentBean.getScheme());
            }
        });
    }
}
