/*
 * Reuses UserProfileResponseBean.GroupList as data, for loading a user's groups on their own.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class UserProfileGroupResponseBean extends NetResponse {
    public UserProfileResponseBean.GroupList data;
}
