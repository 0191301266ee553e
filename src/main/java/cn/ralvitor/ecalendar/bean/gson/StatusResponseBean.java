/*
 * Adds no members; carries only what NetResponse itself holds.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class StatusResponseBean extends NetResponse {
}
