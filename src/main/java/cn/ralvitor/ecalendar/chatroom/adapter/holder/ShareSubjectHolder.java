/*
 * Renders a shared topic as a link-style card. initContentView finds the views directly on
 * itemView, forces the title visible, limits the body to one line and rounds the image corners.
 * bindContent fills these views for a CommandAttachment typed "ShareSubject". The title and
 * call-to-action texts are fixed strings, while the body text, the image and the id used to open
 * the topic page come from the bean.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.ShareSubjectAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ShareSubjectHolder extends BaseMessageHolder {
    private TextView titleText;
    private TextView bodyText;
    private TextView mainTitleText;
    private ETNetworkImageView contentImage;
    private LinearLayout rootLayout;

    public ShareSubjectHolder(Activity activity, View itemView, BaseMessageListAdapter adapter) {
        super(activity, itemView, adapter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.item_layout_p2p_message_share_link;
    }

    @Override
    protected void initContentView() {

        rootLayout = itemView.findViewById(R.id.ll_child_root);
        titleText = itemView.findViewById(R.id.tv_content_title);
        titleText.setVisibility(View.VISIBLE);
        bodyText = itemView.findViewById(R.id.tv_content_body);
        bodyText.setMaxLines(1);
        contentImage = itemView.findViewById(R.id.iv_content_image);
        mainTitleText = itemView.findViewById(R.id.tv_main_title);
        // Rounding is set once when the holder is created, so every image later loaded into this
        // view is drawn with 4-pixel rounded corners.
        contentImage.setImageRoundedPixel(4);
        contentImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        setContentWidth(rootLayout);
        setBackground(rootLayout);

    }

    @Override
    protected void bindContent(Object data, int position) {
        if (!(data instanceof IMMessage))
            return;
        IMMessage imMessage = (IMMessage) data;
        MsgAttachment attachment = imMessage.getAttachment();
        if (!(attachment instanceof CommandAttachment))
            return;
        CommandAttachment commandAttachment = (CommandAttachment) attachment;
        // Here the type is read from the attachment itself rather than from its bean, and the bean
        // is checked for null only after the cast.
        if (!"ShareSubject".equals(commandAttachment.getType())) {
            return;
        }

        ShareSubjectAttachmentBean subjectBean = (ShareSubjectAttachmentBean) commandAttachment.getAttachmentBean();
        if (subjectBean == null)
            return;
        bindMessage(imMessage);
        updateStatus(imMessage);

        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
        }

        titleText.setText("#话题#");
        bodyText.setText(subjectBean.content);
        contentImage.loadImage(subjectBean.imageUrl, R.drawable.ic_img_default);

        mainTitleText.setText("参与讨论");
        // A view event is reported on each bind, and the click below reports a click with the same
        // event code.
        EventReporter.report("view", -3002L, 35, 0, "", "", "");

        // This listener has no fast-click filter and no adapter check. Every tap reports a click
        // and opens LifeCycleDetailsActivity with subjectBean.id.
        contentFrame.setOnClickListener(v -> {
            EventReporter.report("click", -3002L, 35, 0, "", "", "");
            LifeCycleDetailsActivity.openLifeCycleDetailsActivity(activity, subjectBean.id);
        });

    }
}
