/*
 * Renders one selectable row in the shop-type list and reports a view event each time it is bound.
 * The constructor inflates the layout and finds its views once. bind marks the row as chosen, with
 * a check icon and red title, when its code matches the selected code, or when no code is selected
 * and the row is first. All other rows get an invisible icon and a dark title.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.ShopTypeWrapper;
import cn.ralvitor.ecalendar.chatroom.view.ShopTypePopup;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopTypeHolder {
    public View view;
    private Activity activity;

    private TextView title;
    private ImageView checkIcon;
    private ViewGroup parent;
    private ShopTypePopup.OnTypeSelectListener selector;


    public ShopTypeHolder(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
        initViews();
    }

    public View getView() {
        return view;
    }

    public void initViews() {
        // The layout is inflated with no parent, so full width and wrap-content height are set
        // just below.
        view = LayoutInflater.from(activity).inflate(R.layout.list_item_shop_type, null);
        title = view.findViewById(R.id.tv_title);
        checkIcon = view.findViewById(R.id.iv_choose_status);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
    }

    public void bind(ShopTypeWrapper.ShopTypeData shopTypeData, int pos, String code) {
        if (shopTypeData == null) {
            return;
        }

        // without a selected code the first entry counts as selected
        if (TextUtils.isEmpty(code)) {
            if (pos == 0) {
                checkIcon.setVisibility(View.VISIBLE);
                title.setTextColor(activity.getResources().getColor(R.color.color_ff4343));
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned
                // whether or not the row is chosen.
                checkIcon.setVisibility(View.INVISIBLE);
                title.setTextColor(activity.getResources().getColor(R.color.color_222222));
            }
        } else {
            // TextUtils.equals accepts nulls, so an entry with a null code is never marked while a
            // non-empty code is selected.
            if (TextUtils.equals(shopTypeData.code, code)) {
                checkIcon.setVisibility(View.VISIBLE);
                title.setTextColor(activity.getResources().getColor(R.color.color_ff4343));
            } else {
                checkIcon.setVisibility(View.INVISIBLE);
                title.setTextColor(activity.getResources().getColor(R.color.color_222222));
            }
        }
        title.setText(shopTypeData.name);

        // The bind reports a "view" event with a 1-based position: pos 0 reports "-3.2.1".
        trackEvent("view", shopTypeData.name, pos + 1);
    }

    /**
     * The caller passes an already 1-based position, and the type name goes into the JSON payload
     * as "from". A JSONException is only printed, and the event is still reported with whatever
     * the payload then holds.
     */
    private void trackEvent(String event, String from, int pos) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("from", from);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report(event, -92L, 7, 0, "-3.2." + pos, jObj.toString());
    }
}
