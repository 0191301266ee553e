/*
 * Holds a list of ProvenceListBean entries, which is null until assigned.
 */
package cn.ralvitor.ecalendar.bean.gson;

import java.util.List;

public class PCAListBean {

    public List<ProvenceListBean> provenceList;
}
