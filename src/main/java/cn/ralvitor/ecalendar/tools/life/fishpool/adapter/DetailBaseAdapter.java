/*
 * Builds a RecyclerView list of FishPoolItemType entries framed by one header row and one footer
 * row. getItemViewType gives the header type 13, then each entry's own type, then the footer type
 * 14. onCreateViewHolder first asks createItemHolder for feed types 0 to 11 and otherwise builds
 * banner, list, empty-state, loading-footer or spacer holders. Feed rows wrap an item object kept
 * as the root view's tag, which onBindViewHolder reads back, indexing dataList by position minus
 * headerCount. Video holders are collected so releaseVideos can reach their players, and
 * overridable hooks set per-row flags and an optional extra footer.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.bean.FocusOrFansItemBean;
import cn.ralvitor.ecalendar.bean.TextItemBean;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.BooleanCallback;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.AttentionListItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.CategoryBannerHolder;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.EightPictureDetail;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.EmptyAttentionItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.EmptyPostItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.FishDetailFooter;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.FishDetailHolder;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.FivePictureDetail;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.FourPictureDetail;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.NinePictureItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.OnePictureItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.PlaceholderItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.SevenPictureItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.SixPictureItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.ThreePictureItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.TwoPictureItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.VideoBaseItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.VideoDetailItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.listener.ListStateListener;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses can change every feed row by overriding getExtraItem and the four flag methods near
 * the end of the class, without touching the view-type switches.
 */
public class DetailBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static and non-final, so the value is shared by every instance of this adapter;
     * getItemCount, getItemViewType and onBindViewHolder all use it, and changing it shifts the
     * data index for every adapter at once.
     */
    public static int headerCount = 1;
    /**
     * Also static; only getItemCount reads it, and every position at or past dataList.size() +
     * headerCount gets the footer type regardless of this value.
     */
    public static int footerCount = 1;

    /**
     * Neither factory switch has a case for 13, so the header row falls to the default branch and
     * becomes a 1-pixel spacer.
     */
    private final int headerType = 13;
    /**
     * Matches case 14 in onCreateViewHolder, which builds the loading footer; a data entry
     * reporting 14 would get a loading footer too.
     */
    private final int footerType = 14;

    /**
     * Kept as passed to setData; when it is null or empty the adapter reports zero rows, so
     * getItemViewType and onBindViewHolder are not reached.
     */
    private List<? extends FishPoolItemType> dataList;
    private Activity activity;

    private BooleanCallback pageListener;

    /**
     * Only the most recently created footer view is kept, so setLoadingHeight reaches just that
     * one.
     */
    private LoadingViewBottom loadingView;
    /**
     * Remembered so a footer created after setLoadingHeight starts with the newest value.
     */
    private int loadingHeight = 8;

    /**
     * Set while attached and null otherwise; bindItemAt needs it to look up a visible holder.
     */
    private RecyclerView recyclerView;
    /**
     * Handed to each feed item on every bind, so a new listener only reaches rows as they are
     * bound again.
     */
    private @Nullable ItemClickListener<FishPoolItem> listener;

    /**
     * Each type 10 or 11 holder is appended when it is created; releaseVideos walks this list.
     */
    private ArrayList<VideoPlayable> videoHolders = new ArrayList<>();
    /**
     * Passed unchanged into every feed item's bind call.
     */
    private String sourceKey = "";

    public DetailBaseAdapter(Activity activity, String sourceKey) {
        this.activity = activity;
        this.sourceKey = sourceKey;
    }

    /**
     * Implemented by both video holders; getPlayer returns the tag stored on the holder's root
     * view.
     */
    public interface VideoPlayable {
        ListStateListener getPlayer();
    }

    public void setPageListener(BooleanCallback pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * The list is stored as given, not copied; notifyDataSetChanged then rebinds every row, and an
     * exception from either step is printed and swallowed.
     */
    public void setData(List<? extends FishPoolItemType> data) {
        try {
            this.dataList = data;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null result means the type is not a feed type from 0 to 11, and the switch below
        // handles it.
        RecyclerView.ViewHolder holder = createItemHolder(parent, viewType);
        if (holder == null) {
            switch (viewType) {
                // Banner row: the CategoryBannerHolder is stored as the view tag so
                // onBindViewHolder can read it back from itemView.
                case 1001: {
                    CategoryBannerHolder banner = new CategoryBannerHolder(activity, parent);
                    View bannerView = banner.getRootView();
                    bannerView.setTag(banner);
                    holder = new FeedHeaderHolder(bannerView);
                    break;
                }
                // Types 1002 to 1004 keep their item object in the holder itself rather than in a
                // view tag.
                case 1002: {
                    AttentionListItem detailItem = new AttentionListItem(parent);
                    View itemRoot = detailItem.getItemView();
                    holder = new TopicHolder(itemRoot, detailItem);
                    break;
                }
                case 1003: {
                    EmptyAttentionItem detailItem = new EmptyAttentionItem(parent);
                    View itemRoot = detailItem.getItemView();
                    holder = new ArticleHolder(itemRoot, detailItem);
                    break;
                }
                case 1004: {
                    EmptyPostItem detailItem = new EmptyPostItem(parent);
                    View itemRoot = detailItem.getItemView();
                    holder = new EventHolder(itemRoot, detailItem);
                    break;
                }
                // The footer is forced to AppConstants.screenWidth; when the view has no layout
                // params yet, new ones are made with wrap-content height and attached.
                case 14: {
                    loadingView = new LoadingViewBottom(activity);
                    RecyclerView.LayoutParams lp =
                            (RecyclerView.LayoutParams) loadingView.getLayoutParams();
                    if (lp != null) {
                        lp.width = AppConstants.screenWidth;
                    } else {
                        lp = new RecyclerView.LayoutParams(AppConstants.screenWidth,
                                RecyclerView.LayoutParams.WRAP_CONTENT);
                        loadingView.setLayoutParams(lp);
                    }
                    loadingView.setLoadingVisible(loadingHeight);
                    holder = new LoadingHolder(loadingView);
                    break;
                }
                // Type 12 gives a 15dp gap; every other unhandled type, including the header type
                // 13 and code 1000, gives a 1-pixel TextView.
                case 12:
                default: {
                    TextView spacer = new TextView(activity);
                    spacer.setHeight(viewType == 12 ? CommonUtils.dpToPx(activity, 15) : 1);
                    holder = new SpacerHolder(spacer);
                    break;
                }
            }
        }
        return holder;
    }

    /**
     * Returns null for any type outside 0 to 11. Each branch tags the root view with its item
     * object, and onBindViewHolder casts that tag to FishDetailHolder, so every item class built
     * here has to be one.
     */
    private RecyclerView.ViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        BaseFeedHolder feedHolder;
        switch (viewType) {
            case 0: {
                PlaceholderItem detailItem = new PlaceholderItem(activity, parent);
                View itemRoot = detailItem.getRootView();
                itemRoot.setTag(detailItem);
                feedHolder = new FeedFooterHolder(itemRoot);
                break;
            }
            case 1: {
                OnePictureItem detailItem = new OnePictureItem(activity, parent);
                View itemRoot = detailItem.getRootView();
                itemRoot.setTag(detailItem);
                feedHolder = new FeedTopHolder(itemRoot);
                break;
            }
            case 2: {
                TwoPictureItem detailItem = new TwoPictureItem(activity, parent);
                View itemRoot = detailItem.getRootView();
                itemRoot.setTag(detailItem);
                feedHolder = new FeedTagHolder(itemRoot);
                break;
            }
            case 3: {
                ThreePictureItem detailItem = new ThreePictureItem(activity, parent);
                View itemRoot = detailItem.getRootView();
                itemRoot.setTag(detailItem);
                feedHolder = new FeedBannerHolder(itemRoot);
                break;
            }
            case 4: {
                FourPictureDetail detailItem = new FourPictureDetail(activity, parent);
                View itemRoot = detailItem.getRootView();
                itemRoot.setTag(detailItem);
                feedHolder = new FeedCompactHolder(itemRoot);
                break;
            }
            case 5: {
                FivePictureDetail detailItem = new FivePictureDetail(activity, parent);
                View itemRoot = detailItem.getRootView();
                itemRoot.setTag(detailItem);
                feedHolder = new FeedSimpleHolder(itemRoot);
                break;
            }
            case 6: {
                SixPictureItem detailItem = new SixPictureItem(activity, parent);
                View itemRoot = detailItem.getRootView();
                itemRoot.setTag(detailItem);
                feedHolder = new FeedPanelHolder(itemRoot);
                break;
            }
            case 7: {
                SevenPictureItem detailItem = new SevenPictureItem(activity, parent);
                View itemRoot = detailItem.getRootView();
                itemRoot.setTag(detailItem);
                feedHolder = new FeedListHolder(itemRoot);
                break;
            }
            case 8: {
                EightPictureDetail detailItem = new EightPictureDetail(activity, parent);
                View itemRoot = detailItem.getRootView();
                itemRoot.setTag(detailItem);
                feedHolder = new FeedCardHolder(itemRoot);
                break;
            }
            case 9: {
                NinePictureItem detailItem = new NinePictureItem(activity, parent);
                View itemRoot = detailItem.getRootView();
                itemRoot.setTag(detailItem);
                feedHolder = new ShareFeedHolder(itemRoot);
                break;
            }
            case 10: {
                VideoBaseItem detailItem = new VideoBaseItem(activity, parent);
                View itemRoot = detailItem.getRootView();
                itemRoot.setTag(detailItem);
                feedHolder = new VideoHengHolderDetail(itemRoot);
                // Video rows are also recorded for releaseVideos; their getPlayer casts this same
                // tag to ListStateListener.
                videoHolders.add((VideoHengHolderDetail) feedHolder);
                break;
            }
            case 11: {
                VideoDetailItem detailItem = new VideoDetailItem(activity, parent);
                View itemRoot = detailItem.getRootView();
                itemRoot.setTag(detailItem);
                feedHolder = new VideoShuHolderDetail(itemRoot);
                videoHolders.add((VideoShuHolderDetail) feedHolder);
                break;
            }
            default:
                feedHolder = null;
        }
        // getExtraItem is called once per new holder and the result stays with that holder; the
        // default null adds nothing.
        if (feedHolder != null) {
            feedHolder.attachExtra(getExtraItem());
        }
        return feedHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // adapter positions include the header row, the data list does not
        int dataIndex = position - headerCount;
        // Header and footer rows use these two holder types and are skipped, so a dataIndex of -1
        // or dataList.size() is never read. Example: position 1 reads entry 0.
        if (!(holder instanceof LoadingHolder) && !(holder instanceof SpacerHolder)) {
            if (holder instanceof BaseFeedHolder) {
                BaseFeedHolder feedHolder = (BaseFeedHolder) holder;
                // The tag was set in createItemHolder; the entry at this index must implement
                // FishPoolItem for the cast on the next line.
                FishDetailHolder fishHolder = (FishDetailHolder) feedHolder.itemRoot.getTag();
                fishHolder.setListener(listener);
                FishPoolItem feedItem = (FishPoolItem) dataList.get(dataIndex);
                // Display flags come from the overridable methods and are applied on every bind,
                // before the item's bind call.
                fishHolder.setShowChat(showChatEnabled());
                fishHolder.setHeadClickable(headClickableEnabled());
                fishHolder.setMoreVisible(moreVisibleEnabled());
                fishHolder.setTimeVisible(timeVisibleEnabled());
                // The adapter position, which includes the header offset, is passed on rather than
                // dataIndex.
                fishHolder.bind(feedItem, position, sourceKey);
                // Runs after the item bind and refreshes only the extra footer, doing nothing when
                // getExtraItem returned null.
                feedHolder.bindFeed(feedItem, position);
            } else if (holder instanceof FeedHeaderHolder) {
                // Types 1002 and 1003 below need FocusOrFansItemBean and TextItemBean entries,
                // or their casts fail. The banner row and type 1004 accept any entry.
                CategoryBannerHolder bannerHolder =
                        (CategoryBannerHolder) ((FeedHeaderHolder) holder).itemView.getTag();
                FishPoolItemType item = dataList.get(dataIndex);
                // The page listener is handed over on each bind, so a listener set later reaches
                // the banner the next time it is bound.
                bannerHolder.setPageListener(pageListener);
                bannerHolder.bindBanner(item);
            } else if (holder instanceof TopicHolder) {
                ((TopicHolder) holder).bind((FocusOrFansItemBean) dataList.get(dataIndex), position);
            } else if (holder instanceof ArticleHolder) {
                ((ArticleHolder) holder).bind((TextItemBean) dataList.get(dataIndex),
                        position);
            } else if (holder instanceof EventHolder) {
                ((EventHolder) holder).bind(dataList.get(dataIndex), position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // No header or footer rows appear when there is no data. Example: three entries give 3 + 1
        // + 1 = 5 rows.
        return isEmpty() ? 0 : dataList.size() + headerCount + footerCount;
    }

    private boolean isEmpty() {
        return dataList == null || dataList.size() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With three entries, position 0 returns 13, positions 1 to 3 ask entries 0 to 2 for their
        // type, and position 4 returns 14.
        if (position < headerCount) {
            return headerType;
        } else if (position < dataList.size() + headerCount) {
            return dataList.get(position - headerCount).getItemViewType();
        } else {
            return footerType;
        }
    }

    /**
     * Keeps the view so bindItemAt can find holders; onDetachedFromRecyclerView clears it.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Calls onRetry on the player of every video holder this adapter has created. One try block
     * wraps the whole loop, so an exception from one player skips the rest.
     */
    public void releaseVideos() {
        if (videoHolders.size() > 0) {
            try {
                for (VideoPlayable holder : videoHolders) {
                    holder.getPlayer().onRetry();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes only the extra footer of the row at an adapter position, which counts the header.
     * Does nothing when detached, when the item is not a FishPoolItem, or when that position has
     * no laid-out holder, since findViewHolderForAdapterPosition returns null then.
     */
    public void bindItemAt(FishPoolItemType item, int position) {
        if (recyclerView != null && item instanceof FishPoolItem) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder instanceof BaseFeedHolder) {
                ((BaseFeedHolder) holder).bindFeed((FishPoolItem) item, position);
            }
        }
    }

    /**
     * Updates the live footer at once and keeps the value for footers created later.
     */
    public void setLoadingHeight(int loadingHeight) {
        this.loadingHeight = loadingHeight;
        if (loadingView != null) {
            loadingView.setLoadingVisible(loadingHeight);
        }
    }

    public void setListener(@Nullable ItemClickListener<FishPoolItem> listener) {
        this.listener = listener;
    }

    /**
     * Called once for each new feed holder, which inflates the returned object into its own
     * layout_bottom and keeps it for bindFeed.
     */
    public FishDetailFooter getExtraItem() {
        return null;
    }

    /**
     * Read on every feed bind; the defaults show chat, make the head clickable, show the more
     * button and hide the time.
     */
    public boolean showChatEnabled() {
        return true;
    }

    public boolean headClickableEnabled() {
        return true;
    }

    public boolean moreVisibleEnabled() {
        return true;
    }

    public boolean timeVisibleEnabled() {
        return false;
    }

    /**
     * LoadingHolder, SpacerHolder and FeedHeaderHolder carry no state; onBindViewHolder tells rows
     * apart by holder class alone.
     */
    private class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    private class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View itemView) {
            super(itemView);
        }
    }

    private class FeedHeaderHolder extends RecyclerView.ViewHolder {
        public FeedHeaderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Base for the feed rows of types 0 to 11; itemRoot is the same view as itemView.
     */
    private class BaseFeedHolder extends RecyclerView.ViewHolder {
        public View itemRoot;
        private FishDetailFooter extraItem;

        public BaseFeedHolder(View itemRoot) {
            super(itemRoot);
            this.itemRoot = itemRoot;
        }

        /**
         * The extra is stored before the null and container checks, so bindFeed still binds it
         * even when the layout has no layout_bottom and nothing was inflated.
         */
        public void attachExtra(FishDetailFooter extraItem) {
            this.extraItem = extraItem;
            if (extraItem == null) return;
            ViewGroup container = itemRoot.findViewById(R.id.layout_bottom);
            if (container != null) {
                extraItem.inflateContent(container);
            }
        }

        public void bindFeed(FishPoolItem feed, int index) {
            if (extraItem != null) {
                extraItem.bind(feed, index);
            }
        }
    }

    /**
     * This and the following feed subclasses add nothing beyond BaseFeedHolder.
     */
    private class FeedTopHolder extends BaseFeedHolder {
        public FeedTopHolder(View itemRoot) {
            super(itemRoot);
        }
    }

    private class FeedTagHolder extends BaseFeedHolder {
        public FeedTagHolder(View itemRoot) {
            super(itemRoot);
        }
    }

    private class FeedBannerHolder extends BaseFeedHolder {
        public FeedBannerHolder(View itemRoot) {
            super(itemRoot);
        }
    }

    private class FeedCompactHolder extends BaseFeedHolder {
        public FeedCompactHolder(View itemRoot) {
            super(itemRoot);
        }
    }

    private class FeedSimpleHolder extends BaseFeedHolder {
        public FeedSimpleHolder(View itemRoot) {
            super(itemRoot);
        }
    }

    private class FeedPanelHolder extends BaseFeedHolder {
        public FeedPanelHolder(View itemRoot) {
            super(itemRoot);
        }
    }

    private class FeedListHolder extends BaseFeedHolder {
        public FeedListHolder(View itemRoot) {
            super(itemRoot);
        }
    }

    private class FeedCardHolder extends BaseFeedHolder {
        public FeedCardHolder(View itemRoot) {
            super(itemRoot);
        }
    }

    private class ShareFeedHolder extends BaseFeedHolder {
        public ShareFeedHolder(View itemRoot) {
            super(itemRoot);
        }
    }

    /**
     * getPlayer casts the root view's tag, which createItemHolder sets to the VideoBaseItem, so
     * that item must implement ListStateListener.
     */
    public class VideoHengHolderDetail extends BaseFeedHolder implements VideoPlayable {

        public VideoHengHolderDetail(View itemView) {
            super(itemView);
        }

        @Override
        public ListStateListener getPlayer() {
            return (ListStateListener) itemView.getTag();
        }
    }

    /**
     * Same as the type 10 holder, but the tag is the VideoDetailItem created for type 11.
     */
    public class VideoShuHolderDetail extends BaseFeedHolder implements VideoPlayable {
        public VideoShuHolderDetail(View itemView) {
            super(itemView);
        }

        @Override
        public ListStateListener getPlayer() {
            return (ListStateListener) itemView.getTag();
        }
    }

    /**
     * Holds the type 0 placeholder row; as a feed holder its entry is still cast to FishPoolItem
     * on bind.
     */
    private class FeedFooterHolder extends BaseFeedHolder {
        public FeedFooterHolder(View itemRoot) {
            super(itemRoot);
        }
    }

    /**
     * Keeps the AttentionListItem directly, since its root view carries no tag.
     */
    private class TopicHolder extends RecyclerView.ViewHolder {
        private AttentionListItem detailItem;

        public TopicHolder(@NonNull View itemView, AttentionListItem detailItem) {
            super(itemView);
            this.detailItem = detailItem;
        }

        public void bind(FocusOrFansItemBean data, int position) {
            detailItem.bind(data, position);
        }
    }

    private class ArticleHolder extends RecyclerView.ViewHolder {
        private EmptyAttentionItem detailItem;

        public ArticleHolder(@NonNull View itemView, EmptyAttentionItem detailItem) {
            super(itemView);
            this.detailItem = detailItem;
        }

        public void bind(TextItemBean data, int position) {
            detailItem.bind(data, position);
        }
    }

    private class EventHolder extends RecyclerView.ViewHolder {
        private EmptyPostItem detailItem;

        public EventHolder(@NonNull View itemView, EmptyPostItem detailItem) {
            super(itemView);
            this.detailItem = detailItem;
        }

        public void bind(Object data, int position) {
            detailItem.bind(data, position);
        }
    }
}
