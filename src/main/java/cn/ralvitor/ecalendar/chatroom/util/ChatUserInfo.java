package cn.ralvitor.ecalendar.chatroom.util;

import cn.ralvitor.ecalendar.bean.gson.group.JoinChatRoomWrapper.IdentityBean;

/**
 * The sender's profile that ImMessageUtil.attachSenderInfo writes into a message's remote
 * extension ("info", and "groupInfo" for team messages).
 */
public class ChatUserInfo {
    public String uid = "";
    public String nickName = "";
    public String avatar = "";
    public String gender = "";
    public boolean isRobot;
    public String level = "";
    public String levelIcon = "";
    public String medal = "";
    public String medalIcon = "";
    public String sessionLabelText = "";
    public String sessionLabelColor = "";
    public long groupId;
    public String groupName = "";
    public String imGroupId = "";
    public String groupAvatar = "";
    public String groupType = "";
    /** The sender's identity in a chat room or POI group, if any. */
    public IdentityBean identity;
    public String grabShowMsg = "";

    public ChatUserInfo(String uid, String nickName, String avatar, String gender, boolean isRobot, String level,
                        String levelIcon, String medal, String medalIcon, String sessionLabelText,
                        String sessionLabelColor) {
        this.uid = uid;
        this.nickName = nickName;
        this.avatar = avatar;
        this.gender = gender;
        this.isRobot = isRobot;
        this.level = level;
        this.levelIcon = levelIcon;
        this.medal = medal;
        this.medalIcon = medalIcon;
        this.sessionLabelText = sessionLabelText;
        this.sessionLabelColor = sessionLabelColor;
    }

    public ChatUserInfo(String uid, String nickName, String avatar, String gender, boolean isRobot, String level,
                        String levelIcon, String medal, String medalIcon, long groupId, String groupName,
                        String imGroupId, String groupAvatar, String groupType, String sessionLabelText,
                        String sessionLabelColor) {
        this(uid, nickName, avatar, gender, isRobot, level, levelIcon, medal, medalIcon, sessionLabelText,
                sessionLabelColor);
        this.groupId = groupId;
        this.groupName = groupName;
        this.imGroupId = imGroupId;
        this.groupAvatar = groupAvatar;
        this.groupType = groupType;
    }

    public ChatUserInfo(String uid, String nickName, String avatar, String gender, IdentityBean identity,
                        String level, String levelIcon, String medal, String medalIcon) {
        this(uid, nickName, avatar, gender, false, level, levelIcon, medal, medalIcon, "", "");
        this.identity = identity;
    }
}
