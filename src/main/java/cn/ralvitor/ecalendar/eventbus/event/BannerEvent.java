/*
 * Event carrying one banner data item from a task banner response, set at construction.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.coin.MyTaskBannerBean;

public class BannerEvent {
    public MyTaskBannerBean.BannerDataBean banner;


    public BannerEvent(MyTaskBannerBean.BannerDataBean banner) {
        this.banner = banner;
    }
}
