/*
 * Event pairing a Life_ItemBean with a string tag, both public and set at construction.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

public class LifeItemEvent {
    public Life_ItemBean item;
    public String tag;

    public LifeItemEvent(Life_ItemBean item, String tag) {
        this.item = item;
        this.tag = tag;
    }
}
