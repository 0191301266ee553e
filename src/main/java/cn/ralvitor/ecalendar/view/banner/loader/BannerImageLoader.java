/*
 * Image loader that creates ETNetworkImageView instances and shows an item in one by handing it to
 * the view as an image URL when the item is a String.
 */
package cn.ralvitor.ecalendar.view.banner.loader;

import android.content.Context;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;

public class BannerImageLoader implements ImageLoaderInterface<ETNetworkImageView> {

	@Override
	public void display(Context context, Object object, ETNetworkImageView view) {
		displayNetworkImage(context, object, view);
	}

	@Override
	public ETNetworkImageView createView(Context context) {
		return createImageView(context);
	}

	public void displayNetworkImage(Context context, Object object, ETNetworkImageView imageView) {
		// Items of any other type leave the view unchanged.
		if (object instanceof String) {
			imageView.setImageUrl((String) object);
		}
	}

	public ETNetworkImageView createImageView(Context context) {
		return new ETNetworkImageView(context);
	}
}
