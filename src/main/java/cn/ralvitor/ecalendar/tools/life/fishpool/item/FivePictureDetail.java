/*
 * Five-picture variant of the detail holder: one large and four small images in a layout inflated
 * into the base's content frame, bound through showImages.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class FivePictureDetail extends FishDetailHolder {

    public FivePictureDetail(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View inflateContent(ViewGroup parent) {
        // Attached to the content frame. The add order maps img_big to urls[0] and img_one through
        // img_four to urls[1] through urls[4].
        View view = inflater.inflate(R.layout.layout_five_picture_detail, parent, true);
        ETNetworkImageView imageView = view.findViewById(R.id.img_big);
        imageViews.add(imageView);
        imageView = view.findViewById(R.id.img_one);
        imageViews.add(imageView);
        imageView = view.findViewById(R.id.img_two);
        imageViews.add(imageView);
        imageView = view.findViewById(R.id.img_three);
        imageViews.add(imageView);
        imageView = view.findViewById(R.id.img_four);
        imageViews.add(imageView);
        return view;
    }

    @Override
    public void bindImages(ArrayList<String> urls) {
        showImages(urls);
    }
}
