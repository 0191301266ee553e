package cn.ralvitor.ecalendar.tools.life.fishpool;

import cn.ralvitor.ecalendar.bean.gson.SearchShopWrapper;

import java.util.List;

/**
 * 商户信息
 */

public interface ShopInfo {

    /**
     * 商户ID
     */
    String getId();

    /**
     * 商户名称
     */
    String getName();

    /**
     * 区域
     */
    String getAdname();

    /**
     * 商户类型
     */
    String getType();

    /**
     * 商户图片
     */
    List<SearchShopWrapper.ShopPhotoBean> getPhotos();
}
