/*
 * Post record in the feed: ids, tags, base content, group, share links, stats, status, author,
 * tipping users, cover image, hot comments and revenue. Most nested objects and lists start as
 * empty instances, so chained reads do not meet null. total_revenue_info and shop start null.
 * CommunityFeedContentBean reads these fields through its getters.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：鱼塘帖子列表bean
 */

public class CommunityFeedBean {

    public String distance = "";
    public String city_desc = "";
    public String post_id = "";
    public List<String> top_tags = new ArrayList<>();
    public CommunityPostBaseBean base = new CommunityPostBaseBean();
    public int golds = 0;
    public String content_model = "";
    public Group group = new Group();
    public ShareLink share_link = new ShareLink();
    public CommunityPostStatsBean stats = new CommunityPostStatsBean();
    public CommunityPostStatusBean post_status = new CommunityPostStatusBean();
    public CommunityPostUserBean user = new CommunityPostUserBean();
    public ArrayList<CommunityPostUserBean> tip_users = new ArrayList<>();
    public String schema_url = "";
    public CommunityPostCoverBean image = new CommunityPostCoverBean();
    public List<CommunityPostHotCommentBean> hot_comments = new ArrayList<>();
    /**
     * Null unless set; getRevenurInfo passes it on unchanged.
     */
    public RevenueInfo total_revenue_info;

    public static class RevenueInfo {
        public String title = "";
        public String desc = "";
        public String show_gold = "";
    }

    public int publishing_status = 0;

    public int open_chat = 0;//是否开启私聊 0不开启,1 开启 默认 0
    public ArrayList<StatsInfo> stats_info = new ArrayList<>();
    /**
     * Null unless set; the shop getters in CommunityFeedContentBean then return an empty string.
     */
    public Shop shop;//含店铺名称，店铺头像，介绍(desc)，店铺id

    /**
     * StatsInfo, ShareLink and Group are non-static inner classes, unlike RevenueInfo, so creating
     * one directly needs an enclosing CommunityFeedBean.
     */
    public class StatsInfo {
        public String title;
        public int number;
        public int gold;
    }

    public class ShareLink {
        public String share_link = "";
        public String share_coin_link = "";
        public String share_source_link = "";
    }

    public class Group {
        public long poi_group_id;
        public String poi_group_name = "";
        public long family_group_id;
        public String family_group_name = "";
    }

}
