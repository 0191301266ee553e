/*
 * Controls one chat bubble row for a private message. It is not a View subclass but wraps an
 * inflated layout exposed by getRootView. The constructor fixes the side by viewType: 0 puts the
 * avatar on the right with outgoing styling and send status, and any other value puts it on the
 * left. bind fills avatar, text or image, and status from a message bean, and is called for each
 * message shown; null hides the row. Avatar taps open the profile screen, taps on the image area
 * go to the resend listener, and long presses on content go to the long-click listener.
 */
package cn.ralvitor.ecalendar.tools.life.message.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.PrivateMessageItemBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class PrivateMessageView implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private View rootView;
    private ETNetworkImageView avatarView;
    private RelativeLayout contentLayout;
    private TextView contentView;
    private TextView failedView;
    private ImageView loadingView;
    private RotateAnimation rotateAnimation;
    private RelativeLayout imageLayout;
    private ETNetworkImageView imageView;
    private ImageView shadowView;

    /**
     * Both limits are two fifths of the screen width, so an image box always fits inside a square
     * of that size.
     */
    private int MAX_IMAGE_WIDTH;
    private int MAX_IMAGE_HEIGHT;

    private int viewType;
    private OnMessageResendListener resendListener;
    private OnMessageLongClickListener longClickListener;
    /**
     * The last bound message, read by the click and long-click handlers; it stays null after
     * binding null.
     */
    private PrivateMessageItemBean message;
    private String userKey;
    /**
     * This listener is attached only to the image area. It forwards the bound message's ids to the
     * resend listener and does nothing if either is missing.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (message != null && resendListener != null) {
                resendListener.onResendClick(message.messageId, message.localMsgId);
            }
        }
    };

    public View getRootView() {
        return rootView;
    }

    public PrivateMessageView(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_private_msg_chat_view, null);
        contentLayout = rootView.findViewById(R.id.rl_content);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        imageLayout = rootView.findViewById(R.id.rl_img);
        imageView = rootView.findViewById(R.id.iv_img);
        imageLayout.setOnClickListener(contentClickListener);
        imageLayout.setOnLongClickListener(this);
        shadowView = rootView.findViewById(R.id.iv_shadow);
        contentView = rootView.findViewById(R.id.tv_content);
        // The text bubble is capped at four fifths of the screen width minus 55 dp; a 1080 px
        // screen gives 864 px less that amount.
        contentView.setMaxWidth(AppConstants.screenWidth * 4 / 5 - UiUtils.dpToPx(context, 55));
        contentView.setOnLongClickListener(this);
        failedView = rootView.findViewById(R.id.tv_send_failed);
        loadingView = rootView.findViewById(R.id.iv_loading);
        // The rules below are added to the existing params objects in place. The root has only
        // just been inflated and is not yet attached, so the rules take effect at first layout.
        RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        int padding = UiUtils.dpToPx(context, 5);
        // viewType 0 shows the message on the right side, anything else on the left
        if (viewType == 0) {
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_avatar);
            contentParams.rightMargin = padding;
            contentView.setBackgroundResource(R.drawable.icon_im_dialog_right);
            contentView.setTextColor(context.getResources().getColor(R.color.white));
            // The larger horizontal padding (17 dp) is on the right here and on the left in the
            // other branch, mirroring the side of the bubble.
            contentView.setPadding(UiUtils.dpToPx(context, 12), UiUtils.dpToPx(context, 7), UiUtils.dpToPx(context, 17), UiUtils.dpToPx(context, 7));
            shadowView.setBackgroundResource(R.drawable.icon_im_picdialog_right);
        } else {
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            contentParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_avatar);
            contentParams.leftMargin = padding;
            contentView.setBackgroundResource(R.drawable.icon_im_dialog_left);
            contentView.setTextColor(context.getResources().getColor(R.color.color_222222));
            contentView.setPadding(UiUtils.dpToPx(context, 17), UiUtils.dpToPx(context, 7), UiUtils.dpToPx(context, 12), UiUtils.dpToPx(context, 7));
            shadowView.setBackgroundResource(R.drawable.icon_im_picdialog_left);
        }
        // Multiplying before dividing keeps integer precision; a 1080 px screen gives 432 for both
        // limits.
        MAX_IMAGE_WIDTH = 2 * AppConstants.screenWidth / 5;
        MAX_IMAGE_HEIGHT = 2 * AppConstants.screenWidth / 5;
    }

    public void bind(PrivateMessageItemBean msg) {
        this.message = msg;
        if (msg == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);

        // A non-null message must carry userInfo, or this line fails.
        avatarView.loadImage(msg.userInfo.avatar, R.drawable.person_default);
        // Type 1 is text, type 2 is an image, and any other type shows a fixed unsupported-type
        // text.
        if (msg.type == 1) {
            imageLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(msg.message.content);
        } else if (msg.type == 2) {
            imageLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
            int w = 0;
            int h = 0;
            // Width and height arrive as strings that may hold decimals, such as "640.0". Any
            // parse failure, including a null string, falls back to the largest box.
            try {
                w = (int) Float.parseFloat(msg.message.width);
                h = (int) Float.parseFloat(msg.message.height);
            } catch (Exception e) {
                w = MAX_IMAGE_WIDTH;
                h = MAX_IMAGE_HEIGHT;
            }
            // If either size is zero, there is no usable ratio, so the box is the full square.
            if (w == 0 || h == 0) {
                layoutParams.width = MAX_IMAGE_WIDTH;
                layoutParams.height = MAX_IMAGE_HEIGHT;
            } else if (w >= h) {
                layoutParams.width = MAX_IMAGE_WIDTH;
                layoutParams.height = (int) Math.max(((float) MAX_IMAGE_WIDTH) * 1.0f / ((float) w) * ((float) h), UiUtils.dpToPx(context, 50));
                layoutParams.height = Math.min(layoutParams.height, MAX_IMAGE_HEIGHT);
            } else {
                layoutParams.width = (int) Math.max(((float) MAX_IMAGE_HEIGHT) * 1.0f / ((float) h) * ((float) w), UiUtils.dpToPx(context, 50));
                layoutParams.width = Math.min(layoutParams.width, MAX_IMAGE_WIDTH);
                layoutParams.height = MAX_IMAGE_HEIGHT;
            }
            imageLayout.setLayoutParams(layoutParams);
            // For image messages, the content field is used as the image source.
            imageView.loadImage(msg.message.content, -1);
        } else {
            imageLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(R.string.not_support_msg_type);
        }

        // Status appears only on right-side rows. Status 100 shows the spinner, 1 shows nothing,
        // and any other value shows the failed label.
        if (viewType == 0) {
            if (msg.status == 100) {
                failedView.setVisibility(View.GONE);
                startLoadingAnimation();
            } else if (msg.status == 1) {
                failedView.setVisibility(View.GONE);
                stopLoadingAnimation();
            } else {
                failedView.setVisibility(View.VISIBLE);
                failedView.setText(R.string.send_failed);
                stopLoadingAnimation();
            }
        } else {
            // Left-side rows never show send status, so any spinner left from a reused row is
            // stopped.
            failedView.setVisibility(View.GONE);
            stopLoadingAnimation();
        }
    }

    private void startLoadingAnimation() {
        // The animation is created on first use and reused by later calls.
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(rotateAnimation);

    }

    private void stopLoadingAnimation() {
        // The animation is cleared before hiding the view, so no rotation keeps running while it
        // is gone.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);

    }

    public void setResendListener(OnMessageResendListener resendListener) {
        this.resendListener = resendListener;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    @Override
    public void onClick(View v) {
        // Only the avatar is registered with this listener.
        if (v == avatarView) {
            Intent intent = new Intent(context, UserProfileActivity.class);
            // For viewType 1, the profile opens only when a non-empty userKey has been set; other
            // types open it with no extra.
            if (viewType == 1) {
                if(!TextUtils.isEmpty(userKey)) {
                    intent.putExtra("userKey", userKey);
                    context.startActivity(intent);
                }
            } else {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
         // Returning true consumes the long press even with no listener set, so no click fires on
         // release.
         if(v == contentView || v == imageLayout){
            if (longClickListener != null) {
                longClickListener.onMessageLongClick(v, viewType, message);
            }
            return true;
        }else {
            return false;
        }
    }

    public void setLongClickListener(OnMessageLongClickListener listener) {
        longClickListener = listener;
    }

    public interface OnMessageLongClickListener {
        void onMessageLongClick(View view, int viewType, PrivateMessageItemBean message);
    }

    public interface OnMessageResendListener {
        /**
         * localKey receives the message's localMsgId.
         */
        void onResendClick(long messageId, String localKey);
    }
}
