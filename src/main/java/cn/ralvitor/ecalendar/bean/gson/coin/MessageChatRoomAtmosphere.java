/*
 * Chat room display settings whose defaults turn both new features on and pin topics for three
 * days; levels has no default and stays null until set.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import java.util.List;

public class MessageChatRoomAtmosphere {
    public String coin_tray_tips = "";//金币掉落提示文案
    public int chatroom_open_new = 1;//是否开启聊天室新功能，0表示关闭，1表示打开
    public int poi_open_new = 1;//是否开启城市聊天室新功能，0表示关闭，1表示打开
    public int time_limit = 3;//城市话虫聊话题置顶时间(单位：天)
    public List<Integer> levels;//城市话题折叠等级
}
