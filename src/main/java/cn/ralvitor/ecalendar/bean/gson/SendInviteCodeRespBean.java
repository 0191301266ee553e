/*
 * Response holder for submitting an invite code: whether a group exists, bottom text, group info,
 * a QR url and session label text and color. data starts non-null as an empty Data.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;

/**
 * 播种伙伴--提交邀请码 响应Bean
 */
public class SendInviteCodeRespBean extends NetResponse {

    public Data data = new Data();

    public static class Data {
        public boolean has_group;
        public String bottom;
        public GroupInfo groupinfo;
        //播种者二维码地址
        public String url;
        //会话标签文本
        public String session_label_text;
        //会话标签色值
        public String session_label_color;
    }

}
