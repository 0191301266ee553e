/*
 * One combined notice row with avatar, content, name, title, notice_time, uid and a notice_type
 * string. Five notice type names (AT, TIP, SYSTEM, COMMENT_REPLY, ATTENTION_PRAISE) are declared
 * as constants beside these fields.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class NoticeCombineBean extends NetResponse {

    public static final String AT_NOTICE = "AT";
    public static final String TIP_NOTICE = "TIP";
    public static final String SYSTEM_NOTICE = "SYSTEM";
    public static final String COMMENT_REPLY_NOTICE = "COMMENT_REPLY";
    public static final String ATTENTION_PRAISE_NOTICE = "ATTENTION_PRAISE";

    public String avatar = "";
    public String content = "";
    public String name = "";
    public String title = "";
    public long notice_time;
    public String notice_type = "";
    public long uid;
}
