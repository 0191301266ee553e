/*
 * FishPoolUserItem entry whose values are fixed: type 2, an empty user key and avatar, the label
 * "关注更多", and isSelf false. Only the model string comes from the constructor.
 */
package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolUserItem;

public class FocusMoreBean implements FishPoolUserItem {
    public String model = "";

    public FocusMoreBean(String model) {
        this.model = model;
    }

    @Override
    public String getUserKey() {
        return "";
    }

    @Override
    public String getModel() {
        return this.model;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getAvatar() {
        return "";
    }

    @Override
    public String getName() {
        return "关注更多";
    }

    @Override
    public boolean isSelf() {
        return false;
    }
}
