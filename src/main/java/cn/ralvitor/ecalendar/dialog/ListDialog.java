/*
 * Shows a list of strings in a width-limited ListView and passes a tapped row to the caller's item
 * listener before closing. Both constructors copy the input into items and then call initList.
 * initList builds the ListView, its adapter and its click handler, and makes the list the dialog
 * content. The adapter reads items on every call. Any touch event the dialog receives unconsumed
 * cancels it.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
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

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends BaseDialog {
    public ArrayList<String> items = new ArrayList<String>();
    private AdapterView.OnItemClickListener itemClickListener;
    private Activity activity;

    public ListView listView;

    /**
     * list must be non-null, because its size() is read before any view is built.
     */
    public ListDialog(Activity activity, List<String> list, AdapterView.OnItemClickListener listener) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;
        this.itemClickListener = listener;
        this.items = new ArrayList<String>();
        // Every entry of the list is copied, in order.
        for (int i = 0; i < list.size(); i++)
            items.add(list.get(i));
        initList();
    }

    /**
     * Behaves like the List constructor, but copies from an array.
     */
    public ListDialog(Activity activity, String[] list, AdapterView.OnItemClickListener listener) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;
        this.itemClickListener = listener;
        this.items = new ArrayList<String>();
        for (int i = 0; i < list.length; i++)
            items.add(list[i]);
        initList();
    }

    private void initList() {
        listView = new ListView(activity);
        // Replaces the default selector and turns off dividers by setting their height to zero.
        listView.setSelector(R.drawable.blank);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setDividerHeight(0);
        listView.setBackgroundResource(R.drawable.white_cards_bg);
        listView.setAdapter(new ListAdapter());
        listView.setOnItemClickListener(new ItemClicker());
        // The width is the screen width minus the pixel value CommonUtils.dpToPx returns for 80dp;
        // if that is 240, a 1080 px screen gives 840 px. The height matches the parent.
        setContentView(listView, new LinearLayout.LayoutParams(AppConstants.screenWidth - CommonUtils.dpToPx(getContext(),80), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // cancel() runs first, so any touch that reaches the dialog closes it and fires its cancel
        // handling; the super result is still returned.
        cancel();
        return super.onTouchEvent(event);
    }

    class ItemClicker implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Forwarded before dismiss. Since this list has no header, position equals the index
            // in items.
            if (itemClickListener != null)
                itemClickListener.onItemClick(parent, view, position, id);
            dismiss();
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
            // The inflater is refetched on every call. A recycled view is reused with its
            // ViewHolder taken from the tag.
            inflater = LayoutInflater.from(activity);
            if (view == null) {
                view = inflater.inflate(R.layout.list_dialog_item, null);
                ViewHolder holder = new ViewHolder();
                holder.titleView = view.findViewById(R.id.TextView01);
                holder.iconView = ((ImageView) view.findViewById(R.id.imageView1));
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.titleView.setText(items.get(position));
            // the last item has no divider icon
            if (position > items.size() - 2) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                // The icon is shown explicitly because a recycled row may come from the last
                // position with its icon hidden.
                holder.iconView.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    class ViewHolder {
        TextView titleView;
        ImageView iconView;

        ViewHolder() {
        }
    }
}
