/*
 * Plain field holder with names, links, a count and two ordering integers.
 */
package cn.ralvitor.ecalendar.bean;

public class Record {
	public String name = "";
	public String icon = "";
	public String url = "";
	public int count;
	public String imageUrl = "";
	public String linkUrl = "";
	public int index;
	public int order;
}
