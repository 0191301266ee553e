/*
 * Response holding the list of groups for reposting a tip; the list starts null.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

/**
 * 描述：获取转发爆料所要用到的群组列表的bean
 */

public class BrokeNewsRepostGroupResult extends NetResponse {

    public List<BrokeNewsRepostGroupBean> data;

}
