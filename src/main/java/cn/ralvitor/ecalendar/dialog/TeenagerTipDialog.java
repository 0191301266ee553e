/*
 * Tells the user that a piece of content cannot be browsed while teenager mode is on. The caller
 * builds it with a Listener and then calls showTips, which writes the message and shows the dialog
 * in one step. Both buttons dismiss the dialog, and only the cancel button reports back through
 * Listener.onCancel.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

/**
 * 青少年模式下的提示
 */

public class TeenagerTipDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView, tipsView, cancelView, okView;
    private Listener listener;
    private String content;


    public TeenagerTipDialog(@NonNull Context context, Listener listener) {
        this(context, R.style.no_background_dialog);
        this.listener = listener;
        setContentView(R.layout.dialog_teenager_mode_tip);
        initViews();
    }


    public TeenagerTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * For a non-empty name the message is the fixed prefix, the name in double quotes and then
     * "内容"; for example "abc" gives 开启状态下，无法 then a line break and 浏览"abc"内容. The color call sits
     * right after the quoted name is appended. For null or empty input a fixed message with no
     * name is used.
     */
    public void showTips(String content) {
        this.content = content;
        if (!TextUtils.isEmpty(content)) {
            try {
                SpannableStringUtils.SpannableBuilder spanStr = new SpannableStringUtils.SpannableBuilder();
                spanStr.append("开启状态下，无法\n浏览");
                spanStr.append("\"" + content + "\"");
                spanStr.setForegroundColor(getContext().getResources().getColor(R.color.color_theme));
                spanStr.append("内容");
                tipsView.setText(spanStr.create());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tipsView.setText("开启状态下，无法\n浏览相关内容");
        }
        // show runs on every path, including after a caught exception.
        show();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        okView = findViewById(R.id.tv_ok);
        tipsView = findViewById(R.id.tv_tips);
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AppConstants.screenWidth;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The ok button only dismisses; a null listener turns cancel into a plain dismiss as well.
        if (v.getId() == R.id.tv_cancel && listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Callback for the cancel button only; the ok button has no callback.
     */
    public interface Listener {
        void onCancel();
    }
}
