/*
 * Callbacks that CommentPresenter's handler makes on its view, implemented by CommentFragment, for
 * list loads, removals, praise changes and redraws.
 */
package cn.ralvitor.ecalendar.tools.life.fragment.comment;

import cn.ralvitor.ecalendar.bean.CommentBean;

import java.util.List;

public interface CommentView {

    void notifyAdapterChanged();


    void setCommentList(List<CommentBean> cnetets, boolean isAuto);

    void onCommentsLoaded(List<CommentBean> comments, boolean refresh, boolean hasMore);

    void onCommentRemoved(int commentId, int position);

    void onPraiseChanged(int commentId, boolean isPraised);
}
