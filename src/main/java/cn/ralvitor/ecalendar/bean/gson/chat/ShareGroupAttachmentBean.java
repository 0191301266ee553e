/*
 * Shared-group card attachment holding group ids, name, type, avatar and description as strings,
 * all null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

public class ShareGroupAttachmentBean implements IAttachmentBean {

    public String groupId;
    public String groupName;
    public String groupType;//群类型(百宝箱:multiple;帖子:subject;小活动:activity;POI:poi)
    /**
     * Kept apart from groupId; setting one does not fill the other.
     */
    public String imGroupId;
    public String groupAvatar;
    public String groupDesc;

    @Override
    public String getType() {
        return "ShareGroupInfo";
    }
}
