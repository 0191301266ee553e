/*
 * Declares the same two methods as ToggleCallback, but is a separate type, so neither one
 * implements the other.
 */
package cn.ralvitor.ecalendar.chatroom.listener;

public interface ToggleListener {
    void onOpen();

    void onSwitch(boolean open);
}
