/*
 * Response holder whose payload is a plain list of strings, null until assigned.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

public class RespStringListResult extends NetResponse {
    public List<String> data;
}
