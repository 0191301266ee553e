/*
 * Custom prize-tip message with a nickname and tip text, both set by the constructor and
 * changeable through setters; getType returns a fixed int.
 */
package cn.ralvitor.ecalendar.bean.gson.chat;

import cn.ralvitor.ecalendar.bean.gson.ACusMsgBean;

public class PrizeTipsBean extends ACusMsgBean{

    private String nick;
    private String tips;

    /**
     * Neither argument is checked, so null values are stored as given.
     */
    public PrizeTipsBean(String nick,String tips) {
        this.nick = nick;
        this.tips = tips;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public int getType() {
        return 34;
    }
}
