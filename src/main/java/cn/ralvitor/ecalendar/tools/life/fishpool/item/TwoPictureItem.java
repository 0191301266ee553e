package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class TwoPictureItem extends FishDetailHolder {

    public TwoPictureItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View inflateContent(ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_two_picture_detail, parent, true);
        ETNetworkImageView imgl_one = view.findViewById(R.id.img_one);
        ETNetworkImageView imgl_two = view.findViewById(R.id.img_two);
        imageViews.add(imgl_one);
        imageViews.add(imgl_two);
        return view;
    }


    @Override
    public void bindImages(ArrayList<String> imageUrls) {
        showImages(imageUrls);
    }


}
