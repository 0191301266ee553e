/*
 * Binds one short-video feed card. bind needs a LifeListItem whose data is a Life_ItemBean. It
 * fills the cover, like count, play count and title, and then tags the ETADLayout for stats in one
 * of two ways chosen by type. A tap on the card goes first to the item listener and then reports a
 * click on that same layout. bind stores the item and position so that onClick can hand them back.
 */
package cn.ralvitor.ecalendar.tools.life.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.question.detail.adapter.BaseHolder;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

public class ShortVideoItemHolder extends BaseHolder<LifeListItem> implements View.OnClickListener {
    private LifeListItem item;
    private String tabName = "";
    /**
     * Chooses which stats parameters bind gives the ad layout: 0 and 1 each have their own branch,
     * and any other value leaves the layout untouched.
     */
    private int type;
    private int tabId;
    private int position;

    public ShortVideoItemHolder(ViewGroup parent, int type) {
        super(parent);
        this.type = type;
    }

    public ShortVideoItemHolder(ViewGroup parent, int type, int tabId, String tabName) {
        super(parent);
        this.type = type;
        this.tabId = tabId;
        this.tabName = tabName;
    }

    @Override
    public void bind(LifeListItem itemData, int position) {
        this.item = itemData;
        this.position = position;

        Object rawData = item.data;
        // Items whose data is not a Life_ItemBean return here after item and position are stored,
        // so the views keep what an earlier bind put in them and this call sets no click listener.
        if (!(rawData instanceof Life_ItemBean)) return;
        Life_ItemBean itemBean = (Life_ItemBean) rawData;

        ETNetworkImageView bigCover = findView(R.id.iv_big_cover);
        TextView likeCount = findView(R.id.tv_like_count);
        TextView playCount = findView(R.id.tv_play_count);
        TextView title = findView(R.id.tv_title);
        // Only the first image is used; an empty list passes an empty URL together with the
        // default video placeholder.
        bigCover.loadImage(itemBean.imgs.size() > 0 ? itemBean.imgs.get(0) : "", R.drawable.news_img_viedo_default);
        // A like count of zero shows as blank text rather than a formatted 0.
        if (itemBean.statLike != 0) {
            likeCount.setText(CommonUtils.formatCount(itemBean.statLike, true));
        } else {
            likeCount.setText("");
        }
        // The play count is formatted by CommonUtils.formatCount and then placed into the
        // play_count_holder string resource.
        playCount.setText(context.getString(R.string.play_count_holder, CommonUtils.formatCount(itemBean.showNum, true)));
        title.setText(itemBean.title);
        getItemView().setOnClickListener(this);
        ETADLayout adLayout = findView(R.id.et_ad);
        if (type == 0) {
            adLayout.setAdParams(itemBean.itemId, 30, 0);
            // The position info is "-1.<tabId>.<position + 1>", so tabId 5 bound at position 0
            // gives "-1.5.1".
            adLayout.setPosInfo(itemBean.contentModel, "-1." + tabId + "." + (position + 1), tabName);
        } else if (type == 1) {
            adLayout.setAdParams(-1603L, 28, 0);
            // This branch uses a fixed id and empty position fields, and adds the item id under
            // shortvideo_id to the tabName JSON through CommonUtils.putJsonField.
            adLayout.setPosInfo("", "", CommonUtils.putJsonField(tabName, "shortvideo_id", String.valueOf(itemBean.itemId)));
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap does nothing, not even the click report.
        if (listener != null) {
            listener.onItemClick(v, item, position);
            ETADLayout adLayout = findView(R.id.et_ad);
            if (adLayout!=null){
                adLayout.reportClick();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_item_short_video;
    }
}
