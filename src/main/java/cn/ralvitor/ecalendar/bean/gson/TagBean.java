/*
 * Tag with an int id and a name that starts empty.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class TagBean {

    public int id;
    public String name = "";
}
