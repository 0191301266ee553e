/*
 * Item with view type 1003 that carries a text given to the constructor and a subtitle that stays
 * null until assigned.
 */
package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItemType;

public class TextItemBean implements FishPoolItemType {
    public String subtitle;
    public String text;

    public TextItemBean(String text) {
        this.text = text;
    }

    @Override
    public int getItemViewType() {
        return 1003;
    }
}
