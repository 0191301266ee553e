/*
 * Activity item that pairs rich-text header fields with a bottom item's title, description and
 * image.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class FishActivityItemBean {

    /**
     * 富文本内容
     */
    public String top_desc= "";
    /**
     * 富文本跳转类型
     */
    public String type= "";
    public String link= "";

    /**
     * 底部item
     */
    public String title= "";
    public String desc= "";
    public String image= "";
    /**
     * Unlike the other text fields, sort is a String with no default, so it may be null.
     */
    public String sort;
    public long id;

}
