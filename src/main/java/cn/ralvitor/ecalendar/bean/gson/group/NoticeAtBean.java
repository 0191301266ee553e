/*
 * One at-notice: sender avatar, nick and uid, content, the related item's image and title, ids for
 * the item, post and rooms, and at_time.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class NoticeAtBean extends NetResponse {
	public String avatar = "";
	public String content = "";
	public String item_image = "";
	public String item_title = "";
	public String nick = "";
	public String title = "";
	public long at_time;
	public long im_room_id;
	public long item_id;
	public long post_id;
	public long room_id;
	public long uid;
}
