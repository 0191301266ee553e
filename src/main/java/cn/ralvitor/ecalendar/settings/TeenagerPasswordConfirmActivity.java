/*
 * Second step of setting a teenager-mode password. It receives the first entry through the
 * "content" extra, asks for it again and, when both entries match exactly, passes it to
 * TeenagerNetApi.setPassword. A mismatch clears the input and shows an error hint for two seconds
 * before the prompt returns.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.settings.net.TeenagerNetApi;
import cn.ralvitor.ecalendar.view.verify.VerificationCodeView;
import cn.lannenia.story.R;

public class TeenagerPasswordConfirmActivity extends EFragmentActivity {

    private RelativeLayout rootLayout;
    private ETIconButtonTextView closeButton;
    private TextView descText;
    private VerificationCodeView codeView;
    private Activity activity;
    /**
     * Password from the previous screen. A missing or empty extra triggers an error toast and
     * exitActivity in onCreate.
     */
    private String password = "";

    public static void openActivity(Activity activity, String content) {
        Intent intent = new Intent(activity, TeenagerPasswordConfirmActivity.class);
        intent.putExtra("content", content);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureDisabled(true);
        setContentView(R.layout.activity_teenager_password_confirm);
        activity = this;
        password = getIntent().getStringExtra("content");
        if (TextUtils.isEmpty(password)) {
            CommonUtils.showResToast(R.string.error4);
            exitActivity();
        }
        initViews();
        // Sets the initial confirm prompt, since the layout text is not relied on.
        showPasswordHint(false);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rl_root);
        applyFitsSystemWindows(rootLayout);
        closeButton = findViewById(R.id.iv_close);
        descText = findViewById(R.id.tv_desc);
        codeView = findViewById(R.id.verification_code_view);
        closeButton.setOnClickListener(view -> exitActivity());
        codeView.setInputFinishedListener(input -> {
            // TextUtils.equals compares by content. For example, a first entry of "1234" and a
            // second of "1243" take the mismatch branch.
            if (TextUtils.equals(password, input)) {
                TeenagerNetApi.setPassword(activity, password);
            } else {
                // The input is cleared so the second entry can be retyped from scratch, while the
                // first entry is kept in password.
                codeView.clearInput();
                showPasswordHint(true);
                // Restores the prompt after 2000 ms. The runnable may fire after the activity has
                // closed, which is why showPasswordHint checks isContextAlive.
                ApplicationManager.handler.postDelayed(() -> showPasswordHint(false), 2000);
            }
        });
    }

    /**
     * 显示确认密码提示，两次输入不一致时显示错误提示
     */
    public void showPasswordHint(boolean showError) {
        // Skips updates once the context is gone. The selected state follows showError.
        if (CommonUtils.isContextAlive(this)) {
            descText.setText(showError ? R.string.password_unmatched : R.string.teenager_confirm_password_notice);
            descText.setSelected(showError);
        }
    }
}
