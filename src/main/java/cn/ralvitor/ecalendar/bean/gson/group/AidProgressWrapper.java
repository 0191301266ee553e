/*
 * Network response wrapper whose data payload carries every StarInfoBean.StarInfo field plus one
 * extra nested object, red_pop.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.bean.gson.StarInfoBean;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class AidProgressWrapper extends NetResponse {

    public AidProgressData data;


    public static class AidProgressData extends StarInfoBean.StarInfo{
        public PoiAidShareDialogBean red_pop; //分享弹窗的数据
    }
}
