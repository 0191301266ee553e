/*
 * Shows a voice message as a bubble whose width grows with its duration, with a frame animation
 * that runs during playback. bindContent sets the layout and colours for the message's direction,
 * the sending and unread indicators, and the bubble and duration through bindAudio. A tap either
 * downloads a missing incoming attachment or starts playback on the MessageCenter singleton. That
 * singleton holds one play listener, and a holder's playListener stays attached only while the
 * holder's message is the one playing. refreshLayout starts the animation and updateTimeView stops
 * it and swaps in a still icon, so the animation drawable must be put back before playback starts.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.view.audio.AudioControl;
import cn.ralvitor.ecalendar.chatroom.view.audio.MessageCenter;
import cn.ralvitor.ecalendar.chatroom.view.audio.PlayableAudio;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class AudioMessageHolder extends BaseMessageHolder {

    private RelativeLayout audioContainer;
    private ImageView animationView;
    private TextView durationText;
    private CustomCircleView unreadView;

    /**
     * Message currently bound. The click handler and play callbacks read this field instead of a
     * captured value, so they follow the holder when it is recycled.
     */
    private IMMessage audioMessage;
    private MessageCenter audioPlayer;

    public AudioMessageHolder(Activity context, View itemView, BaseMessageListAdapter adapter) {
        super(context, itemView, adapter);
    }

    @Override
    protected void initContentView() {
        audioContainer = (RelativeLayout) findView(R.id.rl_audio_container);
        animationView = (ImageView) findView(R.id.iv_audio_animation);
        durationText = (TextView) findView(R.id.tv_audio_duration);
        unreadView = (CustomCircleView) findView(R.id.cv_unread);

        // Clears any background until bindContent installs the animation drawable for the
        // message's direction.
        animationView.setBackgroundResource(0);
        audioPlayer = MessageCenter.getInstance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_audio;
    }

    @Override
    protected void bindContent(Object item, int position) {
        if (!(item instanceof IMMessage)) {
            return;
        }
        audioMessage = (IMMessage) item;

        // New params are made on every bind because addRule accumulates, and rules from the other
        // direction would otherwise stay on a recycled view.
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams durationTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Own messages: body to the left, duration pinned to the right edge, icon with a 5dp right
        // margin. Other users' messages mirror this, with the icon at the right edge and a 5dp
        // left margin.
        if (isSelfMessage()) {

            setGravity(bodyLayout, Gravity.LEFT);

            iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconLayoutParams.rightMargin = CommonUtils.dpToPx(context, 5);

            durationTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            durationTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            audioContainer.setBackgroundResource(R.drawable.shape_left_chat_bg);
            animationView.setBackgroundResource(R.drawable.nim_voice_animation_left);
            durationText.setTextColor(context.getResources().getColor(R.color.color_333333));
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);

            iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconLayoutParams.leftMargin = CommonUtils.dpToPx(context, 5);

            durationTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            durationTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

            audioContainer.setBackgroundResource(R.drawable.shape_right_chat_bg);
            animationView.setBackgroundResource(R.drawable.nim_voice_animation_right);
            durationText.setTextColor(Color.WHITE);
        }

        animationView.setLayoutParams(iconLayoutParams);
        durationText.setLayoutParams(durationTextLayoutParams);

        bindMessage(audioMessage);
        isShowAppreciate(audioMessage);
        bindAudio(audioMessage);

        if (contentFrame != null) {
            contentFrame.setOnClickListener(v -> {
                if (audioPlayer != null) {
                    // An incoming message whose attachment is not yet transferred is never played.
                    // If the attachment failed or was never fetched, a download is requested;
                    // either way the tap ends here.
                    if (audioMessage.getDirect() == MsgDirectionEnum.In &&
                            audioMessage.getAttachStatus() != AttachStatusEnum.transferred) {
                        if (audioMessage.getAttachStatus() == AttachStatusEnum.fail
                                || audioMessage.getAttachStatus() == AttachStatusEnum.def) {
                            NIMClient.getService(MsgService.class).downloadAttachment(audioMessage, false);
                        }
                        return;
                    }
                    // Puts the animation drawable back, since updateTimeView may have replaced it
                    // with a still icon and refreshLayout only starts an AnimationDrawable.
                    updateSideVisibility();
                    audioPlayer.startPlay(200, audioMessage, playListener);
                    // Auto-play of the following message is turned off for playback started by a
                    // tap.
                    audioPlayer.setAutoPlayNext(false, adapter, audioMessage);
                }
            });
        }
    }

    /**
     * Each callback first checks, through setAvatarClicks, that the bound message's uuid matches
     * the tag bindAudio put on durationText. bindAudio also detaches this listener from the player
     * when the holder moves to a message that is not playing.
     */
    private AudioControl.PlayListener playListener = new AudioControl.PlayListener() {

        @Override
        public void onProgress(PlayableAudio audio, long curPosition) {
            if (!setAvatarClicks(audioMessage.getUuid())) {
                return;
            }

            if (curPosition > audio.getDuration()) {
                return;
            }
        }

        @Override
        public void onPlayStart(PlayableAudio audio) {
            if (audioMessage == null) {
                return;
            }
            if (!setAvatarClicks(audioMessage.getUuid())) {
                return;
            }
            // When playback starts, the unread dot is cleared and the frame animation starts.
            AudioMessageHolder.this.refreshLayout();
        }

        @Override
        public void onPlayEnd(PlayableAudio audio) {
            if (audioMessage == null) {
                return;
            }
            if (!setAvatarClicks(audioMessage.getUuid())) {
                return;
            }
            // When playback ends, the animation stops and the still icon is shown.
            AudioMessageHolder.this.updateTimeView();
        }
    };

    /**
     * Controls the progress bar and the unread dot. The bar shows only while the message status is
     * sending. The dot shows only for own messages outside chat-room sessions whose attachment is
     * transferred and whose status is not read. The cast assumes an audio attachment.
     */
    private void isShowAppreciate(IMMessage message) {
        AudioAttachment mAttchment = (AudioAttachment) message.getAttachment();
        MsgStatusEnum mMsgStatus = message.getStatus();
        AttachStatusEnum mAttchStatus = message.getAttachStatus();
        boolean audioAndUpload = (TextUtils.isEmpty(mAttchment.getPath()) && mAttchStatus != AttachStatusEnum.fail);

        if (mMsgStatus == MsgStatusEnum.sending) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        if (isSelfMessage() && message.getSessionType() != SessionTypeEnum.ChatRoom) {
            if (mAttchStatus == AttachStatusEnum.transferred && mMsgStatus != MsgStatusEnum.read) {
                unreadView.setVisibility(View.VISIBLE);
            } else {
                unreadView.setVisibility(View.GONE);
            }
        } else {
            unreadView.setVisibility(View.GONE);
        }

    }

    /**
     * Sizes the bubble, tags durationText with the uuid that the play callbacks check, and syncs
     * the animation with the shared player. If this message is playing, the listener moves to this
     * holder and the animation restarts. Otherwise the player drops this holder's listener if it
     * still holds it, and the still icon is shown.
     */
    private void bindAudio(IMMessage item) {
        AudioAttachment attachment = (AudioAttachment) item.getAttachment();
        long duration = attachment.getDuration();
        setBubbleWidth(duration);
        durationText.setTag(item.getUuid());
        setDurationText(duration);
        if (isPlayingMessage(audioPlayer, item)) {
            audioPlayer.setPlayListener(playListener); // 更新View
            refreshLayout();
        } else {
            // Only this holder's own listener is removed, so another row's playback keeps its
            // callbacks.
            if (audioPlayer.getPlayListener() != null && audioPlayer.getPlayListener().equals(playListener)) {
                audioPlayer.setPlayListener((AudioControl.PlayListener) null);
            }
            updateTimeView();
        }
    }


    private void setBubbleWidth(long duration) {
        // The seconds value from toSeconds, with durations above 60 seconds getting the maximum
        // width.
        int bubbleWidth = calcBubbleWidth(CommonUtils.toSeconds(duration), 60);

        ViewGroup.LayoutParams layoutParams = audioContainer.getLayoutParams();
        layoutParams.width = bubbleWidth;
        audioContainer.setLayoutParams(layoutParams);
    }

    /**
     * Maps seconds to a width between the minimum and maximum along an arctangent curve, so width
     * grows quickly for short clips and levels off for long ones. At density 3 (min 180px, max
     * 600px): 0 or less gives 180; 10s gives 180 + 420 × (2/π) × atan(1) = 180 + 210 = 390; more
     * than maxDurationSeconds gives 600. The final clamp keeps the result within range.
     */
    private int calcBubbleWidth(long time, int maxDurationSeconds) {
        int min;
        int max;

        final double DEFAULT_AUDIO_DURATION = 10.0;

        max = getMaxBubbleWidth();
        min = getMinBubbleWidth();

        int mWidth = min;

        if (time <= 0) {
            mWidth = min;
        } else if (time <= maxDurationSeconds) {
            mWidth = (int) (min + ((max - min) * (2.0 / Math.PI) * Math.atan(time / DEFAULT_AUDIO_DURATION)));
        } else {
            mWidth = max;
        }

        if (mWidth < min) {
            mWidth = min;
        } else if (mWidth > max) {
            mWidth = max;
        }

        return mWidth;
    }

    /**
     * A null playing message counts as not playing; otherwise isTheSame decides.
     */
    private boolean isPlayingMessage(MessageCenter player, IMMessage item) {
        if (player.getPlayingMessage() != null && player.getPlayingMessage().isTheSame(item)) {
            return true;
        }
        return false;
    }

    /**
     * These two return the max (200dp) and min (60dp) bubble widths.
     */
    private int getMaxBubbleWidth() {
        return CommonUtils.dpToPx(context, 200);
    }

    private int getMinBubbleWidth() {
        return CommonUtils.dpToPx(context, 60);
    }

    /**
     * Non-negative seconds show as the number followed by a double quote, for example 12"; a
     * negative value leaves the text empty.
     */
    private void setDurationText(long duration) {
        if (durationText == null) {
            return;
        }
        long newDuration = CommonUtils.toSeconds(duration);
        if (newDuration >= 0) {
            durationText.setText(newDuration + "\"");
        } else {
            durationText.setText("");
        }
    }

    /**
     * *******************所有显示声音动画，或者停止声音动画的调用入口 ***********************
     */

    // 刷新bubble状态
    private void refreshLayout() {

        // Hides the unread dot and starts the frame animation if the background is one; exceptions
        // are only logged.
        try {
            if (unreadView != null && unreadView.getVisibility() == View.VISIBLE) {
                unreadView.setVisibility(View.GONE);
            }

            if (animationView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable frameAnim = (AnimationDrawable) animationView.getBackground();
                frameAnim.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Acts only while the background is still the animation drawable: it stops the animation and
     * then replaces the drawable with a still icon. If the background is already a still icon,
     * nothing happens.
     */
    private void updateTimeView() {

        try {
            if (animationView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable frameAnim = (AnimationDrawable) animationView.getBackground();
                frameAnim.stop();
                setStoppedIcon();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 按消息方向设置播放动画
    private void updateSideVisibility() {
        // Uses the left animation for own messages and the right one for others, matching
        // bindContent.
        if (animationView == null) {
            return;
        }
        if (isSelfMessage()) {
            animationView.setBackgroundResource(R.drawable.nim_voice_animation_left);
        } else {
            animationView.setBackgroundResource(R.drawable.nim_voice_animation_right);
        }
    }

    /**
     * The still icon is chosen by message direction, in the same way as the animation drawable.
     */
    private void setStoppedIcon() {
        if (animationView == null) {
            return;
        }
        if (isSelfMessage()) {
            animationView.setBackgroundResource(R.drawable.icon_voice_black_3);
        } else {
            animationView.setBackgroundResource(R.drawable.icon_voice_white_3);
        }
    }

    /**
     * 判断是否与tag一致
     */
    private boolean setAvatarClicks(String tag) {
        // Returns true only when tag is non-empty and equals durationText's tag; a missing
        // durationText gives false. It depends on bindAudio having set the tag before any callback
        // arrives.
        if (null == durationText) {
            return false;
        }
        boolean isClick = false;
        String tagString = durationText.getTag().toString();

        if (!TextUtils.isEmpty(tag) && tag.equals(tagString)) {
            isClick = true;
        }

        return isClick;
    }
}
