/*
 * Event wrapping one TodayWelfareBean data entry, set only through the constructor and read
 * through its getter; it has no setter.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.coin.TodayWelfareBean;

public class WelfareEvent {

    private TodayWelfareBean.TodayWelfareDataBean welfareData;

    public WelfareEvent(TodayWelfareBean.TodayWelfareDataBean welfareData) {
        this.welfareData = welfareData;
    }

    public TodayWelfareBean.TodayWelfareDataBean getWelfareData() {
        return this.welfareData;
    }
}
