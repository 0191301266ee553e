/*
 * Response wrapping the detail of one post as a CommunityFeedContentBean, which starts null.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

/**
 * 描述：鱼塘帖子详情
 */

public class CommunityDetailResultBean extends NetResponse {
    public CommunityFeedContentBean data;
}
