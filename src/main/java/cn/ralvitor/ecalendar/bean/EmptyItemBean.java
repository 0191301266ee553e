/*
 * Item with no data that reports the fixed view type 1004 through FishPoolItemType.
 */
package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItemType;

public class EmptyItemBean implements FishPoolItemType {
    @Override
    public int getItemViewType() {
        return 1004;
    }
}
