/*
 * Renders a shared question card in a chat. initContentView caches the card's views, and
 * bindContent fills them for an IMMessage whose CommandAttachment bean has type
 * "QuestionTemplate". The title combines an optional highlighted reward amount with the question
 * title in one spannable string. The subtitle and action text fall back to fixed defaults, and the
 * distance row appears only when a distance string can be derived from the bean's coordinates.
 * Tapping the card opens the question either by id or through its scheme, with a web view as the
 * last resort.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareQaAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.question.detail.QuestionDetailAndChatRoomActivity;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * des:私信分享问答
 */
public class ShareQaHolder extends BaseMessageHolder {

    private View rootView;
    private ImageView rewardIcon;
    private TextView titleText;
    private TextView subtitleText;
    private View dividerView;
    private TextView goAnswerText;
    private TextView distanceText;


    public ShareQaHolder(Activity activity, View itemView, BaseMessageListAdapter adapter) {
        super(activity, itemView, adapter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_share_qa;
    }

    @Override
    protected void initContentView() {
        rootView = findView(R.id.ll_root_view);
        rewardIcon = findView(R.id.iv_reward);
        titleText = findView(R.id.tv_title);
        subtitleText = findView(R.id.tv_sub_title);
        dividerView = findView(R.id.view_divider);
        goAnswerText = findView(R.id.tv_go_answer);
        distanceText = findView(R.id.tv_question_distance);
        setBackground(rootView);
        setContentWidth(rootView);

    }

    @Override
    protected void bindContent(Object message, int position) {
        if (!(message instanceof IMMessage))
            return;
        IMMessage imMessage = (IMMessage) message;

        MsgAttachment attachment = imMessage.getAttachment();
        if (!(attachment instanceof CommandAttachment))
            return;
        IAttachmentBean iAttachmentBean = ((CommandAttachment) attachment).getAttachmentBean();
        // Messages of any other kind return before bindMessage, leaving the views as they were
        // last bound.
        if (iAttachmentBean == null || !"QuestionTemplate".equals(iAttachmentBean.getType()))
            return;
        ShareQaAttachmentBean shareBean = (ShareQaAttachmentBean) iAttachmentBean;

        bindMessage(imMessage);

        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
        }

        // A fresh builder on each bind keeps spans from a previous message out of this title.
        SpannableStringUtils.SpannableBuilder firsBuilder = new SpannableStringUtils.SpannableBuilder();
        // With gold 50 the title begins with "    50  " in color_ffa813, bold, at font size 17,
        // and the reward icon is shown. Zero or a negative value hides the icon and adds no
        // amount.
        if (shareBean.getGold() > 0) {
            rewardIcon.setVisibility(View.VISIBLE);
            firsBuilder = firsBuilder.append("    " + shareBean.getGold() + "  ").setForegroundColor(activity.getResources().getColor(R.color.color_ffa813)).setBold().setFontSize(17, true);
        } else {
            rewardIcon.setVisibility(View.GONE);
        }

        // The title segment is appended in every case, in color_222222, after any reward amount.
        firsBuilder = firsBuilder.append(shareBean.getTitle()).setForegroundColor(activity.getResources().getColor(R.color.color_222222));
        titleText.setText(firsBuilder.create());






        // Empty content shows a fixed prompt asking for help. An empty desc falls back to the
        // go_to_answer string resource.
        if (TextUtils.isEmpty(shareBean.getContent())) {
            subtitleText.setText("这个问题急需你的帮助");
        } else {
            subtitleText.setText(shareBean.getContent());
        }

        if (TextUtils.isEmpty(shareBean.getDesc())) {
            goAnswerText.setText(activity.getString(R.string.go_to_answer));
        } else {
            goAnswerText.setText(shareBean.getDesc());
        }

        // An empty result from distanceFromCurrentDefault hides the row, so a reused holder never
        // shows an old distance.
        String distance = CommonUtils.distanceFromCurrentDefault(shareBean.getLat(), shareBean.getLon());
        if (TextUtils.isEmpty(distance)) {
            distanceText.setVisibility(View.GONE);
        } else {
            distanceText.setVisibility(View.VISIBLE);
            distanceText.setText(distance);
        }


        // After the fast-click filter, a missing scheme opens the question page with the id
        // converted to a string. Otherwise handleScheme is tried first, and only a false return
        // opens the scheme in WebViewActivity.
        rootView.setOnClickListener(v -> {
            if (ClickFilter.isFastClick()) {
                return;
            }
            if (TextUtils.isEmpty(shareBean.getScheme())) {
                QuestionDetailAndChatRoomActivity.open(activity, shareBean.getId() + "");
            } else {
                if (!CommonUtils.handleScheme(activity, shareBean.getScheme())) {
                    WebViewActivity.openWebView(activity, shareBean.getScheme());
                }
            }
        });
    }
}
