/*
 * Screen where the user edits a group notice, shows a live character count out of 100, and
 * publishes changed text through GroupApi.publishBulletin. start() passes the current notice and
 * the group id as extras. onCreate builds the views before reading the extras, because initData
 * writes into the EditText and the counter that initViews looks up. On OK, empty text shows a
 * toast, unchanged text closes the page, and any other text goes to publishNotice. The publishing
 * flag keeps one request in flight at a time, and every callback reports an outcome event with
 * result "1" or "0".
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 编辑群公告页面
 */
public class EditGroupNoticeActivity extends EFragmentActivity implements View.OnClickListener {
    private TextView btnOk;
    private TextView btnCancel;
    private EditText inputEditText;
    private TextView wordsCounter;

    /**
     * The int length fills %s, so 42 characters are shown as "42/100"; the format only shows the
     * count against 100.
     */
    private final String maxCountFormat = "%s/100";

    private String notice;
    private String groupId;
    /**
     * Set to true when a request is sent and cleared by the callbacks, so repeated taps on OK do
     * not send duplicate publish requests.
     */
    private boolean publishing = false;

    /**
     * The extra keys "groupId" and "notice" must match the keys that initData reads back.
     */
    public static void start(Activity activity, String groupNotice, String groupId) {
        Intent intent = new Intent(activity, EditGroupNoticeActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("notice", groupNotice);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_notice);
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
        btnCancel = findViewById(R.id.btn_cancel);
        inputEditText = findViewById(R.id.et_input_content);
        wordsCounter = findViewById(R.id.tv_words_counter);
        // The count is rebuilt from the whole text on each edit, so pastes and deletions are
        // counted the same way as typing; length() counts UTF-16 chars.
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
            notice = intent.getStringExtra("notice");
            groupId = intent.getStringExtra("groupId");
        }
        // setText also fires the watcher added in initViews, so the counter follows the loaded
        // notice.
        inputEditText.setText(notice);

        // length() is called directly, so the "notice" extra has to be present when the screen
        // opens.
        int len = notice.length();
        wordsCounter.setText(String.format(maxCountFormat, len));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok: {
                String text = inputEditText.getText().toString();
                // The text is compared with the original notice, so saving "abc" over an existing
                // "abc" just closes the page without sending a request.
                if (TextUtils.isEmpty(text) || TextUtils.equals(notice, text)) {
                    if (TextUtils.isEmpty(text)) {
                        CommonUtils.showToast("你还未填写群公告");
                    } else {
                        finish();
                        return;
                    }
                    return;
                }
                publishNotice(text);
                break;
            }
            case R.id.btn_cancel: {
                finish();
                break;
            }
        }
    }

    private void publishNotice(String notice) {
        if (publishing) {
            CommonUtils.showToast("正在发布，请耐心等待");
            return;
        }
        publishing = true;
        // The callback is bound to this activity as its context, and publishing stays true until
        // one of the methods below runs.
        GroupApi.publishBulletin(this, notice, groupId, new NetRequestHelper.ContextCallback<NetResponse>(this) {
            @Override
            public void onSuccess(@NonNull NetResponse netResponse) {
                // The flag is cleared before the status is checked, so the user can tap OK again
                // after any server reply.
                publishing = false;
                // Status 1000 is the only value treated as published; any other status
                // just re-enables publishing and leaves the page open.
                if (netResponse.status == 1000) {
                    CommonUtils.showToast("发布公告成功");
                    try {
                        JSONObject paramJson = new JSONObject();
                        paramJson.put("result", "1");
                        EventReporter.report("click", -521012L, 35, 0, "", paramJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EditGroupNoticeActivity.this.finish();
                }
            }

            @Override
            public void onFail(@NonNull NetResponse netResponse) {
                // The failure toast shows the server's desc text, and the flag is cleared so a
                // retry is possible.
                CommonUtils.showToast(netResponse.desc);
                publishing = false;

                try {
                    JSONObject paramJson = new JSONObject();
                    paramJson.put("result", "0");
                    EventReporter.report("click", -521012L, 35, 0, "", paramJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Nothing is done once the context held by the base class is no longer alive, so
                // no toast or event comes from a closed page.
                if (CommonUtils.isContextAlive(EditGroupNoticeActivity.this.activity)) {
                    publishing = false;
                    CommonUtils.showResToast(R.string.net_error);
                    try {
                        JSONObject paramJson = new JSONObject();
                        paramJson.put("result", "0");
                        EventReporter.report("click", -521012L, 35, 0, "", paramJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
