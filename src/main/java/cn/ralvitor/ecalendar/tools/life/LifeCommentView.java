/*
 * Builds and fills one comment row: the author line with tags and level and medal icons, the text,
 * praise count, address, image grid, up to three inline replies and a link to the full reply list.
 * The constructor inflates the layout and wires listeners once; callers then set display options
 * and call bindComment, which stores the comment and its list position and redraws through
 * updateView. Long-pressing an inline reply opens a shared popup menu whose chosen action runs
 * through LifeCommentActions, and a successful delete edits the comment's reply list and redraws.
 * Taps on the avatar, nickname, group label and all-replies link start other activities, while the
 * more and praise buttons go to the listener passed to bindComment.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CommentBean;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.chatroom.TeamHomeActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.SubCommentPopupMenu;
import cn.ralvitor.ecalendar.common.TagSpan;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.ReportReasonDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class LifeCommentView implements View.OnClickListener {

    private Activity activity;
    private TextView tagView;
    private ETNetworkImageView levelIcon;
    private ETNetworkImageView medalIcon;
    private TextView nickView;
    private TextView descView;
    private TextView timeView;
    private ETNetworkImageView avatarView;
    private ImageView moreView;
    private TextView zanCountView;
    private ImageView zanIcon;
    private ImageView bottomLineView;
    private LinearLayout zanLayout;
    private LinearLayout imagesLayout;
    private LifeImagesView imageGrid;
    private TextView addressView;
    private LinearLayout replyLayout;
    private TextView allCommentsView;
    private LinearLayout groupLayout;
    private TextView groupNameView;
    private View itemView;

    /**
     * Read only in updateView, so a change shows after the next bindComment.
     */
    private boolean showBottomLine;

    private CommentBean comment;
    /**
     * Written as the tag of the more and praise views so one shared click listener can tell which
     * row was tapped.
     */
    private int position;
    /**
     * Receives clicks on both the more icon and the praise area; the view's id tells which.
     */
    private OnClickListener moreClickListener;
    private ActionListener actionListener;
    private ReplyDeleteListener replyDeleteListener;
    /**
     * Together with the two widths below, decides whether the level icon fits beside the nickname.
     */
    private TextPaint textPaint;
    private float minNickSpace;
    private float nickMaxWidth;
    /**
     * Built on the first tap of the nickname's right icon and reused afterwards.
     */
    private NoticeDialog excellentDialog;
    /**
     * One popup shared by every inline reply; each long-press rebinds it to the pressed reply and
     * its index.
     */
    private SubCommentPopupMenu replyMenu;

    /**
     * Inflates and wires all views immediately, so getItemView is usable before any comment is
     * bound.
     */
    public LifeCommentView(Activity _activity) {
        this.activity = _activity;
        initViews();
    }

    /**
     * These three values are read only when the all-replies link is tapped, to fill the detail
     * screen's extras.
     */
    private String shareLink = "";
    private int headlineCategoryId = -1;
    private String passInUserKey = "";

    public void setShareInfo(String _shareLink, int _headlineCategoryId, String _passInUserKey) {
        this.shareLink = _shareLink;
        this.headlineCategoryId = _headlineCategoryId;
        this.passInUserKey = _passInUserKey;
    }

    /**
     * Example: on a 1080 px wide screen at 3 px per dp, nickMaxWidth is 1080 - 360 - 50 = 670 px
     * and minNickSpace is 150 px. The 10 dp text size set here is replaced by 14 dp before the
     * nickname is measured.
     */
    private void initPaint() {
        textPaint = new TextPaint();
        textPaint.setTextSize(CommonUtils.dpToPx(activity, 10.0F));
        minNickSpace = CommonUtils.dpToPx(activity, 50.0F);
        nickMaxWidth = AppConstants.screenWidth - CommonUtils.dpToPx(activity, 120.0F) - 50;
    }

    public View getItemView() {
        return itemView;
    }

    private void initViews() {
        initPaint();
        // Inflated with no parent, so the root's layout attributes take effect only once the
        // caller adds the view to a container.
        itemView = LayoutInflater.from(activity).inflate(R.layout.life_details_activity_item, null);
        tagView = itemView.findViewById(R.id.tv_tag);
        levelIcon = itemView.findViewById(R.id.iv_level_icon);
        medalIcon = itemView.findViewById(R.id.iv_medal_icon);
        nickView = itemView.findViewById(R.id.textView_nick);
        descView = itemView.findViewById(R.id.textView_desc);
        timeView = itemView.findViewById(R.id.textView_time);

        avatarView = itemView.findViewById(R.id.imageView2);
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarView.setOnClickListener(this);

        moreView = itemView.findViewById(R.id.imageView_more);
        zanCountView = itemView.findViewById(R.id.tv_zan_num);
        zanIcon = itemView.findViewById(R.id.ettv_zan);
        zanLayout = itemView.findViewById(R.id.ll_zan);

        moreView.setOnClickListener(this);
        zanLayout.setOnClickListener(this);

        imagesLayout = itemView.findViewById(R.id.ll_images);

        // Created once and refilled on each bind instead of being re-inflated per comment.
        imageGrid = new LifeImagesView(activity, false);
        imagesLayout.addView(imageGrid);

        addressView = itemView.findViewById(R.id.tv_address);

        replyLayout = itemView.findViewById(R.id.ll_reply_content);

        allCommentsView = itemView.findViewById(R.id.tv_all_comments);
        allCommentsView.setOnClickListener(this);

        bottomLineView = itemView.findViewById(R.id.iv_bottom_line);

        groupNameView = itemView.findViewById(R.id.tv_group_name);
        groupLayout = itemView.findViewById(R.id.ll_group_name);
        groupLayout.setOnClickListener(this);

        // Handles nickname taps itself so the right-hand compound icon and the name text can do
        // different things.
        nickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of the compound drawables is the right-hand one.
                    Drawable drawable = nickView.getCompoundDrawables()[2];
                    // With no right icon the whole nickname opens the profile; returning false
                    // when there is no userKey lets the event pass on.
                    if (drawable == null) {
                        if (!TextUtils.isEmpty(comment.userKey)) {
                            Intent intent = new Intent(activity, UserProfileActivity.class);
                            // When own is nonzero the profile screen is opened without a userKey
                            // extra.
                            if (comment.own == 0) {
                                intent.putExtra("userKey", comment.userKey);
                            }
                            activity.startActivity(intent);
                            return true;
                        } else {
                            return false;
                        }
                    }
                    // 点击右侧图标时显示精选评论说明
                    if (event.getX() > nickView.getWidth() - nickView.getCompoundDrawablePadding() - drawable.getIntrinsicWidth()) {
                        // Reached when the tap lies in the strip holding the icon: for a width of
                        // 300, padding 10 and an icon 40 wide, any x above 250.
                        showExcellentDialog();
                        return true;
                    } else if (!TextUtils.isEmpty(comment.userKey)) {
                        Intent intent = new Intent(activity, UserProfileActivity.class);
                        if (comment.own == 0) {
                            intent.putExtra("userKey", comment.userKey);
                        }
                        activity.startActivity(intent);
                        return true;
                    } else {
                        return false;
                    }
                }
                // Only ACTION_UP is handled; returning false for down and move events leaves them
                // to the default handling.
                return false;
            }
        });
    }

    /**
     * One span instance, created on first use and attached to every reply line that carries the
     * owner tag.
     */
    TagSpan ownerTagSpan;

    /**
     * Options set through the other setters are applied only by the updateView call made here, so
     * they should be set before binding.
     */
    public void bindComment(CommentBean _comment, int _position, OnClickListener listener) {
        this.comment = _comment;
        this.position = _position;
        this.moreClickListener = listener;
        updateView();
    }

    public void setShowBottomLine(boolean show) {
        this.showBottomLine = show;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setReplyDeleteListener(ReplyDeleteListener listener) {
        this.replyDeleteListener = listener;
    }

    public void setReplyClickListener(ReplyClickListener listener) {
        this.replyClickListener = listener;
    }

    /**
     * Compared with the comment's replyToId; the default -1 lets any reply target get the @
     * prefix.
     */
    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    private int ownerId = -1;

    /**
     * When false, inline replies and the all-replies link are hidden even if the comment has
     * replies.
     */
    private boolean showReplies = true;

    public void setShowReplies(boolean showReplies) {
        this.showReplies = showReplies;
    }

    /**
     * A value above 0 makes the all-replies link start its screen for a result with this code.
     */
    public void setReplyRequestCode(int requestCode){
        this.replyRequestCode = requestCode;
    }

    /**
     * While empty, neither the comment nor any reply gets the owner tag, because the match needs a
     * non-empty key.
     */
    private String currentUserKey = "";

    public void setCurrentUserKey(String currentUserKey) {
        this.currentUserKey = currentUserKey;
    }

    /**
     * Redraws every part of the row from the bound comment and the current options; also called
     * after a reply is deleted.
     */
    private void updateView() {
        // A null comment hides the row and leaves all other views as they were.
        if (comment == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        // The group label needs both a name and an id; each redraw while it is shown reports a
        // view event.
        if (!TextUtils.isEmpty(comment.groupName) && !TextUtils.isEmpty(comment.groupId)) {
            groupLayout.setVisibility(View.VISIBLE);
            groupNameView.setVisibility(View.VISIBLE);
            groupNameView.setText(comment.groupName);
            EventReporter.report("view", -4002L, 36, 0, "", "", "");
        } else {
            groupLayout.setVisibility(View.GONE);
            groupNameView.setVisibility(View.GONE);
        }
        int nickColor = activity.getResources().getColor(R.color.color_596ba0);
        itemView.setVisibility(View.VISIBLE);
        nickView.setTextColor(nickColor);
        // A non-empty lastUserNick replaces the comment's own nick and avatar in the header.
        if (!TextUtils.isEmpty(comment.lastUserNick)) {
            nickView.setText(comment.lastUserNick);
            avatarView.loadImage(comment.lastUserAvatar, R.drawable.person_default);
        } else {
            nickView.setText(comment.nick);
            avatarView.loadImage(comment.avatar, R.drawable.person_default);
        }
        // 楼主标签
        if (!TextUtils.isEmpty(currentUserKey) && TextUtils.equals(currentUserKey, comment.userKey)) {
            tagView.setText("楼主");
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
        // The featured tag is considered only when the owner tag is hidden, so the owner tag wins
        // when both apply.
        if (tagView.getVisibility() == View.GONE) {
            if (comment.isExcellent == 1) {
                tagView.setText("精选评论");
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
        }

        // The icon is shown only when the nickname leaves enough room: with nickMaxWidth 670 and
        // minNickSpace 150, a nickname measuring 600 px leaves 70 px, so the icon is hidden.
        if (!TextUtils.isEmpty(comment.levelIcon)) {
            if (textPaint == null) textPaint = new TextPaint();
            textPaint.setTextSize(CommonUtils.dpToPx(activity, 14.0F));
            // Measures with this paint at 14 dp, not with the TextView's own paint, so the width
            // is an estimate.
            float nickWidth = textPaint.measureText(nickView.getText().toString());
            levelIcon.setVisibility(View.VISIBLE);
            if ((nickMaxWidth - nickWidth) >= minNickSpace) {
                levelIcon.loadImage(comment.levelIcon, 0);
            } else {
                levelIcon.setVisibility(View.GONE);
            }
        } else {
            levelIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(comment.medalIcon)) {
            medalIcon.loadImage(comment.medalIcon, 0);
            medalIcon.setVisibility(View.VISIBLE);
        } else {
            medalIcon.setVisibility(View.GONE);
        }

        descView.setText("");
        // The @ prefix is added only when the comment answers someone other than ownerId.
        if (!TextUtils.isEmpty(comment.replyNick) && comment.replyToId != ownerId) {
            descView.append(Html.fromHtml("<font color='#596BA0'>@" + comment.replyNick + ":</font>"));
        }
        // INVISIBLE keeps the praise count and icon's space in the layout, so the row does not
        // shift when they are hidden.
        if (!showZan) {
            zanCountView.setVisibility(View.INVISIBLE);
            zanIcon.setVisibility(View.INVISIBLE);
        } else {
            zanCountView.setVisibility(View.VISIBLE);
            zanIcon.setVisibility(View.VISIBLE);
        }
        descView.append(comment.content);
        timeView.setText(comment.createTime);
        // A count of 0 or less shows a single space instead of a number.
        if (comment.praiseNum > 0) {
            zanCountView.setText(comment.praiseNum + "");
        } else {
            zanCountView.setText(" ");
        }
        // The count takes the theme colour and the filled icon once the current user has praised.
        zanCountView.setTextColor(comment.hasPraised == 0 ? activity.getResources().getColor(R.color.color_999999) : AppConstants.THEME_COLOR);
        int res = comment.hasPraised == 0 ? R.drawable.feed_icon_zan2 : R.drawable.feed_icon_zan3;
        zanIcon.setImageResource(res);
        moreView.setTag(position);
        zanLayout.setTag(position);
        if (!TextUtils.isEmpty(comment.displayAddress)) {
            addressView.setVisibility(View.VISIBLE);
            // The address is trimmed before display; an empty one hides the view.
            addressView.setText(comment.displayAddress.trim());
        } else {
            addressView.setVisibility(View.GONE);
        }
        // Unlike the reply images below, this list is not checked for null before its size is
        // read.
        if (comment.imageUrls.size() > 0) {
            imagesLayout.setVisibility(View.VISIBLE);
            // Opens the image viewer with the comment's own list and the tapped index; the images
            // argument passed in is not used.
            imageGrid.setOnImageItemClickListener(new LifeImagesView.OnImageItemClickListener() {
                @Override
                public void onImageItemClick(ArrayList<String> images, int index, int count, View anchor) {
                    try {
                        Intent intent = new Intent(activity, ImageViewer.class);
                        intent.putExtra("pic_paths", comment.imageUrls.toArray(new String[comment.imageUrls.size()]));
                        intent.putExtra("position", index);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            imageGrid.setData(comment.imageUrls);
        } else {
            imagesLayout.setVisibility(View.GONE);
        }
        // Reply rows are rebuilt from scratch on each redraw, since the layout is cleared first.
        int replyCount = comment.subList.size();
        if (replyCount > 0 && showReplies) {
            replyLayout.setVisibility(View.VISIBLE);
            replyLayout.removeAllViews();
            // At most three replies are shown inline; the rest are reached through the all-replies
            // link.
            for (int i = 0; i < Math.min(replyCount, 3); i++) {
                // This itemView and the imagesLayout below are local to the reply row and shadow
                // the fields of the same names.
                View itemView = LayoutInflater.from(activity).inflate(R.layout.view_comment_reply_item, null);
                TextView replyView = itemView.findViewById(R.id.tv_reply_content);
                LinearLayout imagesLayout = itemView.findViewById(R.id.ll_reply_pics);
                final CommentBean reply = comment.subList.get(i);

                boolean isReplyOwner = false;
                boolean hasReplyToUser = false;
                // The text is the nick, an optional two-character owner tag, a colon, an optional
                // @ and target nick, then the content; the span offsets below depend on this
                // order.
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(reply.nick);
                if (!TextUtils.isEmpty(currentUserKey) && TextUtils.equals(currentUserKey, reply.userKey)) {
                    ssb.append("楼主");
                    isReplyOwner = true;
                }
                ssb.append(":");
                // A reply answering the parent comment itself gets no @ target.
                if (!TextUtils.isEmpty(reply.replyNick) && reply.replyToId != comment.commentId) {
                    ssb.append("@").append(reply.replyNick);
                    hasReplyToUser = true;
                }
                ssb.append(reply.content);
                // Colours the reply author's nick, from the start up to its length.
                ssb.setSpan(new ForegroundColorSpan(nickColor), 0, reply.nick.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                if (isReplyOwner) {
                    if (ownerTagSpan == null) {
                        ownerTagSpan = new TagSpan(activity, "楼主");
                    }
                    // Covers the two tag characters that directly follow the nick.
                    ssb.setSpan(ownerTagSpan, reply.nick.length(), reply.nick.length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                // Example with nick and target both three characters long: an owner reply colours
                // offsets 5 to 10, the colon plus @ and target, and a non-owner reply colours 3 to
                // 8; with no target only the colon is coloured, at 5 to 6 or 3 to 4.
                if (hasReplyToUser) {
                    if (isReplyOwner) {
                        ssb.setSpan(new ForegroundColorSpan(nickColor), reply.nick.length() + 2, reply.nick.length() + reply.replyNick.length() + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        ssb.setSpan(new ForegroundColorSpan(nickColor), reply.nick.length(), reply.nick.length() + reply.replyNick.length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    if (isReplyOwner) {
                        ssb.setSpan(new ForegroundColorSpan(nickColor), reply.nick.length() + 2, reply.nick.length() + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        ssb.setSpan(new ForegroundColorSpan(nickColor), reply.nick.length(), reply.nick.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                replyView.setText(ssb);
                imagesLayout.removeAllViews();
                // Reply images get their own grid, created per reply row.
                if (reply.imageUrls != null && reply.imageUrls.size() > 0) {
                    LifeImagesView _imageGrid = new LifeImagesView(activity, false);
                    imagesLayout.addView(_imageGrid);
                    _imageGrid.setData(reply.imageUrls);
                    _imageGrid.setOnImageItemClickListener(new LifeImagesView.OnImageItemClickListener() {
                        @Override
                        public void onImageItemClick(ArrayList<String> images, int index, int count, View anchor) {
                            try {
                                Intent intent = new Intent(activity, ImageViewer.class);
                                intent.putExtra("pic_paths", reply.imageUrls.toArray(new String[reply.imageUrls.size()]));
                                intent.putExtra("position", index);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    imagesLayout.setVisibility(View.VISIBLE);
                } else {
                    imagesLayout.setVisibility(View.GONE);
                }
                replyLayout.addView(itemView);
                // A tap passes the parent id, the reply id and the reply's nick to
                // replyClickListener, if one is set.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (replyClickListener != null) {
                            replyClickListener.onReplyClick(comment.commentId + "", reply.commentId + "", reply.nick);
                        }
                    }
                });

                // The index into subList captured here is valid only until the list changes; a
                // delete triggers updateView, which rebuilds every row with fresh indices.
                final int replyIndex = i;
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (replyMenu == null) {
                            replyMenu = new SubCommentPopupMenu(activity);
                        }
                        replyMenu.bindComment(reply);
                        replyMenu.setListener(new SubCommentPopupMenu.OnSubCommentActionListener() {
                            @Override
                            public void onAction(int action) {
                                handleItemAction(action, replyIndex);
                            }
                        });
                        replyMenu.showAt(v);
                        return true;
                    }
                });
            }
        } else {
            replyLayout.setVisibility(View.GONE);
            allCommentsView.setVisibility(View.GONE);
        }
        // Uses the reported subListCount, not the size of the loaded list, to decide on the link
        // and its number.
        if (comment.subListCount > 3 && showReplies) {
            allCommentsView.setVisibility(View.VISIBLE);
            allCommentsView.setText(activity.getString(R.string.see_all_reply, comment.subListCount));
        } else {
            allCommentsView.setVisibility(View.GONE);
        }
        // The else branch above hid the link, but this check decides its final visibility for
        // every comment.
        bottomLineView.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
    }

    /**
     * Obtained on the first menu action rather than at construction.
     */
    private LifeCommentActions commentActions;

    /**
     * Re-reads the reply from subList by index; the menu reports 0 for a praise toggle, 1 for a
     * report and 2 for a delete.
     */
    private void handleItemAction(int action, final int index) {
        if (commentActions == null) {
            commentActions = LifeCommentActions.getInstance();
        }
        final CommentBean reply = comment.subList.get(index);
        if (action == 0) {
            commentActions.togglePraise(activity, reply, new LifeCommentActions.PraiseCallback() {
                @Override
                public void onPraised(boolean success, boolean praised) {
                    // Runs on the action executor's thread and updates only the reply's praise
                    // fields; the row is not redrawn here.
                    if (success) {
                        if (praised) {
                            reply.hasPraised = 1;
                            reply.praiseNum = reply.praiseNum + 1;
                        } else {
                            reply.hasPraised = 0;
                            reply.praiseNum = reply.praiseNum - 1;
                        }
                    } else {
                        showToast(activity.getString(R.string.praise_failed));
                    }
                }
            });
        } else if (action == 1) {
            // The report goes out only after the user picks a reason in the dialog; its result
            // text is shown as a toast.
            new ReportReasonDialog(activity, new ReportReasonDialog.ReportListener() {
                @Override
                public void submit(String reason, int reasonId, String text) {
                    commentActions.reportComment(activity, String.valueOf(reply.commentId), reasonId, new LifeCommentActions.ReportCallback() {
                        @Override
                        public void onReported(String result) {
                            showToast(result);
                        }
                    });
                }
            }).show();
        } else if (action == 2) {
            commentActions.deleteComment(activity, reply.commentId, new LifeCommentActions.DeleteCallback() {
                @Override
                public void onDeleted(boolean success) {
                    if (success) {
                        // Removes the reply from the loaded list and lowers the reported count so
                        // the all-replies link and its number stay consistent on redraw.
                        try {
                            comment.subList.remove(index);
                            comment.subListCount--;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The delete callback arrives on the executor thread, so the redraw and
                        // listener call are posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateView();
                                if (replyDeleteListener != null) {
                                    replyDeleteListener.onDelete(comment.commentId, reply.commentId);
                                }
                            }
                        });

                    } else {
                        showToast(activity.getString(R.string.delete_my_thread_failed));
                    }
                }
            });
        }
    }

    /**
     * Receives the parent comment id and the deleted reply's id after the row has been redrawn.
     */
    public interface ReplyDeleteListener {
        void onDelete(int commentId, int subCommentId);
    }

    /**
     * Posts to the UI thread because it is called from callbacks that may run on a background
     * thread.
     */
    private void showToast(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showToastCompat(activity, text);
            }
        });
    }

    /**
     * Defaults to true; applied on the next bind.
     */
    private boolean showZan = true;

    private ReplyClickListener replyClickListener;

    public void setShowZan(boolean show) {
        showZan = show;
    }

    /**
     * Shared handler for the avatar, more icon, praise area, group label and all-replies link,
     * chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView2:
                // Same profile rule as a nickname tap: nothing happens without a userKey, and the
                // key is passed only when own is 0.
                if (!TextUtils.isEmpty(comment.userKey)) {
                    Intent intent = new Intent(activity, UserProfileActivity.class);
                    if (comment.own == 0) {
                        intent.putExtra("userKey", comment.userKey);
                    }
                    activity.startActivity(intent);
                }
                break;
            // The more icon and the praise area are both forwarded, and the listener reads the row
            // position from the view's tag.
            case R.id.imageView_more:
            case R.id.ll_zan:
                if (moreClickListener != null) {
                    moreClickListener.onClick(v);
                }
                break;
            // Opens the group page only when a group id is present, reporting a click event first.
            case R.id.ll_group_name:
                if (!TextUtils.isEmpty(comment.groupId)) {
                    EventReporter.report("click", -4002L, 36, 0, "", "", "");
                    TeamHomeActivity.openActivity(activity, comment.groupId);
                }
                break;
            // Without a share link the detail screen gets Show_Fishpool false and no share extras;
            // with one it also gets the link, the category id and, if set, the passed-in user key.
            case R.id.tv_all_comments:
                Intent intent = new Intent(activity, LifeCommentDetailsActivity.class);
                if (TextUtils.isEmpty(shareLink)) {
                    intent.putExtra("Show_Fishpool", false);
                } else {
                    intent.putExtra("Show_Fishpool", true);
                    intent.putExtra("share_link", shareLink);
                    intent.putExtra("headline_category_id", headlineCategoryId);
                    if (!TextUtils.isEmpty(passInUserKey)) {
                        intent.putExtra("passInUserKey", passInUserKey);
                    }
                }
                intent.putExtra("comment_id", comment.commentId);
                intent.putExtra("userKey", currentUserKey);
                // A request code above 0 lets the calling activity learn the result of the reply
                // screen.
                if(replyRequestCode > 0){
                    activity.startActivityForResult(intent,replyRequestCode);
                } else {
                    activity.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Shows the featured-comment explanation taken from the saved init info.
     */
    private void showExcellentDialog() {
        InitInfoBean.InitInfoDataBean data = AppPreferences.getInstance(activity).getInitInfoData();
        // Returns without showing anything when no init info is saved or its description is empty.
        if (data == null || TextUtils.isEmpty(data.excellent_comment_desc)) {
            return;
        }
        // Built once with the description read at that moment; later calls reuse the dialog and
        // its text.
        if (excellentDialog == null) {
            excellentDialog = new NoticeDialog(activity);
            excellentDialog.setTitleVisibility(View.GONE);
            excellentDialog.setMessage(data.excellent_comment_desc);
            excellentDialog.setMessageSize(15.0F);
            excellentDialog.centerMessage();
            excellentDialog.setMessagePadding(0, 0, 0, CommonUtils.dpToPx(activity, 15.0F));
            excellentDialog.setMessageColor(activity.getResources().getColor(R.color.color_333333));
            excellentDialog.setNegativeButton(null, null);
            excellentDialog.setPositiveButton("知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    excellentDialog.dismiss();
                }
            });
        }
        // Skips showing the dialog when the activity is no longer alive.
        if (CommonUtils.isContextAlive(activity)) {
            excellentDialog.show();
        }
    }

    private int replyRequestCode = 0;

    public interface ActionListener {
        void onAction(String content, String image, String voice);
    }

    /**
     * Gets the parent comment id and the reply id as decimal strings, plus the reply author's
     * nick.
     */
    public interface ReplyClickListener {
        void onReplyClick(String commentId, String subId, String subName);
    }

}
