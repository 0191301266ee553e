/*
 * Wraps one mutable boolean; the constructor argument replaces its false default.
 */
package cn.ralvitor.ecalendar.chatroom.bean;

public class DisabledFlag {

    public boolean active = false;

    public DisabledFlag(boolean active) {
        this.active = active;
    }
}
