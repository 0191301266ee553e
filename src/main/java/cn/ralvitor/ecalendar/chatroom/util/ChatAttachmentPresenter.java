/*
 * Manages the reply bar above a chat input: a tip strip that names the attachment or group member
 * being answered, and a dismissible card for a fake post. onAttachmentFailed or showGroupTips
 * stores a target and shows the strip. submitComment then posts a reply for the stored attachment
 * through CommentManager. On success it builds a PostCommentAttachmentBean, which the ChatCallback
 * sends into the chat, and clearTips wipes the state. Tapping a sent attachment either opens the
 * appreciate flow or toggles a praise and marks the message praised. Both kinds of target share
 * one strip, and each entry point calls clearTips first, so showing one drops the other.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.BrokeNewsActionResult;
import cn.ralvitor.ecalendar.bean.gson.PublishCommentResult;
import cn.ralvitor.ecalendar.bean.gson.chat.FakePostMsgAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.PostCommentAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareLinkAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.SharePostAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.detail.appreciate.AppreciatePresenter;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for both close buttons, as the ChatMessageListener that receives
 * attachment events, and as the AppreciateListener for the lazily created detailLauncher.
 */
public class ChatAttachmentPresenter implements View.OnClickListener, ChatMessageListener,
        AppreciatePresenter.AppreciateListener {
    private Activity               activity;
    /**
     * Target of the pending comment reply, written by onAttachmentFailed and nulled by clearTips;
     * submitComment does nothing unless both this and attachmentType are set.
     */
    private IAttachmentBean        attachmentBean;
    private String                 attachmentType;
    private LoadingView            loadingView;
    private CommentManager         presenter;
    private AppreciatePresenter    detailLauncher;
    private View                   rootView;
    private View                   tipsLayout;
    private TextView               tipsText;
    private ImageView              closeButton;
    private ChatCallback           listener;
    /**
     * Target of a group tip, written only by showGroupTips and read by buildGroupTipText and
     * getTargetIds.
     */
    private IMMessage              message;
    private GroupMember            member;
    private View                   fakePostLayout;
    private ImageView              fakePostCloseButton;
    private ETNetworkImageView     coverImage;
    private TextView               titleText;
    private TextView               tagText;
    /**
     * Sender uid and nickname taken from the failed message's "info" remote extension; only
     * onAttachmentFailed writes them and clearTips does not reset them.
     */
    private String                 uid, nickName;
    /**
     * While this is non-empty, onAttachmentFailed and showGroupTips return without showing the
     * strip.
     */
    private CharSequence            filterText;

    public void setFilterText(CharSequence text) {
        this.filterText = text;
    }
    /**
     * Views are looked up at once, so root must already contain both close buttons; otherwise
     * findViewById returns null and the setOnClickListener calls in bindViews throw.
     */
    public ChatAttachmentPresenter(View root, Activity activity, ChatCallback callback) {
        this.rootView = root;
        this.activity = activity;
        this.listener = callback;
        bindViews();
    }

    private void bindViews() {
        this.presenter = new CommentManager();
        loadingView = rootView.findViewById(R.id.loadingView);
        tipsLayout = rootView.findViewById(R.id.ll_comment_tips);
        tipsText = rootView.findViewById(R.id.tv_comment_tips);
        closeButton = rootView.findViewById(R.id.iv_close);
        fakePostLayout = rootView.findViewById(R.id.rl_fake_post);
        coverImage = rootView.findViewById(R.id.iv_post_cover);
        titleText = rootView.findViewById(R.id.tv_title);
        tagText = rootView.findViewById(R.id.tv_tag);
        fakePostCloseButton = rootView.findViewById(R.id.iv_fake_post_close);
        closeButton.setOnClickListener(this);
        fakePostCloseButton.setOnClickListener(this);

    }

    /**
     * Replies to the currently selected attachment with the given content.
     * @param content
     */
    public void submitComment(String content) {
        // Nothing is pending until onAttachmentFailed stores a target; after clearTips this
        // returns silently.
        if (attachmentType == null || attachmentBean == null) {
            return;
        }
        String postId = "";
        String commentId = "";
        String rootCommentId = "";

        switch (attachmentType) {
            case "PostTemplate":
                if (attachmentBean instanceof SharePostAttachmentBean) {
                    postId = ((SharePostAttachmentBean) attachmentBean).getPostId();
                }
                break;
            case "Comment":
                if (attachmentBean instanceof PostCommentAttachmentBean) {
                    postId = ((PostCommentAttachmentBean) attachmentBean).getPostId();
                    commentId = ((PostCommentAttachmentBean) attachmentBean).getCommentId();
                    // A comment with no root is treated as its own root: commentId "c7" with an
                    // empty root gives rootCommentId "c7", while a root of "c1" stays "c1".
                    rootCommentId = TextUtils.isEmpty(((PostCommentAttachmentBean) attachmentBean).getRootCommentId()) ?
                            ((PostCommentAttachmentBean) attachmentBean).getCommentId() :
                            ((PostCommentAttachmentBean) attachmentBean).getRootCommentId();
                }
                break;
            case "ShareLink":
                if (attachmentBean instanceof ShareLinkAttachmentBean) {
                    // For a shared link, the link id is used as the post id.
                    postId = ((ShareLinkAttachmentBean) attachmentBean).id;
                }
                break;
        }
        // A final copy is needed because the anonymous callback cannot capture the reassigned
        // local rootCommentId.
        final String replyRootId = rootCommentId;
        // An unknown type, or a bean of the wrong class, leaves postId empty, so no request is
        // made and no loading is shown.
        if (TextUtils.isEmpty(postId) || presenter == null) {
            return;
        }
        showLoading();
        presenter.replyComment(content, postId, commentId, rootCommentId, new CommentManager.ReplyCallback() {
            @Override
            public void onReplySucceeded(PublishCommentResult result) {
                // The reply can arrive after the activity is gone; everything is skipped then,
                // including hideLoading.
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                // Only status 1000 with data counts as success, and the server's new comment id
                // becomes the comment id of the sent attachment.
                if (result != null && result.status == 1000 && listener != null && result.getData() != null) {
                    listener.scrollToBottom();
                    // Build the reply attachment to post into the chat
                    IAttachmentBean attachment = buildAttachment(content,
                            result.getData().getComment_id(), replyRootId);
                    if (attachment != null) {
                        listener.sendAttachment(attachment);
                    }
                    // The target is cleared only on success, so it survives a failed status or a
                    // network failure and the user can resend.
                    clearTips();
                } else if (result != null) {
                    CommonUtils.showToast(result.desc);
                }
                hideLoading();
            }

            @Override
            public void onReplyFailed() {
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                hideLoading();
                CommonUtils.showToast("");
            }
        });
    }

    /**
     * Wraps the stored target and the reply text into a PostCommentAttachmentBean, adding uid and
     * nickName from the last failed message; it returns null when no type is stored or no case
     * matches its bean class.
     */
    private IAttachmentBean buildAttachment(String message, String commentId, String rootCommentId) {
        if (attachmentType == null) {
            return null;
        }
        IAttachmentBean attachment = null;
        // A case whose bean type does not match falls through to the next one
        switch (attachmentType) {
            case "PostTemplate":
                if (attachmentBean instanceof SharePostAttachmentBean) {
                    SharePostAttachmentBean sharePost = (SharePostAttachmentBean) attachmentBean;
                    attachment = new PostCommentAttachmentBean(sharePost, commentId, message, null, null);
                    break;
                }
            case "Comment":
                if (attachmentBean instanceof PostCommentAttachmentBean) {
                    PostCommentAttachmentBean postComment = (PostCommentAttachmentBean) attachmentBean;
                    attachment = new PostCommentAttachmentBean(postComment, commentId, rootCommentId, message, uid, nickName);
                    break;
                }
            case "ShareLink":
                if (attachmentBean instanceof ShareLinkAttachmentBean) {
                    ShareLinkAttachmentBean shareLinkBean = (ShareLinkAttachmentBean) attachmentBean;
                    attachment = new PostCommentAttachmentBean(shareLinkBean, commentId, uid, nickName, message,
                            null, null);
                }
                break;
            default:
                break;
        }
        return attachment;
    }

    @Override
    public void onAttachmentSent(String type, IAttachmentBean attachment, IMMessage message) {
        if (type == null || attachment == null || message == null) {
            return;
        }
        String targetId = "";
        boolean openDetail = false;
        boolean isComment = false;
        switch (type) {
            case "Comment":
                if (attachment instanceof PostCommentAttachmentBean) {
                    targetId = ((PostCommentAttachmentBean) attachment).getCommentId();
                    isComment = true;
                }
                break;
            case "ShareLink":
                if (attachment instanceof ShareLinkAttachmentBean) {
                    ShareLinkAttachmentBean link = (ShareLinkAttachmentBean) attachment;
                    targetId = link.id;
                    if (link.post != 0) {
                        openDetail = true;
                    }
                }
                break;
            case "PostTemplate":
                if (attachment instanceof SharePostAttachmentBean) {
                    targetId = ((SharePostAttachmentBean) attachment).getPostId();
                    openDetail = true;
                }
                break;
            default:
                break;
        }
        // Opening the detail returns early, so no praise request follows it.
        if (openDetail && !TextUtils.isEmpty(targetId)) {
            openDetail(targetId);
            return;
        }
        if (presenter != null && !TextUtils.isEmpty(targetId)) {
            showLoading();

            // isComment is true only in the Comment case, and a zero-post link reaches here with
            // its link id.
            presenter.togglePraise(targetId, true, "", isComment, new CommentManager.PraiseCallback() {
                @Override
                public void onPraiseSucceeded(boolean isClick) {
                    if (!CommonUtils.isContextAlive(activity)) {
                        return;
                    }
                    // The message is marked praised only when the callback reports isClick.
                    if (isClick) {
                        CommonUtils.showToast("");
                        sendMessage(message);
                    }
                    hideLoading();
                }

                @Override
                public void onPraiseFailed(boolean isClick) {
                    if (!CommonUtils.isContextAlive(activity)) {
                        return;
                    }
                    hideLoading();
                    CommonUtils.showToast("");
                }
            });
        }

    }

    /**
     * The AppreciatePresenter is created on first use and then reused, with this presenter as its
     * listener.
     */
    private void openDetail(String targetId) {
        if (detailLauncher == null) {
            detailLauncher = new AppreciatePresenter(activity, this);
        }
        detailLauncher.startAppreciate(targetId, "chat_view");
    }

    @Override
    public void onAttachmentFailed(String type, final IAttachmentBean attachment, final IMMessage message) {
        clearTips();
        if (type == null || attachment == null || tipsLayout == null || message == null
                || !TextUtils.isEmpty(filterText)) {
            return;
        }
        // These are stored before the extension check. A message without an "info" map therefore
        // still arms submitComment, although the strip stays hidden and isCommentTipsShown returns
        // false.
        attachmentBean = attachment;
        attachmentType = type;
        final Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension != null && remoteExtension.containsKey("info")
                && remoteExtension.get("info") instanceof HashMap) {
            HashMap info = (HashMap) remoteExtension.get("info");
            nickName = (String) info.get("nickName");
            // String.valueOf turns a missing uid into the text "null", while a missing nickName
            // becomes empty on the next line.
            uid = String.valueOf(info.get("uid"));
            nickName = nickName == null ? "" : nickName;

            switch (attachmentType) {
                case "PostTemplate":
                    if (attachment instanceof SharePostAttachmentBean) {
                        SharePostAttachmentBean bean = (SharePostAttachmentBean) attachment;
                        tipsLayout.setVisibility(View.VISIBLE);
                        tipsText.setText(String.format("", bean.getNickName()));
                    }
                    break;
                case "Comment":
                    if (attachment instanceof PostCommentAttachmentBean) {
                        tipsLayout.setVisibility(View.VISIBLE);
                        tipsText.setText(String.format("", nickName));
                    }
                    break;
                case "ShareLink":
                    if (attachment instanceof ShareLinkAttachmentBean) {
                        tipsLayout.setVisibility(View.VISIBLE);
                        tipsText.setText("");
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttachmentState(String targetId, long corn, boolean isSuccess) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        Intent intent = new Intent(activity, LifeDetailsActivity.class);
        intent.putExtra("tid", targetId);
        intent.putExtra("ad_item_id", corn);
        intent.putExtra("isFromLifeCircle", isSuccess);
        activity.startActivity(intent);
    }

    @Override
    public void onBrokeNewsAction(IMMessage message, BrokeNewsActionResult.BrokeNewsActionBean result) {
        IMMessage sendMessage =  ImMessageUtil.setBrokeNewsAction(message, result);
        if (listener != null) {
            listener.updateMessage(sendMessage);
        }
    }

    /**
     * A visible strip alone cannot tell which tip it shows. clearTips leaves at most one kind of
     * target set, so a non-null attachmentBean marks a comment tip.
     */
    public boolean isCommentTipsShown() {
        return tipsLayout != null && tipsLayout.getVisibility() == View.VISIBLE && attachmentBean != null;
    }

    /**
     * Same check as isCommentTipsShown, but a non-null message marks a group tip.
     */
    public boolean isGroupTipsShown() {
        return tipsLayout != null && tipsLayout.getVisibility() == View.VISIBLE && message != null;
    }

    /**
     * Delegates to CommentManager.cancelRequests, if a manager exists.
     */
    public void cancelPending() {
        if (presenter != null) {
            presenter.cancelRequests();
        }
    }

    @Override
    public void onClick(View v) {
        // The fake-post close button only hides the card, while the tips close button also
        // discards the stored targets.
        switch (v.getId()) {
            case R.id.iv_close:
                clearTips();
                break;
            case R.id.iv_fake_post_close:
                fakePostLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Resets both kinds of target at once; uid, nickName and filterText are kept.
     */
    private void clearTips() {
        attachmentBean = null;
        attachmentType = null;
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.GONE);
        }
        member = null;
        message = null;

    }

    /**
     * Marks the message praised through ImMessageUtil and passes the returned message to
     * updateMessage; a null message is ignored.
     */
    private void sendMessage(IMMessage message) {
        if (message == null) {
            return;
        }
        IMMessage sendMessage = ImMessageUtil.setPraised(message, true);
        if (listener != null) {
            listener.updateMessage(sendMessage);
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    /**
     * Progress of the appreciate flow reuses the same loading view as the comment requests.
     */
    @Override
    public void onAppreciateStart() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    @Override
    public void onAppreciateFinished() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    @Override
    public void onAppreciateSuccess(String targetId, int corn, int pay) {

    }

    @Override
    public void onAppreciateFailed() {

    }

    /**
     * Sets a group-member tip. Any pending comment target is cleared first, and nothing is shown
     * when filterText is non-empty or an argument is null.
     */
    public void showGroupTips(IMMessage message, GroupMember member) {
        clearTips();
        if (message == null || member == null || tipsLayout == null || !TextUtils.isEmpty(filterText)) {
            return;
        }
        this.message = message;
        this.member = member;
        tipsLayout.setVisibility(View.VISIBLE);
        tipsText.setText(buildGroupTipText());
    }
    /**
     * Formats the member name with the message content; any exception from String.format is
     * printed and an empty string is returned.
     */
    public String buildGroupTipText() {
        if (message == null || member == null) {
            return "";
        }
        try{
            return String.format("", member.member_name, message.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Works like buildGroupTipText but takes caller-supplied content; it still needs a member set
     * by showGroupTips.
     */
    public String buildTipText(String content) {
        if (content == null || member == null){
            return "";
        }
        try{
            return String.format("", member.member_name, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns at most one account id for the current group tip. In a chat room this is member_uid
     * as text, otherwise nim_account_id; without a group tip the list is empty.
     */
    public List<String> getTargetIds() {
        List<String> list = new ArrayList<>();
        if (message == null || member == null) {
            return list;
        }
        if (message.getSessionType() == SessionTypeEnum.ChatRoom) {
            list.add(member.member_uid + "");
        } else {
            list.add(member.nim_account_id);
        }
        return list;
    }

    /**
     * Public entry to clearTips; it resets both kinds of tip target.
     */
    public void reset() {
        clearTips();
    }

    /**
     * A null attachment hides the card. Otherwise the cover loads with 3 dp rounded corners and
     * the tag shows the creation time in relative form.
     */
    public void showFakePost(FakePostMsgAttachmentBean attachment) {
        if (fakePostLayout == null) {
            return;
        }
        if (attachment != null) {
            fakePostLayout.setVisibility(View.VISIBLE);
            coverImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
            coverImage.setImageRoundedPixel(CommonUtils.dpToPx(activity, 3.0F));
            coverImage.loadImage(attachment.getImageUrl(), -3);
            titleText.setText(attachment.getContent());
            tagText.setText(CommonUtils.formatRelativeTime(attachment.getCreateTime()));
        } else {
            fakePostLayout.setVisibility(View.GONE);
        }
    }

    public boolean isFakePostShown() {
        return fakePostLayout != null && fakePostLayout.getVisibility() == View.VISIBLE;
    }
}
