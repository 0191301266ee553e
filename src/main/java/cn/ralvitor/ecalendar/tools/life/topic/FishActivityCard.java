package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.FishActivityItemBean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

/**
 * An activity row in a topic list: the rich top text, then the activity's picture, title and text.
 * A tap opens the activity's link. In compact mode the picture is left out.
 */
public class FishActivityCard {

    private Activity activity;
    private View view;
    private TextView topDescText;
    private ETNetworkImageView image;
    private TextView titleText;
    private TextView descText;
    private boolean compact;

    public FishActivityCard(Activity activity, boolean compact) {
        this.activity = activity;
        this.compact = compact;
        view = LayoutInflater.from(activity).inflate(R.layout.item_fish_activity_card, null);
        topDescText = view.findViewById(R.id.tv_top_desc);
        image = view.findViewById(R.id.iv_image);
        titleText = view.findViewById(R.id.tv_title);
        descText = view.findViewById(R.id.tv_desc);
    }

    public View getView() {
        return view;
    }

    public void bind(final FishActivityItemBean data) {
        topDescText.setVisibility(TextUtils.isEmpty(data.top_desc) ? View.GONE : View.VISIBLE);
        topDescText.setText(Html.fromHtml(data.top_desc == null ? "" : data.top_desc));
        titleText.setText(data.title);
        descText.setText(data.desc);
        if (compact || TextUtils.isEmpty(data.image)) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            image.loadImage(data.image, -1);
        }
        view.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(data.link)) {
                WebViewActivity.openWebView(activity, data.link);
            }
        });
    }
}
