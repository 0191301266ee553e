/*
 * Shows a list of text rows in a popup window anchored to a view. Each constructor inflates the
 * menu layout and sizes the popup to the item count times 48 dp plus 8 dp of padding. Row clicks
 * go through an internal listener that passes them to the caller's listener and then closes the
 * popup. The adapter reads the shared items field on every call, so setItems and updateItems swap
 * that field and then notify the adapter.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.DisplayUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Arrays;

/***
 * 通用的弹出菜单
 */
public class ListPopupMenu {
	private Activity activity;
	private PopupWindow popupWindow;
	private View contentView;
	private ListView listView;
	private ArrayList<String> items = new ArrayList<String>();
	private OnItemClickListener userItemClickListener;
	private int popupWidth;
	private final int itemHeight;
	private final int paddingHeight;
	private MenuAdapter adapter;
	private final int defaultMargin = 8;

	public ListPopupMenu(Activity activity, ArrayList<String> item, OnItemClickListener itemClickListener) {
		this.activity = activity;
		this.userItemClickListener = itemClickListener;
		this.contentView = activity.getLayoutInflater().inflate(R.layout.view_menu_popup, null);
		this.listView = contentView.findViewById(R.id.menuList);
		// Field initializers run before the constructor body, so the forwarding listener below
		// already exists here.
		this.listView.setOnItemClickListener(this.itemClickListener);
		this.itemHeight = DisplayUtils.dip2px(activity.getApplicationContext(), 48f);
		this.paddingHeight = DisplayUtils.dip2px(activity.getApplicationContext(), 8f);
		// Height example at density 2: three items give 96 × 3 + 16 = 304 px; this constructor is
		// 150 dp wide, the array one 160 dp.
		popupWindow = new PopupWindow(contentView, DisplayUtils.dip2px(activity.getApplicationContext(), 150f),
				itemHeight * item.size() + paddingHeight);
		// A background drawable, together with focusable and outside-touchable, lets a tap outside
		// the popup or the back key close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The caller's list is kept by reference, so later edits to it appear once the adapter is
		// notified.
		this.items = item;
		adapter = new MenuAdapter();
		listView.setAdapter(adapter);
	}

	public ListPopupMenu(Activity activity, String[] item, OnItemClickListener itemClickListener) {
		this.activity = activity;
		this.userItemClickListener = itemClickListener;
		this.contentView = activity.getLayoutInflater().inflate(R.layout.view_menu_popup, null);
		this.listView = contentView.findViewById(R.id.menuList);
		this.listView.setOnItemClickListener(this.itemClickListener);
		this.itemHeight = DisplayUtils.dip2px(activity.getApplicationContext(), 48f);
		this.paddingHeight = DisplayUtils.dip2px(activity.getApplicationContext(), 8f);
		popupWindow = new PopupWindow(contentView, DisplayUtils.dip2px(activity.getApplicationContext(), 160f),
				itemHeight * item.length + paddingHeight);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		this.items = new ArrayList<String>(Arrays.asList(item));
		adapter = new MenuAdapter();
		listView.setAdapter(adapter);
	}

	// 转发点击事件后关闭弹窗
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The caller's listener must be non-null, and it runs before the popup closes.
			userItemClickListener.onItemClick(parent, view, position, id);
			popupWindow.dismiss();
		}
	};

	public void show(View parent) {
		popupWindow.showAsDropDown(parent);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWidth = popupWindow.getWidth();
		// x is taken as the popup's horizontal centre: a 300 px wide popup at x = 500 gets x
		// offset 350.
		popupWindow.showAtLocation(parent, gravity, x - popupWidth / 2, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void updateItems(String[] items, OnItemClickListener itemClickListener) {
		this.items = new ArrayList<String>(Arrays.asList(items));
		// Here the caller's listener replaces the forwarding one, so later clicks do not close the
		// popup by themselves and no longer reach the listener from the constructor.
		this.listView.setOnItemClickListener(itemClickListener);
		adapter.notifyDataSetChanged();
		// The new height takes effect the next time the popup is shown, or when an update call is
		// made.
		popupWindow.setHeight(itemHeight * items.length + paddingHeight);
	}

	public void setItems(ArrayList<String> itemArr) {
		this.items = itemArr;
		adapter.notifyDataSetChanged();
		popupWindow.setHeight(itemHeight * items.size() + paddingHeight);
	}

	class ViewHolder {
		TextView textView;
		ImageView imageView;
	}

	class MenuAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public MenuAdapter() {

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(activity);
			// Recycled rows keep their holder in the tag, so views are inflated and looked up only
			// once.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_menu_popup, null);
				ViewHolder holder = new ViewHolder();
				holder.textView = convertView.findViewById(R.id.TextView01);
				holder.imageView = convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.textView.setText(items.get(position));
			// 最后一项不显示分隔线
			holder.imageView.setVisibility(position > (items.size() - 2) ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
