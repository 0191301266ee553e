/*
 * Post label made of a numeric id and a name that defaults to empty.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class CommunityPostLabelBean {

    public long id;
    public String name = "";

}
