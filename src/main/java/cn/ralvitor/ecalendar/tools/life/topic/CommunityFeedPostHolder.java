/*
 * Binds one community feed post into an item of a staggered grid, sizing its cover to the column
 * width and showing tag icons, distance, counts, a shop or chat entry, a follow prompt and an
 * appreciate guide animation. The constructor stores the list, presenter and spacing, then runs
 * initViews, which finds the views and fixes the column width once. bindData must run before
 * onClick or sendAdEvent, because both read the feedContent it stores. Like, dislike and pending
 * states live in the ActionStateListener presenter, keyed by post id and list position, and
 * bindData reads them back on each bind. Most tap paths first call checkFishPoolAccess, which can
 * swallow the tap, and follow or unfollow requests go through a lazily created AttentionApi that
 * writes the result back into the bound bean.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostCoverBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostStatsBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostStatusBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostUserBean;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.Shop;
import cn.ralvitor.ecalendar.bean.gson.chat.FakePostMsgAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.DoubleClickListener;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.life.detail.appreciate.AppreciatePresenter;
import cn.ralvitor.ecalendar.tools.life.fishpool.CityHelper;
import cn.ralvitor.ecalendar.tools.life.fishpool.ShopDetailActivity;
import cn.ralvitor.ecalendar.tools.life.fishpool.listener.ActionStateListener;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.ecalendar.utils.JsonBuilder;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

import java.util.List;

public class CommunityFeedPostHolder extends BaseLayoutView {

    //瀑布流
    private RecyclerView recyclerView;
    //小图
    private ETNetworkImageView coverImage;
    private TextView imageCountText;
    private TextView descText;
    //头像
    private ETNetworkImageView avatarImage;
    private TextView nameText;
    private LinearLayout focusLayout;
    private TextView zanText;
    private ImageView gifImage;

    private LinearLayout appreciateGuideLayout;
    private LinearLayout appreciateGuideGifLayout;
    private View appreciateBg;
    private LinearLayout appreciateLayout;
    private ImageView appreciateIcon;

    private LinearLayout loadingLayout;
    private ImageView loadingIcon;

    private RelativeLayout distanceLayout;
    private TextView distanceNameText;
    private TextView distanceText;
    //关注区域头像背景
    private ETNetworkImageView avatarBgImage;
    private TextView nameBgText;
    private TextView focusText;

    //标签头像0
    private ETNetworkImageView tagImage0;
    //标签头像1
    private ETNetworkImageView tagImage1;
    //聊天或商家的标签
    private TextView tagView;

    //视频标签
    private ImageView videoIcon;

    //数据
    private CommunityFeedContentBean feedContent;

    /**
     * Column width in px, or -1 when the list has no StaggeredGridLayoutManager; -1 equals
     * MATCH_PARENT when used as a layout width.
     */
    private int itemWidth;
    /**
     * One LayoutParams instance, reused by every bind: only its height is rewritten before it is
     * applied to the cover.
     */
    private RelativeLayout.LayoutParams coverParams;
    private int spanCount;
    //列间隔（px）
    private int horizontalSpacing;
    //列左右边缘（px）
    private int horizontalPadding;

    /**
     * Adapter position from the last bind; -1 means not yet bound, and the appreciate and
     * avatar-background taps return early on a negative value.
     */
    private int position = -1;
    /**
     * Zero turns off checkFishPoolAccess; any other value makes taps depend on CityHelper's
     * city-changed state.
     */
    private int sourceType;

    /**
     * Holds the per-post like, dislike and pending state that this holder both reads on bind and
     * writes on taps.
     */
    private ActionStateListener presenter;
    /**
     * Created on the first follow tap and then reused.
     */
    private AttentionApi followManager;
    //广告布局
    private ETADLayout adLayout;

    /**
     * Lower and upper limits, in px, for the cover height worked out in bindData.
     */
    private int appreciateMinHeight, appreciateMaxHeight;

    public CommunityFeedPostHolder(Activity activity, RecyclerView recyclerView, ActionStateListener presenter,
                                   int horizontalSpacing, int horizontalPadding) {
        super(activity);
        this.recyclerView = recyclerView;
        this.presenter = presenter;
        this.horizontalSpacing = horizontalSpacing;
        // Spacing and padding are stored before initViews because initViews reads them to work out
        // itemWidth.
        this.horizontalPadding = horizontalPadding;


        initViews();
    }

    @Override
    public void initViews() {
        adLayout = contentView.findViewById(R.id.etAdLayout);
        coverImage = contentView.findViewById(R.id.iv_image);
        avatarImage = contentView.findViewById(R.id.iv_avatar);
        tagImage0 = contentView.findViewById(R.id.iv_tag_0);
        tagImage1 = contentView.findViewById(R.id.iv_tag_1);
        imageCountText = contentView.findViewById(R.id.tv_number);
        descText = contentView.findViewById(R.id.tv_desc);
        nameText = contentView.findViewById(R.id.tv_name);
        zanText = contentView.findViewById(R.id.tv_zan);
        gifImage = contentView.findViewById(R.id.iv_gif);
        distanceLayout = contentView.findViewById(R.id.rl_distance);
        distanceNameText = contentView.findViewById(R.id.tv_distance_name);
        distanceText = contentView.findViewById(R.id.tv_distance);
        appreciateIcon = contentView.findViewById(R.id.iv_appreciate);
        appreciateLayout = contentView.findViewById(R.id.ll_appreciate);
        appreciateBg = contentView.findViewById(R.id.view_appreciate_bg);
        appreciateGuideLayout = contentView.findViewById(R.id.ll_appreciate_guide);
        appreciateGuideGifLayout = contentView.findViewById(R.id.ll_appreciate_guide_gif);
        focusLayout = contentView.findViewById(R.id.layout_focus);
        avatarBgImage = contentView.findViewById(R.id.iv_avatar_bg);
        nameBgText = contentView.findViewById(R.id.tv_name_bg);
        focusText = contentView.findViewById(R.id.tv_focus);
        loadingLayout = contentView.findViewById(R.id.layout_loading);
        loadingIcon = contentView.findViewById(R.id.iv_loading);
        tagView = contentView.findViewById(R.id.tv_tag);
        videoIcon = contentView.findViewById(R.id.iv_video);

        tagView.setOnClickListener(this);

        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarBgImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);

        itemWidth = -1;
        // Example with a measured width of 1080, padding 30, spacing 20 and 2 spans: (1080 - 60 -
        // 20) / 2 = 500 px per column. The width is read once here, so a later change in list
        // width is not picked up.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            itemWidth = (recyclerView.getMeasuredWidth() - horizontalPadding * 2 - (spanCount - 1) *
                    horizontalSpacing) / spanCount;
        }

        appreciateMinHeight = CommonUtils.dpToPx(activity, 130.0F);
        appreciateMaxHeight = CommonUtils.dpToPx(activity, 300.0F);

        // Height starts as WRAP_CONTENT and is replaced in bindData whenever the post has a base.
        coverParams = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_community_feed_post;
    }

    /**
     * Resets the optional views to GONE first so a recycled item never keeps a previous post's
     * count, text, tags or appreciate button, then shows each one only when the new bean has the
     * data. Returns early, leaving the old bind in place, when bean or bean.item is null.
     */
    public void bindData(final CommunityFeedContentBean bean, int sourceType, int position) {
        if (bean == null || bean.item == null) return;

        this.sourceType = sourceType;

        final String post_id = bean.item.post_id;
        this.position = position;
        // The bean stored here is what onClick, sendAdEvent and the follow callbacks later read.
        feedContent = bean;

        zanText.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        tagImage0.setVisibility(View.GONE);
        tagImage1.setVisibility(View.GONE);
        imageCountText.setVisibility(View.GONE);
        appreciateLayout.setVisibility(View.GONE);

        videoIcon.setVisibility(TextUtils.equals(bean.type, "VIDEO") ? View.VISIBLE : View.GONE);

        // A pending post plays a two-stage guide: the alpha_scale animation on the icon, then a
        // one-shot frame animation, after which everything is hidden. A missing resource drops to
        // the catch, which hides all three guide views.
        try {
            if (presenter.isPending(post_id)) {
                appreciateBg.setVisibility(View.VISIBLE);
                appreciateGuideLayout.setVisibility(View.VISIBLE);

                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha_scale);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        appreciateGuideLayout.setVisibility(View.GONE);
                        appreciateGuideGifLayout.setVisibility(View.VISIBLE);
                        gifImage.setImageResource(R.drawable.animation_click);
                        // The frame animation does not hide itself, so its total length is summed
                        // below to schedule the hide.
                        final AnimationDrawable drawable = (AnimationDrawable) gifImage.getDrawable();
                        drawable.setOneShot(true);
                        drawable.start();

                        //计算动画总时长
                        int duration = 0;
                        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
                            duration += drawable.getDuration(i);
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawable.stop();
                                appreciateGuideGifLayout.setVisibility(View.GONE);
                                appreciateGuideLayout.setVisibility(View.GONE);
                                appreciateBg.setVisibility(View.GONE);
                            }
                        }, duration);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                appreciateIcon.startAnimation(anim);
            } else {
                appreciateBg.setVisibility(View.GONE);
                appreciateGuideLayout.setVisibility(View.GONE);
                appreciateGuideGifLayout.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException e) {
            appreciateGuideGifLayout.setVisibility(View.GONE);
            appreciateGuideLayout.setVisibility(View.GONE);
            appreciateBg.setVisibility(View.GONE);
            e.printStackTrace();
        }

        // A liked or a disliked post both show the follow prompt; the follow callbacks set the
        // dislike state to keep it shown after the like state is cleared.
        boolean isLiked = presenter.isLiked(post_id) || presenter.isDisliked(post_id);
        if (isLiked) {
            focusLayout.setVisibility(View.VISIBLE);

            EventReporter.report("view", -1401L, 7, 0, "", "");
        } else {
            focusLayout.setVisibility(View.GONE);
        }

        // A status of 1 shows the loading overlay with its frame animation running; any other
        // value hides it.
        if (bean.item.publishing_status == 1) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingIcon.setImageResource(R.drawable.loading_page);
            ((AnimationDrawable) loadingIcon.getDrawable()).start();
        } else {
            loadingLayout.setVisibility(View.GONE);
        }

        // The distance row needs both the distance and the city text; if either is empty it stays
        // hidden.
        if (!TextUtils.isEmpty(bean.item.distance) && !TextUtils.isEmpty(bean.item.city_desc)) {
            distanceLayout.setVisibility(View.VISIBLE);
            distanceText.setText(bean.item.distance);
            distanceNameText.setText(bean.item.city_desc);
        } else {
            distanceLayout.setVisibility(View.GONE);
        }

        // One tag fills only the first tag view; two or more fill both, and any tags past the
        // second are ignored. A null or empty list leaves both hidden by the reset above.
        if (bean.item.top_tags != null && !bean.item.top_tags.isEmpty()) {
            if (bean.item.top_tags.size() == 1) {
                tagImage0.setVisibility(View.VISIBLE);
                tagImage1.setVisibility(View.GONE);
                final String tag = bean.item.top_tags.get(0);
                // The view tag under et_network_image_view holds the last URL loaded successfully,
                // so a rebind with the same URL skips the reload; a failure clears it so the next
                // bind tries again.
                if (!TextUtils.isEmpty(tag) && !tag.equals(tagImage0.getTag(R.id.et_network_image_view))) {
                    tagImage0.loadImageWithListener(tag, -1, new ETNetImageView.ImageLoadListener() {
                        @Override
                        public void onLoadSuccess(ETNetImageView imgView) {
                            tagImage0.setTag(R.id.et_network_image_view, tag);
                        }

                        @Override
                        public void onLoadFailed(ETNetImageView imgView, String errorMsg) {
                            tagImage0.setTag(R.id.et_network_image_view, null);
                        }
                    });
                }
            } else {
                tagImage0.setVisibility(View.VISIBLE);
                tagImage1.setVisibility(View.VISIBLE);

                final String tag0 = bean.item.top_tags.get(0);
                final String tag1 = bean.item.top_tags.get(1);

                if (!TextUtils.isEmpty(tag0) && !tag0.equals(tagImage0.getTag(R.id.et_network_image_view))) {
                    tagImage0.loadImageWithListener(tag0, -1, new ETNetImageView.ImageLoadListener() {
                        @Override
                        public void onLoadSuccess(ETNetImageView imgView) {
                            tagImage0.setTag(R.id.et_network_image_view, tag0);
                        }

                        @Override
                        public void onLoadFailed(ETNetImageView imgView, String errorMsg) {
                            tagImage0.setTag(R.id.et_network_image_view, null);
                        }
                    });
                }

                if (!TextUtils.isEmpty(tag1) && !tag1.equals(tagImage1.getTag(R.id.et_network_image_view))) {
                    tagImage1.loadImageWithListener(tag1, -1, new ETNetImageView.ImageLoadListener() {
                        @Override
                        public void onLoadSuccess(ETNetImageView imgView) {
                            tagImage1.setTag(R.id.et_network_image_view, tag1);
                        }

                        @Override
                        public void onLoadFailed(ETNetImageView imgView, String errorMsg) {
                            tagImage1.setTag(R.id.et_network_image_view, null);
                        }
                    });
                }
            }
        }

        if (bean.item.base != null) {
            // The count badge appears only for two or more images; a single image shows nothing.
            if (bean.item.base.images != null && bean.item.base.images.size() > 1) {
                imageCountText.setText("" + bean.item.base.images.size());
                imageCountText.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(bean.item.base.content)) {
                descText.setText(bean.item.base.content);
                descText.setVisibility(View.VISIBLE);
            }

            // A missing cover is replaced in the bean itself so the size and URL reads below never
            // see null.
            if (bean.item.base.cover == null) bean.item.base.cover = new CommunityPostCoverBean();

            int width = bean.item.base.cover.width;
            int height = bean.item.base.cover.height;
            // Unknown size falls back to the minimum height. Otherwise the height keeps the
            // cover's aspect ratio at the column width and is clamped. Example: itemWidth 500 with
            // a 1000 x 1500 cover gives 750 px, which is used as-is when it lies between the two
            // limits. With itemWidth -1 the result is negative and the minimum is used.
            if (width <= 0 || height <= 0) {
                coverParams.height = appreciateMinHeight;
            } else {
                int h = itemWidth * height / width;

                if (h < appreciateMinHeight) {
                    coverParams.height = appreciateMinHeight;
                } else if (h > appreciateMaxHeight) {
                    coverParams.height = appreciateMaxHeight;
                } else {
                    coverParams.height = h;
                }
            }

            coverImage.setLayoutParams(coverParams);

            // A null URL becomes "" in the bean so the equals check below can run without a null
            // check.
            if (TextUtils.isEmpty(bean.item.base.cover.url)) {
                bean.item.base.cover.url = "";
            }

            if (!bean.item.base.cover.url.equals(coverImage.getTag(R.id.et_network_image_view))) {
                coverImage.loadImageWithListener(bean.item.base.cover.url,
                        -2, new ETNetImageView.ImageLoadListener() {
                            @Override
                            public void onLoadSuccess(ETNetImageView imgView) {
                                coverImage.setTag(R.id.et_network_image_view, bean.item.base.cover.url);
                            }

                            @Override
                            public void onLoadFailed(ETNetImageView imgView, String errorMsg) {
                                coverImage.setTag(R.id.et_network_image_view, null);
                            }
                        });
            }
        }

        // The count text is shown only for a positive count, formatted by CommonUtils and followed
        // by the bean's own description text.
        if (bean.item.stats != null && bean.item.stats.tip_gold_count > 0) {
            zanText.setText(CommonUtils.formatWanWithUnit(bean.item.stats.tip_gold_count, true) +
                    bean.item.stats.tip_gold_count_desc);
            zanText.setVisibility(View.VISIBLE);
        }

        if (bean.item.post_status != null) {
            // The appreciate button is shown only when is_tip is 1.
            if (bean.item.post_status.is_tip == 1) {
                appreciateLayout.setVisibility(View.VISIBLE);
            }
            // Attention 0 or 2 shows the add prompt and 1 or 3 shows the followed style; any other
            // value leaves whatever text and background the view had from an earlier bind.
            switch (bean.item.post_status.attention) {
                case 0:
                case 2:
                    focusText.setText(R.string.focus_add);
                    focusText.setBackgroundResource(R.drawable.shape_gradient_button);
                    break;
                case 1:
                case 3:
                    focusText.setText(R.string.focused);
                    focusText.setBackgroundResource(R.drawable.shape_sd8d8d8_r30);
                    break;
            }
        }

        if (bean.item.user != null) {
            nameText.setText(bean.item.user.nick);
            nameBgText.setText(bean.item.user.nick);

            // The avatar listener is set only when the post has a user, because the profile tap
            // reads user.user_key.
            avatarImage.setOnClickListener(this);

            final String avatar = bean.item.user.avatar;
            // Both avatar views load the same URL, but only avatarImage's cached tag decides
            // whether either load starts.
            if (!TextUtils.isEmpty(avatar) && !avatar.equals(avatarImage.getTag(R.id.et_network_image_view))) {
                avatarImage.loadImageWithListener(avatar,
                        R.drawable.person_default, new ETNetImageView.ImageLoadListener() {
                            @Override
                            public void onLoadSuccess(ETNetImageView imgView) {
                                avatarImage.setTag(R.id.et_network_image_view, avatar);
                            }

                            @Override
                            public void onLoadFailed(ETNetImageView imgView, String errorMsg) {
                                avatarImage.setTag(R.id.et_network_image_view, null);
                            }
                        });

                avatarBgImage.loadImageWithListener(avatar,
                        R.drawable.person_default, new ETNetImageView.ImageLoadListener() {
                            @Override
                            public void onLoadSuccess(ETNetImageView imgView) {
                                avatarBgImage.setTag(R.id.et_network_image_view, avatar);
                            }

                            @Override
                            public void onLoadFailed(ETNetImageView imgView, String errorMsg) {
                                avatarBgImage.setTag(R.id.et_network_image_view, null);
                            }
                        });
            }
        }

        //聊天入口
        boolean showChat = bean.item.open_chat == 1 && bean.item.user != null &&
                !TextUtils.isEmpty(bean.item.user.nim_id) && !bean.selfPost();

        //商家入口
        boolean showShop = bean.item.shop != null;

        // When a post has both, the shop entry wins. The tag view carries either the Shop or the
        // user bean, and onClick uses that object's type to choose between the shop page and a
        // chat.
        if (showShop || showChat) {
            tagView.setVisibility(View.VISIBLE);

            if (showShop) {
                tagView.setTextColor(ContextCompat.getColor(activity, R.color.color_ffb286));
                tagView.setText(bean.item.shop.title);
                tagView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shop, 0,
                        R.drawable.icon_arrow_orange, 0);

                tagView.setTag(bean.item.shop);
            } else {
                tagView.setTextColor(ContextCompat.getColor(activity, R.color.color_81a6ff));
                tagView.setText(R.string.msg_center);
                tagView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_chat, 0,
                        R.drawable.icon_arrow_blue, 0);

                tagView.setTag(bean.item.user);
            }
        } else {
            tagView.setVisibility(View.GONE);
        }


        // Listeners are set again on each bind so the callbacks capture this bind's bean and
        // position.
        appreciateLayout.setOnClickListener(new DoubleClickListener(new DoubleClickListener.ClickCallback() {
            @Override
            public void onSingleClick() {
                if (position < 0) return;

                if (checkFishPoolAccess()) {
                    return;
                }

                if (!LoginHelper.isLoggedIn(activity)) {
                    RegistAndLoginActivity.openLoginActivity(activity, activity.getResources().getString(R.string.please_login));
                    return;
                }

                // For the first three taps, and only while no guide background is showing, the tap
                // raises the stored counter and marks the post pending instead of opening the
                // dialog. Later taps, or a tap while the guide is up, open the dialog with an
                // empty source.
                if (AppPreferences.getInstance(activity).getShowAppreciateGuideTimes() < 3 &&
                        (appreciateBg == null || appreciateBg.getVisibility() != View.VISIBLE)) {
                    AppPreferences.getInstance(activity).setShowAppreciateGuideTimes(
                            AppPreferences.getInstance(activity).getShowAppreciateGuideTimes() + 1);
                    presenter.setPendingState(true, bean.item.post_id, position);
                } else {
                    showAppreciateDialog(bean, "");
                }
            }

            @Override
            public void onDoubleClick() {
                if (position < 0) return;

                if (checkFishPoolAccess()) {
                    return;
                }

                if (!LoginHelper.isLoggedIn(activity)) {
                    RegistAndLoginActivity.openLoginActivity(activity, activity.getResources().getString(R.string.please_login));
                    return;
                }

                // A double tap skips the guide counter and opens the dialog at once, tagged
                // "doubleclick".
                showAppreciateDialog(bean, "doubleclick");
            }
        }));

        coverImage.setOnClickListener(new DoubleClickListener(new DoubleClickListener.ClickCallback() {
            @Override
            public void onSingleClick() {
                if (checkFishPoolAccess()) {
                    return;
                }

                // A single tap on the cover reports an ad click and opens the post detail; unlike
                // the appreciate button, it needs no login.
                adLayout.reportClick();
                Intent intent = new Intent(activity, LifeDetailsActivity.class);
                intent.putExtra("isFromLifeCircle", true);
                intent.putExtra("tid", bean.item.post_id);
                activity.startActivity(intent);
            }

            @Override
            public void onDoubleClick() {
                if (checkFishPoolAccess()) {
                    return;
                }

                if (!LoginHelper.isLoggedIn(activity)) {
                    RegistAndLoginActivity.openLoginActivity(activity, activity.getResources().getString(R.string.please_login));
                    return;
                }

                // A double tap on the cover appreciates only posts whose is_tip is 1; for any
                // other post it does nothing after the login check.
                if (bean == null || bean.item == null ||
                        bean.item.post_status == null || bean.item.post_status.is_tip != 1) {
                    return;
                }

                showAppreciateDialog(bean, "doubleclick");
            }
        }));

        // These views share onClick, which picks the action by view id.
        adLayout.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
        appreciateBg.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        avatarBgImage.setOnClickListener(this);
        focusText.setOnClickListener(this);
    }

    /**
     * Uses the post id and content model of the last bound bean, so bindData must have run first;
     * post_id must parse as a long for setAdParams.
     */
    public void sendAdEvent(String adId, String adSource) {
        System.out.println("tester xx " + adId + "  " + adSource);
        if (!TextUtils.isEmpty(feedContent.item.post_id)) {
            adLayout.setAdParams(Long.valueOf(feedContent.item.post_id), 7, 0);
            adLayout.setPosInfo(feedContent.item.content_model, adId, adSource);
        }
    }

    /**
     * Any exception in the switch is caught and printed, so a tap on data that is not there, such
     * as a post without a user on the avatar, only logs. checkFishPoolAccess runs first and can
     * swallow every tap here.
     */
    @Override
    public void onClick(View v) {
        if (checkFishPoolAccess()) return;

        try {
            switch (v.getId()) {
                case R.id.etAdLayout: {
                    if (ClickFilter.isFastClick()) return;

                    // Clears any pending guide state before leaving for the post detail.
                    presenter.setPendingState(false, null, -1);
                    adLayout.reportClick();
                    Intent intent = new Intent(activity, LifeDetailsActivity.class);
                    intent.putExtra("isFromLifeCircle", true);
                    intent.putExtra("tid", feedContent.item.post_id);
                    activity.startActivity(intent);
                    break;
                }
                case R.id.view_appreciate_bg:
                    if (ClickFilter.isFastClick()) return;

                    showAppreciateDialog(feedContent, "");
                    break;
                case R.id.tv_tag:

                    // Both the shop and the chat entries require login first.
                    if (!LoginHelper.isLoggedIn(activity)) {
                        RegistAndLoginActivity.openLoginActivity(activity, activity.getResources().getString(R.string.please_login));
                        return;
                    }

                    Object tag = v.getTag();
                    if (tag instanceof Shop) {
                        String from = JsonBuilder.getInstance()
                                .put("from", "waterfall")
                                .build().toString();
                        EventReporter.report("shop_click", feedContent.getId(), 7, 0, "", from);

                        ShopDetailActivity.start(activity, ((Shop) tag).id, "shop_content");
                    } else if (tag instanceof CommunityPostUserBean) {
                        CommunityPostUserBean user = (CommunityPostUserBean) tag;

                        // Builds the friend record and a post attachment from the bound bean so
                        // the chat opens with this post attached; this reads base and cover, which
                        // the bean must have.
                        FriendsRelationRespBean bean = new FriendsRelationRespBean();
                        bean.data.friend_id = user.nim_id;
                        bean.data.friend_uid = String.valueOf(user.ssy_uid);
                        bean.data.friend_name = user.nick;
                        bean.data.friend_volunteer = true;

                        FakePostMsgAttachmentBean postBean = new FakePostMsgAttachmentBean();
                        postBean.setContent(feedContent.item.base.content);
                        postBean.setPostId(feedContent.item.post_id);
                        postBean.setImageUrl(feedContent.item.base.cover.url);
                        postBean.setCreateTime(feedContent.item.base.create_time);

                        SingleChatActivity.openChatActivity(activity, bean, postBean);

                        String from = JsonBuilder.getInstance()
                                .put("from", "waterfall")
                                .build().toString();
                        EventReporter.report("chat_click", feedContent.getId(), 7, 0, "", from);
                    }
                    break;
                case R.id.iv_avatar_bg:
                    // Clears this post's like state, then opens the author's profile.
                    if (position < 0) return;

                    presenter.setLikeState(false, feedContent.item.post_id, position);

                    UserProfileActivity.openLifeMyThreadActivity(activity, feedContent
                            .item.user.user_key, "", 0);
                    break;
                // Unlike the background avatar, this path has no position check and leaves the
                // like state untouched.
                case R.id.iv_avatar:
                    UserProfileActivity.openLifeMyThreadActivity(activity, feedContent
                            .item.user.user_key, "", 0);
                    break;
                case R.id.layout_focus:
                    // Clearing both states drops both conditions bindData checks for showing the
                    // follow prompt.
                    if (position < 0) return;

                    presenter.setLikeState(false, feedContent.item.post_id, position);
                    presenter.setDislikeState(false, feedContent.item.post_id, position);
                    break;
                case R.id.tv_focus:
                    // With no user key there is no one to follow, so the tap only clears the like
                    // state.
                    if (feedContent.item.user == null || TextUtils.isEmpty(feedContent.item.user.user_key)) {
                        presenter.setLikeState(false, feedContent.item.post_id, position);
                        return;
                    }

                    if (followManager == null) followManager = new AttentionApi();
                    // Attention 1 or 3 counts as followed, matching bindData's switch, so the tap
                    // unfollows; anything else, including no status, follows.
                    if (feedContent.item.post_status != null &&
                            (feedContent.item.post_status.attention == 1 || feedContent.item.post_status.attention == 3)) {
                        followManager.cancelAttention(activity, feedContent.item.user.user_key, new
                                RequestCollector.SimpleListener() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        // On success the bean is updated before the state change,
                                        // so a rebind shows the add prompt; the dislike state is
                                        // set so the follow prompt stays shown.
                                        feedContent.item.post_status.attention = 0;
                                        presenter.setLikeState(false, feedContent
                                                .item.post_id, position);
                                        presenter.setDislikeState(true, feedContent.item.post_id, position);
                                    }

                                    @Override
                                    public void onError(Object object) {
                                        String msg = activity.getString(R.string.net_error);
                                        // A server message from NetResponse replaces the generic
                                        // network error text when it is not empty.
                                        if (object instanceof NetResponse) {
                                            NetResponse response = (NetResponse) object;
                                            if (!TextUtils.isEmpty(response.desc)) msg = response.desc;
                                        }

                                        CommonUtils.showToast(activity, msg);
                                    }

                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onCancel(Object object) {
                                    }
                                });
                    } else {
                        if (feedContent.item.post_status == null) {
                            // The status object is created up front so the success callback can
                            // write attention without a null check.
                            feedContent.item.post_status = new CommunityPostStatusBean();
                        }

                        EventReporter.report("click", -1401L, 7, 0, "", "");

                        followManager.addAttention(activity, feedContent.item.user.user_key,
                                new RequestCollector.SimpleListener() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        // Attention 1 makes the next bind show the followed style.
                                        feedContent.item.post_status.attention = 1;
                                        presenter.setLikeState(false, feedContent.item.post_id, position);
                                        presenter.setDislikeState(true, feedContent.item.post_id, position);
                                    }

                                    @Override
                                    public void onError(Object object) {
                                        String msg = activity.getString(R.string.net_error);
                                        if (object instanceof NetResponse) {
                                            NetResponse response = (NetResponse) object;
                                            if (!TextUtils.isEmpty(response.desc)) msg = response.desc;
                                        }

                                        CommonUtils.showToast(msg);
                                    }

                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onCancel(Object object) {
                                    }
                                });
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the tap has been consumed. With sourceType 0 it always returns false.
     * Otherwise, while CityHelper reports the city as not changed, it posts a city-changed event
     * and returns true, so the caller stops.
     */
    private boolean checkFishPoolAccess() {
        if (sourceType == 0) return false;

        if (!CityHelper.isCityChanged()) {
            CityHelper.postCityChangedEvent();
            return true;
        }

        return false;
    }

    private void showAppreciateDialog(final CommunityFeedContentBean bean, String source) {
        if (bean == null || bean.item == null) return;

        // The success callback uses the holder's current position field rather than the callback's
        // position argument.
        AppreciatePresenter appreciatePresenter = new AppreciatePresenter(activity, new AppreciatePresenter.AppreciateListener() {
            @Override
            public void onAppreciateStart() {
            }

            @Override
            public void onAppreciateFailed() {
            }

            @Override
            public void onAppreciateSuccess(String pid, int tipGoldCount, int position) {
                try {

                    // Sets the like state after an appreciate, and so shows the follow prompt on
                    // the next bind, only when the author is not already followed; with no status
                    // object nothing is set.
                    if (bean != null && bean.item != null && bean.item.post_status != null
                            && bean.item.post_status.attention != 1 && bean.item.post_status.attention != 3) {
                        presenter.setLikeState(true, bean.item.post_id, CommunityFeedPostHolder.this.position);
                    }

                    // A positive count is written into the bean, with stats created if missing,
                    // and the post is marked for the presenter at this holder's position.
                    if (tipGoldCount > 0) {
                        if (bean.item.stats == null) bean.item.stats = new CommunityPostStatsBean();

                        bean.item.stats.tip_gold_count = tipGoldCount;

                        if (presenter != null) {
                            presenter.setPendingPosition(bean.item.post_id, CommunityFeedPostHolder.this.position);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAppreciateFinished() {
            }
        });

        List<InitInfoBean.AppreciateGift> data =
                AppPreferences.getInstance(activity).getAppreciateGiftList();

        // With no gift list stored, no gift is chosen and nothing happens on the tap.
        if (data == null || data.isEmpty()) {
            return;
        }

        // The presenter source is fixed to "waterfall", while the caller's source, such as
        // "doubleclick", goes with the gift selection.
        appreciatePresenter.setPostId(bean.item.post_id);
        appreciatePresenter.setSource("waterfall");

        //默认第一个礼物
        appreciatePresenter.onGiftSelected(data.get(0), source);
    }
}
