/*
 * Shows a list of comment messages in a RecyclerView, with an optional loading footer after the
 * last comment while more pages exist. The caller hands over the list and the hasMore flag through
 * setData, then toggles the footer through setHasMore, which notifies just the footer row. Row
 * clicks and long clicks go to the listeners with the position the row was last bound at. The
 * isSelf flag chosen at construction decides whether a long click is consumed and which position
 * prefix each row reports to its ETADLayout.
 */
package cn.ralvitor.ecalendar.tools.life.user;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.MessageBean;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.TopicAndUrlTextView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class LifeCommentRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from setData, not copied; null and empty both mean no rows at all.
     */
    private ArrayList<MessageBean> comments;

    private OnItemClickListener clickListener;
    private OnItemClickListener longClickListener;

    /**
     * Any other type, including the 0 returned by the base getItemViewType, is a comment row.
     */
    private static final int VIEW_TYPE_FOOTER = 1;
    private boolean isSelf = true;
    private boolean hasMore = false;

    public LifeCommentRecyclerAdapter(boolean isSelf) {
        this.isSelf = isSelf;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Every type but VIEW_TYPE_FOOTER inflates a comment row.
        if (viewType != VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_life_comment_item, null);
            holder = new CommentViewHolder(view);
        } else {
            // The footer is a loading view as wide as the parent, with its loading indicator shown
            // from the start.
            LoadingViewBottom loadingView = new LoadingViewBottom(parent.getContext());
            loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingView.setLoadingVisible(View.VISIBLE);
            holder = new FooterViewHolder(loadingView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer holder is skipped, since its position equals comments.size() and there is no
        // comment to bind.
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind(comments.get(position), position);
        }
    }


    @Override
    public int getItemCount() {
        // An empty list shows no footer even when hasMore is true: 0 comments with hasMore give 0
        // rows, while 5 comments with hasMore give 6.
        if (comments == null || comments.size() == 0) return 0;
        return hasMore ? comments.size() + 1 : comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the one position past the last comment is the footer, and it exists only when
        // hasMore adds that extra row.
        if (comments != null && position == comments.size()) {
            return VIEW_TYPE_FOOTER;
        }
        return super.getItemViewType(position);
    }

    /**
     * Replaces the list and the flag without notifying the RecyclerView, so the rows on screen
     * change only after a notify call.
     */
    public void setData(ArrayList<MessageBean> data, boolean hasMore) {
        this.comments = data;
        this.hasMore = hasMore;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public void setOnItemLongClickListener(OnItemClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setHasMore(boolean hasMore) {
        // Counting before and after lets the change be reported as a single row: with 5 comments,
        // turning hasMore on goes from 5 to 6 and inserts row 5, and turning it off goes from 6 to
        // 5 and removes row 5.
        int oldCount = getItemCount();
        this.hasMore = hasMore;
        // The footer row at comments.size() comes or goes with hasMore; an empty list shows none.
        if (getItemCount() > oldCount) {
            notifyItemInserted(oldCount);
        } else if (getItemCount() < oldCount) {
            notifyItemRemoved(getItemCount());
        }
    }

    /**
     * Shared by the click and long-click listeners; position is the adapter position the row was
     * last bound at.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the row's child views, looked up once in the holder's constructor so that bind does no
     * lookups.
     */
    class CommentViews {
        TextView userName;
        ETNetworkImageView userImage;
        TextView timeText;
        TextView typeText;
        TextView msgText;
        TextView toMsgText;
        ETNetworkImageView detailImage;
        TopicAndUrlTextView topicText;
        LinearLayout detailLayout;
        ETADLayout root;
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        private CommentViews views;
        /**
         * Set on every bind so the click listeners, which are created once, report the row's
         * current position.
         */
        private int position;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(view -> {
                if (clickListener != null)
                    clickListener.onItemClick(view, position);
            });
            itemView.setOnLongClickListener(view -> {
                if (longClickListener != null)
                    longClickListener.onItemClick(view, position);
                // In one's own list it offers the deletion and is consumed, so its release does not
                // click the row too.
                return isSelf;
            });
            this.views = new CommentViews();
            views.root = itemView.findViewById(R.id.et_root);
            views.userImage = itemView.findViewById(R.id.en_image_user);
            // The user image is always drawn as a circle and the detail image with 4-pixel rounded
            // corners; typeText is hidden here and bind never shows it again.
            views.userImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
            views.detailImage = itemView.findViewById(R.id.en_image_detials);
            views.detailImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
            views.detailImage.setImageRoundedPixel(4);
            views.userName = itemView.findViewById(R.id.text_msg_userName);
            views.typeText = itemView.findViewById(R.id.text_type);
            views.typeText.setVisibility(View.GONE);
            views.timeText = itemView.findViewById(R.id.text_msg_time);
            views.msgText = itemView.findViewById(R.id.text_msg_detials);
            views.toMsgText = itemView.findViewById(R.id.text_tomsg_detials);
            views.topicText = itemView.findViewById(R.id.text_life_detials);
            views.detailLayout = itemView.findViewById(R.id.ll_detail);
        }

        public void bind(MessageBean comment, int pos) {
            this.position = pos;
            views.userImage.loadImage(comment.avatar, R.drawable.person_default);
            views.userName.setText(comment.nick);
            views.timeText.setText(comment.extraInfo);

            // Falls back to the toast text when the message has no comment text.
            views.msgText.setText(TextUtils.isEmpty(comment.comment) ? comment.toast : comment.comment);

            if (TextUtils.isEmpty(comment.toComment)){
                views.toMsgText.setVisibility(View.GONE);
            } else {
                views.toMsgText.setVisibility(View.VISIBLE);
                // Cleared before the appends below, because a recycled row still holds the
                // previous reply text; the optional "@nick:" prefix is coloured through
                // Html.fromHtml, and the reply text follows it.
                views.toMsgText.setText("");
                if (!TextUtils.isEmpty(comment.toCommentNick)) {
                    views.toMsgText.append(Html.fromHtml("<font color='#00a1f2'>@" + comment.toCommentNick + ":</font>"));
                }
                views.toMsgText.append(comment.toComment);
            }

            // With no text spans, the detail row shows "[图片]" only when there is no cover;
            // with a cover the topic text is cleared, as a recycled view keeps its old text.
            if (comment.textSpans == null || comment.textSpans.size() == 0) {
                if (TextUtils.isEmpty(comment.coverUrl)) {
                    views.detailLayout.setVisibility(View.VISIBLE);
                    views.topicText.setText("[图片]");
                } else {
                    views.detailLayout.setVisibility(View.VISIBLE);
                    views.topicText.setText("");
                }
            } else {
                views.detailLayout.setVisibility(View.VISIBLE);
                views.topicText.setText(comment.textSpans);
            }
            // The cover image is hidden when there is no cover URL, so a recycled row does not
            // keep the previous comment's picture.
            if (TextUtils.isEmpty(comment.coverUrl)) {
                views.detailImage.setVisibility(View.GONE);
            } else {
                views.detailImage.setVisibility(View.VISIBLE);
                views.detailImage.setImageUrl(comment.coverUrl);
            }
            // Both branches pass the post id narrowed to int and differ only in the position
            // prefix; the position is 1-based, so row 0 reports "-101.5.1" in one's own list and
            // "-102.7.1" otherwise.
            if (isSelf) {
                views.root.setAdParams((int) comment.postId, 7, 0);
                views.root.setPosInfo("", "-101.5." + (pos + 1), "");
            } else {
                views.root.setAdParams((int) comment.postId, 7, 0);
                views.root.setPosInfo("", "-102.7." + (pos + 1), "");
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
