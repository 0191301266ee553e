/*
 * Response holder listing shop types by code, name and sort number; wrapper and items both
 * implement Serializable.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.io.Serializable;
import java.util.List;

public class ShopTypeWrapper extends NetResponse implements Serializable {
    public List<ShopTypeData> data;

    public static class ShopTypeData implements Serializable {
        public String code;
        public String name;
        public int sort_num;
    }
}
