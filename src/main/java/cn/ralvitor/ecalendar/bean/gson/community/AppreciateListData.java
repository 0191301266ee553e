package cn.ralvitor.ecalendar.bean.gson.community;

import java.util.List;

/**
 * A page of the appreciations of a post, and whether another page follows.
 */
public class AppreciateListData {

    private List<AppreciateItemBean> content;
    private boolean has_next;

    public List<AppreciateItemBean> getContent() {
        return content;
    }

    public boolean isHas_next() {
        return has_next;
    }
}
