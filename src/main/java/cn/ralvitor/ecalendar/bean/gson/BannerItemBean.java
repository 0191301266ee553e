/*
 * List item for the banner row that carries its ad beans and reports a fixed view type.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItemType;

import java.util.List;

/**
 * 鱼塘 banner 使用的item
 */
public class BannerItemBean implements FishPoolItemType{
    public List<AdDex24Bean> mDex24Beans;

    @Override
    public int getItemViewType() {
        // 1001 lies outside the values CommunityFeedContentBean returns (0 to 11 and 1000), so a
        // banner row never shares a type with a post.
        return 1001;
    }
}
