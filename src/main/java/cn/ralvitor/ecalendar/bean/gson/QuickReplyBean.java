/*
 * Data holder pairing an id with reply text; both fields start null.
 */
package cn.ralvitor.ecalendar.bean.gson;

/**
 * 私信回复bean
 */
public class QuickReplyBean {
    public String uuid;
    public String content;
}
