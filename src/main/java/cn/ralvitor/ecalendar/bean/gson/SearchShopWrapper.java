/*
 * Holds shop search results: a page of ShopData with a has_next flag. ShopData exposes name, id,
 * type, area name and photos through the ShopInfo interface, so code written against ShopInfo can
 * use search hits directly; its other fields are reached only as public fields.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.fishpool.ShopInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchShopWrapper extends NetResponse {
    public SearchShopResult data;

    public static class SearchShopResult {
        public boolean has_next;
        /**
         * Starts as an empty list, so a result built without content can still be iterated.
         */
        public List<ShopData> content = new ArrayList<>();
    }

    public static class ShopData implements ShopInfo {
        public List<String> loc;
        public String typecode;
        public String distance;
        public String type;
        public String business_area;
        public String adname;
        public List<String> tel;
        public String tag;
        public String name;
        public String id;
        public String address;
        public List<ShopPhotoBean> photos;

        @Override
        public String getAdname() {
            return adname;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getId() {
            return id;
        }

        /**
         * Returns the field as is, so it is null when photos were never set.
         */
        @Override
        public List<ShopPhotoBean> getPhotos() {
            return photos;
        }

        @Override
        public String getType() {
            return type;
        }
    }

    public static class ShopPhotoBean {
        public String title;
        public String url;
    }
}
