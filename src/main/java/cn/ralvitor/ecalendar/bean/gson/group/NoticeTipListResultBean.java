/*
 * Network response holding a page of NoticeTipBean entries plus has_next; data and its content
 * list start non-null.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class NoticeTipListResultBean extends NetResponse {
	public NoticeTipListDataBean data = new NoticeTipListDataBean();
	
	public static class NoticeTipListDataBean{
		public boolean has_next;
		public List<NoticeTipBean> content = new ArrayList<>();
	}
}
