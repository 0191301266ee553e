/*
 * Confirmation screen with a yes/no choice. Back and "no" only close it; "yes" also finishes
 * BindingPhoneSecondActivity and BindPhoneActivity through their static instance fields, which
 * unwinds the phone-binding screens together.
 */
package cn.ralvitor.ecalendar.sync;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class BindingPhoneJumpActivity extends EFragmentActivity implements View.OnClickListener {
    private ETIconButtonTextView btnBack;

    private Button btnBindNo;

    private Button btnBindYes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone_jump);
        initViews();
    }

    private void initViews() {
        applyGroupTheme((LinearLayout) findViewById(R.id.linearLayout_root));
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnBindNo = findViewById(R.id.btn_bind_jump_no);
        btnBindNo.setOnClickListener(this);
        btnBindYes = findViewById(R.id.btn_bind_jump_yes);
        btnBindYes.setOnClickListener(this);
        CommonUtils.applyIconButtonStyle(btnBack, this);
        CommonUtils.applyTextViewStyle((TextView)findViewById(R.id.tv_title), this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference, not by view id.
        if(v == btnBack){
            exitActivity();
        }else if(v == btnBindNo){
            exitActivity();
        }else if(v == btnBindYes){
            exitActivity();
            // Either static reference may be null when that screen is not alive, hence each check.
            if (BindingPhoneSecondActivity.instance != null) {
                BindingPhoneSecondActivity.instance.finish();
            }
            if (BindPhoneActivity.activeActivity != null) {
                BindPhoneActivity.activeActivity.finish();
            }
        }
    }
}
