package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
import cn.lannenia.story.R;

/**
 * Shows the bound phone number (the "phone" extra) and offers to bind another one.
 */
public class MyBindingPhone extends EFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_binding_phone);
        applyGroupTheme((LinearLayout) findViewById(R.id.ll_root));
        ((TextView) findViewById(R.id.tv_phone)).setText(getIntent().getStringExtra("phone"));
        View back = findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        findViewById(R.id.btn_change).setOnClickListener(this);
        CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.tv_title), this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            intent.putExtra("fromBind", true);
            startActivity(intent);
        }
        exitActivity();
    }
}
