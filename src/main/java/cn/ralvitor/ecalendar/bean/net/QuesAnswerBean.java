/*
 * Models one answer to a question, with its author in a nested UserInfoBean and two helpers that
 * turn integer flags into booleans.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.bean.gson.ImageBean;

import java.util.List;

public class QuesAnswerBean {
    /**
     * 前端使用，判断是否为自己回答的，用于判断布局显示
     */
    public boolean isAuthor;
    /**
     * 前端使用，答案是否表示为已解决，需要有回答被提问者采纳
     */
    public boolean isSolve;

    public String id;
    public UserInfoBean user_info;
    public long create_time;
    public int opinion;
    public int is_anonymous;
    public String content = "";
    public int adopt_status;
    public int against_count;
    public int agree_count;
    public List<ImageBean> images;


    /**
     * Returns false when user_info is null, so an answer without author info is never treated as
     * the viewer's own.
     */
    public boolean isMe() {
        return user_info != null && user_info.is_me == 1;
    }

    /**
     * Only an adopt_status of exactly 1 counts as adopted; any other value, including 2, returns
     * false.
     */
    public boolean adopt() {
        return adopt_status == 1;
    }

    public static class UserInfoBean {
        public long uid;
        public String nickname = "";
        public String avatar = "";
        public int is_me;
    }
}
