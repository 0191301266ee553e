/*
 * Network response with a single NoticeCombineBean, null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class NoticeRedPointResultBean extends NetResponse {
    public NoticeCombineBean data;
}
