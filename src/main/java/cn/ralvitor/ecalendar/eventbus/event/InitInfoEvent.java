/*
 * Event carrying the init info data part of an InitInfoBean in a public field.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;

public class InitInfoEvent {
    public InitInfoBean.InitInfoDataBean infoData;

    public InitInfoEvent(InitInfoBean.InitInfoDataBean infoData) {
        this.infoData = infoData;
    }
}
