/*
 * City code and name with its list of AreaListBean areas, forming one level of a province, city
 * and area list.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.List;

/**
 * 省市区信息的bean
 */

public class CityListBean {

    public String code;
    public String name;
    public List<AreaListBean> areaList;

}
