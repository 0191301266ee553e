/*
 * Shows a radio-group picker for three font sizes and reports each change to a listener as soon as
 * a button is checked, not when OK is tapped. The constructor inflates the layout and caches the
 * views. showWithFontSize records the current size, preselects the matching button, wires the
 * listeners and then shows the dialog. OK and the empty area only dismiss, and neither of them
 * reports a size.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class FontSizeDialog extends BaseDialog {

    /**
     * These three values are the only sizes the radio buttons report; any other incoming size
     * preselects the medium button.
     */
    public static int SIZE_SMALL = 100;
    public static int SIZE_MEDIUM = 120;
    public static int SIZE_BIG = 150;

    private RadioGroup radioGroup;
    private RadioButton bigRadio;
    private RadioButton mediumRadio;
    private RadioButton smallRadio;
    private TextView okButton;
    private View emptyView;
    private OnFontSizeChangedListener listener;
    /**
     * Starts as the value given to showWithFontSize and is overwritten on each radio change, so it
     * always holds the size last seen or reported.
     */
    private int fontSize;

    public FontSizeDialog(@NonNull Context context,OnFontSizeChangedListener listener) {
        this(context,R.style.Theme_Translucent,listener);
    }

    public FontSizeDialog(@NonNull Context context, int themeResId,OnFontSizeChangedListener listener) {
        super(context, themeResId);
        setContentView(R.layout.dialog_adjust_font);
        this.listener = listener;
        initViews();
    }

    public void showWithFontSize(int fontSize) {
        this.fontSize = fontSize;
        bindListeners();
        show();
    }

    private void bindListeners() {
        // Medium is the default, so an unknown size such as 130 checks the medium button while
        // fontSize stays 130 until the user picks a button.
        int id = R.id.rb_medium;
        if (this.fontSize == SIZE_SMALL) {
            id = R.id.rb_small;
        } else if (this.fontSize == SIZE_MEDIUM) {
            id = R.id.rb_medium;
        } else if (this.fontSize == SIZE_BIG) {
            id = R.id.rb_big;
        }

        // On the first call no change listener is attached yet, so this preselection is not
        // reported to the listener.
        radioGroup.check(id);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId matching none of the three buttons leaves fontSize unchanged, but
                // the unchanged value is still reported below.
                switch (checkedId) {
                    case R.id.rb_big:
                        fontSize = SIZE_BIG;
                        break;
                    case R.id.rb_medium:
                        fontSize = SIZE_MEDIUM;
                        break;
                    case R.id.rb_small:
                        fontSize = SIZE_SMALL;
                        break;
                }

                if (listener != null) {
                    listener.onFontSizeChanged(fontSize);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Runs after setContentView in the constructor; called before it, findViewById would find
     * nothing.
     */
    private void initViews() {
        radioGroup = findViewById(R.id.rg_adjust_font);
        bigRadio = findViewById(R.id.rb_big);
        mediumRadio = findViewById(R.id.rb_medium);
        smallRadio = findViewById(R.id.rb_small);
        okButton = findViewById(R.id.btn_ok);
        emptyView = findViewById(R.id.view_empty);
    }

    public interface OnFontSizeChangedListener {
        void onFontSizeChanged(int fontSize);
    }
}
