/*
 * Callback fired once a comment is published, passing the server result and the name being replied
 * to.
 */
package cn.ralvitor.ecalendar.tools.life.listener;

import cn.ralvitor.ecalendar.bean.gson.PublishCommentResult;

/**
 * Description 评论发布后回调
 */

public interface CommentPublishListener {
    void onCommentPublished(PublishCommentResult.PublishCommentResultBean result, String replyName);
}
