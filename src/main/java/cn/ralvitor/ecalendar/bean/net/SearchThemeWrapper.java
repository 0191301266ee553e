/*
 * Holds the circle id and title used for theme search. data has no initializer and may be null.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class SearchThemeWrapper extends NetResponse{

    /**
     * circle_title : 全部
     * circle_id :
     */

    public SearchThemeData data;

    public static class SearchThemeData{
        public String circle_id;
        public String circle_title;
    }
    
}
