/*
 * Group summary with id, IM group id, name, region, staff count and address; Strings default to
 * "".
 */
package cn.ralvitor.ecalendar.bean.gson.group;

public class DispatchGroupBean {
	public long id;
	public String avatar="";
	public String im_group_id="";
	public String name="";
	public String city_name="";
	public String province="";
	public String district="";
	public int staff_num;
	public String form_address="";
}
