/*
 * Response carrying privilege popup text: a title, a list of privilege items, a description and
 * button text, all null until assigned.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

/**
 * 特权加载后获取标题文案等其他信息
 */
public class PrivilegePopupBean extends NetResponse {

    public static class Data{
        public String title;
        public List<String> privilege_items;
        public String privilege_desc;
        public String btn_text;
    }

    public Data data;

}
