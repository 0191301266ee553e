/*
 * Response holder for star info: an amount, button text and url, tips, and a nested StarUpdateBean
 * for a level update.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class StarInfoBean extends NetResponse {

    public StarInfo data;

    public static class StarInfo {
        public String amount;
        public String btn_url;
        public String btn_text;
        public String tips;
        public StarUpdateBean lv_update;
    }
}
