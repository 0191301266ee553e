/*
 * Two tab lists split by follow state; either may be null if never set.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.List;

public class VideoTabDataBean {

	public List<VideoTabBean> follow_tabs;// 已关注
	public List<VideoTabBean> un_follow_tabs;// 可选择
}
