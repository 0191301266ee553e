package cn.ralvitor.ecalendar.tools.life.bean;

import cn.ralvitor.ecalendar.bean.gson.FindLabelResult;

import java.util.List;

/**
 * The row of classify labels at the top of the community feed.
 */
public class ClassifyLabelBean {
    private List<FindLabelResult> labels;

    public List<FindLabelResult> getLabels() {
        return labels;
    }

    public void setData(List<FindLabelResult> labels) {
        this.labels = labels;
    }
}
