/*
 * Wraps one task banner object, set in the constructor and read back through getData.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.item;

import cn.ralvitor.ecalendar.bean.gson.coin.MyTaskBannerBean;

public class TaskBannerItem {

    private MyTaskBannerBean.BannerBean data;

    public TaskBannerItem(MyTaskBannerBean.BannerBean data){
        this.data = data;
    }

    public MyTaskBannerBean.BannerBean getData(){
        return this.data;
    }
}
