/*
 * Shows shop categories as a single-choice list. Each row's helper receives the currently selected
 * code on bind. A tap records that row's code, rebinds every row, notifies the
 * OnTypeSelectListener and reports a click event. The selection lives only in this adapter, so it
 * lasts across rebinds but is not shared with other adapter instances.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.gson.ShopTypeWrapper;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ShopTypeHolder;
import cn.ralvitor.ecalendar.chatroom.view.ShopTypePopup;
import cn.ralvitor.ecalendar.common.EventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> items;
    private Activity activity;
    private ShopTypePopup.OnTypeSelectListener listener;
    /**
     * Holds the code of the last tapped type and is passed to every row on bind.
     */
    private String selectedCode = "";

    public ShopTypeAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setListener(ShopTypePopup.OnTypeSelectListener listener) {
        this.listener = listener;
    }

    @Override public int getItemCount() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items.size();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ShopTypeHolder holder = new ShopTypeHolder(activity, parent);
        View iconView = holder.getView();
        iconView.setTag(holder);
        return new TypeViewHolder(iconView);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Each item is cast to ShopTypeData, so setItems must be given only that type.
                ShopTypeWrapper.ShopTypeData data = (ShopTypeWrapper.ShopTypeData) items.get(position);
                ShopTypeHolder typeHolder = (ShopTypeHolder) holder.itemView.getTag();
                typeHolder.bind(data, position, selectedCode);
                typeHolder.view.setOnClickListener(v-> {
                    selectedCode = data.code;
                    // Rebinding all rows, not just the tapped one, lets the previously selected
                    // row receive the new code too.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelected(data.code);
                    }
                    // The position is shifted to one-based for the report, so a tap on the first
                    // row gives the label "-3.2.1".
                    reportClick("click", data.name, position + 1);
                });
    }

    private class TypeViewHolder extends RecyclerView.ViewHolder {

        public TypeViewHolder(View view) {
            super(view);
        }
    }

    private void reportClick(String action, String value, int pos) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A failed put is only printed, and the event is still reported with whatever the
            // object holds.
            jsonObject.put("from", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report(action, -92L, 7, 0, "-3.2." + pos, jsonObject.toString());
    }
}
