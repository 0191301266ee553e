/*
 * Selectable label with a name, a string id and an isChoose flag that defaults to false.
 */
package cn.ralvitor.ecalendar.bean.gson;

/**
 * 标签
 */
public class Label {

    public String label_name;
    //普通标签是id，官方标签是交友会id
    public String id;
    public boolean isChoose = false;
}
