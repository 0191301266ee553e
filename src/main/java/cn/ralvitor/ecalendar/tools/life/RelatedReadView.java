/*
 * Renders the first group of related-read items into a vertical LinearLayout. Each item gets a
 * card class chosen by its layout code and whether its adSource is "gdt", and a 1-pixel divider
 * follows it. The type (TYPE_NORMAL or TYPE_FISHPOOL) and categoryId set the mold code, the
 * position strings and the extra JSON handed to every card, so setType and setCategoryId must be
 * called before bindData to apply. For the normal type, a "more" button that opens
 * LifeRelatedReadActivity is added when the group is expanded. gdtIndex records where the first
 * "gdt" item's view sits so that getGdtView can return it later.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LifeGroupBean;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相关阅读列表视图
 */
public class RelatedReadView {

    /**
     * Chooses the mold code, position format and extra JSON; TYPE_FISHPOOL also skips the more
     * button.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FISHPOOL = 1;

    private Activity activity;
    private LinearLayout container;
    private int type = TYPE_NORMAL;
    private String categoryId = "";
    /**
     * compact picks 5 instead of 6 for the second argument of most card constructors.
     */
    private boolean compact;
    /**
     * Child index in ll_related of the first "gdt" item, or -1 when none; reset on every bind. It
     * is the number of views already added when that item is reached, so earlier cards and
     * divider lines are counted.
     */
    private int gdtIndex = -1;

    /**
     * The container exists right after construction, but it holds nothing until bindData runs.
     */
    public RelatedReadView(Activity activity, boolean compact) {
        this.activity = activity;
        this.compact = compact;
        initView();
    }

    private void initView() {
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
    }

    public void bindData(ArrayList<LifeGroupBean> list, String tid, long ad_item_id) {
        bindItems(list, tid, ad_item_id);
    }

    private void bindItems(ArrayList<LifeGroupBean> list, String tid, long ad_item_id_out) {
        // An empty list returns before clearing, so earlier content and gdtIndex are kept.
        if (list.size() <= 0) {
            return;
        }
        container.removeAllViews();
        gdtIndex = -1;
        // Only the first group is rendered; any later groups are ignored.
        LifeGroupBean item = list.get(0);
        // Group-level statistics object: mold_id, md and, from the first item, project and table.
        // It is passed to the more button and its report.
        JSONObject c_m = new JSONObject();
        int mold = getMoldCode();
        String extra = buildExtra();

        // A first group without items adds nothing, and the container has already been cleared.
        if (item.items.size() > 0) {
            // ll_related from layout_more_read receives the cards and is found again by id in
            // getGdtView.
            LinearLayout llRelated = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_more_read, null).findViewById(R.id.ll_related);
            try {
                c_m.put("mold_id", item.type);
                c_m.put("md", mold);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int j = 0; j < item.items.size(); j++) {
                // For example, the normal type with j=0 gives "-1.1.1", and the fishpool type with
                // categoryId "7" and j=2 gives "-2.7.3".
                String position = buildPosition(0, j);

                Life_ItemBean itemBean = item.items.get(j);
                // Taken before this item's view is added, so earlier cards and dividers count. If
                // the item at j=2 is the first "gdt" one and both earlier items had known layouts,
                // gdtIndex is 4.
                if (gdtIndex == -1 && TextUtils.equals(itemBean.adSource, "gdt")) {
                    gdtIndex = llRelated.getChildCount();
                }
                String str_item_c_m = "";
                try {
                    // The item's contentModel gets mold_id from the group when it lacks one. If
                    // parsing fails, str_item_c_m stays "".
                    JSONObject t = new JSONObject(itemBean.contentModel);
                    if (!t.has("mold_id")) {
                        t.put("mold_id", item.type);
                    }
                    // project and table are copied into c_m from the first item only.
                    if (j == 0) {
                        if (t.has("project")) {
                            c_m.put("project", t.optString("project"));
                        }
                        if (t.has("table")) {
                            c_m.put("table", t.optString("table"));
                        }
                    }
                    str_item_c_m = t.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                itemBean.status = 0;

                // Ad holder layouts: 111 passes 0 as the second constructor argument, while 100
                // and 112 pass 1.
                if (itemBean.layout == 100 || itemBean.layout == 112
                        || itemBean.layout == 111) {
                    LifeAdViewHolder adViewHolder;
                    if (itemBean.layout == 111) {
                        adViewHolder = new LifeAdViewHolder(activity, 0, compact ? 5 : 6);
                    } else {
                        adViewHolder = new LifeAdViewHolder(activity, 1, compact ? 5 : 6);
                    }
                    adViewHolder.bindItem(itemBean, j, mold);
                    adViewHolder.loadAd(str_item_c_m + "", position, extra);
                    llRelated.addView(adViewHolder.getRootView());
                } else if (itemBean.layout == 101) {
                    if (itemBean.adSource.equals("gdt")) {
                        LifeAdCardView adCardView = new LifeAdCardView(activity, compact ? 5 : 6);
                        // Only layout 101 forces the one-layout mode, and only for the fishpool
                        // type.
                        adCardView.setForceOneLayout(type == TYPE_FISHPOOL);
                        adCardView.bindItem(itemBean, j, mold);
                        adCardView.bindAdText(str_item_c_m + "", position, extra);
                        // Statistics are enabled only for items with a positive itemId, here and
                        // in the other cards.
                        adCardView.setStatisticsEnabled(itemBean.itemId > 0);
                        llRelated.addView(adCardView.getCardView());
                    } else {
                        LifeOnePictureCard lifePictureCard = new LifeOnePictureCard(activity, compact ? 5 : 6);
                        lifePictureCard.bindItem(itemBean, j, mold);
                        lifePictureCard.bindAdData(str_item_c_m + "", position, extra);
                        lifePictureCard.setNeedStatistics(itemBean.itemId > 0);
                        llRelated.addView(lifePictureCard.getCardView());
                    }
                } else if (itemBean.layout == 114) {
                    LifeLeftPicItem lifeLeftPicItem = new LifeLeftPicItem(activity, compact ? 5 : 6);
                    lifeLeftPicItem.bindItem(itemBean, j, mold);
                    lifeLeftPicItem.fillAdData(str_item_c_m + "", position, extra);
                    lifeLeftPicItem.setNeedStatistics(itemBean.itemId > 0);
                    llRelated.addView(lifeLeftPicItem.getRootView());
                } else if (itemBean.layout == 102) {
                    if (itemBean.adSource.equals("gdt")) {
                        LifeAdCardView adCardView = new LifeAdCardView(activity, compact ? 5 : 6);
                        adCardView.bindItem(itemBean, j, mold);
                        adCardView.bindAdText(str_item_c_m + "", position, extra);
                        adCardView.setStatisticsEnabled(itemBean.itemId > 0);
                        llRelated.addView(adCardView.getCardView());
                    } else {
                        LifeMorePictureCard lifeMorePictureCard = new LifeMorePictureCard(activity);
                        lifeMorePictureCard.bindData(itemBean, j, mold);
                        lifeMorePictureCard.setAdInfo(str_item_c_m + "", position, extra);
                        lifeMorePictureCard.setNeedTongji(itemBean.itemId > 0);
                        llRelated.addView(lifeMorePictureCard.getView());
                    }
                } else if (itemBean.layout == 113) {
                    if (itemBean.adSource.equals("gdt")) {
                        // Layout 113 "gdt" cards always use 5, whatever compact is.
                        LifeAdCardView adCardView = new LifeAdCardView(activity, 5);
                        adCardView.bindItem(itemBean, j, mold);
                        adCardView.bindAdText(str_item_c_m + "", position, extra);
                        adCardView.setStatisticsEnabled(itemBean.itemId > 0);
                        llRelated.addView(adCardView.getCardView());
                    } else {
                        LifeUserReadCard lifeUserReadCard = new LifeUserReadCard(activity);
                        lifeUserReadCard.bind(itemBean, mold);
                        lifeUserReadCard.setAdData(str_item_c_m + "", position, extra);
                        lifeUserReadCard.setNeedStatistics(itemBean.itemId > 0);
                        llRelated.addView(lifeUserReadCard.getItemView());
                    }
                } else if (itemBean.layout == 123) {
                    LifeTextCard lifeTextCard = new LifeTextCard(activity);
                    lifeTextCard.bindItem(itemBean, j, mold);
                    // The text card gets an empty extra instead of buildExtra's result.
                    lifeTextCard.bindAdData(str_item_c_m + "", position, "");
                    lifeTextCard.setNeedStatistics(itemBean.itemId > 0);
                    llRelated.addView(lifeTextCard.getCardView());
                }

                // A divider is added after every item, even the last one and even for layout codes
                // that added no card.
                TextView line = new TextView(activity);
                line.setBackgroundColor(activity.getResources().getColor(R.color.color_efefef));
                line.setHeight(1);
                llRelated.addView(line);
                // Every divider except the last is inset 15dp on both sides; the last spans the
                // full width. The params are read after addView, which assigns
                // LinearLayout.LayoutParams.
                if (j != item.items.size() - 1) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
                    params.leftMargin = CommonUtils.dpToPx(activity, 15);
                    params.rightMargin = CommonUtils.dpToPx(activity, 15);
                }
            }
            container.addView(llRelated);

            if (type == TYPE_FISHPOOL) {
                return;
            }

            // titleIndex is 0 because only the first group is shown.
            addMoreButton(item, 0, tid, ad_item_id_out, c_m, mold);
        }
    }

    private void addMoreButton(final LifeGroupBean item, final int titleIndex,
                               final String tid, final long ad_item_id_out,
                               final JSONObject c_m, final int mold) {
        // Adds nothing unless the group is expanded.
        if (item.expanded) {
            View moreReadLayout = LayoutInflater.from(activity).inflate(R.layout.view_related_read_more, null);
            LinearLayout llMore = moreReadLayout.findViewById(R.id.ll_more);
            CommonUtils.setStrokedBackground(llMore, CommonUtils.dpToPx(activity, 1),
                    activity.getResources().getColor(R.color.color_EAEAEA),
                    activity.getResources().getColor(R.color.color_EAEAEA),
                    activity.getResources().getColor(R.color.trans),
                    activity.getResources().getColor(R.color.light_grey),
                    CommonUtils.dpToPx(activity, 35));
            llMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LifeRelatedReadActivity.class);
                    intent.putExtra("tid", tid);
                    intent.putExtra("mold_id", item.type);
                    intent.putExtra("mold_name", item.title);
                    intent.putExtra("index", titleIndex);
                    intent.putExtra("ad_item_id", ad_item_id_out);
                    intent.putExtra("c_m", c_m + "");
                    activity.startActivity(intent);
                    // Reports a "get_more" event carrying the mold code and c_m.
                    EventReporter.report("get_more", -1201L, mold, 0, "", "", c_m + "");
                }
            });
            container.addView(moreReadLayout);
        }
    }

    /**
     * Returns null when no "gdt" item was bound or ll_related is missing; otherwise returns the
     * child at gdtIndex.
     */
    public View getGdtView() {
        if (gdtIndex == -1 || container == null)
            return null;
        ViewGroup llRelated = container.findViewById(R.id.ll_related);
        if (llRelated == null)
            return null;
        return llRelated.getChildAt(gdtIndex);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public LinearLayout getContainer() {
        return container;
    }

    // ---- 内部辅助方法 ----

    private int getMoldCode() {
        // TYPE_NORMAL maps to 12, TYPE_FISHPOOL to 39, and any other type to 0.
        int mold;
        if (type == TYPE_NORMAL) {
            mold = 12;
        } else if (type == TYPE_FISHPOOL) {
            mold = 39;
        } else {
            mold = 0;
        }
        return mold;
    }

    private String buildPosition(int groupIndex, int j) {
        String position = "";
        // Group and item numbers are 1-based; the fishpool type puts categoryId in the middle
        // segment when it is set. Other types get "".
        if (type == TYPE_NORMAL) {
            position = "-1." + (1 + groupIndex) + "." + (1 + j);
        } else if (type == TYPE_FISHPOOL) {
            position = "-2." + (TextUtils.isEmpty(categoryId) ? groupIndex + 1 : categoryId) + "."
                    + (j + 1);
        }
        return position;
    }

    /**
     * Only the fishpool type sends {"category_id": categoryId}; other types send "".
     */
    private String buildExtra() {
        if (type == TYPE_FISHPOOL) {
            JSONObject extraObj = new JSONObject();
            try {
                extraObj.put("category_id", categoryId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return extraObj.toString();
        }
        return "";
    }
}
