/*
 * Renders one shop row with a photo, name, distance, district and type, and handles its click. The
 * source value set by setSource, together with normalMode, decides the tracking ids set on the
 * ETADLayout wrapper during bind. The source value also decides what a click does: sources 1 and 2
 * pass the shop to the post flow and close the picker, and any other source opens the shop detail
 * screen. A click before any bind does nothing because shop is still null.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.SearchShopWrapper;
import cn.ralvitor.ecalendar.chatroom.bean.ShopListFinishEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.fishpool.PostNavigator;
import cn.ralvitor.ecalendar.tools.life.fishpool.ShopDetailActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopHolder implements View.OnClickListener {
    private View view;
    private Activity activity;

    /**
     * This field is public so callers can reach the tracking wrapper directly.
     */
    public ETADLayout adLayout;
    private ETNetworkImageView avatar;
    private TextView name;
    private TextView tag;

    private boolean normalMode;
    private ViewGroup parent;
    private SearchShopWrapper.ShopData shop;
    /**
     * Source values 1 and 2 mean shop picking, 3 selects the second set of tracking ids, and any
     * other value falls into the default tracking branch.
     */
    private int source;
    private String sourceFrom;

    /**
     * Call this before bind, because bind reads source when it sets the tracking data.
     */
    public void setSource(int source, String sourceFrom) {
        this.source = source;
        this.sourceFrom = sourceFrom;
    }

    public ShopHolder(Activity activity, ViewGroup parent, boolean normalMode) {
        this.activity = activity;
        this.normalMode = normalMode;
        this.parent = parent;
        initViews();
    }

    public View getView() {
        return view;
    }

    public void initViews() {
        view = LayoutInflater.from(activity).inflate(R.layout.list_item_shop, null);
        avatar = view.findViewById(R.id.iv_avatar);
        name = view.findViewById(R.id.tv_name);
        tag = view.findViewById(R.id.tv_tag);
        adLayout = view.findViewById(R.id.etAdLayout);
        // The layout was inflated without a parent, so MATCH_PARENT width and WRAP_CONTENT height
        // are set here explicitly.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (shop != null) {
            adLayout.reportClick();
            if (source == 1 || source == 2) {
                // picking a shop for a post: hand it over and close the picker
                PostNavigator.startPostWithTrade(activity, shop, true, sourceFrom);
                // The picker finishes before ShopListFinishEvent is posted; subscribers receive the
                // event while this activity is finishing.
                activity.finish();
                EventBus.getDefault().post(new ShopListFinishEvent());
            } else {
                // Outside the picker sources, the click opens the shop detail page with the fixed
                // origin label "shop_index".
                ShopDetailActivity.start(activity, shop.getId(), "shop_index");
            }
        }
    }

    public void bind(SearchShopWrapper.ShopData shop, int position) {
        if (shop == null) {
            return;
        }

        this.shop = shop;
        // Tracking uses the position exactly as given, so position 0 yields "-4.1.0" or "-3.1.0",
        // never shifted to 1-based.
        trackExposure(this.shop.id, position);
        avatar.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        avatar.setImageRoundedPixel(CommonUtils.dpToPx(ApplicationManager.context, 3.0f));
        String url = "";
        // Only the first photo is used, and with no photos the empty URL makes the default store
        // image show.
        if (shop.photos != null && !shop.photos.isEmpty()) {
            url = shop.photos.get(0).url;
        }
        avatar.loadImage(url, R.drawable.life_img_store_default);
        name.setText(shop.name);
        // The distance string is parsed leniently into a double and then formatted with the 10000f
        // argument before being joined with the district and type.
        double distance = CommonUtils.parseDoubleSafe(shop.distance);
        String distanceWithUnit = CommonUtils.formatDistance(distance, 10000f);
        tag.setText(distanceWithUnit + " " + shop.adname + " " + shop.type);
    }

    private void trackExposure(String shopId, int pos) {
        if (this.source == 3) {
            String eventId;
            int adEvent;
            // In the source 3 branch, normal mode uses "-3.3." with event -94 and the other mode
            // "-3.1." with -93, so position 2 in normal mode gives "-3.3.2".
            if (normalMode) {
                eventId = "-3.3." + pos;
                adEvent = -94;
            } else {
                eventId = "-3.1." + pos;
                adEvent = -93;
            }
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("category_id", shopId);
                if (this.source == 1)
                    jObj.put("from", "normal");
                else if (this.source == 2)
                    jObj.put("from", "change_shop");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adLayout.setAdParams(adEvent, 7, 0);
            adLayout.setPosInfo("", eventId, jObj.toString());
        } else {
            String eventId;
            int adEvent;
            // In the default branch, normal mode uses "-4.2." with event -10345 and the other mode
            // "-4.1." with -10344.
            if (normalMode) {
                eventId = "-4.2." + pos;
                adEvent = -10345;
            } else {
                eventId = "-4.1." + pos;
                adEvent = -10344;
            }
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("category_id", shopId);
                if (this.source == 1)
                    jObj.put("from", "normal");
                else if (this.source == 2)
                    jObj.put("from", "change_shop");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(jObj.toString())) {
                adLayout.setAdParams(adEvent, 7, 0);
                adLayout.setPosInfo("", eventId, jObj.toString());
            }
        }
    }
}
