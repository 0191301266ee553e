/*
 * Network response wrapping a LocalGroupCheckBean, null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class LocalGroupCheckResultBean extends NetResponse {
    public LocalGroupCheckBean data;
}
