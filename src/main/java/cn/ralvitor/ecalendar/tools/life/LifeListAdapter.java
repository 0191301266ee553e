/*
 * Turns a list of Life_ItemBean entries into list rows, choosing one of several card classes for
 * each entry. getItemViewType maps each item's layout code to a view type, and for codes 101 and
 * 102 it also checks actionType. getView uses that type to create or reuse a card, and keeps the
 * card as the row view's tag so a recycled row returns it. Before binding, getView builds a
 * location string from the category and position, and an info string from the item's JSON content.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class LifeListAdapter extends BaseAdapter
{
    private Activity activity;
    /**
     * Starts empty, so getCount returns 0 until setItems is called.
     */
    private ArrayList<Life_ItemBean> items = new ArrayList<>();
    private int category;
    private long sourceId;
    private int moldId;
    private String sourceTag;

    public LifeListAdapter(Activity act, String sourceTag, int category, int moldId, long sourceId)
    {
        activity = act;
        this.category = category;
        this.sourceTag = sourceTag;
        this.moldId = moldId;
        this.sourceId = sourceId;
    }

    /**
     * Keeps the caller's list itself and does not notify observers, so the caller must call
     * notifyDataSetChanged afterwards; the list must not be null, because getCount reads its size.
     */
    public void setItems(ArrayList<Life_ItemBean> items)
    {
        this.items = items;

    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Must be greater than every value getItemViewType returns (0 to 6), or ListView's view
     * recycling breaks.
     */
    @Override
    public int getViewTypeCount()
    {
        return 7;
    }

    @Override
    public int getItemViewType(int position)
    {
        int type = 0;

        // Code 100 gives 0, 113 gives 4, 123 gives 5, and any unlisted code falls back to 1. For
        // 101 and 102, an actionType of "gdt" gives 6; otherwise 101 gives 1 and 102 gives 2, so
        // layout 102 with actionType "web" yields 2.
        switch (items.get(position).layout)
        {
            case 100:
                type = 0;
                break;
            case 101:
                if (items.get(position).actionType.equals("gdt")){
                    type = 6;
                } else {
                    type = 1;
                }
                break;
            case 102:
                if (items.get(position).actionType.equals("gdt")){
                    type = 6;
                } else {
                    type = 2;
                }
                break;
            case 113:
                type = 4;
                break;
            case 123:
                type = 5;
                break;
            default:
                type = 1;
                break;
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A position past the end, which can happen if the list shrank before a refresh, returns
        // the recycled view unbound instead of throwing.
        if (items.size() <= position)
            return convertView;

        View view = convertView;
        Life_ItemBean item = (Life_ItemBean) getItem(position);
        // Category and position are made one-based after a fixed prefix; for example, category 0
        // and position 4 give "-2.1.5".
        String location = "-2." + (category + 1) + "." + (position + 1);
        String info = "";
        try
        {
            // mold_id is added only when the content lacks one, so the item's own value wins. If
            // contentModel does not parse, the exception is swallowed and info stays empty.
            JSONObject json = new JSONObject(item.contentModel);
            if (!json.has("mold_id"))
            {
                json.put("mold_id", moldId);
            }

            info = json.toString();
        } catch (Exception e)
        {

        }

        // ListView passes back only rows that were created for the same view type, so the tag cast
        // in each branch matches the card that branch creates.
        switch (getItemViewType(position))
        {
            case 0:
                LifeAdViewHolder adViewHolder = null;
                // A row without a card tag is treated as new: a card is built, and its root view
                // replaces convertView.
                if (view == null || view.getTag() == null)
                {
                    adViewHolder = new LifeAdViewHolder(activity, 1);
                    view = adViewHolder.getRootView();
                    view.setTag(adViewHolder);
                } else
                {
                    adViewHolder = (LifeAdViewHolder) view.getTag();
                }

                adViewHolder.bindItem(item, position, 12);
                adViewHolder.loadAd(info, location, "");
                break;
            case 1:
                LifeOnePictureCard card = null;
                if (view == null || view.getTag() == null)
                {
                    card = new LifeOnePictureCard(activity);
                    view = card.getCardView();
                    view.setTag(card);
                } else
                {
                    card = (LifeOnePictureCard) view.getTag();
                }

                card.bindItem(item, position, 12);
                card.bindAdData(info, location, "");
                // Statistics are turned on only for items with a positive itemId.
                card.setNeedStatistics(item.itemId > 0);
                break;
            case 2:
                LifeMorePictureCard card2 = null;
                if (view == null || view.getTag() == null)
                {
                    card2 = new LifeMorePictureCard(activity);
                    view = card2.getView();
                    view.setTag(card2);
                } else
                {
                    card2 = (LifeMorePictureCard) view.getTag();
                }

                card2.bindData(item, position, 12);
                card2.setAdInfo(info, location, "");
                card2.setNeedTongji(item.itemId > 0);
                break;
            case 4:
                LifeUserReadCard card4 = null;
                if (view == null || view.getTag() == null)
                {
                    card4 = new LifeUserReadCard(activity);
                    view = card4.getItemView();
                } else
                {
                    card4 = (LifeUserReadCard) view.getTag();
                }

                card4.bind(item, 12);
                card4.setAdData(info, location, "");
                card4.setNeedStatistics(item.itemId > 0);
                break;
            case 5:
                LifeTextCard card5 = null;
                if (view == null || view.getTag() == null)
                {
                    card5 = new LifeTextCard(activity);
                    view = card5.getCardView();
                    view.setTag(card5);
                } else
                {
                    card5 = (LifeTextCard) view.getTag();
                }

                card5.bindItem(item, position, 12);
                card5.bindAdData(info, location, "");
                card5.setNeedStatistics(item.itemId > 0);
                break;
            case 6:
                LifeAdCardView card6 = null;
                if (view == null || view.getTag() == null)
                {
                    card6 = new LifeAdCardView(activity);
                    view = card6.getCardView();
                    view.setTag(card6);
                } else
                {
                    card6 = (LifeAdCardView) view.getTag();
                }

                card6.bindItem(item, position, 12);
                // This card gets info and location, as in the other branches.
                card6.bindAdText(info, location, "");
                card6.setStatisticsEnabled(item.itemId > 0);
                break;
        }

        return view;
    }

}
