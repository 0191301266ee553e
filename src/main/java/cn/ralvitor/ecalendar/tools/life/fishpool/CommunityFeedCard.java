/*
 * Renders one community post as a reusable list card and handles every tap on it. bindFeed stores
 * the feed, its list position, a card type and a source, then render hides each optional section
 * and shows only those the feed has data for. onClick reads the same feed field to open the
 * detail, profile or group screens, start a comment dialog, pass appreciation to a listener,
 * share, or follow and unfollow through AttentionApi. The follow replies compare against the
 * current feed field before touching views. Call setFocusEnabled before bindFeed, because render
 * reads focusEnabled.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostCoverBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostHotCommentBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostStatusBean;
import cn.ralvitor.ecalendar.bean.gson.PublishCommentResult;
import cn.ralvitor.ecalendar.chatroom.TeamHomeActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.dialog.CommentInputDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.life.listener.CommentPublishListener;
import cn.ralvitor.ecalendar.tools.life.focus.FocusChangeEvent;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.ecalendar.tools.life.topic.TopicListAdapter;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.ralvitor.ecalendar.view.BaseListAdapter;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

/**
 * One instance is reused across list positions, so render must undo anything an earlier feed made
 * visible before it applies the new one.
 */
public class CommunityFeedCard extends BaseLayoutView {
    private Context context;
    private ETADLayout adLayout;
    private AttentionApi focusManager;
    private RelativeLayout headLayout;
    private TextView nickView;
    private TextView contentText;
    private TextView imageCountView;
    private ETNetworkImageView avatarView;
    private ImageView appreciateIconView;
    private ETNetworkImageView imageView;
    private RelativeLayout imageLayout;
    private TextView appreciateView;
    private TextView commentCountView;
    private ImageView shareView;
    /**
     * A single params object is shared by every bind: its width is fixed to the screen width in
     * initViews and only its height is recomputed for each cover.
     */
    private RelativeLayout.LayoutParams imageLayoutParams;
    /**
     * Pixel bounds computed from 450dp and 240dp in initViews; a cover's scaled height is clamped
     * between minImageHeight and maxImageHeight.
     */
    private int maxImageHeight;
    private int minImageHeight;
    private TextView groupNameView;
    private BaseListAdapter adapter;
    private LinearLayout groupNameLayout;
    private LinearLayout commentLayout;
    private TextView focusView;
    /**
     * When false, render hides both the follow button and its spinner whatever the post status
     * says.
     */
    private boolean focusEnabled = false;
    private ProgressBar progressBar;
    private TopicListAdapter.ItemActionListener appreciateListener;
    /**
     * Zero-based list index; it is shifted by one in the ad position strings and passed unchanged
     * to the appreciate listener.
     */
    private int position;
    private CommentInputDialog commentDialog;
    private SharePopWindow sharePopWindow;
    private CommunityFeedBean feed;
    /**
     * Gates only the avatar and nickname taps; other click targets ignore it.
     */
    private boolean profileClickable = true;
    /**
     * Stays -1 until bindFeed; values 4, 5 and 6 select ad position info in render, and any other
     * value hides the header.
     */
    private int cardType = -1;
    private String source = "";
    private boolean highlighted = false;

    /**
     * initViews runs inside the constructor, so every view field is set once the constructor
     * returns and setters such as setFocusEnabled can be called at once.
     */
    public CommunityFeedCard(Activity activity, BaseListAdapter adapter) {
        super(activity);
        this.context = activity;
        this.adapter = adapter;
        initViews();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setAppreciateListener(TopicListAdapter.ItemActionListener appreciateListener) {
        this.appreciateListener = appreciateListener;
    }

    /**
     * Changes visibility immediately, but the next render applies its own rule using the post
     * status, so this value mainly matters for later binds.
     */
    public void setFocusEnabled(boolean focusEnabled) {
        this.focusEnabled = focusEnabled;
        if(this.focusEnabled) {
            focusView.setVisibility(View.VISIBLE);
        } else {
            focusView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.community_item_card_new;
    }

    @Override
    public void initViews() {
        adLayout = contentView.findViewById(R.id.layout);

        headLayout = contentView.findViewById(R.id.rl_head);
        nickView = contentView.findViewById(R.id.tv_nick);
        contentText = contentView.findViewById(R.id.tv_content);
        imageCountView = contentView.findViewById(R.id.tv_number);
        avatarView = contentView.findViewById(R.id.iv_avatar);
        // The avatar is drawn as a circle for all feeds, so this is set once here rather than per
        // bind.
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);

        appreciateIconView = contentView.findViewById(R.id.iv_appreciate);
        imageView = contentView.findViewById(R.id.iv_image);
        imageLayout = contentView.findViewById(R.id.rl_image);
        shareView = contentView.findViewById(R.id.iv_share);
        commentCountView = contentView.findViewById(R.id.tv_pinglun);
        appreciateView = contentView.findViewById(R.id.tv_appreciate);
        groupNameView = contentView.findViewById(R.id.tv_group_name);
        groupNameLayout = contentView.findViewById(R.id.ll_group_name);
        commentLayout = contentView.findViewById(R.id.ll_comment);

        focusView = contentView.findViewById(R.id.tv_focus);
        focusView.setText(R.string.focus);
        progressBar = contentView.findViewById(R.id.pb_loading);

        minImageHeight = CommonUtils.dpToPx(activity, 240);
        maxImageHeight = CommonUtils.dpToPx(activity, 450);
        imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT is replaced by the concrete screen width so render can scale the cover
        // height from a pixel width.
        imageLayoutParams.width = AppConstants.screenWidth;

    }

    /**
     * Stores all four values before render, because render reads position, cardType and source
     * from the fields rather than from its arguments.
     */
    public void bindFeed(CommunityFeedBean feed, int position, int type, String source) {
        this.feed = feed;
        this.position = position;
        this.cardType = type;
        this.source = source;
        render();
    }

    /**
     * The whole pass sits in one try block; an exception prints its trace and skips the rest of
     * the pass, including the listener setup at the end.
     */
    private void render() {
        try {
            if(null == feed) return;

            // Hides each optional section first so a reused card never keeps the image, badges,
            // text, group row or comments of the feed it showed before.
            imageLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            appreciateIconView.setVisibility(View.GONE);
            imageCountView.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            groupNameLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);

            // Types 4 and 5 build a position string from the one-based index, e.g. position 0 with
            // type 4 gives "-101.1" and with type 5 gives "-102.1"; type 6 passes an empty string
            // and shows the header; any other type does not call setPosInfo.
            switch (cardType) {
                case 4:
                    adLayout.setPosInfo(feed.content_model, "-101." + (position + 1), source);
                    headLayout.setVisibility(View.GONE);
                    break;
                case 5:
                    adLayout.setPosInfo(feed.content_model, "-102." + (position + 1), source);
                    headLayout.setVisibility(View.GONE);
                    break;
                case 6:
                    adLayout.setPosInfo(feed.content_model, "", source);
                    headLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    headLayout.setVisibility(View.GONE);
            }

            // Nickname and avatar are filled only when the header is visible, which after the
            // switch means type 6.
            if (feed.user != null && headLayout != null && headLayout.getVisibility() == View.VISIBLE) {
                nickView.setText(feed.user.nick);
                avatarView.loadImage(feed.user.avatar, R.drawable.person_default);
            }

            if (feed.base != null) {
                // 正文
                if (!TextUtils.isEmpty(feed.base.content)) {
                    contentText.setText(feed.base.content);
                    contentText.setVisibility(View.VISIBLE);
                }

                // 图片处理
                if (feed.base.cover != null && !TextUtils.isEmpty(feed.base.cover.url)) {
                    imageLayout.setVisibility(View.VISIBLE);
                    // Worked example: screen width 1080 and a 800x1200 cover give 1080*1200/800 =
                    // 1620 px; at a density of 3 the bounds are 720 and 1350, so the height is
                    // clamped to 1350. A zero or negative dimension falls back to the minimum
                    // height.
                    int realWidth = feed.base.cover.width;
                    int realHeight = feed.base.cover.height;
                    if (realWidth > 0 && realHeight > 0) {
                        int heightInLayout = (imageLayoutParams.width * realHeight) / realWidth;
                        if (heightInLayout < minImageHeight) {
                            imageLayoutParams.height = minImageHeight;
                        } else if (heightInLayout > maxImageHeight) {
                            imageLayoutParams.height = maxImageHeight;
                        } else {
                            imageLayoutParams.height = heightInLayout;
                        }
                    } else {
                        imageLayoutParams.height = minImageHeight;
                    }

                    // The shared params object is set again on every bind because its height
                    // changes between feeds.
                    imageView.setLayoutParams(imageLayoutParams);
                    // The view's tag holds the URL of the last successful load, so rebinding the
                    // same cover skips a reload; a failed load clears the tag so the next bind
                    // tries again.
                    if (!feed.base.cover.url.equals(imageView.getTag(R.id.et_network_image_view)))
                        imageView.loadImageWithListener(feed.base.cover.url, -2, new ETNetImageView.ImageLoadListener() {

                            @Override
                            public void onLoadSuccess(ETNetImageView ivPic) {
                                // 图片加载完成
                                imageView.setTag(R.id.et_network_image_view, feed.base.cover.url);
                            }

                            @Override
                            public void onLoadFailed(ETNetImageView ivPic, String imageUrl) {
                                // 图片加载失败
                                imageView.setTag(R.id.et_network_image_view, null);
                            }
                        });
                } else {
                    // 无图片，给个空对象
                    feed.base.cover = new CommunityPostCoverBean();
                    // The empty cover object keeps later reads of feed.base.cover from meeting
                    // null once this feed has been rendered.
                    imageLayout.setVisibility(View.GONE);
                }

                // 多张图片时显示数量
                if (feed.base.images != null && feed.base.images.size() > 1 && imageLayout != null && imageLayout.getVisibility() == View.VISIBLE) {
                    imageCountView.setText("" + feed.base.images.size());
                    imageCountView.setVisibility(View.VISIBLE);
                }
            }

            // 部落名称
            if (feed.group != null && !TextUtils.isEmpty(feed.group.family_group_name) && feed.group.family_group_id > 0) {
                groupNameLayout.setVisibility(View.VISIBLE);
                groupNameView.setText(feed.group.family_group_name);

                EventReporter.report("view", -4003L, 36, 0, "", "");
            }

            // 帖子状态
            if (feed.post_status != null) {
                // The tip icon appears only when is_tip is 1 and the cover area is visible, so a
                // post without a cover never shows it.
                if (feed.post_status.is_tip == 1 && imageLayout != null && imageLayout.getVisibility() == View.VISIBLE) {
                    appreciateIconView.setVisibility(View.VISIBLE);
                }

                // updateFocusState can make the button visible; the focusEnabled branch below runs
                // after it and decides the final visibility, so the two steps must stay in this
                // order.
                updateFocusState(feed.post_status.attention);

                if(focusEnabled) {
                    // When a user is logged in and the post is their own, the follow button is
                    // hidden; without a login token it is always shown while focusEnabled is true.
                    if(!TextUtils.isEmpty(SettingsCache.getInstance(context).getLoginToken()) && feed.post_status.is_my_post == 1) {
                        focusView.setVisibility(View.GONE);
                    } else {
                        focusView.setVisibility(View.VISIBLE);
                    }
                } else {
                    focusView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            // 统计
            if (feed.stats != null) {
                // A positive tip count is shown through formatWanWithUnit and a positive comment
                // count through formatWan; zero or negative counts show the plain labels instead.
                appreciateView.setText(feed.stats.tip_gold_count > 0 ?
                        CommonUtils.formatWanWithUnit(feed.stats.tip_gold_count, true) :
                        context.getString(R.string.appreciate));
                commentCountView.setText(feed.stats.comment_count > 0 ?
                        CommonUtils.formatWan(feed.stats.comment_count) :
                        context.getString(R.string.comment_word));
            }

            // 热门评论
            try {
                // At most two hot comment rows are built; removeAllViews runs first because the
                // layout is reused and would otherwise keep an earlier feed's rows.
                if (feed.hot_comments != null && feed.hot_comments.size() > 0) {
                    commentLayout.setVisibility(View.VISIBLE);
                    commentLayout.removeAllViews();

                    for (int index = 0; index < Math.min(feed.hot_comments.size(), 2); index++) {
                        TextView textView = new TextView(activity);
                        textView.setMaxLines(2);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                        textView.setTextColor(activity.getResources().getColor(R.color.color_1b1b1b));
                        int padding10dp = CommonUtils.dpToPx(activity, 10);
                        textView.setPadding(0, padding10dp, 0, 0);

                        CommunityPostHotCommentBean commentBean = feed.hot_comments.get(index);
                        SpannableStringBuilder spannableString = new SpannableStringBuilder();
                        // The app name string stands in when the commenter has no nickname.
                        String name = activity.getString(R.string.app_name3);
                        if(!TextUtils.isEmpty(commentBean.user.nick))
                            name = commentBean.user.nick;
                        spannableString.append(name);
                        spannableString.append("：");
                        spannableString.append(commentBean.content);

                        // The colour span covers the name plus the full-width colon, hence
                        // name.length() + 1; a three-character name colours characters 0 to 4.
                        spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_3f579d)), 0, name.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        textView.setText(spannableString);
                        commentLayout.addView(textView);
                    }

                    // A "see all" row is added only when the post has more than two comments, e.g.
                    // a count of 5 passes 5 into the see_all_reply string.
                    if(feed.stats != null && feed.stats.comment_count > 2) {
                        TextView textView = new TextView(activity);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                        textView.setTextColor(activity.getResources().getColor(R.color.color_3f579d));
                        int padding10dp = CommonUtils.dpToPx(activity, 10);
                        textView.setPadding(0, padding10dp, 0, 0);
                        textView.setText(activity.getString(R.string.see_all_reply, feed.stats.comment_count));
                        commentLayout.addView(textView);
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                commentLayout.setVisibility(View.GONE);
            }

            // The card itself handles every click, and the listeners are set again on each render.
            adLayout.setOnClickListener(this);
            nickView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            appreciateView.setOnClickListener(this);
            appreciateIconView.setOnClickListener(this);
            groupNameLayout.setOnClickListener(this);
            commentCountView.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareView.setOnClickListener(this);
            focusView.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before any feed is bound, or taps that ClickFilter reports as too fast, are
        // ignored.
        if(null == feed || ClickFilter.isFastClick()) return;

        switch (v.getId()) {
            // A tap on the card body reports an ad click and then opens the post detail screen for
            // post_id.
            case R.id.layout: {
                if (adLayout != null) {
                    adLayout.reportClick();
                }

                Intent detailIntent = new Intent(activity, LifeDetailsActivity.class);
                detailIntent.putExtra("tid", feed.post_id);
                detailIntent.putExtra("isFromLifeCircle", true);
                activity.startActivity(detailIntent);
                break;
            }
            case R.id.tv_pinglun:
            case R.id.ll_comment:
                try {
                    EventReporter.report("click", -1302L, 7, 0, "", "");

                    // A post with comments opens its detail screen with the comment list; only a
                    // post with no comments goes on to the login, phone-binding and input dialog
                    // steps.
                    if(feed.stats != null && feed.stats.comment_count > 0) {
                        Intent commentsIntent = new Intent(activity, LifeDetailsActivity.class);
                        commentsIntent.putExtra("tid", feed.post_id);
                        commentsIntent.putExtra("fromLifeList", true);
                        commentsIntent.putExtra("isFromLifeCircle", true);
                        commentsIntent.putExtra("c_m", feed.content_model);
                        activity.startActivity(commentsIntent);
                        return;
                    }

                    // 未登录时跳去登录
                    if (TextUtils.isEmpty(SettingsCache.getInstance(context).getLoginToken())) {
                        RegistAndLoginActivity.openLoginActivity(activity, context.getString(R.string.please_login));
                        return;
                    }

                    // When checkMobileBound returns false the tap ends here with no dialog.
                    if (!UserPrefs.getInstance(activity).checkMobileBound()) {
                        return;
                    }

                    // A new dialog is made for each tap; commentSentListener updates the count
                    // label and dismisses it after a successful publish.
                    commentDialog = new CommentInputDialog(activity, commentSentListener);

                    commentDialog.setReplyTarget(feed.post_id, "", "", "");
                    commentDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.iv_avatar:
            case R.id.tv_nick:
                if (profileClickable && feed.user != null) {
                    UserProfileActivity.openLifeMyThreadActivity(context, feed.user.user_key, "", 0);
                }

                break;
            case R.id.ll_group_name:
                // Group navigation repeats the positive id check that render used to show the row.
                if (feed.group.family_group_id > 0) {
                    EventReporter.report("click", -4003L, 36, 0, "", "");

                    TeamHomeActivity.openActivity(activity, feed.group.family_group_id + "");
                }
                break;
            case R.id.iv_appreciate:
            case R.id.tv_appreciate:
                // Appreciation needs a network connection, a post status and a post that is not
                // the user's own; only then is the listener called with post_id and position.
                if (!CommonParams.isNetworkAvailable(context)) {
                    CommonUtils.showToastCompat(context, context.getString(R.string.checknet));
                    return;
                }

                if (feed.post_status == null || feed.post_status.is_my_post == 1) {
                    CommonUtils.showResToastCompat(context, R.string.can_not_appreciate_my);
                    return;
                }

                if(appreciateListener != null) {
                    appreciateListener.onAction(feed.post_id, position);
                }

                break;
            case R.id.iv_share:             // 点击分享
                EventReporter.report("click", -1303L, 7, 0, "", "");

                share(feed);
                break;
            case R.id.tv_focus:
                // Follow and unfollow both need a login; without one the login screen opens
                // instead.
                if (LoginHelper.isLoggedIn(activity)) {
                    // A feed without a post status is taken as not followed yet.
                    if (feed.post_status == null)
                        feed.post_status = new CommunityPostStatusBean();
                    if (focusManager == null)
                        focusManager = new AttentionApi();

                    // The spinner is shown for both requests; the follow branch also hides the
                    // button while waiting, whereas the unfollow branch leaves it visible.
                    progressBar.setVisibility(View.VISIBLE);

                    // Following moves 0 to 1 and 2 to 3 on success. Unfollowing always resets the
                    // value to 0, so the other half of the pair (2 or 3) is lost after an
                    // unfollow.
                    // The card may be bound to another feed before the reply comes; the reply
                    // updates the tapped feed, and the views only while the card still shows it.
                    final CommunityFeedBean target = feed;
                    // Values 0 and 2 mean not yet followed and take the follow path; every other
                    // value, including unknown ones, takes the unfollow path.
                    if (feed.post_status.attention == 0 || feed.post_status.attention == 2) {
                        focusView.setVisibility(View.GONE);
                        focusManager.addAttention(context, feed.user.user_key, new RequestCollector.SimpleListener() {
                            @Override
                            public void onCancel(Object data) {
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(Object entity) {
                                if (target.post_status.attention == 0) {
                                    target.post_status.attention = 1;
                                } else if (target.post_status.attention == 2) {
                                    target.post_status.attention = 3;
                                }

                                if (feed == target) {
                                    progressBar.setVisibility(View.GONE);
                                    focusView.setVisibility(View.GONE);
                                    updateFocusState(feed.post_status.attention);
                                }
                                //fire focus change event
                                EventBus.getDefault().post(new FocusChangeEvent(target.user.user_key, target.post_status.attention));
                            }

                            @Override
                            public void onError(final Object entity) {
                                if (feed == target) {
                                    progressBar.setVisibility(View.GONE);
                                    focusView.setVisibility(View.VISIBLE);
                                }
                                // Any other status, or an error that is not a NetResponse, shows
                                // the generic network error toast.
                                if (entity instanceof NetResponse) {
                                    // status为3002，代表超过关注上限
                                    NetResponse netResponse = (NetResponse) entity;
                                    if (netResponse.status == 3002) {
                                        CommonUtils.showToastCompat(context, context.getString(R.string.focus_reach_limit));
                                    } else
                                        CommonUtils.showResToastCompat(context, R.string.net_error);

                                } else
                                    CommonUtils.showResToastCompat(context, R.string.net_error);
                            }
                        });
                    } else {
                        focusManager.cancelAttention(activity, feed.user.user_key, new RequestCollector.SimpleListener() {
                            @Override
                            public void onCancel(Object data) {
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(Object entity) {
                                target.post_status.attention = 0;
                                if (feed == target) {
                                    progressBar.setVisibility(View.GONE);
                                    updateFocusState(feed.post_status.attention);
                                }
                                //fire focus change event
                                EventBus.getDefault().post(new FocusChangeEvent(target.user.user_key, target.post_status.attention));
                            }

                            @Override
                            public void onError(Object entity) {
                                if (feed == target) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                // The generic network error text is used unless the server
                                // response carries a non-empty description.
                                String message = activity.getString(R.string.net_error);
                                if (entity instanceof NetResponse) {
                                    NetResponse netResponse = (NetResponse) entity;
                                    if (!TextUtils.isEmpty(netResponse.desc))
                                        message = netResponse.desc;
                                }

                                CommonUtils.showToastCompat(activity, message);
                            }
                        });
                    }
                } else {
                    RegistAndLoginActivity.openLoginActivity(activity, context.getString(R.string.please_login));
                }
                break;
            default:
                break;
        }
    }

    /**
     * States 0 and 2 show the red "focus" style, 1 and 3 the grey "focused" style, and any other
     * value hides the button; e.g. state 3 shows the grey "focused" label.
     */
    private void updateFocusState(int state) {
        switch (state) {
            case 0:
            case 2:
                focusView.setText(R.string.focus);
                focusView.setVisibility(View.VISIBLE);
                focusView.setBackgroundResource(R.drawable.shape_empty_f23d3d);
                focusView.setTextColor(context.getResources().getColor(R.color.color_f23d3d));
                break;
            case 1:
            case 3:
                focusView.setText(R.string.focused);
                focusView.setVisibility(View.VISIBLE);
                focusView.setBackgroundResource(R.drawable.shape_empty_cecece_circle);
                focusView.setTextColor(context.getResources().getColor(R.color.color_999999));
                break;
            default:
                focusView.setVisibility(View.GONE);
        }
    }

    /**
     * After a successful publish the count is raised by one, e.g. 0 becomes 1 and the label
     * switches from the plain word to the formatted number.
     */
    private CommentPublishListener commentSentListener = new CommentPublishListener() {
        @Override
        public void onCommentPublished(PublishCommentResult.PublishCommentResultBean entity, String content) {
            if (feed != null && feed.stats != null) {
                // The count is updated only when the feed carries stats. Only the
                // count label is updated; the hot comment rows are not re-rendered.
                feed.stats.comment_count++;
                commentCountView.setText(feed.stats.comment_count > 0 ? CommonUtils.formatWan(feed.stats.comment_count)
                        : context.getString(R.string.comment_word));
            }

            // The dialog is dismissed only if it is still showing, so a dialog the user already
            // closed is left alone.
            if (commentDialog != null && commentDialog.isShowing()) {
                commentDialog.dismiss();
            }
        }
    };

    /**
     * A single Runnable is kept so notifyAdapterChanged can post the same refresh each time; it
     * calls notifyDataSetChanged on the adapter given to the constructor.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            adapter.notifyDataSetChanged();

        }
    };

    private void notifyAdapterChanged() {
        // runOnUiThread runs the refresh at once when called on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(refreshRunnable);
    }

    /**
     * The toast is posted through runOnUiThread so this method can be called from any thread.
     */
    private void showToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showToastCompat(context, message);
            }
        });
    }

    /**
     * The share popup is created on first use and reused for later shares from this card.
     */
    private void share(CommunityFeedBean feedBean) {
        if (sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(activity);
        }

        String shareImageUrl = "";
        // With a cover, the share image path is resolved for the screen width and the cover URL is
        // handed to the share manager; without one, an empty image path is passed.
        if (feedBean.base != null && feedBean.base.cover != null && !TextUtils.isEmpty(feedBean.base.cover.url)) {
            shareImageUrl = ImageLoaderManager.getInstance(context).getImagePath(feedBean.base.cover.url, AppConstants.screenWidth);
            sharePopWindow.shareManager.setShareImage(feedBean.base.cover.url);
        }
        // The share type is fixed to "ShareCommon" for the post_id, and the app name string is
        // used as the title.
        sharePopWindow.setShareTypeAndRefresh("ShareCommon", feedBean.post_id, 1);

        // An empty content is used when feedBean.base is missing, and an empty
        // string is used when no share link is present.
        sharePopWindow.setShareContent(context.getResources().getString(R.string.app_name3), feedBean.base == null ? "" : feedBean.base.content,
                shareImageUrl, feedBean.share_link == null ? "" : feedBean.share_link.share_link);
        sharePopWindow.show();
    }

    /**
     * Set to false to stop avatar and nickname taps from opening the user profile; it takes effect
     * on the next tap with no rebind needed.
     */
    public void setProfileClickable(boolean profileClickable) {
        this.profileClickable = profileClickable;
    }
}
