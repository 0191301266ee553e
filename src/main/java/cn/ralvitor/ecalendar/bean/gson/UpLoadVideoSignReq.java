/*
 * Request body for an upload-signing call: three public strings and no behaviour.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class UpLoadVideoSignReq {
	
	public String key;
	public String content_md5;
	public String content_type;

}
