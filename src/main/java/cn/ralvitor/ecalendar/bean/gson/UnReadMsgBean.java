/*
 * Message bean whose content comes from the constructor argument and whose type is always 6.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class UnReadMsgBean extends ACusMsgBean {

    public UnReadMsgBean(String content) {
        super();
        this.content = content;
    }

    @Override
    public int getType() {
        return 6;
    }
}
