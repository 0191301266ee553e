/*
 * Holds tip totals for a message as plain fields with getters and setters. The two counts are
 * longs and default to 0, and the flag defaults to false when nothing sets them. The flag's getter
 * uses the get prefix rather than is.
 */
package cn.ralvitor.ecalendar.bean.gson.community;

public class AppreciateMsgData {

    private long total_users;
    private long total_golds;
    private boolean user_money;

    public long getTotal_users() {
        return total_users;
    }

    public void setTotal_users(long total_users) {
        this.total_users = total_users;
    }

    public long getTotal_golds() {
        return total_golds;
    }

    public void setTotal_golds(long total_golds) {
        this.total_golds = total_golds;
    }

    public boolean getUser_money() {
        return user_money;
    }

    public void setUser_money(boolean user_money) {
        this.user_money = user_money;
    }
}
