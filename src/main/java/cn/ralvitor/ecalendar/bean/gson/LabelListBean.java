/*
 * Response wrapping a label list; both data and its content list are null until assigned.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.List;

/**
 * 标签列表
 */
public class LabelListBean extends NetResponse {

    public LabelList data;

    public static class LabelList {

        public List<Label> content;

    }
}
