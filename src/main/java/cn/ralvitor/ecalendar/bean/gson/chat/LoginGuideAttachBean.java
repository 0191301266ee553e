/*
 * Login-prompt attachment whose title, subtitle and content are filled with fixed Chinese text.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

/**
 * 登陆引导消息
 **/

public class LoginGuideAttachBean implements IAttachmentBean {

    public String title = "";
    public String subTitle = "";//副标题
    public String content = "";


    /**
     * These assignments overwrite the empty-string field defaults; the content uses \n to split
     * two lines.
     */
    public LoginGuideAttachBean() {
        title = "登录后体验更多精彩内容";
        subTitle = "登录后你可以";
        content = "1、读文章看视频赚金币，1元可提现！\n2、每日和我畅聊，探讨更多赚钱技巧";

    }

    @Override
    public String getType() {
        return "LoginGuide";
    }
}
