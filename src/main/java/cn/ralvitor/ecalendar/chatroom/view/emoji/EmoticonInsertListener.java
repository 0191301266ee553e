package cn.ralvitor.ecalendar.chatroom.view.emoji;

/**
 * Receives what the emoticon picker chose: an emoji, or "/DEL" for the delete key.
 */
public interface EmoticonInsertListener {
    void onEmojiSelected(String emojiCode);
}
