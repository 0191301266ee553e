/*
 * Result of a local group check: a top text, an explanation, a tag list, and an ErrorBody with
 * message, button text, button url and reason.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.bean.gson.LocalGroupWrapper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.io.Serializable;
import java.util.List;

public class LocalGroupCheckBean extends NetResponse implements Serializable {
    public String top_content = "";
    public String group_explain = "";
    public List<LocalGroupWrapper.LocalGroupTagBean> tags;
    public ErrorBody error_body;

    /**
     * ErrorBody is a non-static inner class, so each instance belongs to an enclosing
     * LocalGroupCheckBean.
     */
    public class ErrorBody implements Serializable {

        public String message = "";
        public String button_text = "";
        public String button_url = "";
        public String reason = "";
    }
}
