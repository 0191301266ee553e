/*
 * Holds the result of a tip action: a count, an earnings figure, a money flag and the gift
 * options. The gift list reuses the gift type nested in InitInfoBean and has no initializer, so it
 * is null until set. The setter stores the given list reference as is.
 */
package cn.ralvitor.ecalendar.bean.gson.community;

import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;

import java.util.List;

public class AppreciateResultData {

    private int count;
    private List<InitInfoBean.AppreciateGift> tip_gifts;
    private int post_earn;
    private boolean use_money;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<InitInfoBean.AppreciateGift> getTip_gifts() {
        return tip_gifts;
    }

    public void setTip_gifts(List<InitInfoBean.AppreciateGift> tip_gifts) {
        this.tip_gifts = tip_gifts;
    }

    public int getPost_earn() {
        return post_earn;
    }

    public void setPost_earn(int post_earn) {
        this.post_earn = post_earn;
    }

    public boolean isUse_money() {
        return use_money;
    }

    public void setUse_money(boolean use_money) {
        this.use_money = use_money;
    }
}
