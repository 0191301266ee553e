/*
 * Binds a text-only feed card. It inflates the multi-picture layout but hides the picture strip,
 * then fills the title, source, count and tag labels from a Life_ItemBean. The constructor picks a
 * layout from type, and initViews looks up views, applies the type's text colours and wires the
 * click targets to this object. bindItem stores the item, and onClick, the long-press handler,
 * bindAdData and the download dialog all read it afterwards, so they follow the most recent bind.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.LifeItemEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;

/**
 * activity, inflater, channelKey, position and the last-read and preferences views are not
 * declared here and come from LifeBaseItem.
 */
public class LifeTextCard extends LifeBaseItem implements View.OnClickListener, LifeItemCallback {
    /**
     * Stays null until the first bindItem; the long-press handler and bindAdData check for that.
     */
    private Life_ItemBean item;
    private View cardView;
    private ETADLayout adLayout;
    private TextView titleView;
    private TextView downloadView, subjectView, countView, fromView, subtitleView;
    private LinearLayout pictureLayout, rootLayout;
    private LinearLayout chatRoomTagLayout;
    private TextView chatRoomTagView, chatRoomEnterTag;
    private RelativeLayout deleteLayout;
    /**
     * Display variant: 1 uses the timeline layout and 0, 2, 3 and 4 the card layout; 1 and 3 also
     * grey the titles of items already read.
     */
    private int type;
    /**
     * Built on the first tap on a download item away from Wi-Fi, then reused.
     */
    private NoticeDialog downloadDialog;

    public LifeTextCard(Activity activity) {
        this(activity, 0);
    }

    public LifeTextCard(Activity activity, int type) {
        super(activity);
        this.type = type;
        if (type == 0 || type == 2 || type == 3 || type == 4) {
            cardView = inflater.inflate(R.layout.life_more_picture_card, null);
        } else if (type == 1) {
            cardView = inflater.inflate(R.layout.life_timeline_more_picture, null);
        }
        initViews();
    }

    private void initViews() {
        rootLayout = cardView.findViewById(R.id.ll_root);
        chatRoomTagLayout = cardView.findViewById(R.id.ll_chat_room_tag);
        chatRoomTagView = cardView.findViewById(R.id.tv_chat_room_tag);
        chatRoomEnterTag = cardView.findViewById(R.id.tv_chat_room_enter_tag);
        preferencesLayout = cardView.findViewById(R.id.ll_preferences);
        lastReadLayout = cardView.findViewById(R.id.ll_last_read);
        lastTimeView = cardView.findViewById(R.id.tv_last_time);
        adLayout = cardView.findViewById(R.id.layout);
        titleView = cardView.findViewById(R.id.tv_title);
        pictureLayout = cardView.findViewById(R.id.ll_pictures);
        // The picture strip is hidden once here and never shown again, which keeps this card
        // text-only.
        pictureLayout.setVisibility(View.GONE);
        downloadView = cardView.findViewById(R.id.tv_download);
        subjectView = cardView.findViewById(R.id.tv_subject);
        subtitleView = cardView.findViewById(R.id.tv_subtitle);
        countView = cardView.findViewById(R.id.tv_count);
        fromView = cardView.findViewById(R.id.tv_from);
        deleteLayout = cardView.findViewById(R.id.rl_del);

        // Types 0 and 3 get the default palette, 2 a grey palette and 4 white text; type 1 keeps
        // its layout's colours.
        if (type == 0 || type == 3) {
            titleView.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
            countView.setTextColor(activity.getResources().getColor(R.color.color_acacac));
            fromView.setTextColor(activity.getResources().getColor(R.color.color_acacac));
        } else if (type == 2) {

            titleView.setTextColor(activity.getResources().getColor(R.color.color_D2D2D3));
            countView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
            fromView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
        } else if (type == 4) {
            titleView.setTextColor(activity.getResources().getColor(R.color.white));
            countView.setTextColor(activity.getResources().getColor(R.color.white_70));
            fromView.setTextColor(activity.getResources().getColor(R.color.white_70));
        }
        adLayout.setOnClickListener(this);
        adLayout.setOnDestroyListener(this);
        // A long press posts the bound item and channel key on the EventBus and returns true so no
        // click follows; it does nothing before a bind.
        adLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (item != null) {
                    EventBus.getDefault().post(new LifeItemEvent(item, channelKey));
                }
                return true;
            }
        });
        deleteLayout.setOnClickListener(this);
        // These views exist only in some layouts, so they get listeners only when found.
        if (lastReadLayout != null) {
            lastReadLayout.setOnClickListener(this);
        }
        if (preferencesLayout != null) {
            preferencesLayout.setOnClickListener(this);
        }
    }

    /**
     * Adds the online flag to cityKey when the bound item has a chat-room tag. Before any bind the
     * key passes unchanged, so call this after bindItem.
     */
    public void bindAdData(String rt, String channelKey, String cityKey) {
        if (item != null && !TextUtils.isEmpty(item.chatRoomTag)) {
            cityKey = CommonUtils.addOnlineFlag(cityKey, item.chatRoomTag);
        }
        adLayout.setPosInfo(rt, channelKey, cityKey);
    }

    public void setPvAddType(int type) {
        adLayout.setItemPvAddType(type);
    }

    public void setAdPageInfo(int page_number, String statId) {
        adLayout.setCardParams(page_number, statId);
    }

    @Override
    public void onRefresh() {

    }

    public void setNeedStatistics(boolean need_statistics) {
        adLayout.setIsNeedTongji(need_statistics);
    }

    public void bindItem(Life_ItemBean itemBean, int index, int pageNum) {
        // position is set first. The item field is assigned further down, after the title colour
        // and last-read bar have been set from itemBean.
        position = index;
        // The title colour is reset because cards are reused; an id stored by cacheItem on an
        // earlier tap then greys it, for any action type.
        if (type == 3 || type == 1) {
            titleView.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
        }
        if (type == 1 || type == 3) {
            if (hasCachedItem("" + itemBean.itemId)) {
                titleView.setTextColor(activity.getResources().getColor(R.color.color_919191));
            }
        }
        if (lastReadLayout != null && (lastTimeView != null)) {
            // The label is the relative time of readTime followed by the last-read suffix; the bar
            // shows only when hasTag is set.
            lastTimeView.setText(formatTimeAgo(itemBean.readTime) + activity.getString(R.string.str_last_read_time));
            lastReadLayout.setVisibility(itemBean.hasTag ? View.VISIBLE : View.GONE);
        }

        if (preferencesLayout != null) {
            if (itemBean.hasPraise) {
                preferencesLayout.setVisibility(View.VISIBLE);
                // A view event is reported on every bind of an item with hasPraise set.
                cn.ralvitor.ecalendar.common.EventReporter.report("view", -2050L, 28, 0, "", "");
            } else {
                preferencesLayout.setVisibility(View.GONE);
            }
        }

        item = itemBean;
        adLayout.setAdParams(item.itemId, pageNum, item.isAnchor);
        adLayout.setReportUrls(item.thirdStatsView, item.thirdStatsClick);
        // When closeEnable is 0 the delete button is INVISIBLE, so it still takes its space.
        deleteLayout.setVisibility((item.closeEnable == 0) ? View.INVISIBLE : View.VISIBLE);
        titleView.setText(itemBean.title);
        if (itemBean.isDownload == 1) {
            downloadView.setVisibility(View.VISIBLE);
        } else {
            downloadView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(itemBean.sourceName)) {
            fromView.setVisibility(View.VISIBLE);
            fromView.setText(itemBean.sourceName);
        } else {
            fromView.setVisibility(View.GONE);
        }

        // A subtitle of one or two characters goes into subtitleView; a longer one replaces the
        // count in countView. With no subtitle, a showNum of, say, 25000 is formatted through
        // formatWan into the count label, and 0 hides both.
        if (!TextUtils.isEmpty(itemBean.subTitle)) {
            if (itemBean.subTitle.length() <= 2) {
                subtitleView.setVisibility(View.VISIBLE);
                countView.setVisibility(View.GONE);
                subtitleView.setText(itemBean.subTitle);
            } else {
                subtitleView.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                countView.setText(itemBean.subTitle);
            }
        } else if (itemBean.showNum > 0) {
            subtitleView.setVisibility(View.GONE);
            countView.setVisibility(View.VISIBLE);
            countView.setText(activity.getString(R.string.str_tag_see_num, CommonUtils.formatWan((long) itemBean.showNum)));
        } else {
            subtitleView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }

        // These views are reset so a reused card drops the previous item's tag. At most one of
        // chat-room tag, subject label, recommendation tag or participant count is then shown, in
        // that priority order.
        chatRoomTagLayout.setVisibility(View.GONE);
        chatRoomEnterTag.setVisibility(View.GONE);
        subjectView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(itemBean.chatRoomTag)) {
            chatRoomTagLayout.setVisibility(View.VISIBLE);
            chatRoomTagView.setText(activity.getResources().getString(R.string.chat_room_num_hint, itemBean.chatRoomTag));
            // The chat-room tag takes the count's place and overrides the choice made above.
            countView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(itemBean.subjectName)) {
            subjectView.setText(R.string.subject);
            subjectView.setVisibility(View.VISIBLE);
            subjectView.setTextColor(activity.getResources().getColor(R.color.color_fa4e00));
        } else {
            if (TextUtils.isEmpty(itemBean.rcmdTagText)) {
                subjectView.setVisibility(View.GONE);
                showParticipants(itemBean);
            } else {
                subjectView.setVisibility(View.VISIBLE);
                subjectView.setText(itemBean.rcmdTagText);
                // The colour must be hex digits without '#'. An invalid or empty value falls back
                // to the default tag colour.
                int color;
                try {
                    color = Color.parseColor("#" + itemBean.rcmdTagColor);
                } catch (IllegalArgumentException e) {
                    color = activity.getResources().getColor(R.color.color_fa4e00);
                }
                subjectView.setTextColor(color);
            }
        }
    }

    /**
     * Shows the joined count with a participant suffix and hides the count label; with no joined
     * value, nothing changes.
     */
    private void showParticipants(Life_ItemBean itemBean) {
        if (null != itemBean && !TextUtils.isEmpty(itemBean.chatRoomJoined) && null != chatRoomEnterTag && null != countView) {
            chatRoomEnterTag.setText(itemBean.chatRoomJoined + "人参与");
            chatRoomEnterTag.setVisibility(View.VISIBLE);
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap greys the title for types 3 and 1 and stores the id through cacheItem, so later
        // binds grey it as well.
        if (v == adLayout) {
            if (type == 3 || type == 1) {
                titleView.setTextColor(activity.getResources().getColor(R.color.color_919191));
            }
            cacheItem("" + item.itemId);
            // A download item opens at once only when getNetworkType reports WIFI; otherwise the
            // confirmation dialog opens it.
            if (item.isDownload == 1) {
                if (CommonUtils.getNetworkType(activity).equals("WIFI")) {
                    AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                    adLayout.openItem(item, adClickListener);
                } else {
                    showDownloadDialog();
                }
            } else {
                AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                adLayout.openItem(item, adClickListener);
            }
            // reportTagClick runs on every tap on the card, whether the item opened or only the
            // dialog appeared.
            reportTagClick();
        } else if (v == deleteLayout) {
            showDislikePopup(deleteLayout, item.itemId, item.sourceName, item.tags);
        } else if (v == lastReadLayout) {
            sendRefresh();
        } else if (v == preferencesLayout) {
            openSettings();
        }
    }

    /**
     * The dialog is built once. Its positive button reads the item field when pressed, so it opens
     * the item bound at that moment.
     */
    private void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new NoticeDialog(activity);
            downloadDialog.setTitle(R.string.notice2);
            downloadDialog.setMessageRes(R.string.str_downlod_dialog_msg);
            downloadDialog.setPositiveButton(activity.getString(R.string.str_downlod), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                    adLayout.openItem(item, adClickListener);
                }
            });
            downloadDialog.setNegativeButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.dismiss();
                }
            });
        }
        downloadDialog.show();
    }

    public View getCardView() {
        return cardView;
    }

    public ETADLayout getAdLayout() {
        return adLayout;
    }

    @Override
    protected void onPostClick() {
        // Only type 3 reports a close event, with the item id and the ad layout's position.
        if (type == 3) {
            EventReporter.report("close", item.itemId, 25, 0, adLayout.getPos(), "");
        }
    }

}
