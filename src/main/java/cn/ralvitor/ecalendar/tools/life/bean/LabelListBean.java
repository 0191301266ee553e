/*
 * Holds a list of label results that may be null, so readers of getLabels must check for null
 * before iterating.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import android.support.annotation.Nullable;

import cn.ralvitor.ecalendar.bean.gson.FindLabelResult;

import java.util.List;

public class LabelListBean {

    @Nullable
    private List<FindLabelResult> labels;

    public void setLabels(List<FindLabelResult> labels) {
        this.labels = labels;
    }

    @Nullable
    public List<FindLabelResult> getLabels() {
        return labels;
    }
}
