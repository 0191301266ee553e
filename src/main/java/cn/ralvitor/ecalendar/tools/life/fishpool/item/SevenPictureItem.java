/*
 * Builds the detail body for a layout of one large picture and six small ones. inflateContent
 * fills imageViews with the seven views, and bindImages passes the URL list unchanged to the
 * inherited showImages.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class SevenPictureItem extends FishDetailHolder {

    public SevenPictureItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View inflateContent(ViewGroup parent) {
        // With attachToRoot true, inflate returns parent, so the findViewById calls below search
        // parent's subtree.
        View view = inflater.inflate(R.layout.layout_seven_picture_detail, parent, true);
        ETNetworkImageView img_big = view.findViewById(R.id.img_big);
        ETNetworkImageView img_one = view.findViewById(R.id.img_one);
        ETNetworkImageView img_two = view.findViewById(R.id.img_two);
        ETNetworkImageView img_three = view.findViewById(R.id.img_three);
        ETNetworkImageView img_four = view.findViewById(R.id.img_four);
        ETNetworkImageView img_five = view.findViewById(R.id.img_five);
        ETNetworkImageView img_six = view.findViewById(R.id.img_six);
        // The add order sets the list indices: img_big at 0, then img_one to img_six at 1 to 6.
        imageViews.add(img_big);
        imageViews.add(img_one);
        imageViews.add(img_two);
        imageViews.add(img_three);
        imageViews.add(img_four);
        imageViews.add(img_five);
        imageViews.add(img_six);
        return view;
    }

    @Override
    public void bindImages(ArrayList<String> imageUrls) {
        showImages(imageUrls);
    }
}
