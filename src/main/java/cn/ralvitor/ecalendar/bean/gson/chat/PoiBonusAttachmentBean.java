/*
 * POI group bonus attachment with task, share, point and rate numbers, an optional SweetBean and a
 * list of reminder lines.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

import java.util.List;

public class PoiBonusAttachmentBean implements IAttachmentBean {
    public String redPacketId = "";

    public int taskId;
    public int shareCount;
    public int totalPoint;
    public int rate;
    public int maxPoint;

    public SweetBean sweet;

    public List<String> captainRemindDesc;

    /**
     * A non-static inner class, so creating one needs an enclosing PoiBonusAttachmentBean
     * instance.
     */
    public class SweetBean {
        public String uid = "";
        public int rate;
        public String title = "";
        public String content = "";
        public String btnText = "";
    }

    @Override
    public String toString() {
        // Prints only the red-packet id, task id and rate. Counts, points, sweet and the reminder
        // list are left out.
        return "PoiBonusAttachmentBean{" +
                "redPacketId='" + redPacketId + '\'' +
                ", taskId=" + taskId +
                ", rate=" + rate +
                '}';
    }

    @Override
    public String getType() {
        return "PoiGroupRefreshCommand";
    }
}
