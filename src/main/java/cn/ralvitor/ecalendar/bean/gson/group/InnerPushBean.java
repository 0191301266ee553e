/*
 * Plain holder for a push item's name, icon, description, title, url and time; the strings start
 * empty.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

public class InnerPushBean {
	public String name = "";
	public String icon = "";
	public String desc = "";
	public String title = "";
	public String url = "";
	public long time = 0;
}
