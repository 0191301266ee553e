/*
 * Contract for loaders: createView builds a view of type T, and display shows an item object in
 * it.
 */
package cn.ralvitor.ecalendar.view.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {

	void display(Context context, Object object, T imageView);

	T createView(Context context);
}
