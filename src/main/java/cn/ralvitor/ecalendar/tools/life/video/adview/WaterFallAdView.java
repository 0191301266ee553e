/*
 * Fills a waterfall ad card that uses the short-video item layout. bind shows the counts and a
 * placeholder cover, tags the ETADLayout for stats and asks AdLoader for an ad. onAdsLoaded then
 * sets the title, cover and source icon, and binds the layout for exposure. A tap on the layout
 * asks AdLoader to render the loaded ad.
 */
package cn.ralvitor.ecalendar.tools.life.video.adview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.question.detail.adapter.BaseHolder;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeListItem;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import java.util.ArrayList;

/**
 * Ad card in the video waterfall; the ad content arrives later through onAdsLoaded.
 */
public class WaterFallAdView extends BaseHolder<LifeListItem> implements View.OnClickListener, AdLoader.AdListener {

    private Life_ItemBean itemBean;
    private String tabName = "";
    /**
     * Receives the tabId passed to WaterFallAdViewHolder.create and forms the middle part of the
     * position info; it is separate from bind's position argument.
     */
    private int position;

    public WaterFallAdView(ViewGroup parent, int position, String tabName) {
        super(parent);
        this.position = position;
        this.tabName = tabName;
    }

    @Override
    public void bind(LifeListItem itemData, int position) {
        Object item = itemData.data;
        View adIconView = findView(R.id.ad_icon);
        adIconView.setVisibility(View.VISIBLE);
        // The ad mark is made visible even for items that are not a Life_ItemBean, which then
        // return with nothing else changed.
        if (!(item instanceof Life_ItemBean)) return;
        Life_ItemBean itemBean = (Life_ItemBean) item;
        this.itemBean = itemBean;

        ETADLayout etAdLayout = findView(R.id.et_ad);
        etAdLayout.setOnClickListener(this);
        etAdLayout.setAdParams(this.itemBean.itemId, 30, this.itemBean.isAnchor);
        etAdLayout.setReportUrls(this.itemBean.thirdStatsView, this.itemBean.thirdStatsClick);
        // A card created with 5 and bound at position 2 gets "-1.5.3"; first_request_type carries
        // adSource inside the tabName JSON.
        etAdLayout.setPosInfo(this.itemBean.contentModel, "-1." + this.position + "." + (position + 1), CommonUtils.putJsonField(tabName, "first_request_type", itemBean.adSource));

        // coverOverlap is true when the first ad of this item and the first ad of its innerAd
        // share an id, and it makes the request below use 7 instead of 2.
        boolean coverOverlap = false;
        try {
            Life_ItemBean.AdInfo itemAdInfo = itemBean.adList.get(0);
            if (itemBean.innerAd != null && itemBean.innerAd.adList != null && itemBean.innerAd.adList.size() > 0) {
                Life_ItemBean.AdInfo draftItemAdInfo = itemBean.innerAd.adList.get(0);
                coverOverlap = TextUtils.equals(itemAdInfo.id, draftItemAdInfo.id);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        ETNetworkImageView adIcon = findView(R.id.iv_ad_icon);
        // Clears any icon left from an earlier binding; onAdsLoaded sets the right one.
        adIcon.setImageResource(0);
        ETNetworkImageView bigCover = findView(R.id.iv_big_cover);
        // The placeholder is loaded only when the cover is empty, so a recycled card keeps its
        // last image until the new ad arrives.
        if (bigCover.getDrawable() == null) {
            bigCover.loadImage("", R.drawable.news_img_viedo_default);
        }
        TextView likeCount = findView(R.id.tv_like_count);
        TextView playCount = findView(R.id.tv_play_count);
        if (itemBean.statLike != 0) {
            likeCount.setText(CommonUtils.formatCount(itemBean.statLike, true));
        } else {
            likeCount.setText("");
        }
        playCount.setText(context.getString(R.string.play_count_holder, CommonUtils.formatCount(itemBean.showNum, true)));
        // A request still pending for the item bound before is dropped, so its ad cannot land on
        // this one.
        AdLoader.getInstance(context).setCallback(this);
        AdLoader.getInstance(context).loadAd(itemBean.extra, this, itemBean.adList, coverOverlap ? 7 : 2);
    }

    @Override
    public void onAdsLoaded(ArrayList<Life_ItemBean.AdInfo> adInfoArrayList, AdData adData) {
        if (adData != null) {
            this.itemBean.extra = adData;
            this.itemBean.adList = adInfoArrayList;

            TextView title = findView(R.id.tv_title);
            ETNetworkImageView mBigCover = findView(R.id.iv_big_cover);
            title.setText(adData.getDesc());
            mBigCover.loadImage(adData.getImgUrl(), R.drawable.news_img_viedo_default);
            // The icon is chosen from the extra that was just stored, so it matches the new ad.
            showAdIcon(findView(R.id.iv_ad_icon), itemBean);
            AdLoader.getInstance(context).bindLayout(adData, findView(R.id.et_ad), MainActivity.exposureTop, MainActivity.exposureBottom);
        }
    }

    /**
     * Known SDK names get a bundled logo, any other ad gets its icon URL loaded, and an ad with no
     * URL hides the icon. Any exception, such as one from a null extra, also hides it.
     */
    protected void showAdIcon(ETNetworkImageView adIcon, Life_ItemBean wrapper) {
        if (adIcon == null || wrapper == null) {
            return;
        }
        try {
            if (TextUtils.equals(wrapper.extra.getThirdSdk(), "gdt")) {
                adIcon.setVisibility(View.VISIBLE);
                adIcon.setImageResource(R.drawable.gdt_logo);
            } else if (TextUtils.equals(wrapper.extra.getThirdSdk(), "baidu")) {
                adIcon.setVisibility(View.VISIBLE);
                adIcon.setImageResource(R.drawable.baidu_logo);
            } else if (TextUtils.equals(wrapper.extra.getThirdSdk(), "toutiao")) {
                adIcon.setVisibility(View.VISIBLE);
                adIcon.setImageResource(R.drawable.toutiao_logo);
            } else if (TextUtils.isEmpty(wrapper.extra.getIconUrl())) {
                adIcon.setVisibility(View.GONE);
            } else {
                adIcon.setVisibility(View.VISIBLE);
                adIcon.loadImage(wrapper.extra.getIconUrl(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            adIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.et_ad) {
            // Taps made before an ad has loaded do nothing.
            if (itemBean.extra != null) {
                AdLoader.getInstance(context).renderAd(itemBean.extra, (ETADLayout) v);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_item_short_video;
    }
}
