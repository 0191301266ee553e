/*
 * Holds title, content, button and warning text, all starting empty, plus a has_application flag.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class UnregisterBean {
    public String title = "";
    public String content = "";
    public String button = "";
    public String warn_desc = "";
    public boolean has_application;
}
