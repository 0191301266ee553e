/*
 * Renders a shared-post chat message inside the message list. initContentView looks up the card's
 * views once, and bindContent fills them each time a message is bound. bindContent accepts only an
 * IMMessage whose CommandAttachment carries a bean of type "PostTemplate". It then shows the video
 * duration, text, cover image and image count, and wires three click targets that report an event
 * and hand off to the adapter. The same views are reused across binds, so most branches set
 * visibility explicitly rather than relying on the layout's defaults.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.SharePostAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.view.emoji.EmojiTextHelper;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * des:私信分享动态
 */
public class SharePostHolder extends BaseMessageHolder {

    private View rootView;
    private TextView contentText;
    private View dividerView;
    private ETNetworkImageView coverImage;
    private LinearLayout likeLayout;
    private LinearLayout commentLayout;
    private TextView imageCountText;
    private TextView durationText;
    private RelativeLayout imageContainer;
    private ImageView videoTagIcon;

    public SharePostHolder(Activity activity, View itemView, BaseMessageListAdapter adapter) {
        super(activity, itemView, adapter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_share_post;
    }

    @Override
    protected void initContentView() {
        rootView = findView(R.id.ll_root_view);
        contentText = findView(R.id.tv_post_content);
        dividerView = findView(R.id.view_divider);
        coverImage = findView(R.id.iv_image);
        likeLayout = findView(R.id.ll_zan);
        commentLayout = findView(R.id.ll_comment);
        imageCountText = findView(R.id.tv_image_count);
        imageContainer = findView(R.id.rl_image);
        videoTagIcon = findView(R.id.iv_video_tag);
        durationText = findView(R.id.tv_duration);
        // Background and width come from the base holder and are applied once per holder on the
        // root view, not on every bind.
        setBackground(rootView);
        setContentWidth(rootView);

    }

    @Override
    protected void bindContent(Object message, int position) {
        // A message that is not an IMMessage, has no CommandAttachment, or has a missing or
        // non-PostTemplate bean returns early. The views then keep whatever the previous bind put
        // in them, and no new listeners are attached.
        if (!(message instanceof IMMessage))
            return;
        IMMessage imMessage = (IMMessage) message;

        MsgAttachment attachment = imMessage.getAttachment();
        if (!(attachment instanceof CommandAttachment))
            return;
        IAttachmentBean iAttachmentBean = ((CommandAttachment) attachment).getAttachmentBean();
        if (iAttachmentBean == null || !"PostTemplate".equals(iAttachmentBean.getType()))
            return;
        // This cast relies on the type check above: a PostTemplate bean must be a
        // SharePostAttachmentBean, otherwise a ClassCastException is thrown here.
        SharePostAttachmentBean shareBean = (SharePostAttachmentBean) iAttachmentBean;

        // A view event is reported on every bind, including when a recycled holder binds the same
        // message again.
        EventReporter.report("view", -4305L, 35, 0, "", "");

        bindMessage(imMessage);

        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
        }

        // A positive duration marks the post as a video. Zero or a negative value hides both the
        // video tag and the duration text, so a reused holder does not keep them from an earlier
        // video post.
        if (shareBean.getVideoDuration() > 0) {
            videoTagIcon.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(CommonUtils.formatDateMs(shareBean.getVideoDuration()));
        } else {
            videoTagIcon.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
        }

        // Null or empty content falls back to the default_post_title string, so the text view is
        // shown in both cases. Otherwise the content goes through EmojiTextHelper so emoji in it
        // are rendered.
        if (TextUtils.isEmpty(shareBean.getContent())) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(R.string.default_post_title);
        } else {
            contentText.setVisibility(View.VISIBLE);
            EmojiTextHelper.setEmojiText(context, contentText, shareBean.getContent(), 0);
        }

        if (!TextUtils.isEmpty(shareBean.getImageUrl())) {
            imageContainer.setVisibility(View.VISIBLE);
            coverImage.loadImage(shareBean.getImageUrl(), R.drawable.ic_img_default);
            // Video posts hide the image count. Other posts show the count followed by the
            // character for pictures, for example a count of 3 gives "3图".
            if (shareBean.getVideoDuration() > 0) {
                imageCountText.setVisibility(View.GONE);
            } else {
                imageCountText.setText(shareBean.getImageCount() + "图");
            }
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                if (params == null) {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                // The height is three quarters of the screen width minus twice 56dp and 5dp. For
                // example, a screenWidth of 1080 at 3x density (56dp = 168px, 5dp = 15px) gives
                // (1080 - 336 - 15) * 3 / 4 = 546, with the fraction dropped by integer division.
                params.height = (AppConstants.screenWidth - CommonUtils.dpToPx(context, 56f) * 2 - CommonUtils.dpToPx(context, 5)) * 3 / 4;
            }

        } else {
            imageContainer.setVisibility(View.GONE);
        }


        // Listeners are replaced on every bind so each lambda captures the current shareBean and
        // imMessage. The like area forwards to adapter.onAttachmentClick, and the comment area
        // below forwards to onAttachmentLongClick; each reports its own click code first.
        likeLayout.setOnClickListener(v -> {
            if (adapter == null) {
                return;
            }
            EventReporter.report("click", -4351L, 35, 0, "", "");
            adapter.onAttachmentClick(shareBean.getType(), shareBean, imMessage);
        });

        commentLayout.setOnClickListener(v -> {
            if (adapter == null) {
                return;
            }
            EventReporter.report("click", -4352L, 35, 0, "", "");

            adapter.onAttachmentLongClick(shareBean.getType(), shareBean, imMessage);
        });
        // Taps on the whole content frame are first passed through ClickFilter.isFastClick, then
        // open the post through adapter.onSpecialEvent with the bean's post id and item id.
        contentFrame.setOnClickListener(v -> {
            if (ClickFilter.isFastClick()) {
                return;
            }
            if (adapter == null) {
                return;
            }
            EventReporter.report("click", -4305L, 35, 0, "", "");
            adapter.onSpecialEvent(shareBean.getPostId(), shareBean.getItemId(), true);
        });


    }
}
