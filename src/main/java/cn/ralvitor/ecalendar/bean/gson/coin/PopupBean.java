/*
 * One popup entry with repeat and shown counters; its strings start empty and its counters start
 * at 0.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

public class PopupBean {

    public long id;
    public boolean need_login;
    public String title = "";
    public String image = "";
    public String url = "";
    public int repeat_times;
    public int showed_times;
}
