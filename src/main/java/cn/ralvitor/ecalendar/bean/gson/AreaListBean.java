/*
 * Code and name pair for one area, the element type of CityListBean.areaList.
 */
package cn.ralvitor.ecalendar.bean.gson;

/**
 * 省市区信息的bean
 */

public class AreaListBean {

    public String code;
    public String name;
}
