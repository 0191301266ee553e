/*
 * Feeds a list of Life_ItemBean entries into a list widget, choosing one of five card classes from
 * each item's adType. getView either reuses a recycled row, whose tag holds the card object built
 * for it, or builds a new card and stores it as the tag. It then binds the item, its position and
 * the day count, and sets the ad content with a numbered label. Data arrives through setItems,
 * while the day count and label prefix can only be set in the constructors.
 */
package cn.ralvitor.ecalendar.dailyremind;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.LifeLeftPicItem;
import cn.ralvitor.ecalendar.tools.life.LifeAdViewHolder;
import cn.ralvitor.ecalendar.tools.life.LifeAdCardView;
import cn.ralvitor.ecalendar.tools.life.LifeMorePictureCard;
import cn.ralvitor.ecalendar.tools.life.LifeOnePictureCard;

import java.util.ArrayList;

public class DailyRemindAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 until setItems is called.
     */
    private ArrayList<Life_ItemBean> items = new ArrayList<>();
    private Activity activity;
    /**
     * Passed to every card's bind call; the constructor without a count keeps 14.
     */
    private int dayCount = 14;
    /**
     * Put in front of the row number counted from 1 to form each card's label; when it is empty
     * the label is just the number.
     */
    private String labelPrefix = "";

    public DailyRemindAdapter(Activity context) {
        activity = context;
    }


    public DailyRemindAdapter(Activity context, int dayCount) {
        activity = context;
        this.dayCount = dayCount;
    }

    public DailyRemindAdapter(Activity context, int dayCount, String labelPrefix) {
        activity = context;
        this.dayCount = dayCount;
        this.labelPrefix = labelPrefix;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show through; nothing
     * here notifies the view, so the caller must refresh it.
     */
    public void setItems(ArrayList<Life_ItemBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so an item's id changes when it moves.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The list widget keeps one recycling pool per type, up to getViewTypeCount, so every
        // adType must lie in 0 through 26.
        return items.get(position).adType;
    }

    @Override
    public int getViewTypeCount() {
        // Fixed count covering adType values 0 to 26, though only types 3, 4, 5, 6 and 9 produce a
        // card below.
        return 27;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A position at or past the end of the list returns the recycled view untouched instead of
        // reading outside the list.
        if(items.size()<=i){
            return view;
        }
        final Life_ItemBean bean = (Life_ItemBean) getItem(i);
        int viewType = getItemViewType(i);
        switch (viewType) {
            case 9:
            {
                View convertView;
                LifeAdCardView viewBean;
                // Recycled rows come from the pool for this same view type, so a non-null tag is
                // the card class for this case; a view without a tag is dropped and a new card is
                // built.
                if (view != null && view.getTag() != null) {
                    convertView = view;
                    viewBean = (LifeAdCardView) view.getTag();
                } else {
                    viewBean = new LifeAdCardView(activity);
                    convertView = viewBean.getCardView();
                    convertView.setTag(viewBean);
                }
                viewBean.bindItem(bean, i, this.dayCount);
                // The label is the prefix plus the position counted from 1; for example, prefix ""
                // at position 0 gives "1".
                viewBean.bindAdText(bean.contentModel, labelPrefix + (i + 1), "");
                return convertView;
            }
            case 3:
            {
                View convertView;
                LifeOnePictureCard viewBean;
                if (view != null && view.getTag() != null) {
                    convertView = view;
                    viewBean = (LifeOnePictureCard) view.getTag();
                } else {
                    viewBean = new LifeOnePictureCard(activity);
                    convertView = viewBean.getCardView();
                    convertView.setTag(viewBean);
                }
                viewBean.bindItem(bean, i, this.dayCount);
                viewBean.bindAdData(bean.contentModel, labelPrefix + (i + 1), "");
                return convertView;
            }
            case 4:
            {
                View convertView;
                LifeMorePictureCard viewBean;
                if (view != null && view.getTag() != null) {
                    convertView = view;
                    viewBean = (LifeMorePictureCard) view.getTag();
                } else {
                    viewBean = new LifeMorePictureCard(activity);
                    convertView = viewBean.getView();
                    convertView.setTag(viewBean);
                }
                viewBean.bindData(bean, i, this.dayCount);
                viewBean.setAdInfo(bean.contentModel, labelPrefix + (i + 1), "");
                return convertView;
            }
            case 6:
            {
                View convertView;
                LifeLeftPicItem viewBean;
                if (view != null && view.getTag() != null) {
                    convertView = view;
                    viewBean = (LifeLeftPicItem) view.getTag();
                } else {
                    // The second constructor argument is 0 here and 1 for the holder in case 5;
                    // its effect lies inside those classes.
                    viewBean = new LifeLeftPicItem(activity, 0);
                    convertView = viewBean.getRootView();
                    convertView.setTag(viewBean);
                }
                viewBean.bindItem(bean, i, this.dayCount);
                viewBean.fillAdData(bean.contentModel, labelPrefix + (i + 1), "");
                return convertView;
            }

            case 5:
            {
                View convertView;
                LifeAdViewHolder viewBean;
                if (view != null && view.getTag() != null) {
                    convertView = view;
                    viewBean = (LifeAdViewHolder) view.getTag();
                } else {
                    viewBean = new LifeAdViewHolder(activity, 1);
                    convertView = viewBean.getRootView();
                    convertView.setTag(viewBean);
                }
                viewBean.bindItem(bean, i, this.dayCount);
                viewBean.loadAd(bean.contentModel, labelPrefix + (i + 1), "");
                return convertView;
            }

        }
        // Any adType other than 3, 4, 5, 6 or 9 gets the recycled view back as it came, with
        // nothing bound.
        return view;
    }
}
