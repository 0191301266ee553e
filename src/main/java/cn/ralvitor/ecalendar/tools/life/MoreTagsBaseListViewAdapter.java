/*
 * Feeds a RecyclerView with a list of life-feed cards framed by one header row and one footer row.
 * Each item's viewType picks, in onCreateViewHolder, a card object whose root view becomes the
 * holder's itemView and carries the card as its tag. onBindViewHolder then picks a branch by
 * holder class, reads the card back from the tag and hands it the Life_ItemBean at the position
 * minus the header. The category key given to the constructor fixes the item style, the statistics
 * mode and the position prefix shared by every bind. The header is a thin hint bar that
 * showRefreshNum opens and collapseHint animates shut, and the footer is a loading view whose
 * state setLoadingOffset pushes through.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.question.viewholder.QuestionTopViewHolder;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.video.ShortVideoRecomViewHolder;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Calendar;

public class MoreTagsBaseListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's data: each entry supplies the viewType that drives holder creation and a data
     * object that every bind casts to Life_ItemBean. A null list is treated the same as an empty
     * one.
     */
    protected ArrayList<LifeListItem> items = new ArrayList<>();
    /**
     * Points to the header TextView created most recently by onCreateViewHolder; it stays null
     * until the header row is first created, and showRefreshNum and collapseHint do nothing while
     * it is null.
     */
    private TextView hintView;
    protected Activity activity;
    /**
     * JSON text built once in the constructor and passed unchanged to every card's reporting call.
     */
    protected String categoryParams = "";
    private String categoryId = "";
    /**
     * Prefix such as "-1.3." that each bind completes with the one-based item index.
     */
    private String positionPrefix;
    /**
     * Full height in pixels of the opened hint bar, taken from 35dp; collapseHint animates from
     * this value down to 1.
     */
    private int hintHeight;
    protected String sourceKey;
    /**
     * headerCount and footerCount fix the offset between adapter positions and list indexes: item
     * i sits at adapter position i + headerCount.
     */
    private int headerCount = 1;
    private int footerCount = 1;
    /**
     * Both types are constant values so they can serve as switch case labels; an item whose own
     * viewType equals 28 or 29 would be created as a header or footer instead of as a card.
     */
    private final int headerViewType = 28;
    private final int footerViewType = 29;
    /**
     * Style number passed to each card's bind call: 30 for the video tab key, 28 for every other
     * key.
     */
    private int itemStyle;
    /**
     * Last loading state given to the footer, kept so that a footer created later starts in that
     * state.
     */
    private int loadingOffset = 8;
    /**
     * Footer view created most recently; setLoadingOffset updates it directly when it exists.
     */
    private LoadingViewBottom loadingView;
    private Calendar calendar;
    /**
     * When true, most card branches in onBindViewHolder set pv add type 100 and switch statistics
     * on before reporting.
     */
    private boolean compactMode = false;
    /**
     * Tab position from the constructor, passed unchanged to the video news, feed and post cards.
     */
    private int tabPosition = 0;

    /**
     * categoryKey must not be null, since startsWith is called on it.
     */
    public MoreTagsBaseListViewAdapter(Activity act, String categoryKey, int position, String categoryId) {
        activity = act;
        sourceKey = categoryKey;
        this.categoryId = categoryId;
        this.tabPosition = position;
        // A key starting with fromFootVideoTab selects non-compact mode, style 30 and prefix root
        // -1; every other key selects compact mode, style 28 and root -3. For example, the video
        // tab at position 2 gives the prefix "-1.3.", so its first item reports "-1.3.1".
        if (categoryKey.startsWith(ArticleRequestEvent.fromFootVideoTab)) {
            compactMode = false;
            itemStyle = 30;
            positionPrefix = "-1." + (position + 1) + ".";
        } else {
            compactMode = true;
            itemStyle = 28;
            positionPrefix = "-3." + (position + 1) + ".";
        }
        // categoryParams starts empty, so the resulting JSON carries only category_id.
        categoryParams = CommonUtils.putJsonField(categoryParams, "category_id", categoryId);
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        hintHeight = CommonUtils.dpToPx(act, 35.0F);
    }

    /**
     * Replaces the list reference without notifying anyone; callers must call a RecyclerView
     * notify method afterwards for the rows to change. The list is kept by reference, so later
     * edits to it are seen on the next bind.
     */
    public void setItems(ArrayList<LifeListItem> temp) {
        items = temp;
    }

    @Override
    public int getItemCount() {
        // An empty or null list shows only the header, so no footer appears. Otherwise the count
        // is the items plus one header and one footer; 10 items give 12 rows, with the footer at
        // position 11.
        if (isEmpty()) {
            return headerCount;
        } else {
            return items.size() + headerCount + footerCount;
        }
    }

    private boolean isEmpty() {
        if (items == null || items.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each card branch creates the card, takes its root view and wraps that view in a holder class
     * specific to that branch. onBindViewHolder dispatches on that class. Types 13 to 15 share
     * TagViewHolder and pass viewType into the card constructor.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 1: {
                // The card is kept as the view's tag because the holder classes hold no reference
                // to it. Bind, recycle and attach code all cast the tag back to this card class,
                // so the tag type and the holder class must stay paired.
                LifeGiftGoldCard temp = new LifeGiftGoldCard(activity);
                View convertView = temp.getCardView();
                convertView.setTag(temp);
                viewHolder = new HeadlineViewHolder(convertView);
            }
            break;
            case 2: {
                LifeAdViewHolder temp = new LifeAdViewHolder(activity, 0, 3);
                View convertView = temp.getRootView();
                convertView.setTag(temp);
                viewHolder = new GridViewHolder(convertView);
            }
            break;
            case 3: {
                LifeOnePictureCard temp = new LifeOnePictureCard(activity, 3);
                View convertView = temp.getCardView();
                convertView.setTag(temp);
                viewHolder = new CommentViewHolder(convertView);
            }
            break;
            case 4: {
                LifeMorePictureCard temp = new LifeMorePictureCard(activity, 3);
                View convertView = temp.getView();
                convertView.setTag(temp);
                viewHolder = new NewsViewHolder(convertView);
            }
            break;
            case 5: {
                LifeAdViewHolder temp = new LifeAdViewHolder(activity, 1, 3);
                View convertView = temp.getRootView();
                convertView.setTag(temp);
                viewHolder = new WideGridViewHolder(convertView);
            }
            break;
            case 6: {
                LifeLeftPicItem temp = new LifeLeftPicItem(activity, 3);
                View convertView = temp.getRootView();
                convertView.setTag(temp);
                viewHolder = new PictureViewHolder(convertView);
            }
            break;
            case 8: {
                LifeVideoAdCard temp = new LifeVideoAdCard(activity);
                View convertView = temp.getView();
                convertView.setTag(temp);
                viewHolder = new VideoAdHolder(convertView);
            }
            break;
            case 9: {
                LifeAdCardView adItem = new LifeAdCardView(activity, 3);
                View convertView = adItem.getCardView();
                convertView.setTag(adItem);
                viewHolder = new VideoItemViewHolder(convertView);
            }
            break;
            case 10: {
                HotWordCard hotWordCard = new HotWordCard(activity);
                View convertView = hotWordCard.getView();
                convertView.setTag(hotWordCard);
                viewHolder = new BannerViewHolder(convertView);
            }
            break;
            case 11: {
                LifeCommunityCard temp = new LifeCommunityCard(activity);
                View convertView = temp.getCardView();
                convertView.setTag(temp);
                viewHolder = new ChartViewHolder(convertView);
            }
            break;
            case 12: {
                LifeNovelCard novelItem = new LifeNovelCard(activity);
                View convertView = novelItem.getView();
                convertView.setTag(novelItem);
                viewHolder = new SummaryViewHolder(convertView);
            }
            break;
            case 13:
            case 14:
            case 15: {
                LifeVideoNewsCard videoItem = new LifeVideoNewsCard(activity, viewType);
                View convertView = videoItem.getView();
                convertView.setTag(videoItem);
                viewHolder = new TagViewHolder(convertView);
            }
            break;
            case 16: {
                LifeTextCard temp = new LifeTextCard(activity, 3);
                View convertView = temp.getCardView();
                convertView.setTag(temp);
                viewHolder = new ArticleViewHolder(convertView);
            }
            break;
            case 17: {
                LifeFeedCardHolder botCard = new LifeFeedCardHolder(parent);
                View convertView = botCard.getView();
                convertView.setTag(botCard);
                viewHolder = new SpecialViewHolder(convertView);
            }
            break;
            case 19: {
                RecommendGroupHolder recommendGroupHolder = new RecommendGroupHolder(activity, parent);
                View convertView = recommendGroupHolder.getView();
                convertView.setTag(recommendGroupHolder);
                viewHolder = new TopicViewHolder(convertView);
            }
            break;
            case 20: {
                LifeQuestionCard questionCard = new LifeQuestionCard(activity, parent);
                View convertView = questionCard.getView();
                convertView.setTag(questionCard);
                viewHolder = new CardViewHolder(convertView);
            }
            break;
            case 21:{
                LifePoiCardHolder poiCardHolder =  new LifePoiCardHolder(parent);
                View convertView = poiCardHolder.getView();
                convertView.setTag(poiCardHolder);
                viewHolder = new ExpertViewHolder(convertView);
            }
            break;
            case 22:{
                LifePostCardHolder postCardHolder = new LifePostCardHolder(parent);
                View convertView = postCardHolder.getView();
                convertView.setTag(postCardHolder);
                viewHolder = new RecommendViewHolder(convertView);
            }
            break;
            case 23:{
                LifeRecommendGroupHolder recommendGroupHolder = new LifeRecommendGroupHolder(activity, parent);
                View convertView = recommendGroupHolder.getView();
                convertView.setTag(recommendGroupHolder);
                viewHolder = new FeedViewHolder(convertView);
            }
            break;
            // Types 26 and 27 return holders that bind themselves, so no tag is set on them.
            case 26:
                viewHolder = ShortVideoRecomViewHolder.create(parent);
                break;
            case 27:
                viewHolder = QuestionTopViewHolder.create(activity, parent);
                break;
            // The header starts 1 pixel high with a transparent background, so it takes almost no
            // space until showRefreshNum opens it. It is wrapped in a BlankViewHolder, so binding
            // leaves its text and height untouched.
            case headerViewType: {
                hintView = new TextView(activity);
                hintView.setWidth(AppConstants.screenWidth);
                hintView.setHeight(1);
                hintView.setTextSize(14);
                hintView.setTextColor(activity.getResources().getColor(R.color.color_479bf8));
                hintView.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                hintView.setGravity(Gravity.CENTER);
                viewHolder = new BlankViewHolder(hintView);
            }
            break;
            case footerViewType: {
                loadingView = new LoadingViewBottom(activity);
                // Reuses the loading view's own layout params when present, forcing only full
                // screen width; without params, a new RecyclerView.LayoutParams of screen width
                // and wrapped height is set.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) loadingView.getLayoutParams();
                if (params != null) {
                    params.width = AppConstants.screenWidth;
                } else {
                    params = new RecyclerView.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    loadingView.setLayoutParams(params);
                }
                // Applies the stored loadingOffset so that a footer created after setLoadingOffset
                // shows the latest state.
                loadingView.setLoadingVisible(loadingOffset);
                viewHolder = new LoadingViewHolder(loadingView);
            }
            break;
            // Types with no branch, such as 7, 18, 24 or 25, get a zero-height TextView, so such
            // items take no space and bind does nothing for them.
            default: {
                TextView blankItem = new TextView(activity);
                blankItem.setHeight(0);
                viewHolder = new BlankViewHolder(blankItem);
            }
            break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Index into items: the header occupies adapter position 0, so position 1 maps to item 0.
        // For the header and footer rows this value is -1 or items.size(), which their blank and
        // loading branches below never read.
        int finalPosition = position - headerCount;
        // Most card branches follow the same order: set the channel key and recycler flag, set the
        // category tag, bind the bean with its index and itemStyle, enable statistics in compact
        // mode, then report with positionPrefix plus the one-based index and categoryParams.
        if (holder instanceof CommentViewHolder) {
            LifeOnePictureCard temp = (LifeOnePictureCard) ((CommentViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            temp.setTag(categoryId);
            temp.bindItem(tempBean, finalPosition, itemStyle);
            if (compactMode) {
                temp.setPvAddType(100);
                temp.setNeedStatistics(true);
            }
            // For example, prefix "-3.2." and index 4 report as "-3.2.5".
            temp.bindAdData(tempBean.contentModel, positionPrefix + (finalPosition + 1), categoryParams);
        } else if (holder instanceof VideoItemViewHolder) {
            LifeAdCardView temp = (LifeAdCardView) ((VideoItemViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            temp.setTag(categoryId);
            temp.bindItem(tempBean, finalPosition, itemStyle);
            if (compactMode) {
                temp.setPvAddType(100);
                temp.setStatisticsEnabled(true);
            }
            temp.bindAdText(tempBean.contentModel, positionPrefix + (finalPosition + 1), categoryParams);
        } else if (holder instanceof NewsViewHolder) {
            LifeMorePictureCard temp = (LifeMorePictureCard) ((NewsViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            temp.setTag(categoryId);
            temp.bindData(tempBean, finalPosition, itemStyle);
            if (compactMode) {
                temp.setPvAddType(100);
                temp.setNeedTongji(true);
            }
            temp.setAdInfo(tempBean.contentModel, positionPrefix + (finalPosition + 1), categoryParams);
        } else if (holder instanceof GridViewHolder) {
            LifeAdViewHolder temp = (LifeAdViewHolder) ((GridViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            temp.setTag(categoryId);
            temp.bindItem(tempBean, finalPosition, itemStyle);
            if (compactMode) {
                temp.setPvAddType(100);
                temp.setNeedStatistics(true);
            }
            temp.loadAd(tempBean.contentModel, positionPrefix + (finalPosition + 1), categoryParams);
        } else if (holder instanceof WideGridViewHolder) {
            LifeAdViewHolder temp = (LifeAdViewHolder) ((WideGridViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            temp.setTag(categoryId);
            temp.bindItem(tempBean, finalPosition, itemStyle);
            if (compactMode) {
                temp.setPvAddType(100);
                temp.setNeedStatistics(true);
            }
            temp.loadAd(tempBean.contentModel, positionPrefix + (finalPosition + 1), categoryParams);
        } else if (holder instanceof PictureViewHolder) {
            LifeLeftPicItem temp = (LifeLeftPicItem) ((PictureViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            temp.setTag(categoryId);
            temp.bindItem(tempBean, finalPosition, itemStyle);
            if (compactMode) {
                temp.setPvAddType(100);
                temp.setNeedStatistics(true);
            }
            temp.fillAdData(tempBean.contentModel, positionPrefix + (finalPosition + 1), categoryParams);
        } else if (holder instanceof TagViewHolder) {
            LifeVideoNewsCard temp = (LifeVideoNewsCard) ((TagViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            temp.setTag(categoryId);
            if (compactMode) {
                temp.setPvAddType(100);
                temp.setNeedStatistics(true);
            }
            // The video news card gets its tab position, and its statistics flags, before bindItem
            // runs here, unlike the picture cards above.
            temp.setListPosition(tabPosition);
            temp.bindItem(tempBean, finalPosition, itemStyle);
            temp.reportClick(tempBean.contentModel, positionPrefix + (finalPosition + 1), categoryParams);
        } else if (holder instanceof HeadlineViewHolder) {
            // This card gets no category tag and no compact-mode statistics flags.
            LifeGiftGoldCard temp = (LifeGiftGoldCard) ((HeadlineViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            temp.bindData(tempBean, finalPosition, itemStyle);
            temp.trackAd(tempBean.contentModel, positionPrefix + (finalPosition + 1), categoryParams);
        } else if (holder instanceof BlankViewHolder) {
        } else if (holder instanceof LoadingViewHolder) {
        } else if (holder instanceof VideoAdHolder) {
            LifeVideoAdCard temp = (LifeVideoAdCard) ((VideoAdHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            temp.setTag(categoryId);
            if (compactMode) {
                temp.setPvAddType(100);
                temp.setNeedStatistics(true);
            }
            temp.bindItem(tempBean, finalPosition, itemStyle);
            temp.reportClick(tempBean.contentModel, positionPrefix + (finalPosition + 1), categoryParams);
        } else if (holder instanceof BannerViewHolder) {
            HotWordCard temp = (HotWordCard) ((BannerViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            temp.bindItem(tempBean, finalPosition, itemStyle);
        } else if (holder instanceof ChartViewHolder) {
            LifeCommunityCard temp = (LifeCommunityCard) ((ChartViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            if (compactMode) {
                temp.setPvAddType(100);
                temp.setNeedStatistics(true);
            }
            temp.bindData(tempBean, finalPosition, itemStyle);
            temp.trackAd(tempBean.contentModel, positionPrefix + (finalPosition + 1), categoryParams);
        } else if (holder instanceof SummaryViewHolder) {
            LifeNovelCard temp = (LifeNovelCard) ((SummaryViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            if (compactMode) {
                temp.setPvAddType(100);
                temp.setNeedStatistics(true);
            }
            temp.bindData(tempBean, finalPosition, itemStyle);
            // The novel card reports with an empty first argument instead of the item's
            // contentModel.
            temp.setTongjiData("", positionPrefix + (finalPosition + 1), categoryParams);
        } else if (holder instanceof ArticleViewHolder) {
            LifeTextCard temp = (LifeTextCard) ((ArticleViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            temp.setChannelKey(sourceKey);
            temp.setIsRecyclerView(true);
            temp.setTag(categoryId);
            temp.bindItem(tempBean, finalPosition, itemStyle);
            if (compactMode) {
                temp.setPvAddType(100);
                temp.setNeedStatistics(true);
            }
            temp.bindAdData(tempBean.contentModel, positionPrefix + (finalPosition + 1), categoryParams);
        } else if (holder instanceof SpecialViewHolder) {
            LifeFeedCardHolder bootCard = (LifeFeedCardHolder) ((SpecialViewHolder) holder).contentView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            // This card and the post card below receive the raw adapter position, which is one
            // more than the item index, together with the tab position and category id.
            bootCard.bindItem(tempBean,position, tabPosition,categoryId);
        } else if (holder instanceof TopicViewHolder) {
            RecommendGroupHolder recommendGroupHolder = (RecommendGroupHolder) ((TopicViewHolder) holder).itemView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            recommendGroupHolder.bind(tempBean,finalPosition,itemStyle);
        } else if (holder instanceof CardViewHolder) {
            LifeQuestionCard questionCard = (LifeQuestionCard) ((CardViewHolder) holder).itemView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            questionCard.bindItem(tempBean);
        }else if (holder instanceof ExpertViewHolder){
            // This holder has no contentView field, so the card is read from itemView, the same
            // view the tag was set on.
            LifePoiCardHolder poiCardHolder =  (LifePoiCardHolder) holder.itemView.getTag();;
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            poiCardHolder.bindItem(tempBean);
        }else if (holder instanceof RecommendViewHolder){
            LifePostCardHolder postCardHolder = (LifePostCardHolder) holder.itemView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            postCardHolder.bind(tempBean,position, tabPosition,categoryId);
        }else if (holder instanceof FeedViewHolder){
            LifeRecommendGroupHolder recommendGroupHolder = (LifeRecommendGroupHolder) ((FeedViewHolder) holder).itemView.getTag();
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            recommendGroupHolder.bindData(tempBean,finalPosition,itemStyle);
        } else if (holder instanceof ShortVideoRecomViewHolder) {
            ShortVideoRecomViewHolder recomViewHolder = (ShortVideoRecomViewHolder) holder;
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            // The short-video holder binds itself with the item index; no tag lookup is involved.
            recomViewHolder.bind(tempBean, finalPosition);
        } else if (holder instanceof QuestionTopViewHolder) {
            QuestionTopViewHolder qaTopHolder = (QuestionTopViewHolder) holder;
            Life_ItemBean tempBean = (Life_ItemBean) items.get(finalPosition).data;
            qaTopHolder.bind(tempBean);
        }
    }

    /**
     * Returns the header type below headerCount, then the item's own viewType, then the footer
     * type. The header check runs first, so position 0 is answered without touching items even
     * when the list is null. With 3 items: position 0 is the header, 1 to 3 are item types and 4
     * is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < headerCount) {
            return headerViewType;
        } else if (position < headerCount + items.size()) {
            return items.get(position - headerCount).viewType;
        } else {
            return footerViewType;
        }
    }

    /**
     * Releases the card behind a recycled holder before it can be rebound to another item. Only
     * the holder classes listed here release their cards; the other card types keep what they hold
     * until they are rebound.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof CommentViewHolder) {
            ((LifeOnePictureCard) ((CommentViewHolder) holder).contentView.getTag()).release();
        } else if (holder instanceof VideoItemViewHolder) {
            ((LifeAdCardView) ((VideoItemViewHolder) holder).contentView.getTag()).release();
        } else if (holder instanceof NewsViewHolder) {
            ((LifeMorePictureCard) ((NewsViewHolder) holder).contentView.getTag()).release();
        } else if (holder instanceof GridViewHolder) {
            ((LifeAdViewHolder) ((GridViewHolder) holder).contentView.getTag()).release();
        } else if (holder instanceof WideGridViewHolder) {
            ((LifeAdViewHolder) ((WideGridViewHolder) holder).contentView.getTag()).release();
        } else if (holder instanceof PictureViewHolder) {
            ((LifeLeftPicItem) ((PictureViewHolder) holder).contentView.getTag()).release();
        } else if (holder instanceof HeadlineViewHolder) {
            ((LifeGiftGoldCard) ((HeadlineViewHolder) holder).contentView.getTag()).release();
        } else if (holder instanceof VideoAdHolder) {
            ((LifeVideoAdCard) ((VideoAdHolder) holder).contentView.getTag()).release();
        } else if (holder instanceof BannerViewHolder) {
            ((HotWordCard) ((BannerViewHolder) holder).contentView.getTag()).release();
        } else if (holder instanceof ChartViewHolder) {
            ((LifeCommunityCard) ((ChartViewHolder) holder).contentView.getTag()).release();
        } else if (holder instanceof SummaryViewHolder) {
            ((LifeNovelCard) ((SummaryViewHolder) holder).contentView.getTag()).release();
        } else if (holder instanceof TopicViewHolder) {
            ((RecommendGroupHolder) ((TopicViewHolder) holder).itemView.getTag()).release();
        } else if (holder instanceof FeedViewHolder){
            ((LifeRecommendGroupHolder) ((FeedViewHolder) holder).itemView.getTag()).release();
        }
    }

    /**
     * The video ad card resumes playback when its row enters the window and pauses it, in the next
     * method, when the row leaves; no other card type is notified.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof VideoAdHolder) {
            ((LifeVideoAdCard) ((VideoAdHolder) holder).contentView.getTag()).resumeVideo();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof VideoAdHolder) {
            ((LifeVideoAdCard) ((VideoAdHolder) holder).contentView.getTag()).pauseVideo();
        }
    }

    /**
     * Opens the header hint: a positive count shows the refresh-number string, and zero or less
     * shows the no-content string. The bar then gets a tinted background and the full hintHeight.
     * Nothing happens if the header has not been created yet.
     */
    public void showRefreshNum(int num) {
        if (hintView != null) {
            if (num > 0) {
                hintView.setText(activity.getResources().getString(R.string.str_refresh_num, num));
            } else {
                hintView.setText(R.string.zan_wu_rest);
            }
            hintView.setBackgroundColor(activity.getResources().getColor(R.color.color_e5f2ff));
            hintView.setHeight(hintHeight);
        }
    }

    /**
     * Shrinks the hint bar from hintHeight to 1 pixel over 150 ms at a linear rate, setting the
     * height on every frame, then makes the background transparent again at the end. The text is
     * left in place. Because the animation always starts at hintHeight, calling this while the bar
     * is already closed makes it jump open and shrink again.
     */
    public void collapseHint() {
        if (hintView != null) {
            ValueAnimator va = ValueAnimator.ofInt(hintHeight, 1);
            va.setDuration(150L);
            va.setInterpolator(new LinearInterpolator());
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int curentValue = (Integer) animation.getAnimatedValue();
                    hintView.setHeight(curentValue);
                }
            });
            va.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    hintView.setBackgroundColor(activity.getResources().getColor(R.color.trans));
                }

                @Override
                public void onAnimationStart(Animator animation) { }

                @Override
                public void onAnimationCancel(Animator animation) { }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            });
            va.start();
        }
    }

    /**
     * Stores the state for footers made later and, when a footer exists, applies it at once.
     */
    public void setLoadingOffset(int offSet) {
        loadingOffset = offSet;
        if (loadingView != null) {
            loadingView.setLoadingVisible(offSet);
        }
    }

    /**
     * Keeps the card's root view as contentView; it is the same object as itemView, so bind code
     * can read the tag through either field.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {
        public View contentView;

        public BaseViewHolder(View view) {
            super(view);
            contentView = view;
        }
    }

    private class ArticleViewHolder extends BaseViewHolder {

        public ArticleViewHolder(View view) {
            super(view);
        }
    }

    private class SummaryViewHolder extends BaseViewHolder {

        public SummaryViewHolder(View view) {
            super(view);
        }
    }

    private class ChartViewHolder extends BaseViewHolder {

        public ChartViewHolder(View view) {
            super(view);
        }
    }

    private class BannerViewHolder extends BaseViewHolder {

        public BannerViewHolder(View view) {
            super(view);
        }
    }

    public class VideoAdHolder extends BaseViewHolder {

        public VideoAdHolder(View view) {
            super(view);
        }
    }

    private class HeadlineViewHolder extends BaseViewHolder {

        public HeadlineViewHolder(View view) {
            super(view);
        }
    }

    private class TagViewHolder extends BaseViewHolder {

        public TagViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for the header hint and for the zero-height filler views; onBindViewHolder does
     * nothing for it.
     */
    private class BlankViewHolder extends RecyclerView.ViewHolder {

        public BlankViewHolder(View view) {
            super(view);
        }
    }

    private class PictureViewHolder extends BaseViewHolder {

        public PictureViewHolder(View view) {
            super(view);
        }
    }

    private class WideGridViewHolder extends BaseViewHolder {

        public WideGridViewHolder(View view) {
            super(view);
        }
    }

    private class GridViewHolder extends BaseViewHolder {

        public GridViewHolder(View view) {
            super(view);
        }
    }

    private class NewsViewHolder extends BaseViewHolder {

        public NewsViewHolder(View view) {
            super(view);
        }
    }

    private class VideoItemViewHolder extends BaseViewHolder {

        public VideoItemViewHolder(View view) {
            super(view);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    private class CommentViewHolder extends BaseViewHolder {

        public CommentViewHolder(View view) {
            super(view);
        }
    }

    /**
     * This holder and the Feed, Expert and Recommend holders below expose only itemView, so their
     * branches read the card tag from it.
     */
    private class TopicViewHolder extends RecyclerView.ViewHolder {

        public TopicViewHolder(View view) {
            super(view);
        }
    }

    private class SpecialViewHolder extends BaseViewHolder {

        public SpecialViewHolder(View view) {
            super(view);
        }
    }
    private class CardViewHolder extends BaseViewHolder{

        public CardViewHolder(View view) {
            super(view);
        }
    }
    private class FeedViewHolder extends RecyclerView.ViewHolder{

        public FeedViewHolder(View view) {
            super(view);
        }
    }

    private class ExpertViewHolder extends RecyclerView.ViewHolder{

        public ExpertViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class RecommendViewHolder extends RecyclerView.ViewHolder {

        public RecommendViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
