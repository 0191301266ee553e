/*
 * Reports an open event and a switch to open or closed.
 */
package cn.ralvitor.ecalendar.chatroom.listener;

public interface ToggleCallback {
    void onOpen();

    void onSwitch(boolean open);
}
