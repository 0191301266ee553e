/*
 * Renders a post's footer: a status badge, a collapsible panel of up to five stat rows with coin
 * rewards, a total income line and an optional revenue note. inflateContent must run first, since
 * bind and the expand logic use the views it looks up. bind stores the feed, syncs the panel to
 * the feed's expand flag and then fills the texts. Tapping the income text flips that flag on the
 * feed item itself, so the open or closed state follows the data across rebinds.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedBean.StatsInfo;
import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItem;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class ShopSignBottomItem extends FishDetailFooter {
    private ImageView arrowImage;
    private ViewGroup detailLayout;
    private TextView incomeText, statusText;
    /**
     * One holder per stat row; bind fills them by index from the feed's stats list.
     */
    private StatsHolder[] statsHolders = new StatsHolder[5];
    /**
     * Shared scratch builder for coloured reward text. Each use appends, sets a span, hands it to
     * a TextView and then clears it, so the next text starts empty.
     */
    private SpannableStringBuilder rewardText = new SpannableStringBuilder();
    private FishPoolItem feed;
    private TextView revenueTitle;
    private TextView revenueContent;
    private View revenueLayout;

    public ShopSignBottomItem(Context context, ItemClickListener<FishPoolItem> listener) {
        super(context, listener);
    }

    @Override
    public void inflateContent(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_shop_sign_bottom, parent, true);
        incomeText = view.findViewById(R.id.tv_income);
        incomeText.setOnClickListener(expandClickListener);
        statusText = view.findViewById(R.id.tv_status);
        arrowImage = view.findViewById(R.id.iv_sanjiao);
        detailLayout = view.findViewById(R.id.view_detail);
        statsHolders[0] = new StatsHolder(view.findViewById(R.id.view_count));
        statsHolders[1] = new StatsHolder(view.findViewById(R.id.view_useful));
        statsHolders[2] = new StatsHolder(view.findViewById(R.id.view_post));
        statsHolders[3] = new StatsHolder(view.findViewById(R.id.view_useless));
        statsHolders[4] = new StatsHolder(view.findViewById(R.id.view_report));
        revenueTitle = view.findViewById(R.id.tv_total_title);
        revenueContent = view.findViewById(R.id.tv_total_content);
        revenueLayout = view.findViewById(R.id.view_revenue);
    }

    @Override
    public void bind(FishPoolItem feed, int position) {
        this.feed = feed;
        updateExpandState();
        int postStatus = feed.getPostStatus();
        // bgID stays 0 and the colour stays color_64a5ff unless status is 0, 1 or 2. With 0,
        // setBackgroundResource removes the background, and statusText keeps whatever text it had.
        int bgID = 0;
        int textColorId = R.color.color_64a5ff;
        if (postStatus == 2) {
            bgID = R.drawable.shape_64a5ff_s1_r3;
            statusText.setText(R.string.in_review);
        } else if (postStatus == 1) {
            bgID = R.drawable.shape_78c250_s1_r3;
            textColorId = R.color.color_78c250;
            statusText.setText(R.string.passed);
        } else if (postStatus == 0) {
            // Status 0 shows the plain un_passed text when the reason is empty; otherwise it
            // appends the reason after a colon, so reason "x" gives un_passed + ":x".
            String unPassed = context.getString(R.string.un_passed);
            String reason = TextUtils.isEmpty(feed.getPostReason()) ? unPassed :
                    context.getString(R.string.un_passed) + ":" + feed.getPostReason();
            statusText.setText(reason);
            textColorId = R.color.color_fc6767;
            bgID = R.drawable.shape_fc6767_s1_r3;
        }
        statusText.setTextColor(ContextCompat.getColor(context, textColorId));
        statusText.setBackgroundResource(bgID);
        // Income is made INVISIBLE, which keeps its space, for status 0 or 2 and when stats are
        // null or empty; in that case the revenue layout's visibility is not touched.
        if (postStatus == 0 || postStatus == 2 || feed.getPostStatsInfo() == null || feed.getPostStatsInfo().size() == 0) {
            incomeText.setVisibility(View.INVISIBLE);
        } else {
            incomeText.setVisibility(View.VISIBLE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color
                    .color_FF7911));
            ArrayList<StatsInfo> statsInfos = feed.getPostStatsInfo();
            try {
                // Rows are filled by index. With three stats, holders 0 to 2 are shown and holders
                // 3 and 4 are set GONE; stats beyond the fifth are never shown.
                for (int i = 0; i < statsHolders.length; i++) {
                    if (i < statsInfos.size()) {
                        statsHolders[i].view.setVisibility(View.VISIBLE);
                        StatsInfo statsInfo = statsInfos.get(i);
                        StatsHolder statsHolder = statsHolders[i];
                        statsHolder.typeText.setText(statsInfo.title);
                        statsHolder.countText.setText(CommonUtils.formatWanWithUnit(statsInfo.number, true));

                        int gold = statsInfo.gold;

                        statsHolder.coinAwardText.setVisibility(View.VISIBLE);
                        String golds = CommonUtils.formatWanWithUnit(gold, true);
                        String content = context.getString(R.string.reward_coin, golds);
                        rewardText.append(content);
                        // The span assumes the formatted number starts at index 2 of the
                        // reward_coin text. A four-character golds value colours characters 2 to 5
                        // (end 6, exclusive). Text too short for that span throws and lands in the
                        // catch below.
                        rewardText.setSpan(colorSpan, 2, 2 + golds.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        statsHolder.coinAwardText.setText(rewardText);
                        // Clearing here keeps the next row from inheriting this row's text.
                        rewardText.clear();
                    } else {
                        statsHolders[i].view.setVisibility(View.GONE);
                    }
                }

                // The total income line uses the same index-2 span rule as the rows.
                String coins = CommonUtils.formatWanWithUnit(feed.getGolds(), true);
                String coinContent = context.getString(R.string.income_count, coins);
                rewardText.append(coinContent);
                rewardText.setSpan(colorSpan, 2, 2 + coins.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                incomeText.setText(rewardText);
                rewardText.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

            CommunityFeedBean.RevenueInfo revenurInfo = feed.getRevenurInfo();
            if (revenurInfo != null) {
                revenueLayout.setVisibility(View.VISIBLE);
                revenueTitle.setText(revenurInfo.title);
                // show_gold is the single keyword highlighted inside desc in color_FF7911.
                ArrayList<String> keywords = new ArrayList<>();
                keywords.add(revenurInfo.show_gold);
                revenueContent.setText(CommonUtils.highlightKeywords(context, revenurInfo.desc, keywords, R.color
                        .color_FF7911, 0, 0));
            } else {
                revenueLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the feed's stored expand flag to the panel, the arrow and the income text's right
     * drawable. It returns early when no feed has been bound yet or the views were not inflated.
     */
    void updateExpandState() {
        if (feed == null || detailLayout == null) return;
        boolean expand = feed.getExpand();
        detailLayout.setVisibility(expand ? View.VISIBLE : View.GONE);
        arrowImage.setVisibility(expand ? View.VISIBLE : View.GONE);
        incomeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, expand ? R.drawable
                .icon_pick_up : R.drawable
                .icon_expand, 0);
    }

    /**
     * Toggles the panel. Visibility is taken from the old flag before the flip and the drawable
     * from the new flag, so an expanded row becomes hidden and shows icon_expand.
     */
    View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (detailLayout == null || feed == null) return;
            detailLayout.setVisibility(feed.getExpand() ? View.GONE : View.VISIBLE);
            arrowImage.setVisibility(feed.getExpand() ? View.GONE : View.VISIBLE);
            feed.setExpand(!feed.getExpand());
            incomeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, feed.getExpand() ? R.drawable.icon_pick_up : R
                    .drawable.icon_expand, 0);
        }
    };

    /**
     * Holds one stat row's container and its type, count and coin-award texts, looked up inside
     * that row.
     */
    class StatsHolder {
        View view;
        TextView typeText, coinAwardText, countText;

        public StatsHolder(View view) {
            this.view = view;
            typeText = view.findViewById(R.id.tv_type);
            countText = view.findViewById(R.id.tv_count);
            coinAwardText = view.findViewById(R.id.tv_coin_award);
        }
    }
}
