/*
 * Serializable record of a bound place and its group: ids, coordinates, address parts, region
 * codes, avatar and group names.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.io.Serializable;

/**
 * 绑定poi信息bean
 */

public class BindPoiInfo implements Serializable{

    public String poi_id;
    public String group_id;
    /**
     * Coordinates are strings and must be parsed before numeric use.
     */
    public String latitude;
    public String longitude;
    public String name;
    public String address;
    public String ad_code;
    public String province;
    public String city_name;
    public String city_code;
    public String district;
    public String avatar;
    public String im_group_id;
    public String group_name;
}
