/*
 * Response carrying a friendship invite: an encoded info string, avatar, nickname, copyable text
 * and an expiry time. data stays null until assigned.
 */
package cn.ralvitor.ecalendar.bean.gson;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

public class FriendshipInfoBean extends NetResponse {

    public FriendshipInfo data;

    public static class FriendshipInfo {
        public String qr_friend_info;// 顾主信息的加密串
        public String avatar;    // 二维码头像
        public String nick_name;    // 微信昵称
        public String copywriter;    // 用于复制的字串
        public long expire_time;    // 邀请码有效期到期时间
    }

}
