/*
 * Inflates a POI recommendation row with a title and two cards, and binds it from the item's raw
 * JSON parsed into a PoiCardBean. When that data is present, it sets ad parameters on the root
 * ETADLayout. It then fills two PoiFeedCards, created on first use and reused afterwards, with the
 * first two entries, each tagged with a pid JSON param.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.PoiCardBean;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.topic.PoiFeedCard;
import cn.ralvitor.ecalendar.utils.GsonHelper;
import cn.ralvitor.ecalendar.utils.JsonBuilder;
import cn.lannenia.story.R;

import java.util.List;

import org.json.JSONObject;

public class LifePoiCardHolder {
    private View parentView;
    private ViewGroup partOne;
    private ViewGroup partTwo;
    private PoiFeedCard firstTopicHolder;
    private PoiFeedCard secondTopicHolder;
    private Life_ItemBean item;
    private ETADLayout rootLayout;
    private TextView titleView;

    public LifePoiCardHolder(ViewGroup parent) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_life_poi_feed_card, parent, false);
        partOne = view.findViewById(R.id.part_one);
        partTwo = view.findViewById(R.id.part_two);
        titleView = view.findViewById(R.id.tv_title);
        rootLayout = (ETADLayout) view;
        parentView = view.findViewById(R.id.view_parent);
    }

    public View getView() {
        return rootLayout;
    }

    public void bindItem(Life_ItemBean item) {
        if (this.item == item) {
            return;
        }
        this.item = item;
        // The item's JSON is serialized and parsed again on every bind of a new item. A null bean
        // or a missing native_info hides only the inner parent view and returns before the cards
        // are touched.
        PoiCardBean bean = GsonHelper.fromJson(item.json.toString(), PoiCardBean.class);
        if (bean != null && bean.native_info != null) {
            parentView.setVisibility(View.VISIBLE);
            rootLayout.setAdParams(-2020, 28, 0);
            rootLayout.setPosInfo("", "", "");
        } else {
            parentView.setVisibility(View.GONE);
            return;
        }
        List<PoiCardBean.NativeInfoBean> list = bean.native_info;
        // Fewer than two entries hides the root layout instead. Two or more entries show the root
        // again on a later bind.
        if (list.size() < 2) {
            rootLayout.setVisibility(View.GONE);
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);
        titleView.setText(bean.title);
        if (list.size() > 2) {
            list = list.subList(0, 2);
        }
        if (firstTopicHolder == null) {
            firstTopicHolder = new PoiFeedCard(partOne);
        }
        PoiCardBean.NativeInfoBean nativeInfoBean = list.get(0);
        // String.valueOf makes the pid a string in the param, whatever type id has.
        JSONObject param = JsonBuilder.create().put("pid", String.valueOf(nativeInfoBean.id)).build();
        firstTopicHolder.bindPoi(nativeInfoBean, param.toString());

        if (secondTopicHolder == null) {
            secondTopicHolder = new PoiFeedCard(partTwo);
        }
        nativeInfoBean = list.get(1);
        param = JsonBuilder.create().put("pid", String.valueOf(nativeInfoBean.id)).build();
        secondTopicHolder.bindPoi(nativeInfoBean, param.toString());
    }
}
