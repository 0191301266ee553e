/*
 * Holds one user's profile, counters and selection flags, and exposes them to fish-pool lists
 * through FishPoolUserItem.
 */
package cn.ralvitor.ecalendar.tools.life.bean.pure;

import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolUserItem;

public class PeopleItemBean implements FishPoolUserItem {
    public String uid;
    public String userKey;
    /**
     * stats starts as a fresh AttentionStatsBean, so it stays non-null until it is replaced.
     */
    public AttentionStatsBean stats = new AttentionStatsBean();
    public String nim_account_id;
    public String nick;
    public String avatar;
    public int status = 0;
    public int sex = -1;
    public boolean isSelf = false;
    public long time = 0L;
    public String timeString = "";
    public int expertStatus = 0;
    public int vipStatus = 0;
    public boolean isSelect = false;

    @Override
    public String getName() {
        // The interface's name comes from nick.
        return nick;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public boolean isSelf() {
        return isSelf;
    }

    @Override
    public String getUserKey() {
        return userKey;
    }

    @Override
    public String getModel() {
        return "";
    }

    @Override
    public int getType() {
        // Every person item reports type 1 and an empty model.
        return 1;
    }
}
