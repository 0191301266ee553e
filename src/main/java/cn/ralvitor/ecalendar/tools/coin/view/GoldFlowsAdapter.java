/*
 * Adapts a list of coin records to ListView rows. Each row shows the title, an optional time and a
 * signed, coloured amount, and only the first row also shows a head block. setItems stores the
 * list reference without refreshing, so callers call notifyDataSetChanged themselves. The year is
 * shown in the time only when a record's year differs from the year read when the adapter was
 * built.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.GoldFlowsItemBean;
import cn.ralvitor.ecalendar.manager.DateUtil;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Calendar;

public class GoldFlowsAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<GoldFlowsItemBean> items;

    private String shortTimeFormat = "MM.dd HH:mm";
    private String fullTimeFormat = "yyyy.MM.dd HH:mm";
    /**
     * Read once in the constructor, and getView compares each record's year against it.
     */
    private int currentYear;

    public void setItems(ArrayList<GoldFlowsItemBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (items!=null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId carry no data; getView reads rows straight from items.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions at or past the count get no row.
        if (position >= getCount()) {
            return null;
        }

        GoldFlowsViewHolder holder;
        // A recycled view without a holder tag is inflated again, so only views built here are
        // reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_coin_details, null);
            holder = new GoldFlowsViewHolder();
            holder.headLayout = convertView.findViewById(R.id.ll_head);
            holder.descView = convertView.findViewById(R.id.text_desc);
            holder.timeView = convertView.findViewById(R.id.text_time);
            holder.numView = convertView.findViewById(R.id.text_num);
            convertView.setTag(holder);
        } else {
            holder = (GoldFlowsViewHolder) convertView.getTag();
        }

        // The head block shows only on the first row, so it scrolls with the list; recycled views
        // hide it again.
        if (position == 0) {
            holder.headLayout.setVisibility(View.VISIBLE);
        } else {
            holder.headLayout.setVisibility(View.GONE);
        }

        GoldFlowsItemBean itemBean = items.get(position);
        holder.descView.setText(itemBean.title);
        // create_time is in milliseconds; zero or a negative value hides the time view instead of
        // formatting it.
        if (itemBean.create_time > 0) {
            holder.timeView.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(itemBean.create_time);
            if (calendar.get(Calendar.YEAR) != currentYear) {
                // 如果不是今年的日期就显示年份
                holder.timeView.setText(DateUtil.formatDate(fullTimeFormat, itemBean.create_time));
            } else {
                holder.timeView.setText(DateUtil.formatDate(shortTimeFormat, itemBean.create_time));
            }
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        // opt 1 is income, shown with "+"; 2 is an expense, shown with "-".
        if (itemBean.opt == 1) {
            // 收入
            holder.numView.setText("+" + itemBean.amount);
            holder.numView.setTextColor(context.getResources().getColor(R.color.color_d44429));
        } else {
            // 支出
            holder.numView.setText("-"+itemBean.amount);
            holder.numView.setTextColor(context.getResources().getColor(R.color.color_587cc1));
        }

        return convertView;
    }

    public GoldFlowsAdapter(Context context) {
        this.context = context;
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    class GoldFlowsViewHolder {
        TextView descView;
        TextView timeView;
        LinearLayout headLayout;
        TextView numView;
    }

}
