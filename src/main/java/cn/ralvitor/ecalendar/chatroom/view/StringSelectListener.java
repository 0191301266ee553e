/*
 * Single-method callback that hands one chosen string to its implementer.
 */
package cn.ralvitor.ecalendar.chatroom.view;

public interface StringSelectListener {

    void onSelected(String content);
}
