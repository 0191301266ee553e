/*
 * Serializable holder for a level update notice: title, content, button text and url, level icon,
 * badge and level, and creation time.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.io.Serializable;

/**
 * 星级更新信息
 */
public class StarUpdateBean implements Serializable {
    public String content;
    public String btn_text;
    public String btn_url;
    public String title;
    public String lv_icon;
    public String lv_badge;
    public String lv;
    public long create_time;


}
