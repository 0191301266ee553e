/*
 * Serializable friend entry for group invitations: invite status, type, avatar, uid, activity
 * time, profit, name and selection state.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import java.io.Serializable;

public class GroupInviteFriendData  implements Serializable {
    public int status;//0-未邀请，1-已邀请，2-被拒绝
    public String servant_type;
    public String servant_avatar;
    public long servant_uid;
    public long last_active_time;
    public int profit;
    public String servant_name;
    /**
     * Selection state for the invite list; the server does not send it, so it starts false.
     */
    public boolean hasChecked;
}
