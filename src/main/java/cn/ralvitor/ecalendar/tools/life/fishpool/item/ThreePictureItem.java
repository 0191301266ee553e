package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class ThreePictureItem extends FishDetailHolder {

    public ThreePictureItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View inflateContent(ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_three_picture_detail, parent, true);
        ETNetworkImageView img_big = view.findViewById(R.id.img_big);
        ETNetworkImageView img_one = view.findViewById(R.id.img_one);
        ETNetworkImageView img_two = view.findViewById(R.id.img_two);
        imageViews.add(img_big);
        imageViews.add(img_one);
        imageViews.add(img_two);
        return view;
    }

    @Override
    public void bindImages(ArrayList<String> imageUrls) {
        showImages(imageUrls);
    }
}
