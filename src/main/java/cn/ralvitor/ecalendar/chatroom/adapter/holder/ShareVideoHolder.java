/*
 * Renders a shared video as a chat card. initContentView caches the views, and bindContent fills
 * the title, thumbnail, play count and duration for an IMMessage whose CommandAttachment bean is
 * typed "ShareVideo". A tap opens one of two detail screens, chosen by the bean's videoType.
 * setAvatarClicks builds the analytics payload both for the view event on bind and for the click
 * event on tap, adding the adapter's chat title as a group id when one exists.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.ShareVideoAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.shortvideo.ShortVideoDetailActivity;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * des:私信分享视频
 */
public class ShareVideoHolder extends BaseMessageHolder {

    private View rootView;
    private TextView titleText;
    private ETNetworkImageView thumbImage;
    private TextView hotChatText;
    private TextView goChatText;
    private RelativeLayout thumbContainer;
    private TextView playCountText;
    private TextView dividerLine;
    private TextView durationText;


    public ShareVideoHolder(Activity activity, View itemView, BaseMessageListAdapter adapter) {
        super(activity, itemView, adapter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_share_video;
    }

    @Override
    protected void initContentView() {
        rootView = findView(R.id.ll_root_view);
        titleText = findView(R.id.tv_title);
        thumbImage = findView(R.id.iv_post_thumb);
        hotChatText = findView(R.id.tv_hot_chat);
        goChatText = findView(R.id.tv_go_chat);
        thumbContainer = findView(R.id.rl_post_thumb_container);
        playCountText = findView(R.id.tv_num);
        dividerLine = findView(R.id.line);
        durationText = findView(R.id.tv_duration);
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
        // Any other message returns before bindMessage, so no event is reported and the views keep
        // their previous content.
        if (iAttachmentBean == null || !"ShareVideo".equals(iAttachmentBean.getType()))
            return;
        ShareVideoAttachmentBean shareBean = (ShareVideoAttachmentBean) iAttachmentBean;

        bindMessage(imMessage);

        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
        }


        // The view event is reported on every bind, before the fields below are filled.
        setAvatarClicks("view");

        // Both labels are set visible on each bind, and no branch here hides them.
        hotChatText.setVisibility(View.VISIBLE);
        goChatText.setVisibility(View.VISIBLE);
        titleText.setText(shareBean.content);


        // An empty image URL hides the whole thumbnail container, not just the image.
        if (!TextUtils.isEmpty(shareBean.imgUrl)) {
            thumbContainer.setVisibility(View.VISIBLE);
            thumbImage.loadImage(shareBean.imgUrl, R.drawable.ic_img_default);

        } else {
            thumbContainer.setVisibility(View.GONE);
        }
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbImage.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // This block runs even when the container is hidden. The height is the full width
            // expression without scaling, for example 1080 - 168 * 2 - 15 = 729 pixels at 3x
            // density.
            params.height = (AppConstants.screenWidth - CommonUtils.dpToPx(context, 56f) * 2 - CommonUtils.dpToPx(context, 5));
        }
        // Only a count of exactly zero hides the count and its divider. Any other value is
        // shortened by formatWanWithUnit before being placed into the play_count_holder string.
        if (shareBean.viewCount == 0) {
            playCountText.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        } else {
            playCountText.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            playCountText.setText(context.getString(R.string.play_count_holder, CommonUtils.formatWanWithUnit(shareBean.viewCount, true)));
        }
        // The duration is written on every bind, even when it is zero, since this method never
        // changes the view's visibility.
        durationText.setText(CommonUtils.formatDateMs(shareBean.duration));


        contentFrame.setOnClickListener(v -> {
            if (ClickFilter.isFastClick()) {
                return;
            }
            // A videoType of 0 opens LifeDetailsActivity with the item id, the post id as "tid"
            // and an origin of 7. Any other value passes the whole bean to
            // ShortVideoDetailActivity with a source of 3.
            if (shareBean.videoType == 0) {
                Intent intent = new Intent(activity, LifeDetailsActivity.class);
                intent.putExtra("ad_item_id", shareBean.itemId);
                intent.putExtra("tid", shareBean.postId);
                intent.putExtra("origin", 7);
                activity.startActivity(intent);
            } else {
                ShortVideoDetailActivity.start(activity, shareBean, 3);
            }
            // The click event is reported after the screen launch has been requested.
            setAvatarClicks("click");
        });

    }


    /**
     * Starts from an empty JSON object and adds group_id only when an adapter exists and its chat
     * title is non-empty, then reports the object with the given event type. A JSONException is
     * only printed, so the event is still sent with whatever the object holds.
     */
    private void setAvatarClicks(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (adapter != null && !TextUtils.isEmpty(adapter.getChatTitle())) {

                jsonObject.put("group_id", adapter.getChatTitle() + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report(type, -2041L, 35, 0, "", jsonObject.toString());
    }
}
