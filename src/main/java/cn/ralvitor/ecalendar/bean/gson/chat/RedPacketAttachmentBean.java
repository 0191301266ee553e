/*
 * Daily red-packet attachment whose display strings switch between ready, opened and expired text
 * through three methods. Those methods touch only title, desc and tips, so status, type, id, time
 * and amounts must be updated separately.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RedPacketAttachmentBean implements IAttachmentBean {
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface RedPacketTinype{}
    public static final String Default="Default";
    public static final String Login="login";

    public String title = "";
    public String desc = "";
    public String tips = "";
    public int id = 0;                //ID
    public long create_time = 0;        //时间
    public int master_amount = 0;
    public int servant_amount = 0;
    /**
     * Defaults to the Default constant; Login is the only other value declared here.
     */
    public String type = Default;
    public String status = "READY";

    public RedPacketAttachmentBean() {

    }
    
    public void initRedPacketInfo(){
        title = "今日的友情红包";
        desc = "每日红包";
        tips = "点击领取";         
    }
    
    public void resetToOpened(){
        title = "已领取今日红包";
        // Holds a %1$s placeholder that needs one format argument before display.
        desc = "奖励%1$s金币";
        tips = "已领取";          
    }
    
    public void resetToExpire(){
        title = "礼包已过期";
        desc = "每日红包";
        tips = "已过期";         
    }

    @Override
    public String getType() {
        return "RedPacket";
    }


}
