/*
 * Shows a list of strings with a check icon on the selected row, with an optional grey title
 * header above it. setItems must run before show(): it copies the items, adds the header, attaches
 * or refreshes the adapter, sets the click listener and sets the content view. Any touch that
 * reaches the dialog's onTouchEvent cancels it.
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

public class SingleChoiceListDialog extends BaseDialog{
    /**
     * Public, and replaced on every setItems call; the adapter reads this field each time, so it
     * always sees the current list.
     */
    public ArrayList<String> items = new ArrayList<String>();
    private Context context;
    private LayoutInflater inflater;
    private View contentView;
    public ListView listView;
    /**
     * Compared with adapter positions, which do not count the header row.
     */
    public int selectedIndex = 0;
    private ListItemAdapter adapter;

    public SingleChoiceListDialog(Context context){
        super(context, R.style.no_background_dialog);
        this.context = context;

        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.list_dialog_main, null);
        listView = contentView.findViewById(R.id.listView);
    }

    public void setItems(String[] items, AdapterView.OnItemClickListener onItemClickListener, int selectedIndex, String title) {
        this.items = new ArrayList<>();
        this.selectedIndex = selectedIndex;
        // Copies the array, so later changes to the caller's array are not seen.
        for (int i = 0; i < items.length; i++) {
            this.items.add(items[i]);
        }
        // Each call with a non-empty title adds one more header view. With a header, the click
        // listener's position includes it: tapping the second item gives position 2, while its
        // index in items is 1.
        if (!TextUtils.isEmpty(title)) {
            LinearLayout linearLayout = new LinearLayout(ApplicationManager.appContext);
            TextView tv = new TextView(context);
            tv.setHeight(CommonUtils.dpToPx(context, 42));
            tv.setGravity(Gravity.CENTER);
            tv.setText(title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setTextColor(context.getResources().getColor(R.color.color_999999));
            linearLayout.setBackgroundColor(Color.WHITE);
            listView.addHeaderView(tv);
        }
        // The adapter is created only once; later calls just notify it, because it reads the items
        // field directly.
        if (adapter == null) {
            adapter = new ListItemAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(onItemClickListener);
        // The content view is set here rather than in the constructor, so setItems has to run
        // before show().
        super.setContentView(contentView);
    }

    public void setItems(String[] items, AdapterView.OnItemClickListener onItemClickListener, int selectedIndex) {
        // An empty title means no header row is added.
        setItems(items, onItemClickListener, selectedIndex, "");
    }

    class ItemViewHolder{
        TextView titleView;
        ImageView checkIcon;
    }

    class ListItemAdapter extends BaseAdapter{
        LayoutInflater inflater;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            inflater = LayoutInflater.from(context);
            ItemViewHolder viewHolder = null;
            // Rows are recycled: a new view gets an ItemViewHolder stored in its tag, and a reused
            // view hands that holder back, which saves the findViewById lookups.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_dialog_setting, null);
                viewHolder = new ItemViewHolder();
                viewHolder.titleView = convertView.findViewById(R.id.textView_0);
                viewHolder.checkIcon = convertView.findViewById(R.id.imageview_ok);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            viewHolder.titleView.setText(items.get(position));
            // Visibility is set both ways because a recycled row may still show the icon from its
            // previous position.
            if(selectedIndex == position){
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
            }else{
                viewHolder.checkIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        cancel();
        return super.onTouchEvent(event);
    }

}
