/*
 * Holds a titled, expandable group of Life_ItemBean entries with an optional header item.
 */
package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import java.util.ArrayList;

public class LifeGroupBean {
    public String title = "";
    public boolean expanded = false;
    public int type;

    public ArrayList<Life_ItemBean> items = new ArrayList<>();
    public Life_ItemBean header;
}
