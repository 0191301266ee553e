/*
 * Wraps a LifeFocusOrFansBean as a FishPoolItemType with view type 1002. It adds a checked flag
 * that starts true, an extra string that starts null and an empty remark.
 */
package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.bean.net.LifeFocusOrFansBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItemType;

public class FocusOrFansItemBean implements FishPoolItemType {
    public boolean checked = true;
    public LifeFocusOrFansBean data;
    public String extra;
    public String remark = "";

    public FocusOrFansItemBean(LifeFocusOrFansBean data) {
        this.data = data;
    }

    @Override
    public int getItemViewType() {
        return 1002;
    }
}
