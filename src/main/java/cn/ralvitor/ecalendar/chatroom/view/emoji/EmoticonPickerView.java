package cn.ralvitor.ecalendar.chatroom.view.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * A grid of the emoji of EmojiTextHelper and a delete key; a tap hands the choice to the listener.
 */
public class EmoticonPickerView extends GridLayout implements View.OnClickListener {
    public static final String DELETE = "/DEL";
    private static final int COLUMNS = 7;
    private EmoticonInsertListener listener;

    public EmoticonPickerView(Context context) {
        this(context, null);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(COLUMNS);
        for (String emoji : EmojiTextHelper.EMOJI) {
            addKey(emoji, emoji);
        }
        addKey("\u232B", DELETE);
    }

    private void addKey(String label, String code) {
        TextView key = new TextView(getContext());
        key.setText(label);
        key.setTag(code);
        key.setTextSize(24);
        key.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        key.setPadding(padding, padding, padding, padding);
        key.setOnClickListener(this);
        addView(key);
    }

    public void setListener(EmoticonInsertListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onEmojiSelected((String) v.getTag());
        }
    }
}
