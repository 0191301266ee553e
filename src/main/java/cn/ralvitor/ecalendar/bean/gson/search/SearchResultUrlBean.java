/*
 * Network response whose data holds a single url entry. It stays null until filled.
 */
package cn.ralvitor.ecalendar.bean.gson.search;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class SearchResultUrlBean extends NetResponse {
    public UrlKeyword data ;
}
