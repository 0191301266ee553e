/*
 * Feeds a ListView with life items, choosing a card holder class by each item's view type and
 * binding the item's data to it. A new holder is created only when no view is offered for reuse,
 * and it is kept in the view's tag so later reuse can skip inflation. Every holder gets the same
 * channel key, page size and JSON subject params string, plus a 1-based position label. The list
 * is supplied through setItems; the other fields are fixed in the constructor.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeFeedAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Starts empty, and setItems replaces it wholesale, possibly with null; getCount and getItem
     * handle the null case.
     */
    private ArrayList<LifeListItem> items = new ArrayList<>();
    private String source ;
    private int pageSize;
    private String subjectId ;
    /**
     * Joined with the 1-based row number to form each row's position label, so row 0 gets "-3.1"
     * and row 4 gets "-3.5".
     */
    private String positionPrefix;
    /**
     * Holds a single "subject_id" entry and is turned into a string on every bind through string
     * concatenation.
     */
    protected JSONObject subjectParams = new JSONObject();

    public LifeFeedAdapter(Activity activity, String source,String subjectId ){
        this.activity = activity;
        this.source = source;
        this.subjectId = subjectId;
        // Passed unchanged to every holder's bind call.
        this.pageSize = 25;
        this.positionPrefix = "-3" ;
        try {
            subjectParams.put("subject_id",subjectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is stored by reference and no change notification is sent; callers must call
     * notifyDataSetChanged themselves for the list to redraw.
     */
    public void setItems(ArrayList<LifeListItem> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        // Only null is guarded; a position outside the list throws from ArrayList.get.
        return items==null?null:items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids do not stay attached to items when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to lie in 0 to 26; only types 2, 3,
        // 4, 5, 6, 9 and 16 are handled in getView.
        return 27 ;
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getCount, this is not guarded against a null list.
        return items.get(position).viewType ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView offers for reuse only a view created for the same view type, so the holder
        // casts in each case match the tag stored when that view was made.
        View itemView = convertView ;
        try {
            int viewType = getItemViewType(position);

            switch (viewType) {
                // Every case follows the same steps: cast the item's data to Life_ItemBean, create
                // or recover the holder, then set the channel, bind the row, and bind the ad data
                // with the position label and params.
                case 4: {
                    Life_ItemBean item = (Life_ItemBean) items.get(position).data;
                    LifeOnePictureCard holder;
                    if(itemView==null){
                        holder = new LifeOnePictureCard(activity, 3);
                        itemView = holder.getCardView();
                        itemView.setTag(holder);
                    }else{
                        holder = (LifeOnePictureCard) itemView.getTag();
                    }
                    holder.setChannelKey(source);
                    holder.bindItem(item,position,pageSize);
                    holder.bindAdData(item.contentModel,positionPrefix+"."+(position+1),subjectParams+"");
                    break;
                }
                case 3: {
                    Life_ItemBean item = (Life_ItemBean) items.get(position).data;
                    LifeMorePictureCard holder;
                    if (itemView == null) {
                        holder = new LifeMorePictureCard(activity, 3);
                        itemView = holder.getView();
                        itemView.setTag(holder);
                    }else{
                        holder = (LifeMorePictureCard) itemView.getTag();
                    }
                    holder.setChannelKey(source);
                    holder.bindData(item, position, pageSize);
                    holder.setAdInfo(item.contentModel,positionPrefix+"."+(position+1),subjectParams+"");
                    break;
                }
                case 16: {
                    Life_ItemBean item = (Life_ItemBean) items.get(position).data;
                    LifeTextCard holder;
                    if (itemView == null) {
                        holder = new LifeTextCard(activity, 3);
                        itemView = holder.getCardView();
                        itemView.setTag(holder);
                    }else{
                        holder = (LifeTextCard) itemView.getTag();
                    }
                    holder.setChannelKey(source);
                    holder.bindItem(item, position, pageSize);
                    holder.bindAdData(item.contentModel,positionPrefix+"."+(position+1),subjectParams+"");
                    break;
                }
                case 6: {
                    Life_ItemBean item = (Life_ItemBean) items.get(position).data;
                    LifeLeftPicItem holder;
                    if (itemView == null) {
                        holder = new LifeLeftPicItem(activity, 3);
                        itemView = holder.getRootView();
                        itemView.setTag(holder);
                    }else{
                        holder = (LifeLeftPicItem) itemView.getTag();
                    }
                    holder.setChannelKey(source);
                    holder.bindItem(item, position, pageSize);
                    holder.fillAdData(item.contentModel,positionPrefix+"."+(position+1),subjectParams+"");
                    break;
                }
                case 2: {
                    Life_ItemBean item = (Life_ItemBean) items.get(position).data;
                    LifeAdViewHolder holder;
                    if (itemView == null) {
                        // Types 2 and 5 share LifeAdViewHolder and differ only in the second
                        // constructor argument (0 here, 1 below); because the two types are
                        // recycled separately, a holder built with one value is never reused for
                        // the other type.
                        holder = new LifeAdViewHolder(activity, 0, 3);
                        itemView = holder.getRootView();
                        itemView.setTag(holder);
                    }else{
                        holder = (LifeAdViewHolder) itemView.getTag();
                    }
                    holder.setChannelKey(source);
                    holder.bindItem(item, position, pageSize);
                    holder.loadAd(item.contentModel,positionPrefix+"."+(position+1),subjectParams+"");
                    break;
                }
                case 5: {
                    Life_ItemBean item = (Life_ItemBean) items.get(position).data;
                    LifeAdViewHolder holder;
                    if (itemView == null) {
                        holder = new LifeAdViewHolder(activity, 1, 3);
                        itemView = holder.getRootView();
                        itemView.setTag(holder);
                    }else{
                        holder = (LifeAdViewHolder) itemView.getTag();
                    }
                    holder.setChannelKey(source);
                    holder.bindItem(item, position, pageSize);
                    holder.loadAd(item.contentModel,positionPrefix+"."+(position+1),subjectParams+"");
                    break;
                }
                case 9:{
                    Life_ItemBean item = (Life_ItemBean) items.get(position).data;
                    LifeAdCardView holder;
                    if(itemView==null){
                        holder = new LifeAdCardView(activity);
                        itemView = holder.getCardView();
                        itemView.setTag(holder);
                    }else{
                        holder = (LifeAdCardView) itemView.getTag();
                    }
                    holder.setChannelKey(source);
                    holder.bindItem(item,position,pageSize);
                    holder.bindAdText(item.contentModel, positionPrefix + "." + (position + 1), subjectParams + "");
                    break;
                }
                // Any other type returns the view it was given, unchanged, which may be null.
                default:
                    break;
            }

            return itemView;
        }catch (Exception e){
            e.printStackTrace();
            return itemView;
        }
    }
}
