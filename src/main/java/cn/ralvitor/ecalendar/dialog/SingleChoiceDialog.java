/*
 * A list dialog that shows an icon on one selected row and can carry an optional header title. The
 * constructor only inflates the content and finds the list. showItemsWithHeader, or showItems
 * without a header, fills items, sets the selected index, swaps the header, creates or refreshes
 * the adapter and sets the content view, all before the caller shows the dialog. Item clicks go
 * straight to the caller's listener with raw list positions, and the dialog does not dismiss
 * itself on a click. Any touch the dialog receives unconsumed cancels it.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class SingleChoiceDialog extends BaseDialog {

    public ArrayList<String> items = new ArrayList<String>();
    public ListView listView;
    /**
     * An index into items, not a list position. A value outside 0..items.size()-1 shows the icon
     * on no row.
     */
    public int selectedIndex = 0;
    private Context context;
    private View contentView;
    private LayoutInflater inflater;

    private ListAdapter adapter;
    private TextView headerView;

    public SingleChoiceDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.contentView = inflater.inflate(R.layout.list_dialog_main, null);
        listView = contentView.findViewById(R.id.listView);
    }

    /**
     * Passes an empty title, so no header is added and any earlier header is removed.
     */
    public void showItems(String[] list, final AdapterView.OnItemClickListener listener, int selectedIndex) {
        this.showItemsWithHeader(list, listener, selectedIndex, "");
    }

    public void showItemsWithHeader(String[] list, final AdapterView.OnItemClickListener listener, int selectedIndex, String headerTitle) {
        // A new list is built on each call. The existing adapter reads this field through the
        // outer instance, so it sees the new list once it is notified.
        items = new ArrayList<>();
        this.selectedIndex = selectedIndex;

        // list must be non-null, because its length is read here.
        for (int i = 0; i < list.length; i++){
            items.add(list[i]);
        }

        // Each call removes the previous header and adds one only for a non-empty title.
        // The header shifts click positions by one relative to items. headerLayout is configured
        // but never added to the view.
        if (headerView != null) {
            listView.removeHeaderView(headerView);
            headerView = null;
        }
        if (!TextUtils.isEmpty(headerTitle)) {
            LinearLayout headerLayout = new LinearLayout(ApplicationManager.applicationContext);
            TextView textView = new TextView(context);
            textView.setHeight(CommonUtils.dpToPx(context,42));
            textView.setGravity(Gravity.CENTER);
            textView.setText(headerTitle);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(context.getResources().getColor(R.color.color_999999));
            headerLayout.setBackgroundColor(Color.WHITE);

            listView.addHeaderView(textView);
            headerView = textView;
        }


        // The adapter is created once per dialog and reused. Later calls only notify it, so the
        // rows redraw with the new items and selection.
        if (adapter == null) {
            adapter = new ListAdapter();
            listView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }

        listView.setOnItemClickListener(listener);
        // Repeated calls set the same inflated view again as the content.
        setContentView(contentView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the dialog receives unconsumed cancels it before the default handling runs.
        cancel();
        return super.onTouchEvent(event);
    }

    class ViewHolder {
        TextView titleView;
        ImageView iconView;

        ViewHolder() {
        }
    }

    class ListAdapter extends BaseAdapter {
        LayoutInflater inflater;

        ListAdapter() {

        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            // Rows come from list_dialog_setting, and their views are cached in a ViewHolder tag
            // for reuse.
            inflater = LayoutInflater.from(context);
            if (view == null) {
                view = inflater.inflate(R.layout.list_dialog_setting, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = ((TextView) view.findViewById(R.id.textView_0));
                holder.iconView = ((ImageView) view.findViewById(R.id.imageview_ok));
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(items.get(position));
            // Both branches are needed because a recycled row may still show the icon from an
            // earlier position. For example, with selectedIndex 2 only row 2 shows the icon.
            if (selectedIndex == position) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            return view;
        }
    }


}
