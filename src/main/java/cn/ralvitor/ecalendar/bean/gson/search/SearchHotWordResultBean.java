/*
 * Network response whose data wraps the keyword list bean. It stays null until filled.
 */
package cn.ralvitor.ecalendar.bean.gson.search;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class SearchHotWordResultBean extends NetResponse {
    public SearchHotWordBean data;
}
