/*
 * Describes one feed post for the adapters here: author and shop details, images, counts, stats,
 * revenue, time and permission flags. It extends FishPoolItemType, so every post also reports its
 * row type. setExpand, updateAppreciate and updateComment are its only mutators, and
 * DetailBaseAdapter casts feed-type rows to it.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.adapter;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedBean;

import java.util.ArrayList;

public interface FishPoolItem extends FishPoolItemType {

    boolean getExpand();

    void setExpand(boolean expand);

    long getId();

    String getName();

    String getAvatar();

    String getUserKey();

    String getUserNid();

    int getAppreciateNum();

    ArrayList<String> getAppreciateUrls();

    int getCommentCount();

    int getPostStatus();

    String getTitle();

    int getSex();

    long getUId();

    long getSsyUId();

    ArrayList<String> getUrls();

    ArrayList<CommunityFeedBean.StatsInfo> getPostStatsInfo();

    String getShopAvatar();

    String getShopName();

    String getShopId();

    String getShopDesc();

    String getDistance();

    long getTime();

    boolean canShare();

    boolean canChat();

    String getContentModel();

    int getSeeNum();

    String getPostReason();

    boolean selfPost();

    int getAppreciateCount();

    void updateAppreciate(int count);

    void updateComment(int count);

    String getShareLink();

    CommunityFeedBean.RevenueInfo getRevenurInfo();

    int getGolds();
}
