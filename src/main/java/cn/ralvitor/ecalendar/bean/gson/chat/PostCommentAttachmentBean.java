package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

/**
 * A comment made in a chat on a shared post, link or on another such comment. uid and name are
 * whose post or link it comments on, replyUid and replyName whose comment it answers (empty when
 * it answers none); the post's id, text and cover are carried over.
 */
public class PostCommentAttachmentBean implements IAttachmentBean {
    private String postId;
    private long itemId;
    private String content;
    private String imageUrl;
    private boolean fromCircle;
    private String comment;
    private String commentId;
    private String rootCommentId;
    private String uid;
    private String name;
    private String replyUid;
    private String replyName;

    public PostCommentAttachmentBean() {
    }

    /** A comment on a shared post. */
    public PostCommentAttachmentBean(SharePostAttachmentBean post, String commentId, String comment,
            String replyUid, String replyName) {
        this.postId = post.getPostId();
        this.itemId = post.getItemId();
        this.content = post.getContent();
        this.imageUrl = post.getImageUrl();
        this.fromCircle = true;
        this.uid = post.getUid();
        this.name = post.getNickName();
        this.commentId = commentId;
        this.rootCommentId = commentId;
        this.comment = comment;
        this.replyUid = replyUid;
        this.replyName = replyName;
    }

    /** A reply to the comment of replyUid (replyName). */
    public PostCommentAttachmentBean(PostCommentAttachmentBean parent, String commentId, String rootCommentId,
            String comment, String replyUid, String replyName) {
        this.postId = parent.postId;
        this.itemId = parent.itemId;
        this.content = parent.content;
        this.imageUrl = parent.imageUrl;
        this.fromCircle = parent.fromCircle;
        this.uid = parent.uid;
        this.name = parent.name;
        this.commentId = commentId;
        this.rootCommentId = rootCommentId;
        this.comment = comment;
        this.replyUid = replyUid;
        this.replyName = replyName;
    }

    /** A comment on a link that uid (name) shared. */
    public PostCommentAttachmentBean(ShareLinkAttachmentBean link, String commentId, String uid, String name,
            String comment, String replyUid, String replyName) {
        this.postId = link.id;
        this.itemId = link.itemId;
        this.content = link.title;
        this.imageUrl = link.imageUrl;
        this.fromCircle = false;
        this.uid = uid;
        this.name = name;
        this.commentId = commentId;
        this.rootCommentId = commentId;
        this.comment = comment;
        this.replyUid = replyUid;
        this.replyName = replyName;
    }

    @Override
    public String getType() {
        return "Comment";
    }

    public String getPostId() {
        return postId;
    }

    public long getItemId() {
        return itemId;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isFromCircle() {
        return fromCircle;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getRootCommentId() {
        return rootCommentId;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getReplyUid() {
        return replyUid;
    }

    public String getReplyName() {
        return replyName;
    }
}
