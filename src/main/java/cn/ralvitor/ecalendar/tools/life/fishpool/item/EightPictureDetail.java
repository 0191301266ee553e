/*
 * Eight-picture variant of the detail holder: it fills the base's content frame with an eight-slot
 * image layout, registers the slots in imageViews, and binds urls through the base's showImages.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class EightPictureDetail extends FishDetailHolder {

    public EightPictureDetail(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View inflateContent(ViewGroup parent) {
        // attachToRoot is true, so the returned view is the content frame itself. The add order
        // below decides which url each slot shows, with img_big taking urls[0], and which index a
        // click on that slot reports.
        View view = inflater.inflate(R.layout.layout_eight_picture_detail, parent, true);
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
        imageView = view.findViewById(R.id.img_five);
        imageViews.add(imageView);
        imageView = view.findViewById(R.id.img_six);
        imageViews.add(imageView);
        imageView = view.findViewById(R.id.img_seven);
        imageViews.add(imageView);
        return view;
    }

    @Override
    public void bindImages(ArrayList<String> urls) {
        showImages(urls);
    }
}
