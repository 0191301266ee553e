/*
 * Video reference with a URL, integer dimensions and a long time value.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class CommunityPostVideoBean {

    public String url = "";

    public int height;
    public int width;

    public long time;

}
