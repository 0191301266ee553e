/*
 * Models a reward question's detail, with integer flags and status codes from the response plus
 * helper methods that read them as booleans. status takes the three STATUS_ constants, and each
 * helper tests a single field.
 */
package cn.ralvitor.ecalendar.bean.net;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.ImageBean;

import java.util.List;

public class QuesDetailBean {
    public static final int STATUS_UNRESOLVED = 0; // 悬赏 - 状态 - 未解决（正常状态）
    public static final int STATUS_NOT_ACCEPT = 1; // 悬赏 - 状态 - 未采纳。
    public static final int STATUS_ACCEPT = 2; // 悬赏 - 状态 - 已采纳

    public String id;
    public String uid;
    public String title;
    public String avatar = "";
    public String content = "";
    public String distance = "";
    public String city_key;
    public String lat;
    public String lon;
    public String nick = "";
    public String address;
    public int reward_level;
    public int reward_money;
    public int answer_num;
    public List<ImageBean> images;
    public int hide_status;

    public int status;

    public int exist_new_reply;
    public int chat_room_status;// 是否存在聊天室
    public int edit_status;
    public String publish_time_desc = "";
    public long publish_time;
    public int my_question;// 是否为我的问题
    public int my_answer_accept_status;
    public String content_model = "";
    public String share_link = "";
    public String warning_desc = "";

    /**
     * 检查聊天室是否有资格访问
     *
     * @return 是否可以进入聊天室
     */
    public boolean charRoomEnable() {
        // Only 1 opens the chat room; 0 or any other value keeps it closed.
        return chat_room_status == 1;
    }

    /**
     * @return 是否为我的提问
     *
     */
    public boolean isMyQues() {
        return my_question == 1;
    }

    /**
     * 是否为已被采纳状态
     */
    public boolean isSolved() {
        // Only STATUS_ACCEPT (2) counts as solved; STATUS_NOT_ACCEPT (1) returns false just like
        // STATUS_UNRESOLVED (0).
        return status == STATUS_ACCEPT;
    }


    public boolean myAnswerIsAccept() {
        // Any positive value counts, unlike the == 1 checks elsewhere, so 1 and 2 both return
        // true.
        return my_answer_accept_status > 0;
    }


    /**
     * 是否能分享信息
     */
    public boolean canShare() {
        // TextUtils.isEmpty is true for both null and "", so a missing link and the empty default
        // both disable sharing.
        return !TextUtils.isEmpty(share_link);
    }
}
