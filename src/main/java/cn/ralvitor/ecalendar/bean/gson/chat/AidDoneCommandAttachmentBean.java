/*
 * Chat attachment for a finished aid-point task. It carries a user id, tip text, an amount, a
 * button label and its target, and a StarUpdateBean level update. Every field is private, has a
 * plain getter and setter, and starts null.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.bean.gson.StarUpdateBean;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;

public class AidDoneCommandAttachmentBean implements IAttachmentBean {

    private String uid;
    private String tips;
    private String amount;
    private String btnText;
    private String btnUrl;
    /**
     * Stays null until setLvUpdate is called, so readers must check it before use.
     */
    private StarUpdateBean lvUpdate;

    public String getBtnUrl() {
        return btnUrl;
    }

    public void setBtnUrl(String btnUrl) {
        this.btnUrl = btnUrl;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public StarUpdateBean getLvUpdate() {
        return lvUpdate;
    }

    public void setLvUpdate(StarUpdateBean lvUpdate) {
        this.lvUpdate = lvUpdate;
    }

    @Override
    public String getType() {
        // Returns a constant rather than a field, so the tag cannot vary between instances.
        return "PoiAidPointTaskDoneCommand";
    }
}
