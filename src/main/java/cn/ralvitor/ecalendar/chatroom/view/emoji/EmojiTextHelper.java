package cn.ralvitor.ecalendar.chatroom.view.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Emoji in chat text. The emoji are Unicode characters, so they show as they are; "[...]" tags
 * (stickers and labels in message text) are what stripBracketText takes out.
 */
public class EmojiTextHelper {

    /** The emoji that the picker offers. */
    static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE1C",
            "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDE34",
            "\uD83E\uDD14", "\uD83D\uDE4F", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDCAA",
            "\u2764\uFE0F", "\uD83D\uDC94", "\uD83C\uDF39", "\uD83C\uDF89", "\uD83E\uDDE7", "\uD83D\uDD25"
    };

    public static void setEmojiText(Context context, TextView textView, String text, int maxLength) {
        setEmojiTextWithScale(context, textView, text, maxLength, 1f);
    }

    /** maxLength above 0 cuts the text to that many characters. */
    public static void setEmojiTextWithScale(Context context, TextView textView, String text, int maxLength, float scale) {
        if (textView == null) {
            return;
        }
        String shown = text == null ? "" : text;
        if (maxLength > 0 && shown.length() > maxLength) {
            shown = shown.substring(0, maxLength) + "...";
        }
        textView.setText(shown);
    }

    /** The typed text needs no spans: its emoji are characters already. */
    public static void applyEmojiSpans(Context context, Editable text, int start, int count) {
    }

    /** The text without its "[...]" tags. */
    public static String stripBracketText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.replaceAll("\\[[^\\[\\]]*\\]", "");
    }

    /** The text without punctuation, symbols and spaces. */
    public static String stripPunctuation(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.replaceAll("[\\p{P}\\p{S}\\s]", "");
    }
}
