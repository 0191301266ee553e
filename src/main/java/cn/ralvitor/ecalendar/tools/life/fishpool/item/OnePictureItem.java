/*
 * Builds the single-picture detail body by inflating its layout into the parent and registering
 * its one image view in imageViews; bindImages hands the URLs to the inherited showImages.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class OnePictureItem extends FishDetailHolder {

    public OnePictureItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View inflateContent(ViewGroup parent) {
        // Because attachToRoot is true, the returned view is parent, not the layout root.
        View view = inflater.inflate(R.layout.layout_one_picture_detail, parent, true);
        ETNetworkImageView img_one = view.findViewById(R.id.img_one);
        imageViews.add(img_one);
        return view;
    }


    @Override
    public void bindImages(ArrayList<String> imageUrls) {
        showImages(imageUrls);
    }
}
