/*
 * First screen of account cancellation: it shows the rules, asks the user to tick an agreement
 * checkbox, then opens UnregisterVerifyActivituy. On create it asks the server about the account's
 * cancellation status, sending ETOUCH for accounts with a verified phone number and WEIXIN
 * otherwise, and fills a hint panel and the warning text from the answer. The checkbox gates the
 * unregister button in onClick and changes its background, and the screen closes once the verify
 * screen returns RESULT_OK for request code 100.
 */
package cn.ralvitor.ecalendar.settings.unregister;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.CheckUnregisterBean;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.NoUnderlineSpan;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

/**
 * 注销账号说明界面
 */
public class UnRegisterAccountActivity extends EFragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{
    private TextView titleView;
    private CheckBox protocolCheckBox;
    private TextView unregisterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_unregister_account);
        applyGroupTheme((ViewGroup) findViewById(R.id.root_layout));
        bindViews();
        setupProtocolText();
        checkUnregisterStatus();
    }

    private void checkUnregisterStatus(){
        // Same rule as the verify screen: the phone verified flag equals 1 and the phone number is
        // non-empty; anything else counts as WeChat.
        UserPrefs prefs = UserPrefs.getInstance(this);
        boolean phoneVerified = prefs.getMobilePhoneVerified() == 1;
        String phone = prefs.getUserPhone();
        final boolean etouch = phoneVerified && !TextUtils.isEmpty(phone);

        // Network errors are ignored, so the screen keeps its layout's default texts.
        UnregisterRequests.checkCancel(this, etouch ? "ETOUCH" : "WEIXIN", new NetRequestHelper.ContextCallback(this) {
            @Override
            public void onError(VolleyError error) {
            }

            public void handleCacheBean(@NonNull CheckUnregisterBean bean) {
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                // A success reaches handleCheckBean; a failure goes to handleCacheBean, which is
                // empty.
                CheckUnregisterBean bean= (CheckUnregisterBean) response;
                handleCheckBean(bean);
            }

            @Override
            public void onFail(@NonNull NetResponse response) {
                CheckUnregisterBean bean = (CheckUnregisterBean) response;
                handleCacheBean(bean);
            }

            // With data present the warning is always refreshed and the hint panel is shown only
            // when has_application is true; null data changes nothing.
            public void handleCheckBean(@NonNull CheckUnregisterBean bean){
                if(bean.data !=  null){
                    if(bean.data.has_application){
                        showHintView(etouch, bean);
                    }
                    showWarning(bean);
                }
            }
        });

    }

    private void showHintView(boolean etouch,CheckUnregisterBean bean){
        // A ViewStub can be inflated only once and then leaves the view hierarchy, so this must
        // run at most once per screen.
        ViewStub stub = findViewById(R.id.view_stub);
        View view = stub.inflate();
        view.setOnClickListener(this);

        TextView hintText = view.findViewById(R.id.tv_hint_content);
        // Server content wins; when it is empty the fallback depends on etouch, and the WeChat
        // text is formatted with the user's invite code.
        if(!TextUtils.isEmpty(bean.data.content)){
            hintText.setText(bean.data.content);
        }else {
            hintText.setText(etouch ? getString(R.string.unregister_phone): getString(R.string.unregister_wechat,
                    UserPrefs.getInstance(this).getInviteCode()));
        }
    }

    private void showWarning(CheckUnregisterBean bean){
        TextView contentText = findViewById(R.id.tv_unregister_content);
        if(contentText != null){
            if(!TextUtils.isEmpty(bean.data.warn_desc)){
                // The server text carries a literal backslash followed by n, which the pattern
                // matches and swaps for a real line break, so "a\nb" becomes two lines. Below
                // KitKat the replacement is backslash-newline, and since a backslash in a
                // replacement quotes the next character, that also yields a newline.
                contentText.setText(bean.data.warn_desc.replaceAll("\\\\n", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                        System.lineSeparator() : "\\\n"));
            }
        }
    }

    private void setupProtocolText(){
        titleView.setText(R.string.unregister_account);
        String desc = getString(R.string.unregister_read_protocol);
        // The link runs from the start of the protocol phrase to the end of the sentence; if the
        // phrase is not found the checkbox keeps its layout text with no link, but the listeners
        // below are still set.
        int start = desc.indexOf(getString(R.string.unregister_protocol));
        if(start != -1){
            String url = "https://h5.example/cancellation_rule.html?no_share=1";
            SpannableString span = new SpannableString(desc);
            span.setSpan(new NoUnderlineSpan(ContextCompat.getColor(this, R.color.color_3d81d0)){
                @Override
                public void onClick(@NonNull View view) {
                    // Fast repeated taps are dropped so one tap opens only one web page.
                    if(ClickFilter.isFastClick()){
                        return;
                    }
                    WebViewActivity.openWebView(UnRegisterAccountActivity.this, url);
                }
            }, start, desc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            protocolCheckBox.setText(span);
            protocolCheckBox.setHighlightColor(Color.TRANSPARENT);
            // LinkMovementMethod lets the clickable span receive taps inside the checkbox text,
            // and the transparent highlight hides the press color on the link.
            protocolCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        }
        protocolCheckBox.setOnCheckedChangeListener(this);
        unregisterButton.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void bindViews(){
        titleView = findViewById(R.id.tv_title);
        protocolCheckBox = findViewById(R.id.cb_read_protocol);
        unregisterButton = findViewById(R.id.tv_unregister_button);
    }

    @Override
    public void onClick(View view) {
        // Fast repeated taps are ignored, so a double tap cannot start the verify screen twice.
        if(ClickFilter.isFastClick()){
            return;
        }
        int id = view.getId();
        if(id == R.id.btn_back){
            finish();
        }else if(id == R.id.tv_unregister_button){
            if(protocolCheckBox.isChecked()){
                Intent intent = new Intent(this, UnregisterVerifyActivituy.class);
                // Request code 100 is the one matched in onActivityResult.
                startActivityForResult(intent,100);
            }else {
                CommonUtils.showToast("请同意注销协议");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The verify screen sets RESULT_OK from its success dialog, so this screen closes with it;
        // going back from there leaves this screen open.
        if(requestCode == 100 && resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(unregisterButton != null){
            // Only the look changes; the button stays clickable and onClick checks the box again.
            unregisterButton.setBackgroundResource(isChecked ? R.drawable.shape_gradient_button : R.drawable.shape_gradient_enable);
        }
    }
}
