/*
 * Lets the mention watcher replace a text span or select a span in the input.
 */
package cn.ralvitor.ecalendar.chatroom.mention;

public interface ChatInputListener {

    void replaceRange(String replacement, int start, int length);
    
    void setSelectionRange(int start, int length);
}
