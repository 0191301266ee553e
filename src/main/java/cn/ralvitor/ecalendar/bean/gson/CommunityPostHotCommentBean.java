package cn.ralvitor.ecalendar.bean.gson;

/**
 * 热评
 */
public class CommunityPostHotCommentBean {

    /**
     * 热评内容
     */
    public String content = "";
    /**
     * 热评用户
     */
    public CommunityPostUserBean user = new CommunityPostUserBean();

}
