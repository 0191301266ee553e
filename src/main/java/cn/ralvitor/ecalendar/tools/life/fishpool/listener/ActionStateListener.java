/*
 * Callbacks through which feed rows set and query per-post pending, like and dislike marks, using
 * a post key and an adapter position.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.listener;

public interface ActionStateListener {
    void setPendingState(boolean flag, String key, int position);

    void setLikeState(boolean flag, String key, int position);

    void setDislikeState(boolean flag, String key, int position);

    void setPendingPosition(String key, int position);

    boolean isPending(String key);

    boolean isLiked(String key);

    boolean isDisliked(String key);
}
