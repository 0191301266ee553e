/*
 * Response wrapper whose list of FindLabelResult entries is null until assigned.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class FindLabelResultBean extends NetResponse {

    public List<FindLabelResult> data;

}
