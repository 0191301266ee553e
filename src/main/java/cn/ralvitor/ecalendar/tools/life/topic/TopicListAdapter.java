/*
 * Turns a mixed list of topic, feed, record, cycle, fish-pond activity and theme items into rows,
 * each type drawn by its own card or holder class. A ViewTypeProvider picks the row type from the
 * item's class. createItemView then either builds a new card and stores it as the view's tag, or
 * takes the card back from a recycled view, before binding the item. Settings held on the adapter
 * (keyword, style, source, showTitle, showActions, detail mode and listener) are pushed into the
 * cards as they are created or bound. setHighlight and updateTipGoldCount change what rows show
 * and then refresh the whole list.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.LifeEntryBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostStatsBean;
import cn.ralvitor.ecalendar.bean.gson.FishActivityItemBean;
import cn.ralvitor.ecalendar.bean.gson.RecommendThemeDataWrapper;
import cn.ralvitor.ecalendar.bean.net.FocusRecommendThemeWrapper;
import cn.ralvitor.ecalendar.tools.life.GdtAdCard;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.CommunityFeedCard;
import cn.ralvitor.ecalendar.tools.life.fishpool.ThemeItemHolder;
import cn.ralvitor.ecalendar.tools.life.fishpool.holder.ThemeListHolder;
import cn.ralvitor.ecalendar.view.BaseListAdapter;
import cn.ralvitor.ecalendar.view.ViewHolder;
import cn.ralvitor.ecalendar.view.ViewTypeProvider;
import cn.lannenia.story.R;

import java.util.List;

public class TopicListAdapter extends BaseListAdapter {

    /**
     * Row type ids returned by the providers below; they also serve as the case labels in
     * createItemView.
     */
    private static final int TYPE_TOPIC = 0;
	private static final int TYPE_FEED = 1;
	private static final int TYPE_RECORD = 2;
	private static final int TYPE_CYCLE = 3;
	private static final int TYPE_FISH = 4; // 鱼塘活动
    private static final int TYPE_THEME = 5; // 主题
    private static final int TYPE_FOCUS_THEME = 6; // 可关注的主题
	/**
	 * Reported as the view type count; the ids above run from 0 to 6.
	 */
	private static final int VIEW_TYPE_COUNT = 8;

	/**
	 * Pushed into each topic card when non-empty. The source/style constructor leaves it empty.
	 */
	private String keyword = "";

	private boolean showTitle = true;

    /**
     * Passed to topic, feed and record cards on every bind. It stays empty unless it is given to
     * the second constructor.
     */
    private String source = "";

    /**
     * 卡片样式，默认为-1
     */
    private int style = -1;

    /**
     * Sets the focus option on topic and feed cards, but only when a card is first built, so a
     * later change does not reach cards that already exist.
     */
    private boolean showActions = true;

    /**
     * Handed to record and fish-activity cards when they are created.
     */
    public boolean compact = false;
    /**
     * Passed to every topic card on bind; setCompact writes this field.
     */
    private boolean detailMode = false;

    private ItemActionListener itemListener;
	
	public TopicListAdapter(Activity activity, Context context, List dl, String keyword){
		// The checks run in order and the first matching class wins. An item matching none of them
		// becomes TYPE_TOPIC, which createItemView casts to LifePost.
		super(activity, context, dl, new ViewTypeProvider() {

            @Override
            public int getLayoutId(int position, Object object) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return VIEW_TYPE_COUNT;
            }

            @Override
            public int getItemType(int position, Object object) {
                if (object instanceof CommunityFeedContentBean) {
                    return TYPE_FEED;
                } else if (object instanceof LifeEntryBean) {
                    return TYPE_RECORD;
                } else if (object instanceof CycleItemBean) {
                	return TYPE_CYCLE;
                } else if (object instanceof FishActivityItemBean) {
					return TYPE_FISH;
				} else if (object instanceof RecommendThemeDataWrapper) {
                    return TYPE_THEME;
				} else if (object instanceof FocusRecommendThemeWrapper) {
					return TYPE_FOCUS_THEME;
				} else {
					return TYPE_TOPIC;
				}
            }
        });
		this.keyword = keyword;
	}

	/**
	 * 构造函数
	 * @param activity Activity
	 * @param context Context
	 * @param dl 数据列表
	 * @param source 来源
	 * @param style 卡片样式
     */
	public TopicListAdapter(Activity activity, Context context, List dl, String source, int style) {
	    // Uses the same class-to-type mapping as the keyword constructor. This constructor sets
	    // style and source and leaves the keyword empty.
	    super(activity, context, dl, new ViewTypeProvider() {

            @Override
            public int getLayoutId(int position, Object object) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return VIEW_TYPE_COUNT;
            }

            @Override
            public int getItemType(int position, Object object) {
                if (object instanceof CommunityFeedContentBean) {
                    return TYPE_FEED;
                } else if (object instanceof LifeEntryBean) {
                    return TYPE_RECORD;
                } else if (object instanceof CycleItemBean) {
                    return TYPE_CYCLE;
                } else if (object instanceof FishActivityItemBean) {
                    return TYPE_FISH;
                } else if (object instanceof RecommendThemeDataWrapper) {
                    return TYPE_THEME;
                } else if (object instanceof FocusRecommendThemeWrapper) {
                    return TYPE_FOCUS_THEME;
                } else {
                    return TYPE_TOPIC;
                }
            }
        });

        // Style 4 forbids news sharing on topic cards and style 5 highlights feed cards; both take
        // effect when a card is created.
        this.style = style;
        this.source = source;
    }

    /**
     * Stores the flag in detailMode, which each topic card receives on bind; the public compact
     * field is not changed.
     */
    public void setCompact(boolean compact) {
	    detailMode = compact;
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

	public void setShowActions(boolean showActions){
		this.showActions = showActions;
	}

	/**
	 * Returns the current keyword.
	 */
	public String checkActivity(){
		return this.keyword;
	}
	
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	
	/**
	 * Does nothing; rows of every type are bound inside createItemView.
	 */
	@Override
	public void bindItemView(int position, ViewHolder holder, Object itemData) {

    }

    // 高亮显示的位置
    private int highlightIndex = -1;

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		
		// Each case keeps one card per row view in the view's tag. The card is built once when
		// convertView is null, then fetched and rebound for recycled rows of the same type.
		int itemType = getItemViewType(position);
		
		switch (itemType) {
		case TYPE_TOPIC:
			LifePost item = (LifePost) items.get(position);
			LifeDataItemCard lifeCard = null;
			if(convertView == null){
				lifeCard = new LifeDataItemCard(activity, this);
				lifeCard.setShowFocus(showActions);
				lifeCard.setForbidNewsShare(4 == style);
				convertView = lifeCard.getView();
				convertView.setTag(lifeCard);
			}else{
				lifeCard = (LifeDataItemCard) convertView.getTag();				
			}
			
			// The keyword is pushed only when non-empty, so an empty keyword leaves whatever topic
			// the card already holds.
			if (!TextUtils.isEmpty(keyword)) {
				lifeCard.setTopic(keyword);
			}

			// showTitle decides whether the row can be clicked: it sets clickability on topic
			// cards and profile clickability on feed cards.
			lifeCard.setClickable(showTitle);
			lifeCard.bind(item, position, style, source, detailMode);
			lifeCard.setItemListener(itemListener);
			break;
		case TYPE_FEED:
			CommunityFeedContentBean itemData = (CommunityFeedContentBean) items.get(position);
			CommunityFeedCard feedCard = null;
			if(convertView == null){
				feedCard = new CommunityFeedCard(activity, this);
				feedCard.setFocusEnabled(showActions);
                feedCard.setHighlighted(5 == style);
				convertView = feedCard.getView();
				convertView.setTag(feedCard);
			}else{
				feedCard = (CommunityFeedCard) convertView.getTag();
			}
			feedCard.setProfileClickable(showTitle);
			// Feed cards receive the inner item bean, not the wrapper held in the list.
			feedCard.bindFeed(itemData.item, position, style, source);
			feedCard.setAppreciateListener(itemListener);
			break;
			
		case TYPE_RECORD:
			
			LifeEntryBean recordData = (LifeEntryBean) items.get(position);
			GdtAdCard recordCard;
			if(convertView == null){
				recordCard = new GdtAdCard(activity, compact);
				convertView = recordCard.getCardView();
				convertView.setTag(recordCard);
			}else{
				recordCard = (GdtAdCard) convertView.getTag();
			}
			
			recordCard.bind(recordData, style, position, source);
			
			break;

		case TYPE_CYCLE:
			CycleItemBean cycleData = (CycleItemBean) items.get(position);
			ThemeItemHolder cyclCard;
			if(convertView == null){
				cyclCard = new ThemeItemHolder(activity);
				convertView = cyclCard.getView();
				convertView.setTag(cyclCard);
			}else{
				cyclCard = (ThemeItemHolder) convertView.getTag();
			}

			cyclCard.bind(cycleData, position);
			break;
		case TYPE_FISH:
			FishActivityItemBean actData = (FishActivityItemBean) items.get(position);
			FishActivityCard actCard;
			if (convertView == null) {
				actCard = new FishActivityCard(activity, compact);
				convertView = actCard.getView();
				convertView.setTag(actCard);
			} else {
				actCard = (FishActivityCard) convertView.getTag();
			}

			actCard.bind(actData);
			break;
		case TYPE_THEME:
            ThemeListHolder themeHolder;
            if (convertView == null) {
                themeHolder = new ThemeListHolder(activity, style);
                // Recycled rows are read back through getTag, so the view that createView returns
                // must carry the holder as its tag.
                convertView = themeHolder.createView(parent, R.layout.list_item_theme_horizontal_list);
            } else {
                themeHolder = (ThemeListHolder) convertView.getTag();
            }
            RecommendThemeDataWrapper data = (RecommendThemeDataWrapper) items.get(position);
            // With a highlight index, the row marks that theme as selected; otherwise it binds
            // normally. Focus-theme rows below take their list and id from the nested recommend
            // object.
            if (highlightIndex == -1) {
                themeHolder.bindData(data);
            } else {
                themeHolder.bindThemesSelected(data.circleDtoList, data.id, highlightIndex);
            }
            break;
		case TYPE_FOCUS_THEME:
			ThemeListHolder focusThemeHolder;
			if (convertView == null) {
				focusThemeHolder = new ThemeListHolder(activity, style);
				convertView = focusThemeHolder.createView(parent, R.layout.list_item_theme_horizontal_list);
			} else {
				focusThemeHolder = (ThemeListHolder) convertView.getTag();
			}
			FocusRecommendThemeWrapper focusData = (FocusRecommendThemeWrapper) items.get(position);
			if (highlightIndex == -1) {
				focusThemeHolder.bindThemes(focusData.recommend.circle_dto_list, focusData.recommend.id);
			} else {
				focusThemeHolder.bindThemesSelected(focusData.recommend.circle_dto_list, focusData.recommend.id, highlightIndex);
			}
			break;
		}
		
		return convertView;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

    /**
     * 以指定的高亮位置刷新一次列表，刷新后恢复默认
     * @param highlight 高亮位置
     */
    public void setHighlight(int highlight) {
        this.highlightIndex = highlight;
        notifyDataSetChanged();
        this.highlightIndex = -1;
    }


    public void updateTipGoldCount(int tip_gold_count, int position) {
        // Positions at or past the end of the list are ignored. A feed item stores the count in
        // its stats and a LifePost stores it in tipGoldCount. Other item types are left unchanged,
        // but the list is still refreshed. Example: if position 2 holds a feed with stats, its
        // tip_gold_count is set and then the visible rows redraw.
        if (items == null || position >= items.size()) {
            return;
        }

        Object item = items.get(position);
        if (item == null) {
            return;
        } else if (item instanceof CommunityFeedContentBean) {
            CommunityFeedBean feed = ((CommunityFeedContentBean) item).item;
            if (feed != null) {
                CommunityPostStatsBean stats = feed.stats;
                if (stats != null) {
                    stats.tip_gold_count = tip_gold_count;
                }
            }
        } else if (item instanceof LifePost){
            ((LifePost) item).tipGoldCount = tip_gold_count;
        }

        notifyDataSetChanged();
    }

	@Override
	public boolean isCustomItem(int position) {
		return true;
	}

    /**
     * Callback handed to topic cards as their item listener and to feed cards as their appreciate
     * listener; it receives a string and the row position.
     */
    public interface ItemActionListener {
        void onAction(String s, int position);
    }
}
