/*
 * Plain holder for an action record: its type, its origin, and the ids of the users and item it
 * refers to.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class ActionObject {
    public int type;
    public int info_origin;
    public String uid;
    public long origin_uid;
    public long info_id;
}
