/*
 * Shows a post's hot comments as a stack of LifeCommentView items, with a "see all" button that
 * opens LifeHotCommentsActivity, a tap on an item to reply through LifePublishActivity, and a
 * popup menu for report or delete plus a like toggle. The setters store values that are read when
 * intents are built and when items are rendered. setComments supplies the list and rebuilds every
 * item, so setUserKey should come first for its key to reach the item views. Report, delete and
 * like requests go through LifeCommentActions, and their callbacks post Messages to a main-looper
 * Handler. That Handler shows toasts, re-renders items, removes comments and notifies the
 * CommentListener. The comments list is shared by the rendering code, the click listeners (which
 * find items by the index stored in the view tag) and the handler.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.bean.CommentBean;
import cn.ralvitor.ecalendar.common.LifePopupMenu;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.ReportReasonDialog;
import cn.ralvitor.ecalendar.eventbus.event.CloseEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.ScaleAnimHelper;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/** Hot comments display view. */
public class HotCommentsView {
  /**
   * Host activity, used for inflation, resources, toasts and starting activities.
   */
  private Activity activity;
  /**
   * Singleton that performs the report, delete and like requests.
   */
  private LifeCommentActions repository;

  /**
   * Optional; every use checks it for null first.
   */
  private CommentListener listener;

  /**
   * rootView is what getView returns; contentRoot inside it stays hidden until there is at least
   * one comment to show.
   */
  private View rootView;
  private View contentRoot;
  private LinearLayout commentsContainer;
  private RelativeLayout seeAllLayout;

  private LifePopupMenu actionMenu;

  /**
   * setComments stores the caller's list reference as is, so removals made here also change the
   * caller's list.
   */
  private List<CommentBean> comments = new ArrayList<>();
  private String postId;
  private String userKey;
  /**
   * Only values above 0 make the see-all and reply screens start with startActivityForResult; the
   * default -1 (or 0) uses startActivity.
   */
  private int requestCode = -1;
  private boolean showFishpool = false;
  private boolean showSeeAll = true;
  private boolean isFromNews = false;
  private String shareLink = "";

  /**
   * Same as the three-argument constructor with isFromNews false.
   */
  public HotCommentsView(Activity activity, boolean showSeeAll) {
    this(activity, showSeeAll, false);
  }

  /**
   * Views are built here, so getView is usable at once, but the content stays hidden until
   * comments are set.
   */
  public HotCommentsView(Activity activity, boolean showSeeAll, boolean isFromNews) {
    this.activity = activity;
    this.showSeeAll = showSeeAll;
    this.isFromNews = isFromNews;
    this.repository = LifeCommentActions.getInstance();
    initViews();
  }

  private void initViews() {
    // Inflated without a parent; the caller adds getView() to its own layout.
    rootView = LayoutInflater.from(activity).inflate(R.layout.public_notice_hot_comment_view, null);
    contentRoot = rootView.findViewById(R.id.content_root);
    contentRoot.setVisibility(View.GONE);
    commentsContainer = rootView.findViewById(R.id.ll_comments);
    seeAllLayout = rootView.findViewById(R.id.rl_see_all);
    seeAllLayout.setVisibility(showSeeAll ? View.VISIBLE : View.GONE);
    // Same stroked rounded background call as the "more" button in RelatedReadView.
    CommonUtils.setStrokedBackground(
        seeAllLayout,
        CommonUtils.dpToPx(activity, 1),
        activity.getResources().getColor(R.color.color_EAEAEA),
        activity.getResources().getColor(R.color.color_EAEAEA),
        activity.getResources().getColor(R.color.trans),
        activity.getResources().getColor(R.color.light_grey),
        CommonUtils.dpToPx(activity, 35));
    // The extras are read at click time, so setters called after construction still take effect.
    seeAllLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(activity, LifeHotCommentsActivity.class);
            intent.putExtra("Show_Fishpool", showFishpool);
            intent.putExtra("share_link", shareLink);
            intent.putExtra("tid", postId);
            intent.putExtra("userKey", userKey);
            // The isFromNews extra is added only when it is true, so the target sees it as absent
            // otherwise.
            if (isFromNews) {
              intent.putExtra("isFromNews", isFromNews);
            }
            if (requestCode > 0) {
              activity.startActivityForResult(intent, requestCode);
            } else {
              activity.startActivity(intent);
            }
          }
        });
  }

  public void setRequestCode(int requestCode) {
    this.requestCode = requestCode;
  }

  /**
   * Changes only visibility and not showSeeAll, which is read nowhere after initViews.
   */
  public void setSeeAllVisible(boolean show) {
    seeAllLayout.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  public void setUserKey(String userKey) {
    this.userKey = userKey;
  }

  public void setShareInfo(boolean showFishpool, String shareLink) {
    this.showFishpool = showFishpool;
    this.shareLink = shareLink;
  }

  /**
   * Replaces the whole list and rebuilds every item view; postId is later used by the see-all and
   * reply intents.
   */
  public void setComments(List<CommentBean> comments, String postId) {
    this.comments = comments;
    this.postId = postId;
    refreshComments();
  }

  /**
   * Removes only the first comment whose id matches and then rebuilds everything. An empty list, a
   * null list or an unknown id changes nothing; for example, id 42 at index 1 of three comments
   * leaves two.
   */
  public void removeComment(int commentId) {
    if (comments != null && comments.size() > 0) {
      int index = -1;
      for (int i = 0, count = comments.size(); i < count; i++) {
        if (comments.get(i).commentId == commentId) {
          index = i;
          break;
        }
      }
      if (index > -1) {
        comments.remove(index);
        refreshComments();
      }
    }
  }

  /**
   * Changes only the local copy, without any request: for the first matching comment, liked=true
   * with praiseNum 4 gives hasPraised 1 and praiseNum 5, and then all items are rebuilt.
   */
  public void updateLikeState(int commentId, boolean liked) {
    if (comments != null && comments.size() > 0) {
      for (int i = 0; i < comments.size(); i++) {
        CommentBean item = comments.get(i);
        if (item.commentId == commentId) {
          if (liked) {
            item.hasPraised = 1;
            item.praiseNum++;
          } else {
            item.hasPraised = 0;
            item.praiseNum--;
          }
          refreshComments();
          break;
        }
      }
    }
  }

  /**
   * Finds a comment with this id, then removes the first reply in its subList with replyId and
   * returns. If the reply is not found, the search continues to later comments.
   */
  public void removeReply(int commentId, int replyId) {
    if (comments != null && comments.size() > 0) {
      for (int i = 0; i < comments.size(); i++) {
        CommentBean item = comments.get(i);
        if (item.commentId == commentId) {
          for (int j = 0; j < item.subList.size(); j++) {
            if (item.subList.get(j).commentId == replyId) {
              item.subList.remove(j);
              refreshComments();
              return;
            }
          }
        }
      }
    }
  }

  /**
   * Passes reply deletions from item views to the CommentListener only; the list itself changes
   * only when removeReply is called.
   */
  private LifeCommentView.ReplyDeleteListener itemListener =
      new LifeCommentView.ReplyDeleteListener() {
        @Override
        public void onDelete(int commentId, int replyId) {
          if (listener != null) {
            listener.onReplyDeleted(commentId, replyId);
          }
        }
      };

  /**
   * The view tag is the item's index in comments, set when the item is rendered, and out-of-range
   * tags are ignored. Reply target and base comment are both the tapped comment, and the ids go
   * out as strings.
   */
  private View.OnClickListener replyListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int position = (int) v.getTag();
          if (position >= 0 && position < comments.size()) {
            CommentBean item = comments.get(position);
            Intent intent = new Intent(activity, LifePublishActivity.class);
            intent.putExtra("flag", 3);
            intent.putExtra("Show_Fishpool", showFishpool);
            intent.putExtra("post_id", postId + "");
            intent.putExtra("reply_to_comment_id", item.commentId + "");
            intent.putExtra("reply_to_nick", item.nick);
            intent.putExtra("base_comment_id", item.commentId + "");
            // News replies carry "from" = 2; other replies send no "from" extra.
            if (isFromNews) {
              intent.putExtra("from", 2);
            }
            if (requestCode > 0) {
              activity.startActivityForResult(intent, requestCode);
            } else {
              activity.startActivity(intent);
            }
          }
        }
      };

  /**
   * Shared by the more icon and the like area of every item, and the tag must parse as an int
   * index. Any exception, such as a bad tag or a stale index, is caught and printed.
   */
  private View.OnClickListener moreListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            int id = view.getId();
            if (id == R.id.imageView_more) {
              final int position = Integer.valueOf(view.getTag().toString());
              // The menu is created once and reused. Its callback uses anchorPosition, passed in
              // by showAt each time, rather than the position captured when the menu was created.
              if (actionMenu == null) {
                actionMenu =
                    new LifePopupMenu(
                        activity,
                        new LifePopupMenu.OnPopupItemClickListener() {
                          @Override
                          public void onItemClick(int anchorPosition, int clickIndex) {
                            // Menu index 0 reports the comment; index 1 asks for confirmation and
                            // then deletes it.
                            if (clickIndex == 0) {
                              showReportDialog(comments.get(anchorPosition));
                            } else if (clickIndex == 1) {
                              NoticeDialog dialog = new NoticeDialog(activity);
                              dialog.setMessage(R.string.delete_my_comment_notice);
                              dialog.setPositiveButton(
                                  R.string.btn_delete,
                                  new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                      deleteComment(comments.get(anchorPosition).commentId, anchorPosition);
                                    }
                                  });
                              dialog.setNegativeButton(R.string.btn_cancel, null);
                              dialog.show();
                            }
                          }
                        });
              }
              // The menu is told whether this comment is the user's own (own == 1) before it is
              // shown.
              actionMenu.setItemsVisible(comments.get(position).own == 1);
              actionMenu.showAt(view, position);
            } else if (id == R.id.ll_zan) {
              int position = Integer.valueOf(view.getTag().toString());
              praiseComment(position, view);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };

  /**
   * Full rebuild: all children are removed and one new LifeCommentView is created per comment. A
   * null or empty list only hides contentRoot, leaving the old children in place but hidden.
   */
  private void refreshComments() {
    if (comments != null && comments.size() != 0) {
      contentRoot.setVisibility(View.VISIBLE);
      commentsContainer.removeAllViews();
      for (int i = 0; i < comments.size(); i++) {
        CommentBean item = comments.get(i);
        LifeCommentView commentView = new LifeCommentView(activity);
        commentView.setShowBottomLine(true);
        commentView.setCurrentUserKey(userKey);
        commentView.setReplyDeleteListener(itemListener);
        commentView.bindComment(item, i, moreListener);
        View view = commentView.getItemView();
        // This index tag is what replyListener uses to find the comment.
        view.setTag(Integer.valueOf(i));
        view.setOnClickListener(replyListener);
        commentsContainer.addView(view);
      }
    } else {
      contentRoot.setVisibility(View.GONE);
    }
  }

  /**
   * Swaps one child for a freshly bound view at the same index. It only runs if the index is valid
   * for both the list and the container: index 2 with three comments but two children does
   * nothing. The scale animation plays only for a new like.
   */
  private void refreshItem(int index, boolean isPraise) {
    if (comments != null
        && comments.size() > 0
        && index >= 0
        && index < comments.size()
        && commentsContainer != null
        && index < commentsContainer.getChildCount()) {
      CommentBean item = comments.get(index);
      LifeCommentView commentView = new LifeCommentView(activity);
      commentView.setShowBottomLine(true);
      commentView.setCurrentUserKey(userKey);
      commentView.setReplyDeleteListener(itemListener);
      commentView.bindComment(item, index, moreListener);
      View view = commentView.getItemView();
      view.setTag(Integer.valueOf(index));
      view.setOnClickListener(replyListener);
      commentsContainer.removeViewAt(index);
      commentsContainer.addView(view, index);
      if (isPraise) {
        ImageView icon = view.findViewById(R.id.ettv_zan);
        if (icon != null) {
          ScaleAnimHelper.getInstance().playScaleAnimation(icon);
        }
      }
    }
  }

  /**
   * The report result is sent as MSG_DELETE_THREAD, so it appears as a toast; the reason and extra
   * chosen in the dialog are not passed on.
   */
  private void showReportDialog(final CommentBean item) {
    if (item == null) return;
    final ReportReasonDialog dialog =
        new ReportReasonDialog(
            activity,
            (reason, type, extra) -> {
              repository.reportComment(
                  activity,
                  String.valueOf(item.commentId),
                  type,
                  result -> {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_DELETE_THREAD;
                    msg.obj = result;
                    handler.sendMessage(msg);
                  });
            });
    dialog.show();
  }

  /**
   * Results go through the main-looper handler, so the UI work runs on the main thread whatever
   * thread the callback uses.
   */
  private void deleteComment(final int commentId, final int position) {
    repository.deleteComment(
        activity,
        commentId,
        new LifeCommentActions.DeleteCallback() {
          @Override
          public void onDeleted(boolean success) {
            Message msg = handler.obtainMessage();
            if (success) {
              msg.what = MSG_DELETE_COMMENT;
              // The position is taken when delete is tapped; the handler removes the comment by
              // its id, so list changes before the reply arrives do not matter.
              msg.arg1 = position;
              msg.arg2 = commentId;
              handler.sendMessage(msg);
            } else {
              // A failed delete reuses the toast message type with a fixed error string.
              msg.what = MSG_DELETE_THREAD;
              msg.obj = activity.getString(R.string.delete_my_thread_failed);
              handler.sendMessage(msg);
            }
          }
        });
  }

  /**
   * position comes from the tapped view's tag; an invalid one makes get throw, which moreListener
   * catches. On success the comment's fields are updated before posting, so refreshItem draws the
   * new state.
   */
  private void praiseComment(final int position, View view) {
    final CommentBean comment = comments.get(position);
    repository.togglePraise(
        activity,
        comment,
        new LifeCommentActions.PraiseCallback() {
          @Override
          public void onPraised(boolean success, boolean isPraise) {
            if (success) {
              if (isPraise) {
                comment.hasPraised = 1;
                comment.praiseNum++;
              } else {
                comment.hasPraised = 0;
                comment.praiseNum--;
              }
              Message msg = handler.obtainMessage();
              msg.arg1 = position;
              msg.arg2 = comment.commentId;
              msg.obj = isPraise;
              msg.what = MSG_PRAISE;
              handler.sendMessage(msg);
            } else if (isPraise) {
              Message msg = handler.obtainMessage();
              msg.what = MSG_DELETE_THREAD;
              msg.obj = activity.getString(R.string.praise_failed);
              handler.sendMessage(msg);
            } else {
              Message msg = handler.obtainMessage();
              msg.what = MSG_DELETE_THREAD;
              msg.obj = activity.getString(R.string.unpraise_failed);
              handler.sendMessage(msg);
            }
          }
        });
  }

  public View getView() {
    return rootView;
  }

  /**
   * True only for a non-null, empty list; a null list gives false.
   */
  public boolean isEmpty() {
    return comments != null && comments.isEmpty();
  }

  /**
   * Message codes for the handler; MSG_DELETE_THREAD is used for every plain toast, not only
   * delete failures.
   */
  private final int MSG_DELETE_THREAD = 6;
  private final int MSG_DELETE_COMMENT = 8;
  private final int MSG_PRAISE = 10;

  /**
   * Bound to the main looper, so handleMessage runs on the UI thread.
   */
  private Handler handler =
      new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case MSG_DELETE_THREAD:
              try {
                // msg.obj must be a String; any other type fails the cast, which is caught and
                // printed.
                String message = (String) msg.obj;
                CommonUtils.showToastCompat(activity, message);
              } catch (Exception e) {
                e.printStackTrace();
              }
              break;
            case MSG_PRAISE:
              try {
                int position = msg.arg1;
                int commentId = msg.arg2;
                boolean isPraises = (boolean) msg.obj;
                // The listener hears about the like change before the single item is re-rendered.
                if (listener != null) {
                  listener.onLikeChanged(commentId, isPraises);
                }
                refreshItem(position, isPraises);
              } catch (Exception e) {
                e.printStackTrace();
              }
              break;
            case MSG_DELETE_COMMENT:
              // The listener is given the comment id in arg2, and the comment with that id is
              // removed from the list.
              if (listener != null) {
                listener.onCommentDeleted(msg.arg2);
              }
              // removeComment rebuilds only if the id is found; the refreshComments that follows
              // rebuilds again either way.
              removeComment(msg.arg2);
              refreshComments();
              CommonUtils.showResToastCompat(activity, R.string.delete_my_thread_success);
              // A CloseEvent is posted on the default EventBus after every successful delete.
              EventBus.getDefault().post(new CloseEvent());
              break;
            default:
              break;
          }
        }
      };

  /**
   * Callbacks to the host: a deleted comment, a deleted reply (forwarded from item views) and a
   * changed like state.
   */
  public interface CommentListener {
    void onCommentDeleted(int commentId);

    void onReplyDeleted(int commentId, int replyId);

    void onLikeChanged(int commentId, boolean liked);
  }

  public void setListener(CommentListener listener) {
    this.listener = listener;
  }
}
