package cn.ralvitor.ecalendar.video;

/**
 * Posted on the default EventBus when a comment on a post was sent.
 */
public class VideoCommentEvent {
    public final String postId;
    public final boolean success;

    public VideoCommentEvent(String postId, boolean success) {
        this.postId = postId;
        this.success = success;
    }
}
