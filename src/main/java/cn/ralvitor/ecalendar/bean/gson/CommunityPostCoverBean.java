/*
 * Image reference made of a URL plus integer width and height, which are zero until set.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class CommunityPostCoverBean {

    public String url = "";

    public int height;
    public int width;

}
