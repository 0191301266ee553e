/*
 * One page of feed posts: the content list plus a prompt value, a message, a has_next flag, a
 * timestamp, an update count and a nearby scheme string.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：鱼塘帖子列表bean
 */

public class CommunityFeedDataBean {

    public int prompt;
    /**
     * Starts as an empty list rather than null, so iterating an unfilled page yields nothing.
     */
    public List<CommunityFeedContentBean> content = new ArrayList<>();
    public String message;
    public boolean has_next;
    public long timestamp;
    public int update_count;
    public String nearby_scheme = "";
}
