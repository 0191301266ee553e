/*
 * Plain holder of a shop's id, title, image and description, all starting as empty strings.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class Shop {
    public String id = "";
    public String title = "";
    public String image = "";
    public String desc = "";
}
