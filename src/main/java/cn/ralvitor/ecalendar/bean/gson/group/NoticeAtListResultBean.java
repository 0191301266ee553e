/*
 * Network response holding a page of NoticeAtBean entries with a has_next flag; data and its
 * content list both start non-null.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class NoticeAtListResultBean extends NetResponse {
    public NoticeAtListDataBean data = new NoticeAtListDataBean();

    public static class NoticeAtListDataBean {
        public boolean has_next;
        public List<NoticeAtBean> content = new ArrayList<>();
    }
}
