/*
 * Inflates a row that holds two feed cards side by side and binds the first two posts of a list
 * item into them. bindItem skips the item it already holds and hides the row when there are fewer
 * than two posts. It creates each LifeFeedCard the first time it is needed, so later binds reuse
 * them.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.topic.LifeFeedCard;
import cn.ralvitor.ecalendar.utils.JsonBuilder;
import cn.lannenia.story.R;

import java.util.List;

import org.json.JSONObject;

public class LifeFeedCardHolder {
    private ViewGroup rootView;
    private ViewGroup partOne;
    private ViewGroup partTwo;
    private LifeFeedCard leftTopicHolder;
    private LifeFeedCard rightTopicHolder;
    private Life_ItemBean item;

    public LifeFeedCardHolder(ViewGroup parent) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_life_feed_card, parent, false);
        partOne = view.findViewById(R.id.part_one);
        partTwo = view.findViewById(R.id.part_two);
        rootView = view;
    }

    public View getView() {
        return rootView;
    }

    public void bindItem(Life_ItemBean itemBean, int postion, int seat, String siftId) {
        // This is an identity check: binding the same object again is a no-op, so changes to an
        // item that is already shown are not redrawn.
        if (this.item == itemBean) {
            return;
        }
        this.item = itemBean;
        List<CommunityFeedContentBean> list = itemBean.postInfo;
        // Fewer than two posts hides the whole row. A reused holder is shown again for later
        // items that have enough posts.
        if (list == null || list.size() < 2) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        if (list.size() > 2) {
            list = list.subList(0, 2);
        }
        // Both cards share this position string; for example, seat 3 and postion 7 give "-4.3.7".
        // Only the JSON param differs between them: it carries the category id and the seat "left"
        // or "right".
        String pos = "-4." + seat + "." + postion;
        JSONObject param = JsonBuilder.create().put("category_id", siftId).put("seat", "left").build();
        if (leftTopicHolder == null) {
            leftTopicHolder = new LifeFeedCard(partOne);
        }
        leftTopicHolder.bindFeed(list.get(0), pos, param.toString());
        param = JsonBuilder.create().put("category_id", siftId).put("seat", "right").build();
        CommunityFeedContentBean bean = list.get(1);
        if (rightTopicHolder == null) {
            rightTopicHolder = new LifeFeedCard(partTwo);
        }
        rightTopicHolder.bindFeed(bean, pos, param.toString());
    }
}
