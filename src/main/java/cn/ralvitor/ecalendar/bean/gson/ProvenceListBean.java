/*
 * One province with a name, a code, and a list of CityListBean entries.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.List;

public class ProvenceListBean {

    public String name;
    public String code;
    public List<CityListBean> cityList;

}
