/*
 * Caches the child views of list item views by id. obtain reuses the holder found in a convert
 * view's tag, or inflates a new root and tags it with a new holder. findViewById searches the root
 * once per id and keeps the result. findChildView stores a SparseArray directly as the view's tag,
 * so the two ways must not be mixed on one view.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/**
 * ListView Adapter复用View的ViewHolder
 * 
 * 使用方法：
 * 1)getView中不再使用<code>convertView == null ? new XXX: viewholder = (XXX)
 * convertView.getTag();</code> 直接使用ViewHolder.obtain创建View对象
 * ，不用判断convertView是否为null，不用再强转getTag返回值。
 * 2)<code>convertView.findViewById(int)</code>替换为<code>viewholder.findViewById(int)</code>
 * 3)<code>convertView</code> 替换为 <code>viewholder.getRootView()</code>
 * 
 */
public class ViewHolder {

	private View previous;
	private final SparseArray<View> views;

	private ViewHolder(View rootView) {
		this.views = new SparseArray();
		this.previous = rootView;
		rootView.setTag(this);
	}

	public static ViewHolder obtain(Context context, View convertView, int resId) {
		// A convert view whose tag is null or of another type is not reused; a new view is
		// inflated in its place.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			return (ViewHolder) convertView.getTag();
		} else {
			View targetView = View.inflate(context, resId, null);
			return new ViewHolder(targetView);
		}

	}

	public <T extends View> T findViewById(int id) {
		View result = views.get(id);
		// An id with no matching child stores null, so it is searched again on each call.
		if (result == null) {
			result = this.previous.findViewById(id);
			views.put(id, result);
		}
		return (T) result;
	}

	public View getRootView() {
		return previous;
	}

	/**
	 * 查找convertView中的子控件，子View缓存在convertView的tag中。
	 */
	public static <T extends View> T findChildView(View cv, int id) {
		SparseArray<View> vs = (SparseArray<View>) cv.getTag();
		if (vs == null) {
			vs = new SparseArray<View>();
			cv.setTag(vs);
		}
		View v = vs.get(id);
		if (v == null) {
			vs.put(id, v = cv.findViewById(id));
		}
		return (T) v;
	}
}
