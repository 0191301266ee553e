package cn.ralvitor.ecalendar.video;

/**
 * Posted on the default EventBus once the server took a praise or its cancelling for a post.
 */
public class PostPraiseEvent {
    private final String postId;
    private final boolean praise;

    public PostPraiseEvent(String postId, boolean praise) {
        this.postId = postId;
        this.praise = praise;
    }

    public String getPostId() {
        return postId;
    }

    public boolean isPraise() {
        return praise;
    }
}
