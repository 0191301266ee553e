/*
 * Binds one community post into a card view inflated straight into a caller-supplied container,
 * and routes taps on that card. The constructor inflates and wires the views. bindFeed then fills
 * them from a CommunityFeedContentBean and keeps that bean in feedContent, which onClick and
 * startChat read, so taps before the first accepted bind do nothing. Each network image records
 * the URL it last loaded under the et_network_image_view tag key, so rebinding the same post skips
 * reloading unchanged images. Tapping the card opens the post detail screen, the avatar opens the
 * author's profile, and the chat button opens a private chat that carries a summary of the post.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostCoverBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostUserBean;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.chat.FakePostMsgAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

/**
 * 生活圈帖子卡片
 */

public class LifeFeedCard implements View.OnClickListener{

    private Context context;
    private ETADLayout adLayout;
    private ETNetworkImageView coverImage, avatarImage;
    private ETNetworkImageView tagImageZero, tagImageOne;
    private TextView countText, descText;
    private TextView nameText;
    private View chatButton;

    /**
     * The last bound post. It stays null until bindFeed accepts a non-null bean with a non-null
     * item, and every click path reads it.
     */
    private CommunityFeedContentBean feedContent;

    public LifeFeedCard(ViewGroup container) {
        context = container.getContext();
        initViews(container);
    }

    public void initViews(ViewGroup container) {

        // With attachToRoot set to true, inflate adds the layout to the container and returns the
        // container itself, so the lookups below search the whole container.
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_feed_life_card_part, container, true);
        adLayout = rootView.findViewById(R.id.etAdLayout);

        coverImage = rootView.findViewById(R.id.iv_image);

        avatarImage = rootView.findViewById(R.id.iv_avatar);
        tagImageZero = rootView.findViewById(R.id.iv_tag_0);
        tagImageOne = rootView.findViewById(R.id.iv_tag_1);
        countText = rootView.findViewById(R.id.tv_number);
        descText = rootView.findViewById(R.id.tv_desc);
        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);

        chatButton = rootView.findViewById(R.id.iv_chat);
        nameText = rootView.findViewById(R.id.tv_name);

        // The avatar listener is attached later, in bindFeed, and only once a post has a user.
        adLayout.setOnClickListener(this);
        chatButton.setOnClickListener(this);

    }

    /**
     * Null content or a null item returns at once, so the views and feedContent keep whatever an
     * earlier bind left in them.
     */
    public void bindFeed(final CommunityFeedContentBean content, String pkId, String groupId) {
        if (content == null || content.item == null) {
            return;
        }

        feedContent = content;
        adLayout.setAdParams(content.getId(), 28, 0);
        adLayout.setPosInfo(content.getContentModel(),pkId,groupId);

        // Optional views are hidden first because the card may be rebound with another post; each
        // block below shows again only what the new post supplies.
        descText.setVisibility(View.GONE);
        tagImageZero.setVisibility(View.GONE);
        tagImageOne.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);

        // With exactly one tag only the first slot shows. With two or more tags both slots are
        // filled from the first two entries and the rest are ignored.
        if (content.item.top_tags != null && !content.item.top_tags.isEmpty()) {
            if (content.item.top_tags.size() == 1) {
                //单Tag显示
                tagImageZero.setVisibility(View.VISIBLE);
                tagImageOne.setVisibility(View.GONE);
                final String tag = content.item.top_tags.get(0);
                // Loading is skipped when the URL equals the one recorded after the last
                // successful load. A failed load clears the record, so the next bind tries again.
                if (!TextUtils.isEmpty(tag) && !tag.equals(tagImageZero.getTag(R.id.et_network_image_view))) {
                    tagImageZero.loadImageWithListener(tag, -1, new ETNetImageView.ImageLoadListener() {

                        @Override
                        public void onLoadSuccess(ETNetImageView netImageView) {
                            tagImageZero.setTag(R.id.et_network_image_view, tag);
                        }

                        @Override
                        public void onLoadFailed(ETNetImageView netImageView, String url) {
                            tagImageZero.setTag(R.id.et_network_image_view, null);

                        }
                    });
                }
            } else {
                //双Tag显示
                tagImageZero.setVisibility(View.VISIBLE);
                tagImageOne.setVisibility(View.VISIBLE);

                final String firstTag = content.item.top_tags.get(0);
                final String secondTag = content.item.top_tags.get(1);

                if (!TextUtils.isEmpty(firstTag) && !firstTag.equals(tagImageZero.getTag(R.id.et_network_image_view))) {
                    tagImageZero.loadImageWithListener(firstTag, -1, new ETNetImageView.ImageLoadListener() {

                        @Override
                        public void onLoadSuccess(ETNetImageView netImageView) {
                            tagImageZero.setTag(R.id.et_network_image_view, firstTag);
                        }

                        @Override
                        public void onLoadFailed(ETNetImageView netImageView, String url) {
                            tagImageZero.setTag(R.id.et_network_image_view, null);

                        }
                    });
                }


                if (!TextUtils.isEmpty(secondTag) && !secondTag.equals(tagImageOne.getTag(R.id.et_network_image_view))) {
                    tagImageOne.loadImageWithListener(secondTag, -1, new ETNetImageView.ImageLoadListener() {

                        @Override
                        public void onLoadSuccess(ETNetImageView netImageView) {
                            tagImageOne.setTag(R.id.et_network_image_view, secondTag);
                        }

                        @Override
                        public void onLoadFailed(ETNetImageView netImageView, String url) {
                            tagImageOne.setTag(R.id.et_network_image_view, null);

                        }
                    });
                }

            }
        }


        if (content.item.base != null) {

            // The count badge appears only for more than one image: three images show "3", while a
            // single image leaves the badge hidden.
            if (content.item.base.images != null && content.item.base.images.size() > 1) {
                countText.setText(String.valueOf(content.item.base.images.size()));
                countText.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(content.item.base.content)) {
                descText.setText(content.item.base.content);
                descText.setVisibility(View.VISIBLE);
            }

            // A missing cover or URL is replaced on the bean itself with an empty URL, so the
            // equality check below and startChat can read cover.url without a null check.
            if(content.item.base.cover == null){
                content.item.base.cover = new CommunityPostCoverBean();
            }
            if(TextUtils.isEmpty(content.item.base.cover.url)){
                content.item.base.cover.url = "";
            }

            // Unlike the tags and the avatar, an empty URL is still sent to the loader, unless the
            // last recorded load was also empty.
            if (!content.item.base.cover.url.equals(coverImage.getTag(R.id.et_network_image_view))) {
                coverImage.loadImageWithListener(content.item.base.cover.url, -2, new ETNetImageView.ImageLoadListener() {

                    @Override
                    public void onLoadSuccess(ETNetImageView netImageView) {
                        coverImage.setTag(R.id.et_network_image_view, content.item.base.cover.url);
                    }

                    @Override
                    public void onLoadFailed(ETNetImageView netImageView, String url) {
                        coverImage.setTag(R.id.et_network_image_view, null);

                    }
                });
            }
        }

        if (content.item.user != null) {
            nameText.setText(content.item.user.nick);

            avatarImage.setOnClickListener(this);
            // 用户头像
            final String avatar = content.item.user.avatar;
            if (!TextUtils.isEmpty(avatar) && !avatar.equals(avatarImage.getTag(R.id.et_network_image_view))) {
                // While loading, or if loading fails, the avatar falls back to the person_default
                // drawable.
                avatarImage.loadImageWithListener(avatar, R.drawable.person_default, new ETNetImageView.ImageLoadListener() {

                    @Override
                    public void onLoadSuccess(ETNetImageView netImageView) {
                        avatarImage.setTag(R.id.et_network_image_view, avatar);
                    }

                    @Override
                    public void onLoadFailed(ETNetImageView netImageView, String url) {
                        avatarImage.setTag(R.id.et_network_image_view, null);

                    }
                });
            }
        }

        // 是否显示私聊按钮
        boolean show = content.item.open_chat == 1 && content.item.user != null && !TextUtils.isEmpty(content.item.user.nim_id);
        // INVISIBLE rather than GONE keeps the button's space in the layout. The button shows only
        // when open_chat is 1 and the user has a non-empty nim_id.
        chatButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {

        // Exceptions thrown while handling a tap are printed and swallowed, so they do not
        // propagate out of the click.
        try {

            if (feedContent == null) {
                return;
            }

            switch (v.getId()) {

                case R.id.etAdLayout:
                    // 打开详情
                    if (ClickFilter.isFastClick()) {
                        return;
                    }

                    // The click is reported through the ad layout, which bindFeed set up with the
                    // post id and position info, before the detail screen starts.
                    adLayout.reportClick();

                    Intent intent = new Intent(context, LifeDetailsActivity.class);
                    // The detail screen receives a life-circle flag and the post id under "tid".
                    intent.putExtra("isFromLifeCircle", true);
                    intent.putExtra("tid", feedContent.item.post_id);
                    context.startActivity(intent);
                    break;
                case R.id.iv_chat:
                    startChat();
                    break;

                case R.id.iv_avatar:
                    // 查看个人主页
                    UserProfileActivity.openLifeMyThreadActivity(context, feedContent.item.user.user_key, "", 0);
                    break;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startChat() {
        // A user who is not logged in is sent to the login screen, but only when the context is an
        // Activity; otherwise the tap is ignored.
        if (!LoginHelper.isLoggedIn(context)) {
            if (context instanceof Activity) {
                RegistAndLoginActivity.openLoginActivity((Activity)context, context.getResources().getString(R.string.please_login));
            }
            return;
        }

        // Any exception while the chat data is being assembled, for example from a post without
        // base content, is printed, and no chat opens.
        try {
            CommunityPostUserBean userBean = feedContent.item.user;
            FriendsRelationRespBean friend = new FriendsRelationRespBean();
            friend.data.friend_id = userBean.nim_id;
            // ssy_uid is turned into text with String.valueOf for the friend record.
            friend.data.friend_uid = String.valueOf(userBean.ssy_uid);
            friend.data.friend_name = userBean.nick;
            // 强行设置为志愿者用户
            friend.data.friend_volunteer = true;
            // The attachment carries the post's text, id, cover URL and creation time into the
            // chat. cover.url is non-null here because bindFeed normalised it when base was
            // present.
            FakePostMsgAttachmentBean attBean = new FakePostMsgAttachmentBean();
            attBean.setContent(feedContent.item.base.content);
            attBean.setPostId(feedContent.item.post_id);
            attBean.setImageUrl(feedContent.item.base.cover.url);
            attBean.setCreateTime(feedContent.item.base.create_time);

            if (context instanceof Activity) {
                // The chat screen also needs an Activity; from any other context nothing opens.
                SingleChatActivity.openChatActivity((Activity)context, friend, attBean);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
