/*
 * Network response whose data is pre-created, so callers get an empty CommunicateTeamBean rather
 * than null when the payload is absent.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.io.Serializable;

public class CommunicateTeamResultBean extends NetResponse implements Serializable {
    public CommunicateTeamBean data = new CommunicateTeamBean();

}
