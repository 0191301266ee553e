package cn.ralvitor.ecalendar.tools.life;

/**
 * One row of a feed list: the view type that picks the row's holder, and what the row shows
 * (mostly a {@link cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean}).
 */
public class LifeListItem {
    public int viewType;
    public Object data;
}
