package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class SixPictureItem extends FishDetailHolder {

    public SixPictureItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View inflateContent(ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_six_picture_detail, parent, true);
        ETNetworkImageView img_big = view.findViewById(R.id.img_big);
        ETNetworkImageView img_one = view.findViewById(R.id.img_one);
        ETNetworkImageView img_two = view.findViewById(R.id.img_two);
        ETNetworkImageView img_three = view.findViewById(R.id.img_three);
        ETNetworkImageView img_four = view.findViewById(R.id.img_four);
        ETNetworkImageView img_five = view.findViewById(R.id.img_five);
        imageViews.add(img_big);
        imageViews.add(img_one);
        imageViews.add(img_two);
        imageViews.add(img_three);
        imageViews.add(img_four);
        imageViews.add(img_five);
        return view;
    }

    @Override
    public void bindImages(ArrayList<String> imageUrls) {
        showImages(imageUrls);
    }
}
