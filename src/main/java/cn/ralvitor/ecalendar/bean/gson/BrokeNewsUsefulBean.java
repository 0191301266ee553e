/*
 * One user entry in the useful list: id, avatar, nickname, register time and a star flag.
 */
package cn.ralvitor.ecalendar.bean.gson;

/**
 * 描述：爆料列表接口的bean
 */

public class BrokeNewsUsefulBean {

    public long uid;
    public String avatar;
    public String nick_name;
    public long register_time;
    public boolean star_user;

}
