/*
 * An AppCompatEditText that reports text context menu actions (select all, cut, copy, paste) to an
 * optional listener as one of the ACTION_ codes, while the normal handling still runs.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class KeyEditText extends AppCompatEditText {

    public OnKeySelectListener keySelectListener;

    /**
     * These codes are passed to onKeySelect. In onTextContextMenuItem, -1 marks any other menu id,
     * and such ids are not reported.
     */
    public static final int ACTION_CUT = 1;
    public static final int ACTION_PASTE = 2;
    public static final int ACTION_SELECT_ALL = 3;
    public static final int ACTION_COPY = 4;

    public interface OnKeySelectListener {
        //1:cut;2:paste;3:select_all;4:copy
        void onKeySelect(int type);
    }

    public void setOnKeySelectListener(OnKeySelectListener keySelectListener) {
        this.keySelectListener = keySelectListener;
    }

    public KeyEditText(Context context) {
        super(context);
    }

    public KeyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        int result = -1;
        switch (id) {
            case android.R.id.selectAll:
                result = ACTION_SELECT_ALL;
                break;
            case android.R.id.cut:
                result = ACTION_CUT;
                break;
            case android.R.id.copy:
                result = ACTION_COPY;
                break;
            case android.R.id.paste:
                result = ACTION_PASTE;
                break;
        }
        // The listener runs before the superclass performs the action, so during a paste callback
        // the text has not changed yet. The return value is always the superclass's.
        if (result != -1 && keySelectListener != null) {
            keySelectListener.onKeySelect(result);
        }
        return super.onTextContextMenuItem(id);
    }
}
