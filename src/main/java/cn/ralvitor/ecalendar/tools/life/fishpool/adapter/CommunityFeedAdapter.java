/*
 * Drives a mixed community feed in a RecyclerView. The items list holds beans of several classes,
 * and each class maps to a view type plus a helper view object that is stored as the item view's
 * tag and read back at bind time. A loading footer is always appended as the last row. As an
 * ActionStateListener, the adapter keeps per-post pending, like and dislike marks for the row
 * helpers. Like and dislike marks are cleared later by DelayedStateReset runnables posted on the
 * main handler. Under a StaggeredGridLayoutManager, every row except posts and images spans all
 * columns.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.KeyValuePair;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ETBaseRecyclerView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.tools.life.RefreshTipView;
import cn.ralvitor.ecalendar.tools.life.bean.ClassifyLabelBean;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItemBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifeDataHolder;
import cn.ralvitor.ecalendar.tools.life.bean.TopicCardBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.listener.ActionStateListener;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.AdRowView;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.ClassifyLabelHolder;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.LocationChangeHolder;
import cn.ralvitor.ecalendar.tools.life.topic.CommunityFeedPostHolder;
import cn.ralvitor.ecalendar.tools.life.topic.TopicCardView;
import cn.ralvitor.ecalendar.tools.life.topic.TopicImageView;
import cn.ralvitor.ecalendar.utils.JsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommunityFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ActionStateListener {
    // Catalog type
    private static final int TYPE_TOPIC = 0; //帖子类型
    private static final int TYPE_SPACER = 1;//空占位
    private static final int TYPE_CARD = 2;
    private static final int TYPE_UNUSED = 3;//好像不在用
    private static final int TYPE_IMAGE = 4;
    private static final int TYPE_FOOTER = 5;//底部加载更多
    private static final int TYPE_TOPIC_CARD = 6;
    private static final int TYPE_CLASSIFY_LABEL = 7;//分类
    private static final int TYPE_AD_ROW = 8;//ad类型
    private static final int TYPE_LOCATION = 9;

    //状态自动清除的延时
    private final int longDelayMs = 5*1000;
    private final int shortDelayMs = 2*1000;

    /**
     * Number of leading header rows; it is subtracted when building event ids. Position p reports
     * as p - headerCount + 1, so with 2 headers position 2 reports as 1.
     */
    private int headerCount;

    /**
     * A View visibility constant kept here so that a footer created later starts in the last
     * requested state.
     */
    private int footerState = View.GONE;

    private Activity activity;
    private Handler handler;
    private String source;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    /**
     * A fixed relay handed to location rows when they are created, so the listener can be set or
     * replaced after those rows exist. It does nothing while no listener is set.
     */
    private OnItemClickListener itemClickRelay = (view, item, position) -> {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, item, position);
        }
    };

    /**
     * setData stores the caller's list itself, not a copy. Changes the caller makes to it reach
     * the view only after a notify.
     */
    private List<Object> items = new ArrayList<>();
    private LoadingViewBottom footerView;
    private int imageWidth;
    private int imageHeight;

    // 点赞状态记录
    private String pendingKey = null;
    /**
     * -1 means no row is pending; positions are adapter positions, footer included.
     */
    private int pendingPosition = -1;
    /**
     * Keyed by adapter position, with the post key as value. Lookups by key scan the values, so a
     * key counts as marked if any position holds it.
     */
    private Map<Integer, String> likeStates = new HashMap<>();
    private Map<Integer, String> dislikeStates = new HashMap<>();
    /**
     * Keyed by post key and shared by likes and dislikes, so each key has at most one scheduled
     * reset at a time.
     */
    private Map<String, Runnable> pendingResets = new HashMap<>();

    private int feedSource;

    public CommunityFeedAdapter(Activity activity, ETBaseRecyclerView recyclerView, final int source, int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.recyclerView = recyclerView;
        this.activity = activity;
        feedSource = source;
        // Reset runnables are posted to and removed from this shared handler.
        handler = ApplicationManager.mainHandler;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(ArrayList<Object> items, String source, int headerCount) {
        this.items = items;
        this.source = source;
        this.headerCount = headerCount;
        notifyDataSetChanged();
    }

    public void setFooterState(int state) {
        this.footerState = state;
        // footerView exists only once the footer holder has been created. Before that, only
        // footerState is kept, and onCreateViewHolder applies it.
        if (footerView != null) {
            footerView.setLoadingVisible(state);
        }
    }

    @NonNull
    public List<Object> getItems() {
        // Ensures callers get a non-null list even after setData was passed null.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            items = new ArrayList<>();
        }
        // An empty list still yields one row, the footer.
        return items.size() + 1; //最后一个是footer
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first because the last position has no entry in items. With 3
        // items the count is 4, and position 3 is the footer.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        Object object = items.get(position);
        if (object instanceof BlankBean) {
            return TYPE_SPACER;
        } else if (object instanceof ClassifyLabelBean) {
            return TYPE_CLASSIFY_LABEL;
        } else if (object instanceof LifeDataHolder) {
            return TYPE_AD_ROW;
        } else if (object instanceof FeedItemBean) {
            return TYPE_CARD;
        } else if (object instanceof TopicCardBean) {
            return TYPE_TOPIC_CARD;
        } else if (object instanceof CommunityFeedContentBean && "IMAGE".equals(((CommunityFeedContentBean) object).type)) {
                return TYPE_IMAGE;
        } else if (object instanceof KeyValuePair) {
            return TYPE_LOCATION;
        }
        return TYPE_TOPIC; //帖子
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_TOPIC: {
                CommunityFeedPostHolder mHolder = new CommunityFeedPostHolder(activity, recyclerView, this, imageWidth, imageHeight);
                View view = mHolder.getView();
                // The helper is kept as the view's tag; onBindViewHolder casts the tag back, so
                // each holder class must be paired with its own helper type.
                view.setTag(mHolder);

                viewHolder = new TopicHolder(view);
                break;
            }
            case TYPE_SPACER: {
                TextView textView = new TextView(activity);
                textView.setWidth(AppConstants.screenWidth);
                textView.setHeight(1);
                viewHolder = new SpacerHolder(textView);
                break;
            }
            case TYPE_CARD: {
                RefreshTipView mHolder = new RefreshTipView(activity, this);
                View view = mHolder.getContentView();
                view.setTag(mHolder);

                viewHolder = new CardHolder(view);
                break;
            }

            case TYPE_IMAGE: {
                TopicImageView mHolder = new TopicImageView(activity, recyclerView, imageWidth, imageHeight);
                View view = mHolder.getView();
                view.setTag(mHolder);

                viewHolder = new ImageHolder(view);
                break;
            }

            case TYPE_FOOTER: { //底部加载更多
                // Each footer creation replaces footerView, so setFooterState drives the most
                // recently created footer.
                footerView = new LoadingViewBottom(activity);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) footerView
                        .getLayoutParams();
                // The width is forced to the screen width whether or not the view already has
                // params.
                if (lp != null) {
                    lp.width = AppConstants.screenWidth;
                } else {
                    lp = new RecyclerView.LayoutParams(
                            AppConstants.screenWidth,
                            RecyclerView.LayoutParams.WRAP_CONTENT);
                    footerView.setLayoutParams(lp);
                }
                footerView.setLoadingVisible(footerState);
                viewHolder = new FooterHolder(footerView);
                break;
            }

            case TYPE_TOPIC_CARD: {
                TopicCardView mHolder = new TopicCardView(activity);
                View view = mHolder.getView();
                view.setTag(mHolder);

                viewHolder = new TopicCardHolder(view);
                break;
            }

            case TYPE_CLASSIFY_LABEL: {
                ClassifyLabelHolder mHolder = new ClassifyLabelHolder(activity);
                View view = mHolder.getFlexLayout();
                view.setTag(mHolder);

                viewHolder = new ClassifyViewHolder(view);
                break;
            }

            case TYPE_AD_ROW: {
                    AdRowView mHolder = new AdRowView(activity);
                    View view = mHolder.getView();
                    view.setTag(mHolder);

                    viewHolder = new AdViewHolder(view);
                break;
            }

            case TYPE_LOCATION: {
                LocationChangeHolder mHolder = new LocationChangeHolder(activity, itemClickRelay);
                View view = mHolder.getView();
                view.setTag(mHolder);

                viewHolder = new LocationViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacer and footer rows need no binding; the footer's visibility comes from
        // setFooterState.
        if (!(holder instanceof SpacerHolder) && !(holder instanceof FooterHolder)) {
            if (holder instanceof TopicCardHolder) {
                ((TopicCardView) holder.itemView.getTag()).refresh();

            } else if (holder instanceof CardHolder) {
                ((RefreshTipView) holder.itemView.getTag()).setItem((FeedItemBean)items.get(position));

            } else if (holder instanceof TopicHolder) {
                // Post rows are bound first, then report a view event. Its id depends on
                // feedSource, and N is position - headerCount + 1.
                CommunityFeedPostHolder postHolder = (CommunityFeedPostHolder) holder.itemView.getTag();
                postHolder.bindData((CommunityFeedContentBean) items.get(position), feedSource, position);
                //发送事件
                if (feedSource == -1) {
                    // feedSource -1 sends "-2.1.N" with from set to source; 0 sends "-1.6.N" with
                    // no extra data; 1 sends "-1.4.N" with from set to waterfall. Any other value
                    // sends nothing. At position 5 with headerCount 2, N is 4.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("from", source);
                    } catch (Exception e) {
                        // If put throws, the event is still sent with whatever the object holds.
                        e.printStackTrace();
                    }
                    postHolder.sendAdEvent("-2.1." + (position - headerCount + 1), jsonObject.toString());
                } else if (feedSource == 0) {
                    postHolder.sendAdEvent("-1.6." + (position - headerCount + 1), "");
                } else if (feedSource == 1) {
                    JSONObject jsonObject = JsonBuilder.create().put("from", "waterfall").build();
                    postHolder.sendAdEvent("-1.4." + (position - headerCount + 1), jsonObject.toString());
                }

            } else if (holder instanceof ImageHolder) {
                cn.ralvitor.ecalendar.tools.life.topic.TopicImageView imageHolder = (TopicImageView) holder.itemView.getTag();
                imageHolder.bindData((CommunityFeedContentBean) items.get(position), feedSource, position);
                JSONObject jsonObject = JsonBuilder.create().put("from", "waterfall").build();
                // Image rows always report with the "-1.4." prefix and waterfall, whatever
                // feedSource is.
                imageHolder.sendAdEvent("-1.4." + (position - headerCount + 1), jsonObject.toString());

            } else if (holder instanceof ClassifyViewHolder) {
                ((ClassifyLabelHolder) holder.itemView.getTag()).bindLabels(((ClassifyLabelBean) items.get(position)).getLabels());

            } else if (holder instanceof AdViewHolder) {
                ((AdRowView) holder.itemView.getTag()).bindAds(((LifeDataHolder) items.get(position)).getData());
            } else if (holder instanceof LocationViewHolder) {
                ((LocationChangeHolder) holder.itemView.getTag()).bindLocation((KeyValuePair) items.get(position), position);
            }
        }
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Posts and images keep to one column; every other row spans the full width. This only
        // applies when the params are StaggeredGridLayoutManager's; other layout managers are left
        // alone.
        if (!(holder instanceof TopicHolder) && !(holder instanceof ImageHolder)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams sgLp = (StaggeredGridLayoutManager.LayoutParams) lp;
                sgLp.setFullSpan(true);
            }
        }
    }

    @Override
    public void setPendingState(boolean isPending, String key, int position) {
        // Clearing drops the key, so no row reports as pending. pendingPosition still takes the
        // new position, but only the previous row is refreshed.
        if (!isPending) {
            pendingKey = null;
            int lastPosition = pendingPosition;
            pendingPosition = position;
            if (lastPosition >= 0 && lastPosition < getItemCount()) {
                notifyItemChanged(lastPosition);
            }
        } else {
            // Both rows are refreshed, so the old one loses the pending look and the new one gains
            // it. Moving from 3 to 7 rebinds rows 3 and 7.
            pendingKey = key;
            int lastPosition = pendingPosition;
            pendingPosition = position;
            if (lastPosition >= 0 && lastPosition < getItemCount()) {
                notifyItemChanged(lastPosition);
            }
            if (pendingPosition >= 0 && pendingPosition < getItemCount()) {
                notifyItemChanged(pendingPosition);
            }
        }
    }

    @Override
    public void setLikeState(boolean isLiked, String key, int position) {
        // Any like result ends the pending state. Only this position is refreshed, not a different
        // previously pending row.
        pendingKey = null;
        pendingPosition = -1;

        if (likeStates == null) {
            likeStates = new HashMap<>();
        }

        if (isLiked) {
            likeStates.put(position, key);
            //添加延时
            if (pendingResets != null && !pendingResets.containsKey(key)) {
                DelayedStateReset reset = new DelayedStateReset(position, key);
                pendingResets.put(key, reset);
                handler.postDelayed(reset, longDelayMs);
            }
        } else {
            // Unliking removes the entry at this position and cancels the key's waiting reset, so
            // the next like starts a fresh 5 second timer.
            if (likeStates.containsKey(position)) {
                likeStates.remove(position);
            }
            if (pendingResets != null && pendingResets.containsKey(key)) {
                Runnable r = pendingResets.remove(key);
                handler.removeCallbacks(r);
            }
        }

        // The bounds check allows the footer position, since getItemCount includes it.
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void setDislikeState(boolean isDisliked, String key, int position) {
        pendingKey = null;
        pendingPosition = -1;

        if (dislikeStates == null) {
            dislikeStates = new HashMap<>();
        }
        dislikeStates.put(position, key);
        if (isDisliked) {
            dislikeStates.put(position, key);
            //添加延时
            if (pendingResets != null && !pendingResets.containsKey(key)) {
                //设置延时任务
                DelayedStateReset reset = new DelayedStateReset(position, key);
                pendingResets.put(key, reset);
                // Dislike marks clear after 2 seconds, compared with 5 for likes.
                handler.postDelayed(reset, shortDelayMs);
            }

        } else {
            if (dislikeStates.containsKey(position)) {
                dislikeStates.remove(position);
            }
            // Cancelling here also cancels a like reset for the same key, because both share
            // pendingResets.
            if (pendingResets != null && pendingResets.containsKey(key)) {
                Runnable r = pendingResets.remove(key);
                handler.removeCallbacks(r);
            }
        }

        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void setPendingPosition(String key, int position) {

        // Moves the pending row without setting a key. Only the new row is refreshed.
        pendingKey = null;

        pendingPosition = position;
        if (pendingPosition >= 0 && pendingPosition < getItemCount()) {
            notifyItemChanged(pendingPosition);
        }
    }

    @Override
    public boolean isPending(String key) {
        // TextUtils.equals accepts nulls on either side.
        return TextUtils.equals(key, pendingKey);
    }

    @Override
    public boolean isLiked(String key) {
        if (likeStates == null) {
            return false;
        }
        // containsValue scans every marked position, so the cost grows with the number of marks.
        return likeStates.containsValue(key);
    }

    @Override
    public boolean isDisliked(String key) {
        if (dislikeStates == null) {
            return false;
        }
        return dislikeStates.containsValue(key);
    }

    /**
     * 延时清除点赞/不感兴趣状态
     */
    private class DelayedStateReset implements Runnable {

        /**
         * The position recorded when the reset was scheduled; it is used for the refresh when the
         * reset runs.
         */
        private int position;

        private String key;

        public DelayedStateReset(int position, String key) {
            this.position = position;
            this.key = key;
        }

        @Override
        public void run() {

            // Clears whichever marks the key still has, and both if both are set. Going through
            // the setters with false also drops this runnable from pendingResets and refreshes the
            // row.
            if (isLiked(key)) {
                setLikeState(false, key, position);
            }

            if (isDisliked(key)) {
                setDislikeState(false, key, position);
            }
        }
    }

    /**
     * The holder classes have no members of their own. Their class alone tells onBindViewHolder
     * and onViewAttachedToWindow which helper sits in the tag.
     */
    private class SpacerHolder extends RecyclerView.ViewHolder {

        public SpacerHolder(View itemView) {
            super(itemView);
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {

        public CardHolder(View itemView) {
            super(itemView);
        }
    }

    private class TopicHolder extends RecyclerView.ViewHolder {

        public TopicHolder(View itemView) {
            super(itemView);
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder {

        public ImageHolder(View itemView) {
            super(itemView);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    private class TopicCardHolder extends RecyclerView.ViewHolder {

        public TopicCardHolder(View itemView) {
            super(itemView);
        }
    }

    private class ClassifyViewHolder extends RecyclerView.ViewHolder {

        public ClassifyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class LocationViewHolder extends RecyclerView.ViewHolder {

        public LocationViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives clicks that location rows pass through itemClickRelay. lifeItemBean is whatever
     * object the row hands over.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Object lifeItemBean, int position);
    }
}
