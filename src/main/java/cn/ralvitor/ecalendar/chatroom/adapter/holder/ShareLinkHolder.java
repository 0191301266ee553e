/*
 * Renders a shared post or link for an IM message whose command attachment has the type
 * "ShareLink". The bean's post field picks one of two layouts. Post 0 shows the item's content
 * with hot-chat and go-chat entries. Any other value shows the post's title, praise and comment
 * entries and, for videos, a duration badge. Both layouts share a thumbnail whose height is
 * derived from the screen width. Taps on the praise and comment entries go to the adapter's
 * attachment callbacks, the chat entries open LifeDetailsActivity, and a tap on the card goes to
 * adapter.onSpecialEvent.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.ShareLinkAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.view.emoji.EmojiTextHelper;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLinkHolder extends BaseMessageHolder {

    private View rootView;
    private TextView postContentView;
    private TextView titleView;
    private TextView commentView;
    private ETNetworkImageView postImage;
    private ETNetworkImageView postThumbImage;
    /**
     * Every bind hides this view; the image is shown through postThumbImage inside
     * postThumbContainer instead.
     */
    private View postLayout;
    private LinearLayout zanLayout;
    private LinearLayout commentLayout;
    private ImageView praiseIcon;
    private TextView zanView;
    private TextView appreciateView;
    private TextView hotChatView;
    private TextView goChatView;
    private RelativeLayout postThumbContainer;
    private ImageView videoTagIcon;
    private TextView durationView;

    public ShareLinkHolder(Activity activity, View itemView, BaseMessageListAdapter adapter) {
        super(activity, itemView, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_post_comment;
    }

    @Override
    protected void initContentView() {
        rootView = findView(R.id.ll_root_view);
        postContentView = (TextView) findView(R.id.tv_post_content);
        titleView = (TextView) findView(R.id.tv_title);
        commentView = (TextView) findView(R.id.tv_comment);
        postImage = (ETNetworkImageView) findView(R.id.iv_post);
        postThumbImage = (ETNetworkImageView) findView(R.id.iv_post_thumb);
        postLayout = findView(R.id.rl_post);
        zanLayout = (LinearLayout) findView(R.id.ll_zan);
        commentLayout = (LinearLayout) findView(R.id.ll_comment);
        praiseIcon = (ImageView) findView(R.id.iv_praise);
        zanView = (TextView) findView(R.id.tv_zan);
        appreciateView = (TextView) findView(R.id.tv_action_appreciate);
        hotChatView = (TextView) findView(R.id.tv_hot_chat);
        goChatView = (TextView) findView(R.id.tv_go_chat);
        postThumbContainer = (RelativeLayout) findView(R.id.rl_post_thumb_container);
        videoTagIcon = (ImageView) findView(R.id.iv_video_tag);
        durationView = (TextView) findView(R.id.tv_duration);
        setBackground(rootView);
        setContentWidth(rootView);
    }

    /**
     * Binding stops silently unless the data is an IMMessage with a CommandAttachment whose bean
     * is non-null and has the type "ShareLink", which makes the cast below hold.
     */
    @Override
    protected void bindContent(Object data, int position) {
        if (!(data instanceof IMMessage)) {
            return;
        }
        IMMessage message = (IMMessage) data;
        MsgAttachment attachment = message.getAttachment();
        if (!(attachment instanceof CommandAttachment)) {
            return;
        }
        IAttachmentBean iAttachmentBean = ((CommandAttachment) attachment).getAttachmentBean();
        if (iAttachmentBean == null || !"ShareLink".equals(iAttachmentBean.getType())) {
            return;
        }
        final ShareLinkAttachmentBean shareLinkAttachmentBean = (ShareLinkAttachmentBean) iAttachmentBean;
        // The -3001 view event is reported on every bind, before the layout is chosen.
        cn.ralvitor.ecalendar.common.EventReporter.report("view", -3001L, 35, 0, "", "", "");
        bindMessage(message);
        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
        }
        // Both branches set the visibility of the shared layouts (praise, comment, chat entries,
        // video badge, thumbnail) explicitly, so a reused holder does not keep views from the
        // other layout.
        if (shareLinkAttachmentBean.post == 0) {
            // item_id is stored as a string, so an itemId of 42 is sent as {"item_id":"42"}.
            JSONObject showJson = new JSONObject();
            try {
                showJson.put("item_id", "" + shareLinkAttachmentBean.itemId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cn.ralvitor.ecalendar.common.EventReporter.report("view", -10001L, 35, 0, "", showJson.toString(), "");
            zanLayout.setVisibility(View.GONE);
            videoTagIcon.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            hotChatView.setVisibility(View.VISIBLE);
            goChatView.setVisibility(View.VISIBLE);
            // In this layout the content goes into titleView as plain text, with no emoji handling
            // and no default title.
            titleView.setText(shareLinkAttachmentBean.content);
            postLayout.setVisibility(View.GONE);
            // The thumbnail area is shown only when there is an image URL, and ic_img_default is
            // the placeholder while the image loads.
            if (!TextUtils.isEmpty(shareLinkAttachmentBean.imageUrl)) {
                postThumbContainer.setVisibility(View.VISIBLE);
                postThumbImage.loadImage(shareLinkAttachmentBean.imageUrl, R.drawable.ic_img_default);
            } else {
                postThumbContainer.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) postThumbImage.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // The height is three quarters of the screen width, minus two 56dp margins and 5dp. On
            // a 1080-pixel screen at density 3 that is 1080 - 168*2 - 15 = 729, and 729*3/4 gives
            // 546 with integer division. The value is written to the params object taken from
            // postThumbImage.
            layoutParams.height = (AppConstants.screenWidth - CommonUtils.dpToPx(context, 56) * 2 - CommonUtils.dpToPx(context, 5)) * 3 / 4;
        } else {
            JSONObject showJson = new JSONObject();
            try {
                showJson.put("item_id", "" + shareLinkAttachmentBean.itemId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cn.ralvitor.ecalendar.common.EventReporter.report("view", -10001L, 35, 0, "", showJson.toString(), "");
            // In the post layout the appreciate label is shown, while the zan count and the praise
            // icon are hidden.
            zanLayout.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
            hotChatView.setVisibility(View.GONE);
            goChatView.setVisibility(View.GONE);
            appreciateView.setVisibility(View.VISIBLE);
            zanView.setVisibility(View.GONE);
            praiseIcon.setVisibility(View.GONE);
            // A positive videoDuration marks the post as a video: the tag is shown along with the
            // duration formatted by CommonUtils.formatDateMs. A value of 0 or less hides both.
            if (shareLinkAttachmentBean.videoDuration > 0) {
                videoTagIcon.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(CommonUtils.formatDateMs(shareLinkAttachmentBean.videoDuration));
            } else {
                videoTagIcon.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
            }
            // Empty content falls back to a default post title; otherwise the text is run through
            // EmojiTextHelper so emoji codes display.
            if (TextUtils.isEmpty(shareLinkAttachmentBean.content)) {
                titleView.setText(R.string.default_post_title);
            } else {
                EmojiTextHelper.setEmojiText(context, titleView, shareLinkAttachmentBean.content, 0);
            }
            postLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(shareLinkAttachmentBean.imageUrl)) {
                postThumbContainer.setVisibility(View.VISIBLE);
                postThumbImage.loadImage(shareLinkAttachmentBean.imageUrl, R.drawable.ic_img_default);
            } else {
                postThumbContainer.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) postThumbImage.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // The thumbnail height is computed the same way as in the link layout, as three
            // quarters of the remaining width.
            layoutParams.height = (AppConstants.screenWidth - CommonUtils.dpToPx(context, 56) * 2 - CommonUtils.dpToPx(context, 5)) * 3 / 4;
        }
        // The comment preview is hidden in both layouts.
        commentView.setVisibility(View.GONE);

        // The listeners are chosen by post == 1, while the layout was chosen by post == 0. Only
        // post values 0 and 1 therefore get listeners on the entries that their own layout shows.
        if (shareLinkAttachmentBean.post == 1) {
            // The praise entry goes to onAttachmentClick and the comment entry to
            // onAttachmentLongClick. Both are tagged "ShareLink" and given the bean and the
            // message.
            zanLayout.setOnClickListener(v -> {
                if (adapter != null) {
                    adapter.onAttachmentClick("ShareLink", shareLinkAttachmentBean, message);
                }
            });
            commentLayout.setOnClickListener(v -> {
                if (adapter != null) {
                    adapter.onAttachmentLongClick("ShareLink", shareLinkAttachmentBean, message);
                }
            });
        } else {
            // Both chat entries open LifeDetailsActivity with the item id, the post's id as "tid",
            // and fixed position and origin values of 1. Only go-chat also reports a click event
            // with the item_id.
            hotChatView.setOnClickListener(v -> {
                if (ClickFilter.isFastClick()) {
                    return;
                }
                Intent mIntent = new Intent(activity, LifeDetailsActivity.class);
                mIntent.putExtra("ad_item_id", shareLinkAttachmentBean.itemId);
                mIntent.putExtra("tid", shareLinkAttachmentBean.id);
                // This branch runs only when post is not 1, so isFromLifeCircle is always false
                // here.
                mIntent.putExtra("isFromLifeCircle", shareLinkAttachmentBean.post == 1);
                mIntent.putExtra("position", 1);
                mIntent.putExtra("origin", 1);
                activity.startActivity(mIntent);
            });
            goChatView.setOnClickListener(v -> {
                if (ClickFilter.isFastClick()) {
                    return;
                }
                JSONObject showJson1 = new JSONObject();
                try {
                    showJson1.put("item_id", "" + shareLinkAttachmentBean.itemId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cn.ralvitor.ecalendar.common.EventReporter.report("click", -10001L, 35, 0, "", showJson1.toString(), "");
                Intent mIntent = new Intent(activity, LifeDetailsActivity.class);
                mIntent.putExtra("ad_item_id", shareLinkAttachmentBean.itemId);
                mIntent.putExtra("tid", shareLinkAttachmentBean.id);
                mIntent.putExtra("isFromLifeCircle", shareLinkAttachmentBean.post == 1);
                mIntent.putExtra("position", 1);
                mIntent.putExtra("origin", 1);
                activity.startActivity(mIntent);
            });
        }
        // A tap on the card, once fast taps are filtered, reports the -3001 click event. It then
        // passes id, itemId and whether post is 1 to adapter.onSpecialEvent. Nothing happens when
        // adapter is null.
        contentFrame.setOnClickListener(v -> {
            if (ClickFilter.isFastClick()) {
                return;
            }
            if (adapter != null) {
                cn.ralvitor.ecalendar.common.EventReporter.report("click", -3001L, 35, 0, "", "", "");
                adapter.onSpecialEvent(shareLinkAttachmentBean.id, shareLinkAttachmentBean.itemId, shareLinkAttachmentBean.post == 1);
            }
        });
    }
}
