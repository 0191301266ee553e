/*
 * A FishDetailHolder variant with no extra content view: inflateContent returns null, and
 * bindImages passes the URL list straight to showImages.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PlaceholderItem extends FishDetailHolder {
    public PlaceholderItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public void bindImages(ArrayList<String> urls) {
        showImages(urls);
    }

    @Override
    public View inflateContent(ViewGroup parent) {
        return null;
    }
}
