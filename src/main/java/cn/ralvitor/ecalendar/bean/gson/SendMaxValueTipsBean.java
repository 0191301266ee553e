/*
 * Message bean whose constructor fills the inherited content with a fixed notice text and whose
 * type is always 7.
 */
package cn.ralvitor.ecalendar.bean.gson;

/**
 * 对方未回复任何信息时，最多发送5条
 */
public class SendMaxValueTipsBean extends ACusMsgBean {

    public SendMaxValueTipsBean() {
        content = "提示：由于对方未绑定你的邀请码，在对方回复你前，你最多可发送5条信息，请等待好友回复吧";
    }

    @Override
    public int getType() {
        return 7;
    }
}
