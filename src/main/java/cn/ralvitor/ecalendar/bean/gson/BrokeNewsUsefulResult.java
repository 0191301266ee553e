/*
 * Paged response listing BrokeNewsUsefulBean users; data starts as an empty page object.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.PageInfo;

import java.util.List;

/**
 * 描述：爆料列表接口的bean
 */

public class BrokeNewsUsefulResult extends NetResponse {

    public BrokeNewsUsefulList data = new BrokeNewsUsefulList();

    /**
     * Extends PageInfo, so the paging fields sit beside content in the same object.
     */
    public static class BrokeNewsUsefulList extends PageInfo {
        public List<BrokeNewsUsefulBean> content;
    }

}
