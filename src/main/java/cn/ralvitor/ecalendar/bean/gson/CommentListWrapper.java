/*
 * Response for a page of comments with version, page and total counts. data is an untyped
 * List<Object>, so callers must cast or convert each element.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class CommentListWrapper extends NetResponse {
	public int version;
	public int page;
	public int total;
	public List<Object> data;
}
