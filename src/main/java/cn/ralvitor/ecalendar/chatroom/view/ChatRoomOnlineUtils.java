/*
 * Runs a chat room header made of three parts: a row of online avatars, either an online count or
 * a reward message, and a banner that slides in to announce an arrival and slides out after a
 * delay. showJoinRoom and showCurrentUser both feed updateOnlineUsers, and showJoinRoom also shows
 * the banner for the logged-in user. The banner timing uses hideVipRunnable on the shared main
 * handler, which is removed before each reschedule, so a new arrival restarts the countdown. When
 * onlineEnabled is false, the avatar and count part never changes.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.ChatRoomCurrentUserAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.group.JoinChatRoomWrapper;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.dialog.RedPacketPopup;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.List;

public class ChatRoomOnlineUtils implements View.OnClickListener {
    private Activity activity;
    private RelativeLayout chatRoomInfo;
    private RelativeLayout vipEntry;
    private LinearLayout redPacketContainer;
    private TextView surplusCountText;
    private TextView totalParticipateText;
    private RecyclerView onlineUserList;

    private ImageView whatIcon;
    private RedPacketPopup redPacketPopup;

    private ETNetworkImageView vipAvatar;
    private ETNetworkImageView vipTag;
    private TextView vipDescText;

    private OnlineUserAdapter onlineAdapter;

    private boolean onlineEnabled;

    /**
     * onlineEnabled is stored after initViews, which does not read it.
     */
    public ChatRoomOnlineUtils(Activity context, View view, boolean onlineEnabled) {
        this.activity = context;
        initViews(view);
        this.onlineEnabled = onlineEnabled;
    }

    private void initViews(View view) {
        chatRoomInfo = view.findViewById(R.id.rl_chat_room_info);
        redPacketContainer = view.findViewById(R.id.ll_red_packet_container);
        surplusCountText = view.findViewById(R.id.tv_surplus_count);
        whatIcon = view.findViewById(R.id.iv_what);
        totalParticipateText = view.findViewById(R.id.tv_total_participate);
        onlineUserList = view.findViewById(R.id.ll_online_user_container);
        vipEntry = view.findViewById(R.id.rl_vip_entry);
        vipAvatar = view.findViewById(R.id.iv_vip_avatar);
        vipTag = view.findViewById(R.id.iv_vip_tag);
        vipDescText = view.findViewById(R.id.tv_vip_desc);
        vipAvatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        redPacketContainer.setOnClickListener(this);
        int redPacketContainerColor = activity.getResources().getColor(R.color.white);
        // The same white color is given for both states, so the rounded background does not change
        // when pressed.
        CommonUtils.setRoundedStateBackground(redPacketContainer, CommonUtils.dpToPx(activity, 20f), redPacketContainerColor, redPacketContainerColor);
        // A translationX of 1 instead of 0 makes scheduleVipHide take its slide-in branch. View
        // animations do not change translationX, so that branch keeps being taken unless something
        // else sets it to 0.
        vipEntry.setTranslationX(1f);
        onlineUserList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // showCount is false, so the count badge in OnlineUserViewHolder.bind never appears for
        // this list.
        onlineAdapter = new OnlineUserAdapter(activity, false);
        onlineUserList.setAdapter(onlineAdapter);
    }

    public void refreshOnline() {
        if (null != onlineAdapter) {
            onlineAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_red_packet_container) {
            // Created on first tap and reused for later taps.
            if (redPacketPopup == null) {
                redPacketPopup = new RedPacketPopup(activity);

            }
            redPacketPopup.showWithText(whatIcon, activity.getResources().getString(R.string.chat_room_redp_notice), 5);
        }
    }

    public void showJoinRoom(JoinChatRoomWrapper.JoinChatRoomData data) {
        if (null == data) {
            return;
        }
        // getStats() must be non-null here, because its online count is read without a check.
        updateOnlineUsers(data.getUser_images(), data.getReward_msg(), data.getStats().getOnline_count());
        String userNick = UserPrefs.getInstance(ApplicationManager.appContext).getUserNick();
        String userAvatar = UserPrefs.getInstance(ApplicationManager.appContext).getUserLogo();
        // The banner shows only when both avatar and nickname are known, and its text is the
        // nickname followed by " 来了".
        if (!TextUtils.isEmpty(userAvatar) && !TextUtils.isEmpty(userNick)) {
            showVipEntry(userAvatar, data.getIdentityLabel(), userNick + " 来了");
        }
    }

    public void updateOnlineUsers(List<String> avatars, String rewardMsg, long onlineCount) {
        // When the activity is gone, the header is missing or online display is off, the header
        // stays as it was.
        if (!CommonUtils.isContextAlive(activity) || chatRoomInfo == null || !onlineEnabled) {
            return;
        }
        chatRoomInfo.setVisibility(View.VISIBLE);
        onlineAdapter.setData(avatars, onlineCount);
        // A reward message takes priority over the count. With no message and 12 online, it shows
        // "12人在线". With no message and 0 online, neither is shown. With a message, the count is
        // hidden.
        if (TextUtils.isEmpty(rewardMsg)) {
            redPacketContainer.setVisibility(View.GONE);
            if (onlineCount > 0) {
                totalParticipateText.setVisibility(View.VISIBLE);
                totalParticipateText.setText(onlineCount + "人在线");
            } else {
                totalParticipateText.setVisibility(View.GONE);
            }
        } else {
            totalParticipateText.setVisibility(View.GONE);
            redPacketContainer.setVisibility(View.VISIBLE);
            surplusCountText.setVisibility(View.VISIBLE);
            surplusCountText.setText(rewardMsg);
        }
    }

    public void showVipEntry(String avatar, String tag, String descStr) {
        if (!CommonUtils.isContextAlive(activity) || vipEntry == null) {
            return;
        }
        // Cancels any pending hide so an earlier arrival cannot cut this banner short.
        ApplicationManager.mainHandler.removeCallbacks(hideVipRunnable);
        vipEntry.setVisibility(View.VISIBLE);
        vipAvatar.loadImage(avatar, R.drawable.person_default);
        if (TextUtils.isEmpty(tag)) {
            vipTag.setVisibility(View.GONE);
        } else {
            vipTag.setVisibility(View.VISIBLE);
            vipTag.loadImage(tag, R.drawable.im_icon_captain);
        }
        vipDescText.setText(descStr);
        scheduleVipHide();
    }

    /**
     * Replaced by each slide-in or slide-out.
     */
    private TranslateAnimation vipAnimation;

    private void scheduleVipHide() {
        ApplicationManager.mainHandler.removeCallbacks(hideVipRunnable);
        float translationX = vipEntry.getTranslationX();
        // When already at rest, only the hide is scheduled and no slide-in plays.
        if (translationX == 0) {
            ApplicationManager.mainHandler.postDelayed(hideVipRunnable, 2000);
        } else {
            // Slides from one own width to the right back to its rest position over 500 ms.
            // fillAfter keeps the end state.
            vipAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
            vipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            vipAnimation.setDuration(500);
            vipAnimation.setFillAfter(true);
            vipEntry.clearAnimation();
            vipEntry.setAnimation(vipAnimation);
            // The 2000 ms delay counts from the start of the slide, so the banner is fully in
            // place for about 1.5 s.
            ApplicationManager.mainHandler.postDelayed(hideVipRunnable, 2000);
        }
    }

    /**
     * Kept in a field so the same instance can be passed to removeCallbacks.
     */
    private Runnable hideVipRunnable = () -> hideVipEntry();

    private void hideVipEntry() {
        if (!CommonUtils.isContextAlive(activity) || vipEntry == null) {
            return;
        }
        // Slides out by one own width and stays there because of fillAfter. Visibility is left at
        // VISIBLE.
        vipAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 1f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
        vipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        vipAnimation.setDuration(500);
        vipAnimation.setFillAfter(true);
        vipEntry.clearAnimation();
        vipEntry.setAnimation(vipAnimation);
    }

    public void showCurrentUser(ChatRoomCurrentUserAttachmentBean attachmentBean) {
        if (null == attachmentBean) {
            return;
        }
        // Reuses the same path as showJoinRoom, but shows no banner.
        updateOnlineUsers(attachmentBean.getAvatars(), attachmentBean.getHintDesc(), attachmentBean.getOnlineNum());
    }

    public static class OnlineUserAdapter extends RecyclerView.Adapter<OnlineUserViewHolder> {


        /**
         * At most five avatars are shown.
         */
        private final int maxDisplayCount = 5;
        private List<String> avatarUrls;
        private Activity activity;
        private long count;
        private boolean showCount;

        public OnlineUserAdapter(Activity activity, boolean showCount) {
            this.activity = activity;
            this.showCount = showCount;
        }

        public void setData(List<String> urls, long count) {
            avatarUrls = urls;
            this.count = count;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public OnlineUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(activity).inflate(R.layout.layout_chat_room_online_user, null, false);
            return new OnlineUserViewHolder(item, activity, showCount);
        }

        @Override
        public void onBindViewHolder(@NonNull OnlineUserViewHolder holder, int position) {
            // Position 4 is the fifth and last slot allowed by maxDisplayCount.
            holder.bind(avatarUrls.get(position), count, position == 4);
        }

        @Override
        public int getItemCount() {
            int itemCount;
            if (avatarUrls == null) {
                itemCount = 0;
            } else if (avatarUrls.size() > maxDisplayCount) {
                itemCount = maxDisplayCount;
            } else {
                itemCount = avatarUrls.size();
            }
            return itemCount;
        }

    }

    public static class OnlineUserViewHolder extends RecyclerView.ViewHolder {
        private ETNetworkImageView avatar;
        private TextView countText;
        private Activity activity;
        private boolean showCount;

        public OnlineUserViewHolder(@NonNull View itemView, Activity activity, boolean showCount) {
            super(itemView);
            this.activity = activity;
            this.showCount = showCount;
            avatar = itemView.findViewById(R.id.iv_avatar);
            countText = itemView.findViewById(R.id.tv_online_count);
            avatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        }

        public void bind(String url, long onlineCount, boolean isLast) {
            // The badge needs all three: the last slot, more than 5 online, and showCount. The
            // number is capped, so 1500 shows "999".
            if (isLast && onlineCount > 5 && showCount) {
                countText.setVisibility(View.VISIBLE);
                if (onlineCount > 999) {
                    countText.setText("999");
                } else {
                    countText.setText(onlineCount + "");
                }
                int countTextBgColor = activity.getResources().getColor(R.color.black_30);
                CommonUtils.setRoundedStateBackground(countText, CommonUtils.dpToPx(activity, 20f), countTextBgColor, countTextBgColor);
            } else {
                countText.setVisibility(View.GONE);
            }
            avatar.loadImage(url, R.drawable.person_default);
        }

    }

}
