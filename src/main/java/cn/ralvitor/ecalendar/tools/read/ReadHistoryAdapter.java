/*
 * Backs the reading collect or history list. The constructor's type is 0 for collect or 1 for
 * history, and it picks an id prefix and a channel key for the cards. getItemViewType folds each
 * item's viewType into three slots: 4 becomes 1 (more pictures), 9 becomes 2 (ad card), and 3 or
 * anything else becomes 0 (one picture). getView builds or reuses the matching card from the
 * recycled view's tag. It binds the card with the item's bean, its position, a page size of 26 and
 * an id made from the prefix and the one-based position.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.tools.life.LifeAdCardView;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.LifeMorePictureCard;
import cn.ralvitor.ecalendar.tools.life.LifeOnePictureCard;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;

public class ReadHistoryAdapter extends BaseAdapter {
    protected Activity                  activity;
    protected ArrayList<LifeListItem>   items = new ArrayList<>();
    /**
     * typePrefix and collectType stay null for any type other than 0 or 1.
     */
    private String                      typePrefix;
    protected String                    collectType;
    /**
     * Fixed at 26 and passed to every card's bind call.
     */
    private int                         pageSize;

    public ReadHistoryAdapter(Activity activity, int type) {
        this.activity = activity;
        if (type == 0) {
            // Prefix example: position 4 in collect mode becomes "-11.5" for the picture cards.
            typePrefix = "-11.";
            collectType = ArticleRequestEvent.fromReadCollect;
        } else if (type == 1){
            typePrefix = "-12.";
            collectType = ArticleRequestEvent.fromReadHistory;
        }

        pageSize = 26;
    }

    public void setItems(ArrayList<LifeListItem> items) {
        // Keeps the caller's list itself, not a copy, so ReadHistoryPage can remove entries from
        // it and then call notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list returns null, but a position outside a non-null list still throws.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three slots, 0 to 2, returned by getItemViewType.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).viewType == 4) {
            return 1;
        } else if (items.get(position).viewType == 3) {
            return 0;
        } else if(items.get(position).viewType == 9 ){
            return 2;
        }
        // Any viewType other than 3, 4 or 9 is drawn with the one-picture card.
        return 0;
    }

    @SuppressWarnings("unused")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Life_ItemBean itemBean = null;
        View convertViewOne = convertView;
        try {
            switch (getItemViewType(position)) {
                case 0:
                    // A data object that is not a Life_ItemBean throws here, and the catch at the
                    // end of the method absorbs it.
                    itemBean = (Life_ItemBean) items.get(position).data;
                    LifeOnePictureCard onePictureHolder;
                    if (convertViewOne == null) {
                        // Both picture cards are built with the extra constructor argument 3,
                        // while the ad card takes only the activity.
                        onePictureHolder = new LifeOnePictureCard(activity, 3);
                        convertViewOne = onePictureHolder.getCardView();
                        convertViewOne.setTag(onePictureHolder);
                    } else {
                        onePictureHolder = (LifeOnePictureCard) convertViewOne.getTag();
                    }
                    onePictureHolder.setChannelKey(collectType);
                    onePictureHolder.bindItem(itemBean, position, pageSize);
                    onePictureHolder.bindAdData(itemBean.contentModel, typePrefix + (position + 1), "");
                    break;
                case 1:
                    itemBean = (Life_ItemBean) items.get(position).data;
                    LifeMorePictureCard morePictureHolder;
                    if (convertViewOne == null) {
                        morePictureHolder = new LifeMorePictureCard(activity, 3);
                        convertViewOne = morePictureHolder.getView();
                        convertViewOne.setTag(morePictureHolder);
                    } else {
                        morePictureHolder = (LifeMorePictureCard) convertViewOne.getTag();
                    }
                    morePictureHolder.setChannelKey(collectType);
                    morePictureHolder.bindData(itemBean, position, pageSize);
                    morePictureHolder.setAdInfo(itemBean.contentModel, typePrefix + (position + 1), "");
                    break;
                case 2: //广告
                    itemBean = (Life_ItemBean) items.get(position).data;
                    LifeAdCardView mLifeAdCardHolder;
                    if (convertViewOne == null) {
                        mLifeAdCardHolder = new LifeAdCardView(activity);
                        convertViewOne = mLifeAdCardHolder.getCardView();
                        convertViewOne.setTag(mLifeAdCardHolder);
                    } else {
                        mLifeAdCardHolder = (LifeAdCardView) convertViewOne.getTag();
                    }
                    mLifeAdCardHolder.setChannelKey(collectType);
                    mLifeAdCardHolder.bindItem(itemBean, position, pageSize);
                    // The ad id inserts another dot after a prefix that already ends in one, so
                    // position 4 in collect mode gives "-11..5".
                    mLifeAdCardHolder.bindAdText(itemBean.contentModel, typePrefix + "." + (position + 1), "");
                    break;
            }
        } catch (Exception e) {
            // Exceptions from building or binding are printed, and the recycled or partly built
            // view is returned as is.
            e.printStackTrace();
        }
        return convertViewOne;
    }

}
