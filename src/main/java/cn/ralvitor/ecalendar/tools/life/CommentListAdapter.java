package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.bean.CommentBean;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.lannenia.story.R;

import java.util.ArrayList;

/**
 * The comments of a post, one LifeCommentView a row. Tapping a row or a reply answers it, the
 * praise button toggles the praise (after a login, when needed) and the more button deletes the
 * user's own comment; the listener hears of each change.
 */
public class CommentListAdapter extends BaseAdapter {

    public interface CommentActionListener {
        void onCommentCountChanged(int commentCount, int needJump);

        void onZanClicked(int position, int status, boolean needJump);

        void onZanCountChanged(int position, int zanCount);

        void onReplyClicked(String topicId, String commentId, String hintString);

        void onCancel();
    }

    private final Activity activity;
    private final boolean showBottomLine;
    private ArrayList<CommentBean> comments = new ArrayList<>();
    private int requestCode = 0;
    private String userKey = "";
    private CommentActionListener actionListener;

    public CommentListAdapter(Activity activity, boolean showBottomLine) {
        this.activity = activity;
        this.showBottomLine = showBottomLine;
    }

    public void setData(ArrayList<CommentBean> comments) {
        this.comments = comments;
    }

    /** The request code the login screen is started with when an action needs a login. */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /** The post author's key: that user's comments are tagged as the owner's. */
    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setActionListener(CommentActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public CommentBean getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LifeCommentView commentView;
        if (convertView == null) {
            commentView = new LifeCommentView(activity);
            convertView = commentView.getItemView();
            commentView.setShowBottomLine(showBottomLine);
            convertView.setTag(commentView);
        } else {
            commentView = (LifeCommentView) convertView.getTag();
        }
        final CommentBean comment = getItem(position);
        commentView.setCurrentUserKey(userKey);
        commentView.setReplyClickListener(new LifeCommentView.ReplyClickListener() {
            @Override
            public void onReplyClick(String commentId, String subId, String subName) {
                if (actionListener != null) {
                    actionListener.onReplyClicked(commentId, subId, subName);
                }
            }
        });
        commentView.setReplyDeleteListener(new LifeCommentView.ReplyDeleteListener() {
            @Override
            public void onDelete(int commentId, int subCommentId) {
                notifyDataSetChanged();
            }
        });
        commentView.bindComment(comment, position, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ll_zan) {
                    togglePraise(comment, position);
                } else if (v.getId() == R.id.imageView_more) {
                    deleteOwnComment(comment);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onReplyClicked(comment.commentId + "", comment.commentId + "", comment.nick);
                }
            }
        });
        return convertView;
    }

    private boolean checkLogin() {
        if (LoginHelper.isLoggedIn(activity)) {
            return true;
        }
        Intent intent = new Intent(activity, RegistAndLoginActivity.class);
        intent.putExtra("toast", activity.getString(R.string.please_login));
        activity.startActivityForResult(intent, requestCode);
        return false;
    }

    private void togglePraise(final CommentBean comment, final int position) {
        if (!checkLogin()) {
            return;
        }
        LifeCommentActions.getInstance().togglePraise(activity, comment, new LifeCommentActions.PraiseCallback() {
            @Override
            public void onPraised(final boolean success, final boolean praised) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            CommonUtils.showToast(activity.getString(R.string.praise_failed));
                            return;
                        }
                        comment.hasPraised = praised ? 1 : 0;
                        comment.praiseNum += praised ? 1 : -1;
                        notifyDataSetChanged();
                        if (actionListener != null) {
                            actionListener.onZanClicked(position, comment.hasPraised, praised);
                            actionListener.onZanCountChanged(position, comment.praiseNum);
                        }
                    }
                });
            }
        });
    }

    private void deleteOwnComment(final CommentBean comment) {
        if (comment.own == 0 || !checkLogin()) {
            return;
        }
        LifeCommentActions.getInstance().deleteComment(activity, comment.commentId, new LifeCommentActions.DeleteCallback() {
            @Override
            public void onDeleted(final boolean success) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            CommonUtils.showToast(activity.getString(R.string.delete_my_thread_failed));
                            return;
                        }
                        comments.remove(comment);
                        notifyDataSetChanged();
                        if (actionListener != null) {
                            actionListener.onCommentCountChanged(comments.size(), 0);
                        }
                    }
                });
            }
        });
    }
}
