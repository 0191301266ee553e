/*
 * Shows identity-verification income in the life screen header. The constructor finds
 * ll_verify_info in the activity and keeps its parent. setIncome fills the block or hides it, and
 * setScrollable switches whether that parent scrolls away with the app bar. Callers read isHidden
 * and getLayoutHeight to adjust their own layout.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.VerifyIncome;
import cn.lannenia.story.R;

/**
 * <p>人生界面——身份认证收益显示控件<p/>
 */

public class LifeVerifyIncomeCard {
    public Activity activity;
    private LinearLayout verifyInfoLayout;
    private TextView tvTotalIncome, tvDesc, tvPostNum, tvRecommendNum, tvExpectIncome;
    private View parentLayout;

    /**
     * Requires ll_verify_info to already be in the activity's content, and its parent must sit
     * directly in an AppBarLayout, because setScrollable casts the parent's layout params.
     */
    public LifeVerifyIncomeCard(Activity activity) {
        this.activity = activity;
        verifyInfoLayout = activity.findViewById(R.id.ll_verify_info);
        parentLayout = (View)verifyInfoLayout.getParent();
        initViews();
    }

    private void initViews(){
        tvTotalIncome = verifyInfoLayout.findViewById(R.id.tv_total_income);
        tvPostNum = verifyInfoLayout.findViewById(R.id.tv_post_num);
        tvRecommendNum = verifyInfoLayout.findViewById(R.id.tv_recommend_num);
        tvExpectIncome = verifyInfoLayout.findViewById(R.id.tv_expect_income);
        tvDesc = verifyInfoLayout.findViewById(R.id.tv_desc);
    }

    /**
     * A null income or null data hides the block. Otherwise each of the four counts falls back to
     * "0" when empty, e.g. a null total_money shows 0, while desc is shown as given.
     */
    public void setIncome(VerifyIncome income) {
        if (income != null && income.data != null) {
            verifyInfoLayout.setVisibility(View.VISIBLE);
            tvTotalIncome.setText(defaultIfEmpty(income.data.total_money));
            tvPostNum.setText(defaultIfEmpty(income.data.today_post_num));
            tvRecommendNum.setText(defaultIfEmpty(income.data.today_recommend_num));
            tvExpectIncome.setText(defaultIfEmpty(income.data.today_expect_money));
            tvDesc.setText(income.data.desc);
        } else {
            verifyInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only GONE counts as hidden; an INVISIBLE block reports false.
     */
    public boolean isHidden(){
        return verifyInfoLayout.getVisibility() == View.GONE;
    }

    /**
     * Returns 0 until the block has been measured and laid out.
     */
    public int getLayoutHeight(){
        return verifyInfoLayout.getHeight();
    }

    /**
     * Replaces every scroll flag with SCROLL alone when true, or with none when false. The early
     * return skips setLayoutParams, which requests a new layout, when the flags already match.
     */
    public void setScrollable(boolean scrollable){
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) parentLayout.getLayoutParams();
        if ((scrollable ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL : 0) == layoutParams.getScrollFlags()) return;
        layoutParams.setScrollFlags(scrollable ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL : 0);
        parentLayout.setLayoutParams(layoutParams);
    }

    public void clearIncome(){
        setIncome(null);
    }

    private String defaultIfEmpty(String str){
        return TextUtils.isEmpty(str) ? "0" : str;
    }

}
