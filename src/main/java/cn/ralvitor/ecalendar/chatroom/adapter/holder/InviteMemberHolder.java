/*
 * Renders a horizontally centred tip for a group-join command message in the chat list.
 * bindContent narrows the item to an IMMessage whose CommandAttachment holds a bean of type
 * "InvitationIntoGroup". It then picks the wording by the bean's join type. Three types get a
 * plain string with only the nickname coloured. JOIN_POI and every other type are built with
 * SpannableStringUtils and may gain a clickable greeting, which passes the invitee's uid, IM id
 * and nick to the adapter listener's onMemberMenu. initContentView resolves tipsView and must run
 * before any bind.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.InviteMemberTipsAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class InviteMemberHolder extends BaseMessageHolder {

    /**
     * Single text target for every branch; each branch that runs replaces its whole text.
     */
    private TextView tipsView;

    public InviteMemberHolder(Activity activity, View view, BaseMessageListAdapter adapter) {
        super(activity, view, adapter);

    }

    @Override
    protected void initContentView() {
        tipsView = (TextView) findView(R.id.tv_tips);
        // Centres the shared bodyLayout from the base holder once, when the view is created, not
        // on each bind.
        setGravity(bodyLayout, Gravity.CENTER_HORIZONTAL);
    }


    @Override
    protected void bindContent(Object message, int pos) {
        // Each guard returns without touching tipsView, so a recycled row whose item fails a check
        // keeps the text from its previous bind.
        if (!(message instanceof IMMessage)) {
            return;
        }
        MsgAttachment msgAttachment = ((IMMessage) message).getAttachment();
        if (!(msgAttachment instanceof CommandAttachment)) {
            return;
        }
        IAttachmentBean msgAttachmentBean = ((CommandAttachment) msgAttachment).getAttachmentBean();
        if (msgAttachmentBean == null || !"InvitationIntoGroup".equals(msgAttachmentBean.getType())) {
            return;
        }
        // The cast relies on the type string "InvitationIntoGroup" always being carried by an
        // InviteMemberTipsAttachmentBean; any other bean class with that type would throw
        // ClassCastException here.
        InviteMemberTipsAttachmentBean attachmentBean = (InviteMemberTipsAttachmentBean) msgAttachmentBean;

        // For a nick such as "Ann", length is 3 and the span covers indices 0 to 3, so only the
        // nickname takes the colour and the appended suffix keeps the view's default colour.
        if (TextUtils.equals("GROUP_SQUARE", attachmentBean.getJoinGroupType())) {
            String toNick = attachmentBean.getToNick();
            int length = toNick.length();
            String content = toNick + " 通过群广场加入群";
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
            ForegroundColorSpan fc0 = new ForegroundColorSpan(0xFF395DC6);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its
            // edges; the builder is not edited afterwards, so the flag only fixes the range.
            stringBuilder.setSpan(fc0, 0, length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsView.setText(stringBuilder);
        } else if (TextUtils.equals("JOIN_POI", attachmentBean.getJoinGroupType())) {
            // Reported on every bind of this branch, so scrolling the row back into view reports
            // again.
            EventReporter.report("view", -6010L, 35, 0, "", "");
            String toNick = attachmentBean.getToNick();
            SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder()
                    .append(toNick)
                    .setForegroundColor(activity.getResources().getColor(R.color.color_424e75))
                    .append(" 加入小队")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_3f3f3f));
            // The greeting is offered only when the invitee has an IM account and is not the
            // logged-in user, so users are never offered a greeting to themselves.
            if (!TextUtils.isEmpty(attachmentBean.getToImId())
                    && !TextUtils.equals(UserPrefs.getInstance(activity).getUserUid(), attachmentBean.getToUid())) {
                builder.append("  打招呼")
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                // The listener may be absent; the click event is still reported in
                                // that case.
                                if (getListener() != null) {
                                    getListener().onMemberMenu(attachmentBean.getToUid(), attachmentBean.getToImId(),attachmentBean.getToNick());
                                }
                                EventReporter.report("click", -6010L, 35, 0, "", "");
                            }

                            // Overrides the default link styling, which would use the theme link
                            // colour with an underline, so the greeting matches the nickname
                            // colour.
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(activity.getResources().getColor(R.color.color_424e75));
                                ds.setUnderlineText(false);
                            }
                        });
            }
            tipsView.setText(builder.create());
            // LinkMovementMethod is what routes touches to the ClickableSpan; without it the
            // greeting would draw but not respond.
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (TextUtils.equals("JOIN_GIS", attachmentBean.getJoinGroupType()))
        {
            String toNick = attachmentBean.getToNick();
            int length = toNick.length();
            String content = toNick + " 加入了群聊";
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
            ForegroundColorSpan fc0 = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_424e75));
            stringBuilder.setSpan(fc0, 0, length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsView.setText(stringBuilder);
        }
        else if (TextUtils.equals("JOIN_COMMUNICATE", attachmentBean.getJoinGroupType()))
        {
            String toNick = attachmentBean.getToNick();
            int length = toNick.length();
            String content = toNick + " 加入本地群";
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
            ForegroundColorSpan fc0 = new ForegroundColorSpan(activity.getResources().getColor(R.color.color_424e75));
            stringBuilder.setSpan(fc0, 0, length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsView.setText(stringBuilder);
        } else {
            // Fallback for any other join type, including a null one, since TextUtils.equals
            // returns false for null against each literal above.
            String fromNick = attachmentBean.getFromNick();
            String toNick = attachmentBean.getToNick();

            SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder()
                    .append(fromNick)
                    .setForegroundColor(activity.getResources().getColor(R.color.color_424e75))
                    .append(" 邀请了 ")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_3f3f3f))
                    .append(toNick)
                    .setForegroundColor(activity.getResources().getColor(R.color.color_424e75))
                    .append(" 加入群")
                    .setForegroundColor(activity.getResources().getColor(R.color.color_3f3f3f));
            if (!TextUtils.isEmpty(attachmentBean.getToImId())
                    && !TextUtils.equals(UserPrefs.getInstance(activity).getUserUid(), attachmentBean.getToUid())) {
                // Unlike the JOIN_POI branch, the view event here fires only when the greeting is
                // actually shown.
                EventReporter.report("view", -6010L, 35, 0, "", "");
                // The leading newline puts the reward text and greeting on a second line below the
                // invite sentence, each segment coloured by the setForegroundColor call that
                // follows it.
                builder.append("\n获得最高").setForegroundColor(activity.getResources().getColor(R.color.color_3f3f3f))
                        .append("十万金币").setForegroundColor(activity.getResources().getColor(R.color.color_ff5151))
                        .append("  打招呼")
                        .setClickSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                if (getListener() != null) {
                                    getListener().onMemberMenu(attachmentBean.getToUid(), attachmentBean.getToImId(),attachmentBean.getToNick());
                                }
                                EventReporter.report("click", -6010L, 35, 0, "", "");
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(activity.getResources().getColor(R.color.color_424e75));
                                ds.setUnderlineText(false);
                            }
                        });
            }
            tipsView.setText(builder.create());
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_invite_member;
    }

}
