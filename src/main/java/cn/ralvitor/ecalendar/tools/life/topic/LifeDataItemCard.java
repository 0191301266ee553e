/*
 * Renders one feed post as a reusable list card and handles the taps on it. Child views are looked
 * up once in initViews; bind then stores the post, list position, source type and flags and calls
 * fillData, which rewrites every view for that post and also copies images, cover and text from an
 * attached share bean into the post object itself. onClick sends taps to profile, detail, image
 * viewer, web, circle, group, share and menu actions. Following and deleting run network requests
 * whose replies update the shared LifePost and broadcast changes on EventBus, and the follow reply
 * checks which post is bound before touching views, since the card may be rebound meanwhile.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.ImgWrapper;
import cn.ralvitor.ecalendar.bean.gson.PublishCommentResult;
import cn.ralvitor.ecalendar.chatroom.TeamHomeActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LifeSharePopupMenu;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.dialog.CommentInputDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.CloseEvent;
import cn.ralvitor.ecalendar.eventbus.event.LifeThreadEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifeImagesView;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;
import cn.ralvitor.ecalendar.tools.life.TopicAndUrlTextView;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.listener.CommentPublishListener;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.focus.FocusChangeEvent;
import cn.ralvitor.ecalendar.tools.life.fishpool.publish.ActiveDetailActivity;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.ralvitor.ecalendar.view.BaseListAdapter;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class LifeDataItemCard extends BaseLayoutView {
    /**
     * Set in initViews to the application context and used for strings, toasts and starting the
     * image viewer, while dialogs, popups and activity launches use the inherited activity.
     */
    private Context context;
    private LifePost post;
    /**
     * -1 means fillData leaves the ad layout's position info untouched; 0, 1, 3, 4 and 5 pick a
     * tracking prefix there, 0 and 1 also pick the image-click report, and any other value sets
     * empty position info.
     */
    private int fromType = -1;
    /**
     * Zero-based list index; tracking strings add one to it, and fillData stores it as the plain
     * tag of the action views, which the more-menu tap reads back.
     */
    private int position;
    private String trackingExtra = "";
    /**
     * When true, initActivityInfo hides the activity block even if the post carries a valid
     * activity.
     */
    private boolean hideActivity = false;
    private BaseListAdapter adapter;
    /**
     * When true, handleNewsShare never takes over grid image taps, so they always open the image
     * viewer; the single-image tap does not read this flag.
     */
    private boolean forbidNewsShare;
    /**
     * Receives appreciate taps as the tid string plus list position; while it is null those taps
     * end after the network and own-post checks.
     */
    private TopicListAdapter.ItemActionListener itemListener;
    // 标识是否显示关注按钮
    private boolean showFocus = false;

    public void setForbidNewsShare(boolean forbidNewsShare) {
        this.forbidNewsShare = forbidNewsShare;
    }

    public void setItemListener(TopicListAdapter.ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Views are looked up once here and reused for every later bind, so bind must reset any view
     * state that a previous post may have changed.
     */
    public LifeDataItemCard(Activity context, BaseListAdapter adapter) {
        super(context);
        this.adapter = adapter;
        initViews();
    }

    /**
     * Only toggles the follow button now; the next fillData decides again from login state and
     * attention status, and a large highlight margin is used whenever the button is hidden.
     */
    public void setShowFocus(boolean showFocus) {
        this.showFocus = showFocus;
        if (showFocus) {
            focusText.setVisibility(View.VISIBLE);
            setHighlightMargin(false);
        } else {
            focusText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            setHighlightMargin(true);
        }
    }

    @Override
    public void initViews() {
        // The application context outlives the activity, which is why the image viewer launch
        // later needs FLAG_ACTIVITY_NEW_TASK.
        context = ApplicationManager.appContext;
        praiseLabel = activity.getString(R.string.zan);
        // With usable width W = screen width minus 24dp, the maximum cover side is 3W/4, the
        // default single-image width is W/2 and the minimum side is 0.4W; for a 1080px screen at
        // density 3, W = 1008, giving 756, 504 and 403.
        coverMaxSize = (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 24)) * 3 / 4;
        halfCoverSize = (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 24)) / 2;
        minCoverSize = (int) ((AppConstants.screenWidth - CommonUtils.dpToPx(activity, 24)) * .4);
        gridImageSize = (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 38)) / 3;
        adLayout = contentView.findViewById(R.id.linear);
        topLayout = contentView.findViewById(R.id.relativeLayout1);
        nickText = contentView.findViewById(R.id.textView_nick);
        nickText.setOnClickListener(this);
        descText = contentView.findViewById(R.id.textView_desc);
        timeText = contentView.findViewById(R.id.textView_time);
        moreIcon = contentView.findViewById(R.id.iv_more);
        avatarImage = contentView.findViewById(R.id.imageView2);
        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarImage.setOnClickListener(this);
        picContainer = contentView.findViewById(R.id.rl_pic);
        singleImage = contentView.findViewById(R.id.imageView_1);
        appreciateLayout = contentView.findViewById(R.id.ll_appreciate);
        commentLayout = contentView.findViewById(R.id.linearLayout_action2);
        shareLayout = contentView.findViewById(R.id.linearLayout_action3);
        bottomArea = contentView.findViewById(R.id.ll_bottom_area);
        appreciateText = contentView.findViewById(R.id.tv_appreciate);
        commentCountText = contentView.findViewById(R.id.tv_pinglun);
        highlightIcon = contentView.findViewById(R.id.iv_highlight);
        darenIcon = contentView.findViewById(R.id.iv_daren);
        vipIcon = contentView.findViewById(R.id.iv_vip);
        cycleText = contentView.findViewById(R.id.tv_cycle);
        cycleLayout = contentView.findViewById(R.id.ll_cycle);
        cycleLayout.setOnClickListener(this);
        groupLayout = contentView.findViewById(R.id.ll_group_name);
        groupLayout.setOnClickListener(this);
        groupNameText = contentView.findViewById(R.id.tv_group_name);
        // The circle tag gets a rounded, stroked background once here, since its colours do not
        // depend on the bound post.
        int strokeColor = activity.getResources().getColor(R.color.color_ededed);
        int topicBkColor = activity.getResources().getColor(R.color.color_D3D3D3);
        CommonUtils.setStrokedBackground(cycleText, 0, strokeColor, topicBkColor, strokeColor, topicBkColor, 90);
        lookCountText = contentView.findViewById(R.id.tv_look_count);
        gifTagIcon = contentView.findViewById(R.id.iv_gif_tag_single);
        // These tags use each view's own id as key, so they live beside the plain tag that
        // fillData later sets to the list position and are not overwritten by it.
        appreciateLayout.setTag(appreciateLayout.getId(), contentView);
        commentLayout.setTag(commentLayout.getId(), contentView);
        commentLayout.setOnClickListener(this);
        shareLayout.setTag(shareLayout.getId(), contentView);
        shareLayout.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        appreciateLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        singleImage.setOnClickListener(this);
        // The multi-image grid is built in code and added to the picture container; fillData
        // switches between it and the single image view.
        imageGrid = new LifeImagesView(activity, true);
        picContainer.addView(imageGrid);
        genderIcon = contentView.findViewById(R.id.iv_gender);
        focusText = contentView.findViewById(R.id.tv_focus);
        // The label starts as the follow text and is replaced by setFocusState on every bind.
        focusText.setText(R.string.focus);
        loadingBar = contentView.findViewById(R.id.pb_loading);
        lineDivider = contentView.findViewById(R.id.line_divider);
        spaceDivider = contentView.findViewById(R.id.space_divider);
        innerShareLayout = contentView.findViewById(R.id.ll_inner_share);
        innerShareLayout.setOnClickListener(this);
        innerShareImage = contentView.findViewById(R.id.iv_inner_share_img);
        videoIcon = contentView.findViewById(R.id.iv_video);
        innerShareTitle = contentView.findViewById(R.id.tv_inner_share_title);
        innerShareDesc = contentView.findViewById(R.id.tv_inner_share_desc);
        activityLayout = contentView.findViewById(R.id.vg_activity);
        activityTitle = contentView.findViewById(R.id.tv_act_title);
        activitySummary = contentView.findViewById(R.id.tv_summary);
        activityDetail = contentView.findViewById(R.id.tv_act_detail);
        joinButton = contentView.findViewById(R.id.tv_join);
        videoTagIcon = contentView.findViewById(R.id.iv_video_tag);
        tagsLayout = contentView.findViewById(R.id.ll_tags);
    }

    /**
     * An empty topic is ignored, so the description keeps whatever topic name it had before.
     */
    public void setTopic(String topic) {
        if (!TextUtils.isEmpty(topic) && descText != null) {
            descText.setTopicName(topic);
        }
    }

    /**
     * Every field that fillData reads is set before it runs, so the views always reflect this
     * call's arguments and not an earlier bind.
     */
    public void bind(LifePost post, int position, int fromType, String trackingExtra, boolean hideActivity) {
        this.post = post;
        this.position = position;
        this.fromType = fromType;
        this.trackingExtra = trackingExtra;
        this.hideActivity = hideActivity;
        fillData();
    }

    /**
     * Any exception thrown while binding is printed, and the steps after the failing one are
     * skipped, so their views keep what they showed for the previously bound post.
     */
    private void fillData() {
        try {
            LifePost info = post;
            // Runs first, so the activity block is settled even if a later step throws.
            initActivityInfo();
            if (fromType != -1) {
                // For fromType 1 and position 0 the position string becomes "-1.4.1"; the number
                // is always position plus one, with the prefix chosen by fromType.
                adLayout.setAdParams(info.tid, 7, info.is_anchor);
                if (fromType == 1) {
                    adLayout.setPosInfo(info.content_model, "-1.4." + (position + 1), trackingExtra);
                } else if (fromType == 3) {
                    adLayout.setPosInfo(info.content_model, "-31.3." + (position + 1), trackingExtra);
                } else if (fromType == 0) {
                    adLayout.setPosInfo(info.content_model, "-2." + (position + 1), trackingExtra);
                } else if (fromType == 4) {
                    adLayout.setPosInfo(info.content_model, "-101." + (position + 1), trackingExtra);
                } else if (fromType == 5) {
                    adLayout.setPosInfo(info.content_model, "-102." + (position + 1), trackingExtra);
                } else {
                    adLayout.setPosInfo(info.content_model, "", "");
                }
            }
            nickText.setText(info.user_nick);
            final String avatarUrl = info.user_icon;
            // The tag holds the URL of the last successful load and is cleared on failure, so a
            // load starts unless the tag already equals this URL; a null user_icon throws here and
            // ends the bind through the outer catch.
            if (!avatarUrl.equals(avatarImage.getTag(R.id.et_network_image_view))) {
                avatarImage.loadImageWithListener(avatarUrl, R.drawable.person_default, new ETNetImageView.ImageLoadListener() {
                    @Override
                    public void onLoadSuccess(ETNetImageView imageView) {
                        avatarImage.setTag(R.id.et_network_image_view, avatarUrl);
                    }

                    @Override
                    public void onLoadFailed(ETNetImageView imageView, String url) {
                        avatarImage.setTag(R.id.et_network_image_view, null);
                    }
                });
            }

            darenIcon.setVisibility(post.isDaren ? View.VISIBLE : View.GONE);
            vipIcon.setVisibility(post.isVip ? View.VISIBLE : View.GONE);

            // The display address fills the time slot; an empty address hides the view instead of
            // showing blank text.
            if (TextUtils.isEmpty(info.display_address)) {
                timeText.setVisibility(View.GONE);
            } else {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(info.display_address);
            }

            //图片样式设置，需要去掉环子新分享的帖子
            if (info.shareJsonBean != null && ((info.shareJsonBean.shareImgs == null || info.shareJsonBean.shareImgs.size() == 0)) && !"url".equalsIgnoreCase(info.shareJsonBean.shareType)) {
                picContainer.setVisibility(View.GONE);
                innerShareLayout.setVisibility(View.VISIBLE);
                // Without a share image a bundled link picture is shown, so the card never keeps
                // the previous post's image.
                if (!TextUtils.isEmpty(info.shareJsonBean.image)) {
                    innerShareImage.loadImage(info.shareJsonBean.image, R.drawable.blank);
                } else {
                    innerShareImage.setImageResource(R.drawable.fish_pic_link);
                }
                videoIcon.setVisibility(info.shareJsonBean.hasVideo ? View.VISIBLE : View.GONE);

                innerShareTitle.setText(info.shareJsonBean.title);
                // With a description the title is one 18dp dark line above it; without one the
                // title alone gets two 14dp grey lines and the description is hidden.
                if (!TextUtils.isEmpty(info.shareJsonBean.desc)) {
                    innerShareTitle.setTextColor(activity.getResources().getColor(R.color.color_222222));
                    innerShareTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    innerShareTitle.setMaxLines(1);
                    innerShareDesc.setVisibility(View.VISIBLE);
                    innerShareDesc.setText(info.shareJsonBean.desc);
                } else {
                    innerShareTitle.setTextColor(activity.getResources().getColor(R.color.gray5));
                    innerShareTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    innerShareTitle.setMaxLines(2);
                    innerShareDesc.setVisibility(View.GONE);
                }
            } else {
                // The share bean's images are copied into the post itself; clearing first keeps
                // repeated binds of the same post from stacking duplicate entries.
                if (info.shareJsonBean != null) {
                    if (info.images != null) {
                        info.images.clear();
                    } else {
                        info.images = new ArrayList<>();
                    }
                    // Video shares show only the first image, the cover frame. A null image list
                    // adds nothing.
                    if (info.shareJsonBean.hasVideo) {
                        // Video shares show only the first image, the cover frame. A null image
                        // list adds nothing.
                        if (info.shareJsonBean.shareImgs != null && info.shareJsonBean.shareImgs.size() > 0) {
                            //获得首图
                            info.images.add(info.shareJsonBean.shareImgs.get(0).img);
                        }
                        MLog.d("视频模式");
                    } else if (info.shareJsonBean.shareImgs != null) {
                        for (ImgWrapper wrapper : info.shareJsonBean.shareImgs) {
                            info.images.add(wrapper.img);
                        }
                    }
                    // The first share image also becomes the post cover, giving the single-image
                    // sizing below and shareItem a cover URL and size.
                    if (info.shareJsonBean.shareImgs != null && info.shareJsonBean.shareImgs.size() > 0) {
                        ImgWrapper wrapper = info.shareJsonBean.shareImgs.get(0);
                        info.cover_height = wrapper.height;
                        info.cover_width = wrapper.width;
                        info.cover = wrapper.img;
                        // When the post has no text of its own, the share title becomes its
                        // content, and content_text is rebuilt to hold only that title, so
                        // descText shows it.
                        if (TextUtils.isEmpty(info.content)) {
                            info.content = info.shareJsonBean.title;
                            if (info.content_text == null) {
                                info.content_text = new ArrayList<>();
                            } else {
                                info.content_text.clear();
                            }
                            info.content_text.add(info.content);
                        }
                    }
                }
                innerShareLayout.setVisibility(View.GONE);
                // info.images may be null on posts without a share bean; that counts as no images.
                int size = info.images == null ? 0 : info.images.size();
                // With no pictures the description may take six lines; with pictures it is limited
                // to three.
                if (size < 1) {//隐藏图片布局
                    picContainer.setVisibility(View.GONE);
                    descText.setOwnMaxLine(6);
                } else {
                    descText.setOwnMaxLine(3);
                    picContainer.setVisibility(View.VISIBLE);
                    imageGrid.setVisibility(View.GONE);
                    // The grid is hidden before the single-versus-many choice, and each branch
                    // then shows only the view it uses.
                    singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (size == 1) {
                        singleImage.setVisibility(View.VISIBLE);

                        int width = 0, height = 0;
                        // Video shares get a fixed 345:194 frame across the screen minus 30dp; on
                        // a 1080px screen at density 3 that is 990 wide and 990 * 194 / 345 = 556
                        // high.
                        if (info.shareJsonBean != null && info.shareJsonBean.hasVideo) {//分享视频布局
                            width = activity.getResources().getDisplayMetrics().widthPixels - CommonUtils.dpToPx(this.activity, 30);
                            height = width * 194 / 345;
                        } else {//普通单图样式
                            // Without a known cover size the image gets the default box: half the
                            // usable width wide and the maximum side tall.
                            if (info.cover_height == 0 || info.cover_width == 0) {//封面尺寸为空，则显示默认尺寸
                                width = halfCoverSize;
                                height = coverMaxSize;
                            } else {//按高宽适配显示
                                // Both sides are first capped at coverMaxSize, then the side that
                                // is too long for the cover's aspect ratio is shrunk, and a side
                                // shrunk below minCoverSize while the other sits at the cap is
                                // raised to the minimum. For a 1000x2000 cover with cap 756 and
                                // minimum 403: width 756, height 756; since 2000*756 > 1000*756
                                // the width becomes 1000*756/2000 = 378, then 403.
                                width = info.cover_width > coverMaxSize ? coverMaxSize : info.cover_width;
                                height = info.cover_height > coverMaxSize ? coverMaxSize : info.cover_height;
                                if (info.cover_height * width > info.cover_width * height) {
                                    width = info.cover_width * height / info.cover_height;
                                    if (height == coverMaxSize && width < minCoverSize) {
                                        width = minCoverSize;
                                    }
                                } else {
                                    // For a wide 1200x300 cover with cap 756: width 756, height
                                    // 300; 300*756 is not greater than 1200*300, so the height
                                    // becomes 300*756/1200 = 189 and, with the width at the cap,
                                    // is raised to 403.
                                    height = info.cover_height * width / info.cover_width;
                                    if (width == coverMaxSize && height < minCoverSize) {
                                        height = minCoverSize;
                                    }
                                }
                            }
                        }

                        // New layout params are set on every bind, so a size chosen for an earlier
                        // post never carries over.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                        params.setMargins(0, 0, CommonUtils.dpToPx(activity, 4), 0);
                        singleImage.setLayoutParams(params);

                        singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        final String imageUrl = info.images.get(0);
                        // Same tag check as the avatar: the stored URL is set only by a successful
                        // load, so a failed or different image is requested again.
                        if (!imageUrl.equals(singleImage.getTag(R.id.et_network_image_view))) {
                            singleImage.loadImageWithListener(imageUrl, -1, new ETNetImageView.ImageLoadListener() {
                                @Override
                                public void onLoadSuccess(ETNetImageView imageView) {
                                    singleImage.setTag(R.id.et_network_image_view, imageUrl);
                                }

                                @Override
                                public void onLoadFailed(ETNetImageView imageView, String s) {
                                    singleImage.setTag(R.id.et_network_image_view, null);
                                }
                            });
                        }
                        // The GIF badge depends only on the URL ending in .gif, in any letter
                        // case, and not on the file's contents.
                        if (!TextUtils.isEmpty(imageUrl) && imageUrl.toLowerCase().endsWith(".gif")) {
                            gifTagIcon.setVisibility(View.VISIBLE);
                        } else {
                            gifTagIcon.setVisibility(View.GONE);
                        }
                    } else {//显示多张图布局
                        singleImage.setVisibility(View.GONE);
                        gifTagIcon.setVisibility(View.GONE);
                        imageGrid.setVisibility(View.VISIBLE);
                        // Multi-image posts hand the whole list to the grid; its clicks report a
                        // grid position that is mapped to an index in post.images here.
                        imageGrid.setData(info.images);
                        imageGrid.setOnImageItemClickListener(new LifeImagesView.OnImageItemClickListener() {
                            @Override
                            public void onImageItemClick(ArrayList<String> images, int position, int type, View imageView) {
                                if (!handleNewsShare()) {
                                    // With exactly four images, grid positions above 1 are shifted
                                    // down by one before opening the viewer, so position 3 opens
                                    // image index 2; other counts pass the position through
                                    // unchanged.
                                    if (images.size() == 4 && position > 1) {
                                        openImageViewer(position - 1);
                                    } else {
                                        openImageViewer(position);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            //设置富文本内容
            if (TextUtils.isEmpty(info.content) && (info.tag_images == null || info.tag_images.size() == 0)) {//无内容隐藏布局
                descText.setVisibility(View.GONE);
            } else {
                descText.setVisibility(View.VISIBLE);
                descText.setTextWithTags(info.content_text, info);
            }

            // The video badge marks only url shares that carry video; embedded video shares use
            // videoIcon on the share card instead.
            if (info.shareJsonBean != null && "url".equalsIgnoreCase(info.shareJsonBean.shareType) && info.shareJsonBean.hasVideo) {
                videoTagIcon.setVisibility(View.VISIBLE);
            } else {
                videoTagIcon.setVisibility(View.GONE);
            }

            // Zero tips shows a fixed label instead of a number, the same way a zero comment count
            // shows its label below.
            if (info.tipGoldCount == 0) {
                appreciateText.setText("赞赏");
            } else {
                appreciateText.setText(CommonUtils.formatWanWithUnit(info.tipGoldCount, true));
            }
            // Counts below one show the comment label; larger counts go through formatWan.
            commentCountText.setText(info.num_comment < 1 ? context.getString(R.string.comment_word) : "" + CommonUtils.formatWan(info.num_comment));

            // The position tags let click handling find this row; the more-menu tap parses it back
            // with Integer.valueOf.
            appreciateLayout.setTag(position);
            commentLayout.setTag(position);
            shareLayout.setTag(position);
            moreIcon.setTag(position);
            avatarImage.setTag(R.id.et_network_image_view, position);
            // Forbidden posts lose the whole action row, so appreciate, comment and share cannot
            // be tapped.
            if (info.isForbiden) {
                bottomArea.setVisibility(View.GONE);
            } else {
                bottomArea.setVisibility(View.VISIBLE);
            }

            // sex 1 shows the male icon, 0 the female icon, and any other value hides the gender
            // icon.
            if (info.sex == 1) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(R.drawable.icon_sex_male);
            } else if (info.sex == 0) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(R.drawable.icon_sex_female);
            } else {
                genderIcon.setVisibility(View.GONE);
            }

            // The circle tag needs both id and name; the tag row is made visible whenever the
            // circle or the group entry is shown.
            if (!TextUtils.isEmpty(post.circle_id) && !TextUtils.isEmpty(post.circle_name)) {
                tagsLayout.setVisibility(View.VISIBLE);
                cycleLayout.setVisibility(View.VISIBLE);
                cycleText.setText("# " + post.circle_name);
            } else {
                cycleLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(post.groupName) && !TextUtils.isEmpty(post.groupId)) {
                tagsLayout.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.VISIBLE);
                groupNameText.setText(post.groupName);
                // A view event is reported on each bind that shows a group, so rebinding the same
                // row reports again.
                EventReporter.report("view", -4003L,
                        36, 0, "", "", "");
            } else {
                groupLayout.setVisibility(View.GONE);
            }
            // The label is set from the status before visibility is decided, and the loading
            // spinner from any earlier request is hidden for the new post.
            setFocusState(post.attention_status);
            loadingBar.setVisibility(View.GONE);
            CommonUtils.setStrokedBackground(focusText, 1,
                    context.getResources().getColor(R.color.color_cecece),
                    context.getResources().getColor(R.color.color_cecece),
                    context.getResources().getColor(R.color.trans),
                    context.getResources().getColor(R.color.trans), 90);
            if (showFocus) {
                // A logged-in user never sees the follow button on their own posts, and statuses
                // -1, 1 and 3 hide it as well; only 0 and 2 leave it visible.
                if (!TextUtils.isEmpty(SettingsCache.getInstance(context).getUid()) && post.is_my_post == 1) {
                    focusText.setVisibility(View.GONE);
                    setHighlightMargin(true);
                } else if (post.attention_status == -1 || post.attention_status == 1 || post.attention_status == 3) {
                    focusText.setVisibility(View.GONE);
                    setHighlightMargin(true);
                } else {
                    focusText.setVisibility(View.VISIBLE);
                    setHighlightMargin(false);
                }
            } else {
                focusText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
            }
            // A fresh listener is set on each bind; it reads the post field when tapped, so it
            // acts on whichever post is bound at that moment.
            focusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users are sent to login and no request is made.
                    if (TextUtils.isEmpty(SettingsCache.getInstance(context).getUid())) {
                        RegistAndLoginActivity.openLoginActivity(activity, context.getString(R.string.please_login));
                        return;
                    }
                    // The request object is created on first use and kept for later taps on this
                    // card.
                    if (attentionRequest == null) {
                        attentionRequest = new AttentionApi();
                    }
                    loadingBar.setVisibility(View.VISIBLE);
                    if (post.attention_status == 0 || post.attention_status == 2) {
                        // The card may be bound to another post before the reply comes; the
                        // reply updates the tapped post, and the views only while it is shown.
                        final LifePost target = post;
                        // The button is hidden before the reply arrives so it cannot be tapped
                        // again; an error shows it again.
                        focusText.setVisibility(View.GONE);
                        setHighlightMargin(true);
                        attentionRequest.addAttention(context, post.userKey, new RequestCollector.SimpleListener() {
                            @Override
                            public void onCancel(Object data) {
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(Object t) {
                                // A reply that arrives after the activity is gone is dropped, so
                                // neither the post status nor any view changes.
                                if (!CommonUtils.isContextAlive(activity)) return;

                                if (post == target) {
                                    loadingBar.setVisibility(View.GONE);
                                    focusText.setVisibility(View.GONE);
                                    setHighlightMargin(true);
                                }
                                // Status 0 becomes 1 and 2 becomes 3, matching the followed and
                                // mutual labels in setFocusState; the new status is broadcast with
                                // the user key so other screens can update.
                                if (target.attention_status == 0) {
                                    target.attention_status = 1;
                                } else if (target.attention_status == 2) {
                                    target.attention_status = 3;
                                }
                                EventBus.getDefault().post(new FocusChangeEvent(target.userKey,
                                        target.attention_status));
                                CommonUtils.showToastCompat(activity, activity.getResources().
                                        getString(R.string.focus_success));
                            }

                            @Override
                            public void onError(Object t) {
                                //失败
                                if (post == target) {
                                    loadingBar.setVisibility(View.GONE);
                                    focusText.setVisibility(View.VISIBLE);
                                    setHighlightMargin(false);
                                }
                                if (t instanceof NetResponse) {
                                    // Status 3002 gets its own follow-limit message; every other
                                    // failure, including replies that are not a NetResponse, shows
                                    // the generic network error.
                                    if (((NetResponse) t).status == 3002) {
                                        CommonUtils.showToastCompat(context, context.getString(R.string.focus_reach_limit));
                                    } else {
                                        CommonUtils.showResToastCompat(context, R.string.net_error);
                                    }
                                } else {
                                    CommonUtils.showResToastCompat(context, R.string.net_error);
                                }
                            }
                        });
                    }
                }
            });

            // The highlight badge shows only when is_excellent is exactly 1.
            highlightIcon.setVisibility(info.is_excellent == 1 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The badge's right margin is 25dp when the follow button is hidden and 58dp when it is shown;
     * missing layout params are replaced by wrap-content ones before the margin is applied.
     */
    private void setHighlightMargin(boolean isMarginSmall) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) highlightIcon.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (isMarginSmall) {
            params.rightMargin = CommonUtils.dpToPx(activity, 25);
        } else {
            params.rightMargin = CommonUtils.dpToPx(activity, 58);
        }
        highlightIcon.setLayoutParams(params);
    }

    /**
     * 处理新闻分享的情况
     */
    private boolean handleNewsShare() {
        // Returns true only after handing a news video share to shareFromNews, telling the caller
        // the tap is handled; the checks short-circuit left to right.
        if (!forbidNewsShare && post.isShareFromNews() && post.shareJsonBean.hasVideo) {
            CommonUtils.shareFromNews(activity, post);
            return true;
        }
        return false;
    }

    /**
     * 绑定活动相关信息
     */
    private void initActivityInfo() {
        // The block needs an activity object with a positive id and hideActivity false; otherwise
        // it is hidden, so a recycled card never keeps the previous post's activity.
        if (post.acti != null && post.acti.id > 0 && !hideActivity) {
            activityLayout.setVisibility(View.VISIBLE);
            // One listener serves both the join button and the whole block; it reads post when
            // tapped, so it opens the activity of the post bound at that time.
            final View.OnClickListener openListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActiveDetailActivity.openActive(activity, post.acti.id);
                }
            };
            joinButton.setOnClickListener(openListener);
            activityLayout.setOnClickListener(openListener);
            activityTitle.setText(post.acti.title);
            activityDetail.setText(post.acti.desc);
            // The join count is formatted with formatWan and followed by the people-joined label.
            activitySummary.setText(CommonUtils.formatWan(post.acti.join_count) + activity.getString(R.string.people_canyu));
        } else {
            activityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * -1 sets a blank two-space label and no other branch matches it; 0 and 2 show the follow
     * text, 1 the followed text, 3 the mutual text, and any other value keeps the current label.
     */
    private void setFocusState(int focusState) {
        if (focusState == -1) {
            focusText.setText("  ");
        }

        if (focusState == 0 || focusState == 2) {
            focusText.setText(R.string.focus);
        } else if (focusState == 1) {
            focusText.setText(R.string.focused);
        } else if (focusState == 3) {
            focusText.setText(R.string.attention_mutual);
        }
    }

    /**
     * 按钮点击事件响应处理器
     */
    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any branch runs, for every view that routes here.
        if (ClickFilter.isFastClick()) {
            return;
        }

        if (v == avatarImage || v == nickText) {
            // setClickable(false) blocks only this profile jump; the other taps on the card still
            // work.
            if (!clickable) return;

            if (!TextUtils.isEmpty(post.userKey)) {
                Intent intentGotoProfile = new Intent(activity, UserProfileActivity.class);
                // The user key is passed only when is_my_post is 0, so for the user's own post the
                // profile screen opens without one.
                if (post.is_my_post == 0) {
                    intentGotoProfile.putExtra("userKey", post.userKey);
                }
                activity.startActivity(intentGotoProfile);
            }
        } else if (v == appreciateLayout) {
            // Without a network the tap ends with a toast before the own-post check.
            if (!CommonParams.isNetworkAvailable(context)) {
                CommonUtils.showToastCompat(context, context.getString(R.string.checknet));
                return;
            }
            if (post.is_my_post != 1) {
                if (itemListener != null) {
                    itemListener.onAction("" + post.tid, position);
                }
            } else {
                CommonUtils.showResToastCompat(context, R.string.can_not_appreciate_my);
            }
        } else if (v == commentLayout) {
            try {
                EventReporter.report("click", -1302L,
                        7, 0, "", "");
                // News shares go to shareFromNews whatever their comment count; other posts open
                // details when they have comments, or else a comment input after the login and
                // bound-mobile checks.
                if (post.isShareFromNews()) {
                    CommonUtils.shareFromNews(activity, post);
                } else {
                    if (post.num_comment > 0) {
                        Intent intentComment = new Intent(activity, LifeDetailsActivity.class);
                        intentComment.putExtra("tid", "" + post.tid);
                        intentComment.putExtra("fromLifeList", true);
                        intentComment.putExtra("isFromLifeCircle", true);
                        intentComment.putExtra("c_m", post.content_model);
                        intentComment.putExtra("is_anchor", post.is_anchor);
                        activity.startActivity(intentComment);
                    } else {
                        if (TextUtils.isEmpty(SettingsCache.getInstance(context).getUid())) {
                            RegistAndLoginActivity.openLoginActivity(activity, context.getString(R.string.please_login));
                            return;
                        }
                        if (UserPrefs.getInstance(activity).checkMobileBound()) {
                            // commentListener updates the count and dismisses this dialog once a
                            // comment is published.
                            shareDialog = new CommentInputDialog(activity, commentListener);
                            shareDialog.setReplyTarget("" + post.tid, "", "", "");
                            shareDialog.show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == shareLayout) {
            if (post.canShare) {
                EventReporter.report("click", -1303L,
                        7, 0, "", "");
                shareItem(post);
            } else {
                CommonUtils.showToastCompat(context, "暂时不能分享此动态");
            }
        } else if (v == moreIcon) {
            try {
                // The position comes from the tag that fillData set, and a missing or non-numeric
                // tag is caught and printed so no menu appears.
                int position = Integer.valueOf(v.getTag().toString());
                if (itemMenu == null) {
                    itemMenu = new LifeSharePopupMenu(activity, menuListener);
                }
                // The menu is created once per card and reused, with its item set switched for the
                // user's own post on each tap.
                itemMenu.setItemsVisible(post.is_my_post == 1);
                itemMenu.showAt(v, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == singleImage) {
            // Unlike grid taps, this news-video check ignores forbidNewsShare.
            if (post.isShareFromNews() && post.shareJsonBean.hasVideo) {
                CommonUtils.shareFromNews(activity, post);
            } else {
                openImageViewer(0);
            }
        } else if (v == innerShareLayout) {
            try {
                // A link that handleScheme does not handle opens in the in-app web view; any
                // exception here is swallowed without logging.
                if (!CommonUtils.handleScheme(activity, post.shareJsonBean.link)) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("webUrl", post.shareJsonBean.link);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {

            }
        } else if (v == cycleLayout) {
            if (!TextUtils.isEmpty(post.circle_id)) {
                Intent intent = new Intent(activity, LifeCycleDetailsActivity.class);
                intent.putExtra("circle_id", post.circle_id);
                intent.putExtra("circle_name", post.circle_name);
                // The circle screen receives the circle id, name and city flag from the post;
                // nothing happens without an id.
                intent.putExtra("is_city_circle", post.is_city_circle);
                activity.startActivity(intent);
            }
        } else if (v == groupLayout) {
            if (!TextUtils.isEmpty(post.groupId)) {
                EventReporter.report("click", -4003L,
                        36, 0, "", "", "");
                TeamHomeActivity.openActivity(activity, post.groupId);
            }
        }
    }

    private void openImageViewer(int defaultPosition) {
        try {
            // Without a post or image list nothing opens and nothing is reported.
            if (post == null || post.images == null) {
                return;
            }
            String[] pics = new String[post.images.size()];
            pics = post.images.toArray(pics);
            Intent intent = new Intent(context, ImageViewer.class);
            intent.putExtra("pic_paths", pics);
            intent.putExtra("position", defaultPosition);
            // The launch goes through the application context, and Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // fromType 1 reports a "-1.2." string with the one-based position, e.g. "-1.2.1" for
            // index 0; fromType 0 uses its own string, and other types report empty position and
            // extra data.
            if (fromType == 1) {
                EventReporter.report("image_click", post.tid,
                        7, 0, "-1.2." + (position + 1),
                        "{\"d_f\":28}", post.content_model);
            } else if (fromType == 0) {
                EventReporter.report("image_click", post.tid,
                        7, 0, "-2.1" + (position + 1),
                        "{\"d_f\":28,\"content-Type\":\"post\"}", post.content_model);
            } else {
                EventReporter.report("image_click", post.tid,
                        7, 0, "", "", post.content_model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity's extraFlag acts as a busy marker: it is checked before the thread starts and
     * set inside it, and it is cleared at the end whether the request succeeds or fails.
     */
    private void togglePraise() {
        EFragmentActivity activity = (EFragmentActivity) this.activity;
        if (activity.extraFlag) return;

        new Thread() {
            @Override
            public void run() {
                activity.extraFlag = true;
                boolean result = true;
                LifePost _post = post;
                // The like state is changed on the post before the request, and unliked is cleared
                // with it; the pre-request unliked value is kept so a failure can restore both
                // counts exactly.
                boolean isLike = _post.is_liked == 0;
                int currentUnlike = _post.is_unliked;
                //先修改上面信息，稍后再做修正
                if (isLike) {
                    _post.is_liked = 1;
                    _post.num_like++;
                    if (_post.is_unliked == 1) {
                        _post.is_unliked = 0;
                        _post.num_unlike--;
                    }
                } else {                           //不赞了
                    _post.is_liked = 0;
                    _post.num_like--;
                }

                try {
                    String jsonStr;
                    // News shares with a positive origin id are praised on the original post under
                    // the author's key; older shares without an origin id fall back to praising
                    // this post's tid.
                    if (post.isShareFromNews()) {
                        if (_post.shareJsonBean.originPostId <= 0) {
                            MLog.e("老的转载帖没有origin_post_id");
                            jsonStr = PostInteractionManager.getInstance().praisePost(context, "" + _post.tid, isLike, 0);
                        } else {
                            jsonStr = PostInteractionManager.getInstance().sendPostPraise(context, "" + _post.shareJsonBean.originPostId, _post.userKey, isLike, 0, false);
                        }
                    } else {
                        jsonStr = PostInteractionManager.getInstance().praisePost(context, "" + _post.tid, isLike, 0);
                    }

                    // Only a non-empty reply whose status is 1000 counts as success; an empty
                    // reply, another status or a parse exception leads to the rollback.
                    if (TextUtils.isEmpty(jsonStr) || new JSONObject(jsonStr).optInt("status", 0) != 1000)
                        result = false;
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                }

                // A failed like undoes the like and restores a prior unlike; a failed unlike
                // restores the like, each with its own toast.
                if (!result) {
                    if (isLike) {
                        showToast(context.getString(R.string.praise_failed));
                        _post.is_liked = 0;
                        _post.num_like--;
                        if (currentUnlike == 1) {
                            _post.is_unliked = 1;
                            _post.num_unlike++;
                        }
                    } else {
                        showToast(context.getString(R.string.unpraise_failed));
                        _post.is_liked = 1;
                        _post.num_like++;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (post == null) {
                                return;
                            }
                        }
                    });
                }
                // Runs after success or rollback, so the post's data is refreshed with the final
                // counts.
                _post.refreshObjectData();
                activity.extraFlag = false;
            }
        }.start();

    }

    /**
     * Adds one to the post's comment count and redraws the label with the same rule as fillData,
     * then dismisses the input dialog if it is still showing.
     */
    private CommentPublishListener commentListener = new CommentPublishListener() {
        @Override
        public void onCommentPublished(PublishCommentResult.PublishCommentResultBean resultBean,
                                       String content) {
            if (post != null) {
                post.num_comment++;
                commentCountText.setText(post.num_comment < 1 ? context.getString(R.string.comment_word) : "" + CommonUtils.formatWan(post.num_comment));
            }
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }
    };

    /**
     * Adapter updates must run on the UI thread, so the refresh is kept as one reusable Runnable
     * posted through runOnUiThread.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    private void notifyAdapter() {
        activity.runOnUiThread(refreshRunnable);
    }

    /**
     * Safe to call from the worker threads in togglePraise and deletePost, since the toast is
     * posted to the UI thread.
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
     * The share window is created on first use and reused; the share image path comes from the
     * image loader at screen width when a cover exists, otherwise it is empty.
     */
    private void shareItem(LifePost item) {
        if (sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(activity, "PlatformAndContactStyle");
        }
        String imagePath;
        if (!TextUtils.isEmpty(item.cover)) {
            imagePath = ImageLoaderManager.getInstance(context).getImagePath(item.cover, AppConstants.screenWidth);
        } else {
            imagePath = "";
        }
        sharePopWindow.setShareTypeAndRefresh("ShareCommon", String.valueOf(item.tid), 1);
        sharePopWindow.setShareContent(context.getResources().getString(R.string.app_name3), item.content, imagePath, item.share_link);
        if (!TextUtils.isEmpty(item.cover)) {
            // The cover URL is also given to the share manager as the share image, only when a
            // cover exists.
            sharePopWindow.shareManager.setShareImage(item.cover);
        }
        sharePopWindow.show();
    }

    /**
     * Runs on a worker thread; success means a non-empty reply with status 1000, and exceptions
     * count as failure.
     */
    private void deletePost(final long tid) {
        new Thread() {
            @Override
            public void run() {
                boolean success;
                try {
                    String jsonStr = PostInteractionManager.getInstance().deletePost(context, "" + tid, false);
                    success = !TextUtils.isEmpty(jsonStr) && new JSONObject(jsonStr).optInt("status", 0) == 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }

                // On success a type 2 thread event carrying the tid is posted from the UI thread,
                // then a close event is posted from the worker thread and a success toast is
                // shown.
                if (success) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LifeThreadEvent event = new LifeThreadEvent();
                            event.type = 2;
                            event.tid = tid;
                            EventBus.getDefault().post(event);
                        }
                    });
                    EventBus.getDefault().post(new CloseEvent());
                    showToast(context.getResources().getString(R.string.delete_my_thread_success));
                } else {
                    showToast(context.getResources().getString(R.string.delete_my_thread_failed));
                }
            }
        }.start();
    }

    /**
     * Menu type 0 shares the bound post and type 1 asks for confirmation before deleting it; other
     * types do nothing.
     */
    private LifeSharePopupMenu.OnShareMenuClickListener menuListener = new LifeSharePopupMenu.OnShareMenuClickListener() {
        @Override
        public void onItemClick(int position, int type) {
            switch (type) {
                case 0:
                    shareItem(post);
                    break;
                case 1:
                    final NoticeDialog noticeDialog = new NoticeDialog(activity);
                    noticeDialog.setMessageRes(R.string.delete_my_thread_notice);
                    noticeDialog.setPositiveButtonRes(R.string.btn_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tid is read when the delete button is tapped, so it belongs to
                            // the post bound at that moment.
                            deletePost(post.tid);
                        }
                    });
                    noticeDialog.setNegativeButtonRes(R.string.btn_cancel, null);
                    noticeDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only gates the avatar and nickname jump to the profile screen; other taps are unaffected.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public int getLayoutId() {
        return R.layout.life_data_item_card_new;
    }


    /**
     * The four sizes are computed once in initViews from the screen width, so they stay fixed for
     * the card's lifetime.
     */
    private int coverMaxSize;// 最大封面尺寸
    private int minCoverSize;
    private int halfCoverSize;
    private int gridImageSize;
    /**
     * Defaults to true, so profile jumps work until setClickable(false) is called.
     */
    private boolean clickable = true;
    private String praiseLabel;
    private ETADLayout adLayout;
    private LinearLayout topLayout;
    private TextView nickText;
    private TopicAndUrlTextView descText;
    private TextView timeText;
    private ImageView moreIcon;
    private ETNetworkImageView avatarImage;
    private RelativeLayout picContainer;
    private ETNetworkImageView singleImage;
    private LifeImagesView imageGrid;
    private ImageView darenIcon;
    private GifImageView vipIcon;
    private LinearLayout appreciateLayout;
    private LinearLayout commentLayout;
    private LinearLayout shareLayout;
    private ImageView videoTagIcon;
    private TextView appreciateText;
    private TextView commentCountText;
    /**
     * 加精标识图标
     */
    private ImageView highlightIcon;
    private ImageView gifTagIcon;
    private ImageView genderIcon;
    private LinearLayout bottomArea;
    private LinearLayout innerShareLayout; //分享内嵌显示区
    private ETNetworkImageView innerShareImage;
    private ImageView videoIcon; //视频按钮
    private TextView innerShareTitle;
    private TextView innerShareDesc;
    private TextView focusText; //关注按钮
    private LifeSharePopupMenu itemMenu;
    private TextView lookCountText;
    private ProgressBar loadingBar; // 圆圈
    private ViewGroup activityLayout;
    private TextView activityTitle;
    private TextView activitySummary;
    private TextView activityDetail;
    private TextView joinButton;

    //话题相关
    private TextView cycleText;
    private LinearLayout cycleLayout;

    /**
     * Created on first share and kept, so later shares from this card reuse one window.
     */
    private SharePopWindow sharePopWindow;

    /**
     * Created on the first follow tap and kept for later taps on this card.
     */
    private AttentionApi attentionRequest;

    /**
     * The most recent comment input dialog; commentListener dismisses it when a comment is
     * published.
     */
    private CommentInputDialog shareDialog;

    private View lineDivider;

    private View spaceDivider;

    /**
     * Made visible by fillData when a circle or group tag is shown.
     */
    private LinearLayout tagsLayout;

    private LinearLayout groupLayout;

    private TextView groupNameText;
}
