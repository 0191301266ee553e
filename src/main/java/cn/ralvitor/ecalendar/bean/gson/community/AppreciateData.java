/*
 * Holds the tip summary for a post, namely two int flags, a gold count and the tipping users,
 * behind plain getters and setters. The tipper list starts empty, but setTip_user_list can replace
 * it with any list, including null. The class is Serializable, so it can be passed whole wherever
 * Java serialization is used.
 */
package cn.ralvitor.ecalendar.bean.gson.community;

import java.io.Serializable;
import java.util.LinkedList;

public class AppreciateData implements Serializable {

    private int has_tip;
    private int is_tip;
    private int tip_gold_count;
    private LinkedList<AppreciateUserData> tip_user_list = new LinkedList<>();

    public int getHas_tip() {
        return has_tip;
    }

    public void setHas_tip(int has_tip) {
        this.has_tip = has_tip;
    }

    public int getIs_tip() {
        return is_tip;
    }

    public void setIs_tip(int is_tip) {
        this.is_tip = is_tip;
    }

    public int getTip_gold_count() {
        return tip_gold_count;
    }

    public void setTip_gold_count(int tip_gold_count) {
        this.tip_gold_count = tip_gold_count;
    }


    public LinkedList<AppreciateUserData> getTip_user_list() {
        return tip_user_list;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes made by the caller show
     * through getTip_user_list.
     */
    public void setTip_user_list(LinkedList<AppreciateUserData> tip_user_list) {
        this.tip_user_list = tip_user_list;
    }
}
