/*
 * One video tab: a numeric id, a name, a sort value and a drag state code.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class VideoTabBean {

	public long id;
	public int drag_state;
	public String name;
	public int sort;
}
