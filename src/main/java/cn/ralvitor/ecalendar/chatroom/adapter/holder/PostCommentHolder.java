/*
 * Renders a post-comment notice in chat: a title line saying who was commented on or replied to,
 * the comment text, an optional preview of the post with its image, and praise and comment
 * buttons. bindContent first checks that the message carries a CommandAttachment whose bean type
 * is Comment, then fills each part from the PostCommentAttachmentBean. Praise, comment and card
 * taps are forwarded to the adapter's onAttachmentClick, onAttachmentLongClick and onSpecialEvent,
 * so the adapter decides what each one does.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.PostCommentAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.view.emoji.EmojiTextHelper;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class PostCommentHolder extends BaseMessageHolder {

    private TextView postContentText;
    private TextView titleText;
    private TextView commentText;
    private ETNetworkImageView postImage;
    private View postLayout;
    private LinearLayout praiseLayout;
    private LinearLayout commentLayout;
    private View rootLayout;
    private ImageView praiseIcon;
    private TextView praiseText;
    private TextView appreciateText;

    public PostCommentHolder(Activity ctx, View view, BaseMessageListAdapter adapter) {
        super(ctx, view, adapter);
    }

    @Override
    protected void initContentView() {
        // Views are looked up once here and reused by every bind.
        rootLayout = findView(R.id.ll_root_view);
        postContentText = (TextView) findView(R.id.tv_post_content);
        titleText = (TextView) findView(R.id.tv_title);
        commentText = (TextView) findView(R.id.tv_comment);
        postImage = (ETNetworkImageView) findView(R.id.iv_post);
        postLayout = findView(R.id.rl_post);
        praiseLayout = (LinearLayout) findView(R.id.ll_zan);
        commentLayout = (LinearLayout) findView(R.id.ll_comment);
        praiseIcon = (ImageView) findView(R.id.iv_praise);
        praiseText = (TextView) findView(R.id.tv_zan);
        appreciateText = (TextView) findView(R.id.tv_action_appreciate);
        // The appreciate action is hidden at creation and no bind shows it again.
        appreciateText.setVisibility(View.GONE);

        // Background and width go on the root card; contentFrame is only given the tap listener
        // here.
        setBackground(rootLayout);
        setContentWidth(rootLayout);
    }

    @Override
    protected void bindContent(Object object, int position) {
        if (!(object instanceof IMMessage)) {
            return;
        }
        IMMessage message = (IMMessage) object;
        MsgAttachment msgAttachment = message.getAttachment();
        if (!(msgAttachment instanceof CommandAttachment)) {
            return;
        }
        CommandAttachment commandAttachment = (CommandAttachment) msgAttachment;
        IAttachmentBean attachmentBean = commandAttachment.getAttachmentBean();
        // The type string is what makes the cast below valid; a null bean or any other type leaves
        // the views unchanged.
        if (attachmentBean == null || !"Comment".equals(attachmentBean.getType())) {
            return;
        }
        PostCommentAttachmentBean postBean = (PostCommentAttachmentBean) attachmentBean;
        EventReporter.report("view", -4353L, 35, 0, "", "");
        bindMessage(message);
        // Praise state is read once per bind and captured by the praise listener, so a tap acts on
        // the state shown, not on a later change to the message.
        boolean isPraised = ImMessageUtil.isPraised(message);
        if (isPraised) {
            praiseText.setTextColor(ApplicationManager.getInstance().getResources().getColor(R.color.color_theme));
            praiseText.setText("已赞");
        } else {
            praiseText.setTextColor(ApplicationManager.getInstance().getResources().getColor(R.color.color_666666));
            praiseText.setText("赞");
        }
        praiseIcon.setImageResource(isPraised ? R.drawable.feed_icon_zan3 : R.drawable.feed_icon_zan);

        // Messages of one's own align left, others right.
        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
        }
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        int color = activity.getResources().getColor(R.color.color_596ba0);
        // The title has three forms: with a reply name, 回复了 @name 的评论; else, with both uid and
        // name set, 评论了 @name 的动态; else 发表了评论： followed by the comment, drawn with emoji support.
        if (TextUtils.isEmpty(postBean.getReplyName())) {
            if (TextUtils.isEmpty(postBean.getUid()) || TextUtils.isEmpty(postBean.getName())) {
                String showName = "发表了评论：" + postBean.getComment();
                EmojiTextHelper.setEmojiText(context, titleText, showName, 0);
            } else {
                String prefix = "评论了 ";
                spanStr.append(prefix);
                String showName = "@" + postBean.getName();
                spanStr.append(showName);
                String suffix = " 的动态";
                spanStr.append(suffix);
                // Only the @name is colored: with prefix length 4 and @ab of length 3, the span
                // runs from 4 to 7.
                spanStr.setSpan(new ForegroundColorSpan(color), prefix.length(), prefix.length() + showName.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
                titleText.setText(spanStr);
            }
        } else {
            String prefix = "回复了 ";
            spanStr.append(prefix);
            String showName = "@" + postBean.getReplyName();
            spanStr.append(showName);
            String suffix = " 的评论";
            spanStr.append(suffix);
            spanStr.setSpan(new ForegroundColorSpan(color), prefix.length(), prefix.length() + showName.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
            titleText.setText(spanStr);
        }

        // The comment line shows only when the comment is non-empty and at least one of replyUid
        // or uid is set; otherwise it is hidden.
        if (TextUtils.isEmpty(postBean.getComment())) {
            commentText.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(postBean.getReplyUid()) && TextUtils.isEmpty(postBean.getUid())) {
                commentText.setVisibility(View.GONE);
            } else {
                commentText.setVisibility(View.VISIBLE);
                EmojiTextHelper.setEmojiText(context, commentText, postBean.getComment(), 0);
            }
        }

        // The post preview appears if the post has text or an image; missing text falls back to
        // the default post title string.
        if (!TextUtils.isEmpty(postBean.getContent()) || !TextUtils.isEmpty(postBean.getImageUrl())) {
            postLayout.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(postBean.getContent())) {
                postContentText.setText(R.string.default_post_title);
            } else {
                postContentText.setText(postBean.getContent());
            }

            if (!TextUtils.isEmpty(postBean.getImageUrl())) {
                postImage.setVisibility(View.VISIBLE);
                // The .gif test ignores case, so a.GIF matches; GIFs use normal mode with zero
                // rounding, and other images use rounded mode with a 2dp radius.
                if (postBean.getImageUrl().toLowerCase().endsWith(".gif")) {
                    postImage.setDisplayMode(ETImageView.DISPLAYMODE.NORMAL);
                    postImage.setImageRoundedPixel(CommonUtils.dpToPx(activity, 0.0F));
                } else {
                    postImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
                    postImage.setImageRoundedPixel(CommonUtils.dpToPx(activity, 2.0F));
                }
                postImage.loadImage(postBean.getImageUrl(), R.drawable.ic_img_default);
            } else {
                postImage.setVisibility(View.GONE);
            }
        } else {
            postLayout.setVisibility(View.GONE);
        }

        praiseLayout.setOnClickListener(v -> {
            if (adapter != null) {
                // An item already praised at bind time ignores praise taps; otherwise the bean
                // type, bean and message go to onAttachmentClick.
                if (!isPraised) {
                    adapter.onAttachmentClick(postBean.getType(), postBean, message);
                }
            }
        });

        commentLayout.setOnClickListener(v -> {
            if (adapter != null) {
                // The comment button forwards to onAttachmentLongClick with the same arguments as
                // the praise tap.
                adapter.onAttachmentLongClick(postBean.getType(), postBean, message);
            }
        });

        contentFrame.setOnClickListener(v -> {
            // Fast repeat taps are dropped before the click is reported; the card then opens
            // through onSpecialEvent with the post id, item id and circle flag.
            if (ClickFilter.isFastClick()) {
                return;
            }
            if (adapter != null) {
                EventReporter.report("click", -4353L, 35, 0, "", "");
                adapter.onSpecialEvent(postBean.getPostId(), postBean.getItemId(), postBean.isFromCircle());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_post_comment;
    }
}
