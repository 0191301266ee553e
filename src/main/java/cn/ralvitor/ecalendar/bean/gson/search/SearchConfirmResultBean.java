/*
 * Network response whose data holds a nested object carrying one boolean valid flag.
 */
package cn.ralvitor.ecalendar.bean.gson.search;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class SearchConfirmResultBean extends NetResponse {
    public ValidBean data;

    public static class ValidBean {
        public boolean valid;
    }
}
