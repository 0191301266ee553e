/*
 * Renders a video news card in the life feed, using one of three layouts chosen by module type.
 * The layouts differ, so several views may be missing and are null-checked before use. bindItem
 * always replaces the bound item and refills the views, including play count, duration, chat room
 * avatars and teenager mode. Clicks, long clicks and the close report then read that item.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.eventbus.event.LifeItemEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LifeVideoNewsCard extends LifeBaseItem implements View.OnClickListener {
    private View rootView;
    private View deleteView;
    private ETNetworkImageView bgImage;
    private ETADLayout adLayout;
    private TextView titleText, fromText;
    private LinearLayout contentLayout;
    private Life_ItemBean item;
    private LinearLayout countLayout;
    private TextView countText;
    /**
     * May be null when the chosen layout lacks the avatar views; every nullable field here is
     * checked before use.
     */
    @Nullable
    private ETNetworkImageView[] avatarViews;
    private ImageView teenagerImage;
    private View videoMessageView;
    @Nullable
    private TextView playCountText;
    /**
     * Set by setListPosition and used only in the position string of the close report.
     */
    private int listPosition;
    /**
     * False only for the small-picture layout, which then skips loading avatar images.
     */
    private boolean showCover = true;
    @Nullable
    private TextView durationText;
    @Nullable
    private View lineView;

    /**
     * A moduletype of 13 selects life_timeline_video_new and 14 the big-picture layout. Any other
     * value selects the small-picture layout and turns showCover off.
     */
    LifeVideoNewsCard(Activity activity, int moduletype) {
        super(activity);
        int layoutId;
        if (moduletype == 13) {
            layoutId = R.layout.life_timeline_video_new;
        } else if (moduletype == 14){
            layoutId = R.layout.life_timeline_video_news_big_pic;
        } else {
            layoutId = R.layout.life_timeline_video_news_small_pic;
            showCover = false;
        }
        rootView = inflater.inflate(layoutId, null);
        initViews();
    }

    public View getView() {
        return rootView;
    }

    private void initViews() {
        adLayout = rootView.findViewById(R.id.layout);
        bgImage = rootView.findViewById(R.id.img_bg);
        titleText = rootView.findViewById(R.id.tv_title);
        preferencesLayout = rootView.findViewById(R.id.ll_preferences);
        lastReadLayout = rootView.findViewById(R.id.ll_last_read);
        lastTimeView = rootView.findViewById(R.id.tv_last_time);
        contentLayout = rootView.findViewById(R.id.ll_content);
        videoMessageView = rootView.findViewById(R.id.view_video_message);
        teenagerImage = rootView.findViewById(R.id.img_teenager_mode);
        countLayout = rootView.findViewById(R.id.ll_count);
        countText = rootView.findViewById(R.id.tv_count);
        fromText = rootView.findViewById(R.id.tv_from);
        deleteView = rootView.findViewById(R.id.rl_del);
        playCountText = rootView.findViewById(R.id.tv_play_count);
        durationText = rootView.findViewById(R.id.tv_duration);
        lineView = rootView.findViewById(R.id.view_line);
        ETNetworkImageView iv1 = rootView.findViewById(R.id.iv_user_avatar1);
        ETNetworkImageView iv2 = rootView.findViewById(R.id.iv_user_avatar2);
        ETNetworkImageView iv3 = rootView.findViewById(R.id.iv_user_avatar3);
        // The array exists only when all three avatar views are found, so bindItem can index 0 to
        // 2 without null checks.
        if (iv1 != null && iv2 != null && iv3 != null) {
            avatarViews = new ETNetworkImageView[]{iv1, iv2, iv3};
        }
        adLayout.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        if (lastReadLayout != null) {
            lastReadLayout.setOnClickListener(this);
        }
        if (preferencesLayout != null) {
            preferencesLayout.setOnClickListener(this);
        }
        // A long press posts a LifeItemEvent with the item and channelKey on the default EventBus.
        // Returning true consumes the press, so no click follows it.
        adLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (item != null) {
                    EventBus.getDefault().post(new LifeItemEvent(item, channelKey));
                }
                return true;
            }
        });
    }

    /**
     * Unlike the ad card, every call rebinds fully, even for the same item object. Any exception
     * hides the content area.
     */
    public void bindItem(Life_ItemBean itemBean, int type, int pos) {
        try {
            position = type;
            if (lastReadLayout != null && lastTimeView != null) {
                lastTimeView.setText(formatTimeAgo(itemBean.readTime) + activity.getString(R.string.str_last_read_time));
                lastReadLayout.setVisibility(itemBean.hasTag ? View.VISIBLE : View.GONE);
            }
            if (preferencesLayout != null) {
                if (itemBean.hasPraise) {
                    preferencesLayout.setVisibility(View.VISIBLE);
                    EventReporter.report("view",-2050L,28,0,"","");
                } else {
                    preferencesLayout.setVisibility(View.GONE);
                }
            }
            bgImage.setIsRecyclerView(isRecyclerView);
            item = itemBean;
            adLayout.setAdParams(item.itemId, pos, item.isAnchor);
            adLayout.setReportUrls(item.thirdStatsView, item.thirdStatsClick);
            // A closeEnable of 0 hides the close button but keeps its space.
            deleteView.setVisibility(item.closeEnable == 0 ? View.INVISIBLE : View.VISIBLE);
            if (playCountText != null && lineView != null){
                // The play count and its divider appear only for a positive showNum, formatted by
                // formatWanWithUnit.
                if (item.showNum > 0) {
                    playCountText.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    playCountText.setText(activity.getString(R.string.play_count_holder,
                            CommonUtils.formatWanWithUnit(item.showNum,true)));
                } else {
                    playCountText.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }
            }

            if (durationText != null) {
                // duration is in seconds; multiplying by 1000L in long math avoids int overflow,
                // e.g. 75 becomes 75000 ms.
                durationText.setText(CommonUtils.formatDateMs(item.duration*1000L));
            }

            // An empty imgs list loads an empty URL.
            String imgUrl = item.imgs.size() > 0 ? item.imgs.get(0) : "";
            bgImage.loadImage(imgUrl, -1);
            titleText.setText(item.title);
            if (avatarViews != null) {
                // All avatars are hidden first, so a rebind with fewer URLs does not leave earlier
                // faces showing.
                for (ETNetworkImageView view : avatarViews) {
                    view.setVisibility(View.GONE);
                }
                String[] avatarUrls = itemBean.chatRoomAvatars;
                // Without avatar URLs the source name is shown. With them the source line is blank
                // and the count row shows chatRoomTag.
                if (avatarUrls == null) {
                    countLayout.setVisibility(View.GONE);
                    fromText.setText(item.sourceName);
                } else {
                    fromText.setText("");
                    try {
                        countLayout.setVisibility(View.VISIBLE);
                        countText.setText(activity.getString(R.string.chat_room_num_hint, itemBean.chatRoomTag));
                        if (showCover) {
                            // Loads URL i into avatar view i. Any exception in this loop is caught
                            // by the inner try, so the rest of bindItem still runs.
                            for (int i = 0; i < avatarUrls.length; i++) {
                                avatarViews[i].setVisibility(View.VISIBLE);
                                avatarViews[i].loadImage(avatarUrls[i], R.drawable.person_default);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                countLayout.setVisibility(View.GONE);
                fromText.setText(item.sourceName);
            }
            // Teenager mode swaps the video message view for the teenager image.
            boolean minor = UserPrefs.getInstance(activity).isTeenagerMode();
            if (videoMessageView != null && teenagerImage != null) {
                videoMessageView.setVisibility(minor ? View.GONE : View.VISIBLE);
                teenagerImage.setVisibility(minor ? View.VISIBLE : View.GONE);
            }

            // Runs after the avatar branch, so teenager mode hides a count row that was just
            // shown, while a hidden row stays hidden.
            if (countLayout != null && countLayout.getVisibility() == View.VISIBLE) {
                countLayout.setVisibility(minor ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == deleteView) {
            showDislikePopup(deleteView, item.itemId, item.sourceName, item.tags);
        } else if (v == adLayout) {
            // The item is marked hidden before it is opened, and the tag click is reported
            // afterwards.
            item.hidden = true;
            adLayout.openItem(item);
            reportTagClick();
        } else if (v == lastReadLayout) {
            sendRefresh();
        } else if (v == preferencesLayout) {
            openSettings();
        }
    }

    public void reportClick(String log, String from, String extra) {
        // Adds an online flag only when chatRoomTag is set; otherwise extra passes through
        // unchanged.
        if (item != null && !TextUtils.isEmpty(item.chatRoomTag)) {
            extra = CommonUtils.addOnlineFlag(extra, item.chatRoomTag);
        }
        adLayout.setPosInfo(log, from, extra);
    }

    public void setPvAddType(int type) {
        adLayout.setItemPvAddType(type);
    }

    public void setNeedStatistics(boolean needStatistics) {
        adLayout.setIsNeedTongji(needStatistics);
    }

    @Override
    public void release() {
        try {
            bgImage.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListPosition(int position) {
        this.listPosition = position;
    }

    @Override
    protected void onPostClick() {
        // Reports the close with category_id set from tag, and a position string built as
        // "-1.<listPosition+1>.<position+1>". For example, listPosition 2 and position 0 give
        // "-1.3.1". position holds the type passed to bindItem.
        try {
            JSONObject jsonContent = new JSONObject();
            jsonContent.put("category_id", tag);
            EventReporter.report("close", item.itemId, 30, 0, "-1." + (listPosition + 1) + "." + (position + 1), jsonContent.toString(), item.contentModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
