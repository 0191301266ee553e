/*
 * Renders one summary row of the notice centre for one notice type: system, @ mention, follow and
 * praise, comment reply, or tip. bind uses the type string to pick a tracking id and a placeholder
 * text, and decides whether the notice is new by comparing its time with the last refresh time
 * stored in AppPreferences for that type. Rows with no content show the placeholder, and the
 * others show the sender, the text and a relative time. Clicking the row reports the click, opens
 * the screen for that type, and hides the unread badge on screen only.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.NoticeCombineBean;
import cn.ralvitor.ecalendar.chatroom.NoticeAtListActivity;
import cn.ralvitor.ecalendar.chatroom.NoticeTipListActivity;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.message.LifeMessageActivity;
import cn.ralvitor.ecalendar.tools.life.message.LifeMessageSecondActivity;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class NoticeCombineHolder extends BaseLayoutView {
    private ETNetworkImageView image;
    private TextView title;
    private TextView noticeTitle;
    private TextView noticeDesc;
    private TextView noticeTime;
    private ETADLayout adLayout;
    private TextView unreadBadge;
    private RelativeLayout noticeContent;
    private TextView emptyText;
    /**
     * These stored preferences give the per-type last-refresh timestamps that decide whether the
     * unread badge shows.
     */
    private AppPreferences settings;

    public NoticeCombineHolder(Activity activity) {
        super(activity);
        settings = AppPreferences.getInstance(activity);
        initViews();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void initViews() {
        adLayout = contentView.findViewById(R.id.etAdLayout);
        image = contentView.findViewById(R.id.iv_image);
        title = contentView.findViewById(R.id.tv_title);
        unreadBadge = contentView.findViewById(R.id.tv_unread);
        emptyText = contentView.findViewById(R.id.tv_notice_empty);
        noticeTitle = contentView.findViewById(R.id.tv_notice_title);
        noticeTime = contentView.findViewById(R.id.tv_notice_time);
        noticeDesc = contentView.findViewById(R.id.tv_notice_desc);
        noticeContent = contentView.findViewById(R.id.rl_notice_content);
    }

    /**
     * bind can run again on the same holder, and each call sets every view it touches and replaces
     * the click listener.
     */
    public void bind(NoticeCombineBean bean, int position) {
        if (bean == null) {
            return;
        }
        String emptyTips = "";
        boolean hasNew = false;
        // A notice_type that matches no case keeps these defaults: ad id 0, an empty placeholder
        // and no unread badge.
        int adId = 0;
        switch (bean.notice_type) {
            case "SYSTEM":
                adId = -11016;
                emptyTips = "暂无任何系统消息";
                // A notice counts as new only when its time is strictly later than the stored
                // refresh time, so equal timestamps count as read. For example, notice_time 1000
                // against a stored 1000 gives no badge.
                if (bean.notice_time > settings.getRefreshSystemMsgTime()) {
                    hasNew = true;
                } else {
                    hasNew = false;
                }
                break;
            case "AT":
                adId = -11012;
                image.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
                emptyTips = "暂无任何@回复";
                if (bean.notice_time > settings.getRefreshAtNoticeTime()) {
                    hasNew = true;
                } else {
                    hasNew = false;
                }
                break;
            case "ATTENTION_PRAISE":
                adId = -11013;
                image.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
                emptyTips = "暂无关注点赞，多去互动吧";
                if (bean.notice_time > settings.getRefreshAttentionMsgTime()) {
                    hasNew = true;
                } else {
                    hasNew = false;
                }
                break;
            case "COMMENT_REPLY":
                adId = -11014;
                image.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
                emptyTips = "暂无评论回复";
                if (bean.notice_time > settings.getRefreshCommentMsgTime()) {
                    hasNew = true;
                } else {
                    hasNew = false;
                }
                break;
            case "TIP":
                adId = -11015;
                image.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
                emptyTips = "暂无任何赞赏";
                if (bean.notice_time > settings.getRefreshTipNoticeTime()) {
                    hasNew = true;
                } else {
                    hasNew = false;
                }
                break;
        }
        adLayout.setAdParams(adId, 35, 0);
        title.setText(bean.title);
        // With empty content the badge stays hidden even when hasNew is true, and the image falls
        // back to ic_img_default rather than person_default.
        if (TextUtils.isEmpty(bean.content)) {
            unreadBadge.setVisibility(View.GONE);
            noticeContent.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            image.loadImage(bean.avatar, R.drawable.ic_img_default);
            emptyText.setText(emptyTips);
        } else {
            unreadBadge.setVisibility(hasNew ? View.VISIBLE : View.GONE);
            noticeContent.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            image.loadImage(bean.avatar, R.drawable.person_default);
            noticeTitle.setText(bean.name);
            noticeDesc.setText(bean.content);
            // A notice_time of zero or less hides the time label instead of formatting it.
            if (bean.notice_time > 0) {
                noticeTime.setText(CommonUtils.formatRelativeTime(bean.notice_time));
                noticeTime.setVisibility(View.VISIBLE);
            } else {
                noticeTime.setVisibility(View.GONE);
            }
        }

        // The listener captures the bean of this bind call, so a rebound row navigates for its
        // newest bean.
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adLayout.reportClick();
                switch (bean.notice_type) {
                    case "SYSTEM":
                        Intent intent = new Intent(activity, LifeMessageActivity.class);
                        activity.startActivity(intent);
                        break;
                    case "AT":
                        NoticeAtListActivity.openActivity(activity);
                        break;
                    case "ATTENTION_PRAISE": {
                        Intent attentionIntent = new Intent(activity, LifeMessageSecondActivity.class);
                        // LifeMessageSecondActivity shows different lists for the two types:
                        // showType 1 for follow and praise, 0 for comment replies.
                        attentionIntent.putExtra("showType", 1);
                        activity.startActivity(attentionIntent);
                    }
                    break;
                    case "COMMENT_REPLY": {
                        Intent commentIntent = new Intent(activity, LifeMessageSecondActivity.class);
                        commentIntent.putExtra("showType", 0);
                        activity.startActivity(commentIntent);
                    }
                    break;
                    case "TIP":
                        NoticeTipListActivity.openActivity(activity);
                    default:
                        break;
                }

                // Only the badge view is hidden here, and no stored refresh time is changed, so
                // the next bind can show the badge again.
                if (unreadBadge.getVisibility() == View.VISIBLE) {
                    unreadBadge.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_notice_combine;
    }

    @Override
    public void onClick(View view) {

    }
}
