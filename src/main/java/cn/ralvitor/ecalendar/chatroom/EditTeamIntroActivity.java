/*
 * Screen where the user edits a team introduction while a live counter shows the length out of 60.
 * It makes no network call. A changed, non-empty text goes back to the launching activity as the
 * "intro" extra with RESULT_OK. Empty or unchanged text closes the screen without setting a
 * result.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.lannenia.story.R;

/**
 * 编辑群介绍页面
 */
public class EditTeamIntroActivity extends EFragmentActivity implements View.OnClickListener {

    private TextView btnOk;
    private TextView btnCancel;
    private EditText inputEditText;
    private TextView wordsCounter;

    /**
     * The int length fills %s, so 25 characters are shown as "25/60".
     */
    private final String maxCountFormat = "%s/60";

    /**
     * getStringExtra returns null when the "intro" extra is missing, so the empty default can be
     * replaced by null; TextUtils.isEmpty below covers both cases.
     */
    private String intro = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_team_intro);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        applyGroupTheme((ViewGroup) findViewById(R.id.ll_root_view));

        btnOk = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.tv_cancel);
        inputEditText = findViewById(R.id.et_input_content);
        wordsCounter = findViewById(R.id.tv_words_counter);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s) {
                    String str = s.toString();
                    int len = str.length();
                    wordsCounter.setText(String.format(maxCountFormat, len));
                }
            }
        });

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            intro = intent.getStringExtra("intro");
        }
        if (!TextUtils.isEmpty(intro)) {
            inputEditText.setText(intro);
            // Puts the cursor after the existing text so that typing appends to it.
            inputEditText.setSelection(intro.length());

            int len = intro.length();
            wordsCounter.setText(String.format(maxCountFormat, len));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok: {
                String text = inputEditText.getText().toString();
                // Leaving without setResult makes the caller get Activity's default
                // RESULT_CANCELED, so a cleared or unchanged intro never replaces the caller's
                // value.
                if (TextUtils.isEmpty(text) || TextUtils.equals(intro, text)) {
                    exitActivity();
                    return;
                }
                Intent backIntent = new Intent();
                backIntent.putExtra("intro", text);
                setResult(Activity.RESULT_OK, backIntent);
                exitActivity();

                break;
            }
            // The cancel view is looked up as tv_cancel in initViews, so this case must use the
            // same id.
            case R.id.tv_cancel: {
                exitActivity();
                break;
            }
        }
    }
}
