/*
 * Base for list item holders. The constructor keeps the context and a LayoutInflater for
 * subclasses, which build the item view in createView and fill it from one T in bindData.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseItemHolder<T> {

	protected LayoutInflater inflater;
	protected Context context;

	protected View view;

	public BaseItemHolder(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public abstract View createView(ViewGroup parent, @LayoutRes int layout);

	public abstract void bindData(T data);
}
