/*
 * A standalone view that prompts the user to change location. The close button and the change
 * button both call the listener's onItemClick with the last bound pair and position, so the caller
 * tells them apart by the clicked view. bindLocation shows the location key highlighted in a
 * formatted string. Until it is called, clicks pass a null pair and position 0.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.KeyValuePair;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.CommunityFeedAdapter;
import cn.lannenia.story.R;

public class LocationChangeHolder {

    private View rootView;
    private Context context;
    private TextView locationText;
    private int highlightColor;
    private int position;

    public LocationChangeHolder(Context parent, final CommunityFeedAdapter.OnItemClickListener listener) {
        context = parent;
        rootView = LayoutInflater.from(parent).inflate(R.layout.layout_change_location, null);
        locationText = rootView.findViewById(R.id.tv_location);
        rootView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, locationBean, position);
            }
        });
        View button = rootView.findViewById(R.id.change_location);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, locationBean, position);
            }
        });
        // Normal and pressed states both use the same grey, with a corner radius of 6.
        int color = ActivityCompat.getColor(context, R.color.color_f6f6f6);
        CommonUtils.setRoundedSelectorBackground(button, 6, color, color);
        highlightColor = ActivityCompat.getColor(context, R.color.color_4c77d1);
    }

    private KeyValuePair locationBean;

    public void bindLocation(KeyValuePair locationBean, int position) {
        String current = context.getString(R.string.current_location, locationBean.key);
        ForegroundColorSpan what = new ForegroundColorSpan(highlightColor);
        SpannableString spannableWrapper = new SpannableString(current);
        // The highlight starts at character 5, so the current_location text must put the key
        // straight after a five-character prefix. For example, a three-character key colors
        // characters 5 to 7 (end 8, exclusive).
        spannableWrapper.setSpan(what, 5, 5 + locationBean.key.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        locationText.setText(spannableWrapper);
        // Position and pair are saved for the two click lambdas set in the constructor.
        this.position = position;
        this.locationBean = locationBean;
    }


    public View getView() {
        return rootView;
    }

}
