/*
 * Holds the follow_tabs list of TagBean, starting empty rather than null.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.ArrayList;
import java.util.List;

public class TagCollectionBean {
    public List<TagBean> follow_tabs = new ArrayList<>();
}
