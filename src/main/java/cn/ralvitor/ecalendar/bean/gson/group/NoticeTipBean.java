/*
 * One tip notice with message, type, avatar, cover, title, nick, ids, create_time and a gold
 * amount; three type names are declared as constants.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class NoticeTipBean extends NetResponse {
	public String msg = "";
	public String type = "";
	public String avatar = "";
	public String cover = "";
	public String title = "";
	public String nick = "";
	public long create_time;
	public long id;
	public long item_id;
	public long post_id;
	public long uid;
	public int gold;
    public static final String NEWS_TYPE = "News";
    public static final String VIDEO_TYPE = "Video";
    public static final String POST_TYPE = "Post";
}
