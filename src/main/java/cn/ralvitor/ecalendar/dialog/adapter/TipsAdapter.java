/*
 * Feeds an AdapterView with FAQ rows, each showing a title and a description from
 * InitInfoBean.CoinPopupFAQ. The rows are held in faqs, which updateData replaces in place before
 * telling observers to redraw. getView reuses row views through a TipsHolder kept in each view's
 * tag.
 */
package cn.ralvitor.ecalendar.dialog.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class TipsAdapter extends BaseAdapter {

    private Context context;
    private List<InitInfoBean.CoinPopupFAQ> faqs;

    public TipsAdapter(Context context) {
        this(context, null);
    }

    public TipsAdapter(Context context, List<InitInfoBean.CoinPopupFAQ> faqs) {
        this.context = context;
        // A null list becomes an empty one, so getCount never dereferences null. A non-null list
        // is kept by reference, so later updates change the caller's list as well.
        this.faqs = faqs == null ? new ArrayList<InitInfoBean.CoinPopupFAQ>() : faqs;
    }

    public void updateData(List<InitInfoBean.CoinPopupFAQ> list) {
        if (list == null) {
            return;
        }
        // Copying first matters when list is the same object as faqs, because clearing faqs would
        // otherwise empty the source before addAll reads it.
        List<InitInfoBean.CoinPopupFAQ> rows = new ArrayList<InitInfoBean.CoinPopupFAQ>(list);
        this.faqs.clear();
        this.faqs.addAll(rows);
        notifyDataSetChanged();
    }

    public InitInfoBean.CoinPopupFAQ getFaq(int position) {
        return faqs.get(position);
    }

    @Override
    public int getCount() {
        return faqs.size();
    }

    @Override
    public Object getItem(int position) {
        return getFaq(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TipsHolder holder;
        if (convertView == null) {
            // Inflating with a null parent ignores the layout attributes on the item layout's
            // root.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_adapter_layout_invite_tips, null);
            holder = new TipsHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TipsHolder) view.getTag();
        }
        InitInfoBean.CoinPopupFAQ faq = faqs.get(position);
        if (faq != null) {
            String title = faq.title;
            // A null or empty title becomes an empty string.
            holder.titleView.setText(TextUtils.isEmpty(title) ? "" : title);

            String desc = faq.desc;
            holder.contentView.setText(TextUtils.isEmpty(desc) ? "" : desc);
        }
        return view;
    }

    static class TipsHolder {
        private TextView titleView, contentView;

        public TipsHolder(View itemView) {
            titleView = itemView.findViewById(R.id.tv_tips_title);
            contentView = itemView.findViewById(R.id.tv_tips_content);
        }
    }
}
