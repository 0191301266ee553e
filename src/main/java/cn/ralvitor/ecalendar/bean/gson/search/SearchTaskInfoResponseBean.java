/*
 * Network response whose data holds the task info bean. It stays null until filled.
 */
package cn.ralvitor.ecalendar.bean.gson.search;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class SearchTaskInfoResponseBean extends NetResponse {
    public SearchTaskInfoBean data;
}
