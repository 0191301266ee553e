/*
 * Holds one page of answers with its paging counters and the has_next flag.
 */
package cn.ralvitor.ecalendar.bean.net;

import java.util.List;

public class QuesAnswerListBean {

    public int page_size;
    public int total_page;
    public int total;
    public int page_index;
    public boolean has_next;
    public List<QuesAnswerBean> content;

}
