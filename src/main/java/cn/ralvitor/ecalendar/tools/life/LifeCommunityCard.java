/*
 * Builds one feed card for a community post and keeps it in step with the post's like state. The
 * constructor inflates the layout, sizes the three picture slots and routes clicks to this card;
 * bindData then copies a Life_ItemBean into the views and keeps it in item for later clicks.
 * onClick dispatches on view id to open the item through adLayout, open a group or user page, open
 * details or a reply screen, toggle a like, share, refresh or open settings. Like state in
 * item.community is changed both by the like request callback and by PostPraiseEvent messages, and
 * both redraw the icon, colour and count the same way. The card registers on EventBus at
 * construction, re-registers in bindData when needed, and unregisters in release.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.TeamHomeActivity;
import cn.ralvitor.ecalendar.chatroom.util.CommentManager;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.ralvitor.ecalendar.video.PostPraiseEvent;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区卡片
 */
public class LifeCommunityCard extends LifeBaseItem implements View.OnClickListener {
    private View cardView;
    private TextView nickText;
    private TextView addressText;
    private TextView groupNameText;
    private TextView commentText;
    private TextView likeText;
    private ImageView likeIcon;
    private LinearLayout commentLayout;
    private LinearLayout shareLayout;
    private LinearLayout likeLayout;
    private ETADLayout adLayout;
    private ETNetworkImageView avatarImage;
    private Life_ItemBean item;
    private ETNetworkImageView firstPicture;
    private ETNetworkImageView secondPicture;
    private ETNetworkImageView thirdPicture;
    private LinearLayout picturesLayout;
    private SharePopWindow sharePopWindow;
    private TopicAndUrlTextView descText;
    /**
     * Analytics payload rebuilt on every bindData with "from" set; each click handler overwrites
     * its "item" key before passing the JSON string to EventReporter.
     */
    private JSONObject statsJson;
    private NoticeDialog downloadDialog;
    /**
     * Width in pixels of each of the three picture slots, computed once in the constructor and
     * reused by initViews.
     */
    private int imageWidth;

    /**
     * Passed to adLayout.openItem. When errId is 0 it posts an ArticleRequestEvent with this
     * card's position and channelKey and needRefresh false. When errId is 1 it shows the network
     * error toast. Any other value is ignored.
     */
    private ETADLayout.OnItemOpenListener adListener = new ETADLayout.OnItemOpenListener() {
        @Override
        public void onGiftState(int errId) {
            if (errId == 0) {
                ArticleRequestEvent event = new ArticleRequestEvent();
                event.position = position;
                event.source = channelKey;
                event.needRefresh = false;
                EventBus.getDefault().post(event);
            } else if (errId == 1) {
                CommonUtils.showToastCompat(activity, activity.getResources().getString(R.string.netException));
            }
        }

        @Override
        public void onIntentPrepared(Intent intent) {

        }
    };

    public LifeCommunityCard(Activity activity) {
        super(activity);
        cardView = inflater.inflate(R.layout.life_community_card, null);
        // Subtracts 36dp from the screen width and splits the rest in three; integer division
        // drops any remainder. For example, a 1080px screen at density 3 gives (1080 - 108) / 3 =
        // 324.
        imageWidth = (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 36.0F)) / 3;
        initViews();
        // Paired with the unregister in release; bindData registers again so a card reused after
        // release still receives PostPraiseEvent.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        // preferencesLayout, lastReadLayout and lastTimeView are not declared here, so they are
        // inherited fields that LifeBaseItem's sendRefresh and openSettings flows share with this
        // card.
        preferencesLayout = cardView.findViewById(R.id.ll_preferences);
        lastReadLayout = cardView.findViewById(R.id.ll_last_read);
        lastTimeView = cardView.findViewById(R.id.tv_last_time);
        adLayout = cardView.findViewById(R.id.et_layout);
        nickText = cardView.findViewById(R.id.tv_nick);
        addressText = cardView.findViewById(R.id.tv_address);
        groupNameText = cardView.findViewById(R.id.tv_group_name);
        commentText = cardView.findViewById(R.id.tv_comment);
        likeText = cardView.findViewById(R.id.tv_like);
        descText = cardView.findViewById(R.id.tv_desc);
        avatarImage = cardView.findViewById(R.id.iv_avatar);
        firstPicture = cardView.findViewById(R.id.imageView0);
        secondPicture = cardView.findViewById(R.id.imageView1);
        thirdPicture = cardView.findViewById(R.id.imageView2);
        picturesLayout = cardView.findViewById(R.id.ll_pictures);
        commentLayout = cardView.findViewById(R.id.ll_comment);
        shareLayout = cardView.findViewById(R.id.ll_share);
        likeLayout = cardView.findViewById(R.id.ll_like);
        likeIcon = cardView.findViewById(R.id.iv_like);

        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        descText.setOwnMaxLine(2);
        // Slot height is width * 74 / 113 in integer math. With width 324 this gives 23976 / 113 =
        // 212.
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(imageWidth, imageWidth * 74 / 113);
        // Only the first slot sits flush; the second and third get a 3dp left gap.
        params0.leftMargin = 0;
        firstPicture.setLayoutParams(params0);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(imageWidth, imageWidth * 74 / 113);
        params1.leftMargin = CommonUtils.dpToPx(activity, 3.0F);
        secondPicture.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(imageWidth, imageWidth * 74 / 113);
        params2.leftMargin = CommonUtils.dpToPx(activity, 3.0F);
        thirdPicture.setLayoutParams(params2);

        // All eight clickable views share this listener, and onClick tells them apart by view id.
        adLayout.setOnClickListener(this);
        lastReadLayout.setOnClickListener(this);
        preferencesLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        groupNameText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
    }

    public View getCardView() {
        return cardView;
    }

    /**
     * 绑定 life card 数据
     *
     * @param bean
     * @param position
     */
    public void bindData(Life_ItemBean bean, int position, int categoryId) {
        // Re-registers when release has already unregistered this card. It then stores position
        // and bean, which the click handlers, adListener and onEvent all read later.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Any exception while binding is logged and hides the whole card instead of reaching the
        // adapter.
        try {
            // A fresh object per bind, so an "item" key written by an earlier click does not carry
            // over to the next post.
            statsJson = new JSONObject();
            statsJson.put("from", "3700");
            this.position = position;
            item = bean;
            // The last-read row shows the formatted read time plus a suffix string. It is visible
            // only when hasTag is set.
            if (lastReadLayout != null && lastTimeView != null) {
                String time = formatTimeAgo(bean.readTime);
                lastTimeView.setText(time + activity.getString(R.string.str_last_read_time));
                lastReadLayout.setVisibility(bean.hasTag ? View.VISIBLE : View.GONE);
            }

            // The preferences row is shown when hasPraise is set. Each bind that shows it reports
            // a view event.
            if (preferencesLayout != null) {
                if (bean.hasPraise) {
                    preferencesLayout.setVisibility(View.VISIBLE);
                    EventReporter.report("view", -2050L, 28, 0, "", "");
                } else {
                    preferencesLayout.setVisibility(View.GONE);
                }
            }

            // Gives adLayout the identifiers and third-party view and click report URLs it needs
            // for openItem and its own tracking.
            adLayout.setAdParams(bean.itemId, categoryId, bean.isAnchor);
            adLayout.setReportUrls(bean.thirdStatsView, bean.thirdStatsClick);

            // A non-empty title is rendered through setTextWithTags with a LifePost that carries
            // the post id and isFromLifeCircle. An empty or null title hides the description
            // entirely.
            if (TextUtils.isEmpty(bean.title)) {
                descText.setVisibility(View.GONE);
            } else {
                descText.setVisibility(View.VISIBLE);
                LifePost post = new LifePost();
                post.tid = bean.postId;
                post.object = new JSONObject();
                post.isFromLifeCircle = true;
                ArrayList<CharSequence> tags = new ArrayList<>();
                tags.add(bean.title);
                descText.setTextWithTags(tags, post);
            }

            showPictures(bean.imgs);

            // When community is null, the name, counts, like state and avatar keep whatever the
            // previous bind left in these views.
            if (bean.community != null) {
                nickText.setText(bean.community.nick);
                addressText.setText(bean.community.address);
                if (TextUtils.isEmpty(bean.community.groupName)) {
                    groupNameText.setVisibility(View.GONE);
                } else {
                    groupNameText.setVisibility(View.VISIBLE);
                    groupNameText.setText(bean.community.groupName);
                }
                // Positive counts are shown as the raw number; zero or a negative value shows the
                // "comment" label instead.
                if (bean.community.commentNum > 0) {
                    commentText.setText(bean.community.commentNum + "");
                } else {
                    commentText.setText(activity.getString(R.string.comment));
                }

                if (bean.community.likeNum > 0) {
                    likeText.setText(bean.community.likeNum + "");
                } else {
                    likeText.setText(activity.getString(R.string.zan));
                }
                // Only liked == 1 counts as liked, giving the theme colour and the filled icon;
                // any other value gets grey and the plain icon.
                if (bean.community.liked == 1) {
                    likeText.setTextColor(AppConstants.THEME_COLOR);
                    likeIcon.setImageResource(R.drawable.feed_icon_zan3);
                } else {
                    likeText.setTextColor(activity.getResources().getColor(R.color.color_666666));
                    likeIcon.setImageResource(R.drawable.feed_icon_zan);
                }
                avatarImage.loadImage(bean.community.avatar, R.drawable.person_default);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The et_layout, ll_like and ll_share branches read item without a null check, so bindData
        // must have run first.
        switch (view.getId()) {
            case R.id.et_layout:
                // Items with isDownload == 1 open directly only when the network type string is
                // "WIFI"; otherwise a confirm dialog is shown first. All other items open straight
                // away.
                if (item.isDownload == 1) {
                    if (CommonUtils.getNetworkType(activity).equals("WIFI")) {
                        AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                        adLayout.openItem(item, adListener);
                    } else {
                        showDownloadDialog();
                    }
                } else {
                    AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                    adLayout.openItem(item, adListener);
                }
                break;
            case R.id.tv_group_name:
                // Reports a "group" click, then opens the team page with groupId as a string. A
                // JSONException from put skips both the report and the navigation.
                if (item != null && item.community != null) {
                    try {
                        statsJson.put("item", "group");
                        EventReporter.report("click", item.postId, 28, 0, "", statsJson.toString());
                        TeamHomeActivity.openActivity(activity, item.community.groupId + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_avatar:
                if (item != null && item.community != null) {
                    // Unlike the group case, the report and the profile launch still run if
                    // writing "item" throws.
                    try {
                        statsJson.put("item", "icon");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventReporter.report("click", item.postId, 28, 0, "", statsJson.toString());
                    UserProfileActivity.openLifeMyThreadActivity(activity, item.community.userKey, "", 0);
                }

                break;
            case R.id.ll_comment:
                if (item != null && item.community != null) {
                    try {
                        // With at least one comment, this opens the details screen for the post.
                        // With none, it opens the publish screen with flag 3 to write the first
                        // reply.
                        if (item.community.commentNum > 0) {
                            statsJson.put("item", "comment");
                            EventReporter.report("click", item.postId, 28, 0, "", statsJson.toString());
                            Intent intent = new Intent(activity, LifeDetailsActivity.class);
                            intent.putExtra("tid", item.postId + "");
                            intent.putExtra("c_m", item.contentModel);
                            intent.putExtra("is_anchor", item.isAnchor);
                            intent.putExtra("fromLifeList", true);
                            intent.putExtra("isFromLifeCircle", true);
                            activity.startActivity(intent);
                        } else {
                            // An empty login token sends the user to login and returns before
                            // anything is reported.
                            if (TextUtils.isEmpty(SettingsCache.getInstance(activity).getLoginToken())) {
                                RegistAndLoginActivity.openLoginActivity(activity, activity.getString(R.string.please_login));
                                return;
                            }
                            statsJson.put("item", "group");
                            EventReporter.report("click", item.postId, 28, 0, "", statsJson.toString());
                            Intent intent = new Intent(activity, LifePublishActivity.class);
                            intent.putExtra("flag", 3);
                            intent.putExtra("post_id", item.postId + "");
                            // share_link is added only when present, so the publish screen may
                            // receive no such extra.
                            if (!TextUtils.isEmpty(item.shareLink)) {
                                intent.putExtra("share_link", item.shareLink);
                            }
                            activity.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.ll_last_read:
                // sendRefresh and openSettings below come from LifeBaseItem.
                sendRefresh();
                break;
            // Any exception here, including a null item or community, is logged and treated as a
            // finished click.
            case R.id.ll_like:
                try {
                    statsJson.put("item", "like");
                    EventReporter.report("click", item.postId, 28, 0, "", statsJson.toString());
                    CommentManager manager = new CommentManager();
                    // Asks for the opposite of the current state: liked != 1 requests a like, and
                    // liked == 1 requests an unlike.
                    manager.togglePraise(item.postId + "", item.community.liked != 1, "0", false, new CommentManager.PraiseCallback() {
                        @Override
                        public void onPraiseSucceeded(boolean isPraise) {
                            // Applies the new state locally. For example, liked 0 with likeNum 5
                            // becomes liked 1 with likeNum 6, and the label shows formatWan(6).
                            if (isPraise) {
                                item.community.liked = 1;
                                item.community.likeNum += 1;
                            } else {
                                item.community.liked = 0;
                                item.community.likeNum -= 1;
                            }
                            likeIcon.setImageResource(item.community.liked == 1 ? R.drawable.feed_icon_zan3 : R.drawable.feed_icon_zan);
                            likeText.setTextColor(item.community.liked == 1 ? AppConstants.THEME_COLOR : activity.getResources().getColor(R.color.color_666666));
                            // Counts below 1 show the "zan" label instead of a number.
                            likeText.setText(item.community.likeNum < 1 ? activity.getString(R.string.zan) : CommonUtils.formatWan((long) item.community.likeNum));
                        }

                        @Override
                        public void onPraiseFailed(boolean showToast) {
                            if (showToast) {
                                CommonUtils.showToastCompat(activity, "点赞失败");
                            }
                        }
                    });
                    // Each path out of this try ends in break, so control never falls into the
                    // ll_preferences case.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case R.id.ll_preferences:
                openSettings();
                break;
            case R.id.ll_share:
                try {
                    statsJson.put("item", "share");
                    EventReporter.report("click", item.postId, 28, 0, "", statsJson.toString());
                    showShareDialog(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread, so it can touch views directly. It handles like changes for
     * any post and acts only when the event's post id equals this card's postId as a string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PostPraiseEvent event) {
        if (event != null && item != null && item.community != null) {
            if (TextUtils.equals(event.getPostId(), item.postId + "")) {
                item.community.liked = event.isPraise() ? 1 : 0;
                // Uses the same increment and decrement and the same redraw as the
                // onPraiseSucceeded callback in onClick.
                if (event.isPraise()) {
                    item.community.liked = 1;
                    item.community.likeNum += 1;
                } else {
                    item.community.liked = 0;
                    item.community.likeNum -= 1;
                }
                likeIcon.setImageResource(item.community.liked == 1 ? R.drawable.feed_icon_zan3 : R.drawable.feed_icon_zan);
                likeText.setTextColor(item.community.liked == 1 ? AppConstants.THEME_COLOR : activity.getResources().getColor(R.color.color_666666));
                likeText.setText(item.community.likeNum < 1 ? activity.getString(R.string.zan) : CommonUtils.formatWan((long) item.community.likeNum));
            }
        }
    }

    /**
     * 展示帖子图片
     *
     * @param imageUrls
     */
    private void showPictures(List<String> imageUrls) {
        // One or two URLs fill the leading slots and mark the rest INVISIBLE, so slot widths stay
        // fixed. Three or more fill all three slots, and extra URLs are ignored.
        if (imageUrls != null && imageUrls.size() > 0) {
            picturesLayout.setVisibility(View.VISIBLE);
            if (imageUrls.size() == 1) {
                firstPicture.setVisibility(View.VISIBLE);
                String imageUrl0 = imageUrls.get(0);
                firstPicture.setImageUrl(imageUrl0);
                secondPicture.setVisibility(View.INVISIBLE);
                thirdPicture.setVisibility(View.INVISIBLE);
            } else if (imageUrls.size() == 2) {
                firstPicture.setVisibility(View.VISIBLE);
                secondPicture.setVisibility(View.VISIBLE);
                String imageUrl0 = imageUrls.get(0);
                firstPicture.setImageUrl(imageUrl0);
                String imageUrl1 = imageUrls.get(1);
                secondPicture.setImageUrl(imageUrl1);
                thirdPicture.setVisibility(View.INVISIBLE);
            } else {
                firstPicture.setVisibility(View.VISIBLE);
                secondPicture.setVisibility(View.VISIBLE);
                thirdPicture.setVisibility(View.VISIBLE);
                String imageUrl0 = imageUrls.get(0);
                firstPicture.setImageUrl(imageUrl0);
                String imageUrl1 = imageUrls.get(1);
                secondPicture.setImageUrl(imageUrl1);
                String imageUrl2 = imageUrls.get(2);
                thirdPicture.setImageUrl(imageUrl2);
            }
        } else {
            // A null or empty list hides the row with INVISIBLE, so it still takes up its height.
            picturesLayout.setVisibility(View.INVISIBLE);
        }
    }

    //分享对话框
    private void showShareDialog(final Life_ItemBean lifeItemBean) {
        // The popup is created on first use and reused. Each call resets its type and content to
        // the given post.
        if (sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(activity);
        }
        // Share content is the app name, the post title, an empty third value and the post's
        // shareLink.
        sharePopWindow.setShareTypeAndRefresh("ShareCommon", String.valueOf(lifeItemBean.postId), 1);
        String shareContent = activity.getResources().getString(R.string.app_name3);
        sharePopWindow.setShareContent(shareContent, lifeItemBean.title, "", lifeItemBean.shareLink);
        sharePopWindow.show();
    }


    private void showDownloadDialog() {
        // Built once and reused. The positive button reads the item field when clicked, so after a
        // rebind it opens the latest bound post.
        if (downloadDialog == null) {
            downloadDialog = new NoticeDialog(activity);
            downloadDialog.setTitle(R.string.notice2);
            downloadDialog.setMessageRes(R.string.str_downlod_dialog_msg);
            downloadDialog.setPositiveButton(activity.getString(R.string.str_downlod), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
                    adLayout.openItem(item, adListener);
                }
            });
            downloadDialog.setNegativeButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the cancel button dismisses the dialog explicitly here.
                    downloadDialog.dismiss();
                }
            });
        }
        downloadDialog.show();
    }

    /**
     * If the bound item has its own chatRoomTag, it is merged into the given tag through
     * addOnlineFlag. Otherwise the given tag is passed on unchanged.
     */
    public void trackAd(String requestId, String indexListString, String chatRoomTag) {
        String adTag = chatRoomTag;
        if (item != null && !TextUtils.isEmpty(item.chatRoomTag)) {
            adTag = CommonUtils.addOnlineFlag(chatRoomTag, item.chatRoomTag);
        }
        adLayout.setPosInfo(requestId, indexListString, adTag);
    }

    /**
     * Passes the delta straight to adLayout.
     */
    public void setPvAddType(int delta) {
        adLayout.setItemPvAddType(delta);
    }

    public void setNeedStatistics(boolean needStatistics) {
        adLayout.setIsNeedTongji(needStatistics);
    }

    @Override
    public void release() {
        // Unregisters so this card stops receiving PostPraiseEvent. bindData registers it again if
        // the card is reused.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the three post pictures; errors while clearing are logged and ignored.
        try {
            firstPicture.clearImage();
            secondPicture.clearImage();
            thirdPicture.clearImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
