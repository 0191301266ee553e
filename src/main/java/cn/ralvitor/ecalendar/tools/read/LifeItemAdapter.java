/*
 * Backs a list of collected life articles. setItems stores a copy of the given list, and getView
 * picks a card class from each item's raw viewType: 7 for web view, 9 for ad, 16 for text, 3 for
 * one picture and 4 for more pictures. It reuses the card kept in the recycled view's tag. Every
 * card is bound with the item's Life_ItemBean, its position, the constant 25 and a one-based
 * position string. All cards except the web-view card also receive the collect channel key. Any
 * other view type gets no binding, and the recycled view comes back unchanged.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.tools.life.LifeAdCardView;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.LifeMorePictureCard;
import cn.ralvitor.ecalendar.tools.life.LifeTextCard;
import cn.ralvitor.ecalendar.tools.life.LifeOnePictureCard;
import cn.ralvitor.ecalendar.tools.life.LifeWebViewCard;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;

public class LifeItemAdapter extends BaseAdapter {
    /**
     * setItems replaces this list as a whole, so later changes to the caller's list do not reach
     * the adapter until setItems is called again.
     */
    private ArrayList<LifeListItem> items = new ArrayList<>();
    private final Activity          activity;

    public LifeItemAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<LifeListItem> items) {
        // The new list is a snapshot of the argument; passing null makes addAll throw.
        ArrayList<LifeListItem> result = new ArrayList<>();
        result.addAll(items);
        this.items = result;
    }

    public ArrayList<LifeListItem> getItems() {
        return items == null ? new ArrayList<LifeListItem>() : items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end throw here, while getView checks that case itself before reading
        // the list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's viewType is returned unchanged, so it must lie between 0 and 26 to fit within
        // getViewTypeCount.
        return items.get(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        // 27 reserves type slots 0 through 26, although getView only draws types 3, 4, 7, 9 and
        // 16.
        return 27;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position beyond the current list, for example after the list shrank, returns the
        // recycled view without binding it.
        if (position >= this.items.size()) {
            return convertView;
        }
        // This cast runs outside the try block, so data that is not a Life_ItemBean throws out of
        // getView instead of being caught below.
        Life_ItemBean oneitem = (Life_ItemBean) items.get(position).data;
        try {
            int itemViewType = getItemViewType(position);
            // Each branch reuses the card from the recycled view's tag. Because the list recycles
            // views by view type, the tag holds the card class that the same branch created
            // earlier.
            if (itemViewType == 7) {
                LifeWebViewCard  card;
                if (convertView == null) {
                    card = new LifeWebViewCard(activity);
                    convertView = card.getView();
                    convertView.setTag(card);
                } else {
                    card = (LifeWebViewCard) convertView.getTag();
                }
                card.bindItem(oneitem, position, 25);
                // The position string is one-based: position 0 is sent as "1" and position 4 as
                // "5".
                card.bindAd(oneitem.contentModel, "" + (position + 1), "");
            } else if (itemViewType == 9) {
                LifeAdCardView card;
                // This branch and the one-picture branch also rebuild the card when the recycled
                // view carries no tag.
                if (convertView == null || convertView.getTag() == null) {
                    card = new LifeAdCardView(activity);
                    convertView = card.getCardView();
                    convertView.setTag(card);
                } else {
                    card = (LifeAdCardView) convertView.getTag();
                }
                // The ad, text, one-picture and more-picture cards get
                // ArticleRequestEvent.fromCollect as their channel key before binding.
                card.setChannelKey(ArticleRequestEvent.fromCollect);
                card.bindItem(oneitem, position, 25);
                card.bindAdText(oneitem.contentModel, "" + (position + 1), "");
            } else if (itemViewType == 16) {
                LifeTextCard card;
                if (convertView == null) {
                    card = new LifeTextCard(activity);
                    convertView = card.getCardView();
                    convertView.setTag(card);
                } else {
                    card = (LifeTextCard) convertView.getTag();
                }
                card.setChannelKey(ArticleRequestEvent.fromCollect);
                card.bindItem(oneitem, position, 25);
                card.bindAdData(oneitem.contentModel, "" + (position + 1), "");
            } else if (itemViewType == 3) {
                LifeOnePictureCard card;
                if (convertView == null || convertView.getTag() == null) {
                    card = new LifeOnePictureCard(activity);
                    convertView = card.getCardView();
                    convertView.setTag(card);
                } else {
                    card = (LifeOnePictureCard) convertView.getTag();
                }
                card.setChannelKey(ArticleRequestEvent.fromCollect);
                card.bindItem(oneitem, position, 25);
                card.bindAdData(oneitem.contentModel, "" + (position + 1), "");
            } else if (itemViewType == 4) {
                LifeMorePictureCard card;

                if (convertView == null) {
                    card = new LifeMorePictureCard(activity);
                    convertView = card.getView();
                    convertView.setTag(card);
                } else {
                    card = (LifeMorePictureCard) convertView.getTag();
                }
                card.setChannelKey(ArticleRequestEvent.fromCollect);
                card.bindData(oneitem, position, 25);
                card.setAdInfo(oneitem.contentModel, "" + (position + 1), "");
            }

        } catch (Exception e) {
            // Failures while building or binding a card are printed and swallowed, and whatever
            // view was reached is still returned.
            e.printStackTrace();
        }
        return convertView;
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are ignored instead of being passed on, because the platform's observable
        // throws on null.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

}
