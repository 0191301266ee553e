/*
 * A single url string, plus the JSON conversion helpers inherited from BaseGsonBean.
 */
package cn.ralvitor.ecalendar.bean.gson.search;

public class UrlKeyword extends BaseGsonBean {
    public String url;
}
