/*
 * Builds a horizontal row of equal-width ad cards from an ad list and handles taps on them. The
 * constructor creates the padded LinearLayout that getView returns. bindAds fills that layout with
 * one inflated card per ad, tags each card with its ad bean and sets this object as the card's
 * click listener. onClick reads the tag back, so every card's tag has to stay an AdDex24Bean. A
 * stored reference to the last bound list stops a rebind of the same list object from rebuilding
 * the cards.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListParser;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.fishpool.CityHelper;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class AdRowView implements View.OnClickListener {

    private final Context context;
    private LinearLayout container;
    /**
     * Last list object passed to bindAds, compared by reference only, so a new list object holding
     * the same ads still rebuilds every card.
     */
    private Object boundData;

    public AdRowView(Context context) {
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_10_dp);
        container.setPadding(padding, 0, padding, 0);
    }

    public View getView() {
        return container;
    }

    public void bindAds(AdListParser adData) {
        if (container == null) {
            return;
        }
        // Null or empty input removes any cards and returns without changing boundData.
        if (adData == null || adData.ads == null || adData.ads.size() == 0) {
            container.removeAllViews();
            return;
        }
        // When the same list object is already drawn, the existing cards and their image loads are
        // left in place.
        if (boundData == adData) {
            return;
        }
        boundData = adData;
        container.removeAllViews();
        ArrayList<AdDex24Bean> items = adData.ads;
        int len = items.size();
        // The aspect ratio of each card's content area depends on the card count: for example,
        // three ads give "227:116". Any other count leaves rate empty, and the card then gets a
        // fixed 60 dp height further down.
        String rate = "";
        if (len == 4) {
            rate = "167:116";
        } else if (len == 3) {
            rate = "227:116";
        } else if (len == 2) {
            rate = "348:116";
        }
        for (int i = 0; i < len; i++) {
            AdDex24Bean bean = items.get(i);
            View row = View.inflate(context, R.layout.layout_activity_item, null);
            //统计初始化
            ETADLayout etadLayout = row.findViewById(R.id.et_ad);
            // The 1-based card index goes at the end of the position string, so the third card's
            // string ends in "3".
            etadLayout.setPosInfo(bean.contentModel, "-1.8." + (i + 1), "");
            etadLayout.setAdParams(bean.id, 36, 0);
            // onClick reads this tag back to find which ad was tapped.
            row.setTag(bean);
            row.setOnClickListener(this);
            TextView tvTitle = row.findViewById(R.id.tv_title);
            TextView tvSubTitle = row.findViewById(R.id.tv_sub_title);
            tvTitle.setText(bean.title);
            if (!TextUtils.isEmpty(bean.title))
                tvSubTitle.setText(bean.subtitle);
            ETNetworkImageView ivBg = row.findViewById(R.id.iv_bg);
            ivBg.loadImage(bean.banner, R.drawable.shape_activity_bg);
            View tvContent = row.findViewById(R.id.content_layout);
            ViewGroup.LayoutParams layoutParams = tvContent.getLayoutParams();
            // The ratio or fixed height is applied only when the content view sits in a
            // ConstraintLayout. Otherwise it keeps its inflated layout params.
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) layoutParams;
                if (!TextUtils.isEmpty(rate)) {
                    params2.dimensionRatio = rate;
                } else {
                    params2.height = context.getResources().getDimensionPixelSize(R.dimen.dimen_60_dp);
                    params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
            // Zero width with weight 1 splits the row width evenly across the cards. Every card
            // after the first gets a 7 dp left margin as the gap.
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params3.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dimen_7_dp);
            }
            params3.weight = 1;
            container.addView(row, params3);
        }
    }

    /**
     * The gates run in this order: city check, click report, login check, then navigation. While
     * CityHelper.isCityChanged is false, a tap only posts a city-change event. The click is
     * reported before the login check, so a tap that leads to the login screen is still counted.
     */
    @Override
    public void onClick(View v) {
        if (!CityHelper.isCityChanged()) {
            CityHelper.postCityChangedEvent();
            return;
        }
        ETADLayout etad = v.findViewById(R.id.et_ad);
        if (etad != null) {
            etad.reportClick();
        }
        // The login screen opens only when the context is an Activity. Otherwise the tap goes
        // straight on to navigation.
        if (!LoginHelper.isLoggedIn(context) && context instanceof Activity) {
            RegistAndLoginActivity.openLoginActivity((Activity) context, context.getString(R.string.please_login));
            return;
        }
        Object tag = v.getTag();
        if (tag instanceof AdDex24Bean) {
            AdDex24Bean home = (AdDex24Bean) tag;
            Context context = v.getContext();
            // handleScheme gets the click URL first. When it returns false and the card's context
            // is an Activity, the URL opens in a web view.
            if (!CommonUtils.handleScheme(context, home.clickUrl)) {
                if (context instanceof Activity) {
                    WebViewActivity.openWebView((Activity) context, home.clickUrl);
                }
            }
        }
    }
}
