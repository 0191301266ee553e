/*
 * Shows one level of a province, city and area picker as a flat list of names. setData replaces
 * all three lists together with a level number, and both getItemCount and onBindViewHolder read
 * the list chosen by that level. A tap reports the tapped name view and its position to the click
 * listener, which has to read the position against the same level's list.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.AreaListBean;
import cn.ralvitor.ecalendar.bean.gson.CityListBean;
import cn.ralvitor.ecalendar.bean.gson.ProvenceListBean;
import cn.ralvitor.ecalendar.chatroom.LocationCitySelectActivity;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class LocationCitySelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ProvenceListBean> provinces = new ArrayList<>();
    private List<CityListBean> cities = new ArrayList<>();
    private List<AreaListBean> areas = new ArrayList<>();
    // 0 = provinces, 1 = cities, 2 = areas
    private int level;

    private ViewIndexListener itemClickListener;
    private Activity activity;

    public LocationCitySelectAdapter(LocationCitySelectActivity locationCitySelectActivity) {
        this.activity = locationCitySelectActivity;
    }

    /**
     * Takes the caller's lists as they are and redraws every row; the level decides which of the
     * three is shown.
     */
    public void setData(List<ProvenceListBean> data, List<CityListBean> cities, List<AreaListBean> areas, int level) {
        provinces = data;
        this.cities = cities;
        this.areas = areas;
        this.level = level;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ViewIndexListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationHolder(LayoutInflater.from(activity).inflate(R.layout.item_location, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Stays empty for a level outside 0 to 2, but getItemCount returns 0 for such a level, so
        // no row is bound.
        String name = "";
        switch (level) {
            case 0:
                name = provinces.get(position).name;
                break;
            case 1:
                name = cities.get(position).name;
                break;
            case 2:
                name = areas.get(position).name;
                break;
            default:

                break;
        }
        ((LocationHolder) holder).bindName(name,position);

    }

    @Override
    public int getItemCount() {
        int count = 0;
        switch (level) {
            case 0:
                count = provinces.size();
                break;
            case 1:
                count = cities.size();
                break;
            case 2:
                count = areas.size();
                break;
            default:

                break;
        }
        return count;
    }

    public class LocationHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public LocationHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        /**
         * The position is captured at bind time, so the listener reports the index into the
         * level's list that was shown when this row was last bound.
         */
        public void bindName(String name, int position) {
            nameView.setText(name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(nameView,position);
                    }
                }
            });
        }
    }
}
