package cn.ralvitor.ecalendar.tools.life.topic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.PoiCardBean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

/**
 * One neighbour of the "neighbours in your area" card: avatar, name, what they posted and its photo.
 * It fills the container it is given; a tap opens the neighbour's profile.
 */
public class PoiFeedCard implements View.OnClickListener {

    private Context context;
    private ETADLayout adLayout;
    private ETNetworkImageView avatarImage, photoImage;
    private TextView nameText, contentText, focusText;
    private PoiCardBean.NativeInfoBean poi;

    public PoiFeedCard(ViewGroup container) {
        context = container.getContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_poi_feed_card_part, container, true);
        adLayout = rootView.findViewById(R.id.etAdLayout);
        avatarImage = rootView.findViewById(R.id.iv_avatar);
        photoImage = rootView.findViewById(R.id.iv_image);
        nameText = rootView.findViewById(R.id.tv_name);
        contentText = rootView.findViewById(R.id.tv_desc);
        focusText = rootView.findViewById(R.id.tv_focus);
        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        adLayout.setOnClickListener(this);
    }

    /** param is the report extra of this entry. */
    public void bindPoi(PoiCardBean.NativeInfoBean poi, String param) {
        this.poi = poi;
        adLayout.setAdParams(poi.id, 28, 0);
        adLayout.setPosInfo("", "", param);
        avatarImage.loadImage(poi.avatar, R.drawable.person_default);
        nameText.setText(poi.name);
        contentText.setText(poi.content);
        photoImage.setVisibility(TextUtils.isEmpty(poi.photo) ? View.GONE : View.VISIBLE);
        photoImage.loadImage(poi.photo, -1);
        focusText.setVisibility(poi.focus == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (poi == null || TextUtils.isEmpty(poi.user_key)) return;
        adLayout.reportClick();
        UserProfileActivity.openLifeMyThreadActivity(context, poi.user_key, 0);
    }
}
