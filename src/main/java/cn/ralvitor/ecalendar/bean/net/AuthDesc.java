/*
 * Two text fields, explanation and terms, both defaulting to empty strings rather than null.
 */
package cn.ralvitor.ecalendar.bean.net;

public class AuthDesc {
    /**
     * 认证说明
     */
    public String auth_explain = "";
    /**
     * 认证条款
     */
    public String auth_term = "";
}
