/*
 * Wraps one mutable boolean that stays true when built without an argument.
 */
package cn.ralvitor.ecalendar.chatroom.bean;

/**
 * 启用标志
 */

public class EnabledFlag {

    public boolean enabled = true;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public EnabledFlag() {
        this.enabled = true;
    }
}
