/*
 * Second step of account cancellation, where the user confirms ownership before the request is
 * sent. onCreate picks a verification fragment, the code one for accounts with a verified phone
 * and the WeChat one otherwise, and onPostCreate sets this activity as its listener and calls
 * prepare. The fragment reports completeness through onVerified, which toggles the confirm button,
 * and a confirm tap asks the fragment to submit. onCodeEntered sends the cancellation request, and
 * on acceptance a blocking dialog returns RESULT_OK so the previous screen closes too.
 */
package cn.ralvitor.ecalendar.settings.unregister;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.CheckUnregisterBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

/**
 * 注销账号的验证界面
 */
public class UnregisterVerifyActivituy extends EFragmentActivity implements View.OnClickListener, UnregisterListener {
    /**
     * Set only when the created fragment implements UnregisterView; otherwise it stays null, and
     * each use checks for that.
     */
    private UnregisterView verifyFragment;
    /**
     * Decided once in setupFragment and reused for the request type, the code sent and the dialog
     * text.
     */
    private boolean isPhoneVerify;
    private TextView confirmButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_unregister_account_verify);
        applyGroupTheme((ViewGroup) findViewById(R.id.root_layout));
        setupViews();
        setupFragment();

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done here rather than straight after the commit in onCreate, because a fragment
        // transaction commit runs asynchronously.
        attachAndLoadVerify();
    }

    private void setupViews(){
        confirmButton = findViewById(R.id.tv_unregister_button);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.unregister_account);

        TextView hintText = findViewById(R.id.tv_warning);
        SpannableStringUtils.SpannableBuilder sb = new SpannableStringUtils.SpannableBuilder();
        sb.append((CharSequence) getString(R.string.wenxintishi_1))
                .appendLine().append((CharSequence) getString(R.string.unregister_hint));
        hintText.setText(sb.create());
    }

    private void attachAndLoadVerify(){
        if(verifyFragment != null){
            verifyFragment.setListener(this);
            verifyFragment.prepare();
        }
    }

    /**
     * 初始化验证类fragment，
     * 根据是否绑定手机号选择加载验证方式
     */
    private void setupFragment(){
        UserPrefs prefs = UserPrefs.getInstance(this);
        boolean phoneVerified = prefs.getMobilePhoneVerified() == 1;
        String phone = prefs.getUserPhone();
        isPhoneVerify = phoneVerified && !TextUtils.isEmpty(phone);

        Class<?> clazz = isPhoneVerify ? VerifyCodeFragment.class : VerifyWeChatFragment.class;
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // Fragment.instantiate builds the fragment from its class name through its no-argument
        // constructor.
        Fragment fragment = Fragment.instantiate(this, clazz.getName());
        transaction.replace(R.id.fl_container, fragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        transaction.commitAllowingStateLoss();
        if(fragment instanceof UnregisterView){
            verifyFragment = (UnregisterView) fragment;
        }

        // The WeChat path centers a larger bold hint and pushes the hint, the fragment container
        // and the button down, editing each view's own layout params in place before the first
        // layout pass.
        if(!isPhoneVerify){
            TextView hintText = findViewById(R.id.tv_hint);
            hintText.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
            hintText.setTypeface(Typeface.DEFAULT_BOLD);
            hintText.setGravity(Gravity.CENTER);
            hintText.setTextSize(19F);

            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)hintText.getLayoutParams();
            if(margin != null){
                margin.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_35_dp);
            }

            margin = (ViewGroup.MarginLayoutParams) findViewById(R.id.fl_container).getLayoutParams();
            if(margin != null){
                margin.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_55_dp);
            }

            margin = (ViewGroup.MarginLayoutParams) findViewById(R.id.tv_unregister_button).getLayoutParams();
            if(margin != null){
                margin.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_55_dp);
            }
        }
    }

    /**
     * 验证状态回调
     * @param complete
     */
    @Override
    public void onVerified(boolean complete) {
        // Keeps the confirm button usable only while the fragment says its input is complete.
        confirmButton.setEnabled(complete);
    }

    /**
     * 输入验证信息
     * @param params
     */
    @Override
    public void onCodeEntered(Object params) {
        // Disabled for the whole request so it cannot be sent twice; each of the three callbacks
        // turns it back on.
        confirmButton.setEnabled(false);
        String type = isPhoneVerify ? "ETOUCH" : "WEIXIN";
        // Only a String param is taken as the code; anything else becomes an empty string, and
        // WeChat requests always send an empty code.
        String phoneCode = params instanceof String ? (String) params : "";
        UnregisterRequests.applyCancel(this, type, isPhoneVerify ? phoneCode : "", new NetRequestHelper.ContextCallback(this) {

            @Override
            public void onError(VolleyError error) {
                confirmButton.setEnabled(true);
                CommonUtils.showToast(UnregisterVerifyActivituy.this.getString(R.string.net_error));
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                CheckUnregisterBean bean= (CheckUnregisterBean) response;
                handleResult(bean);
            }

            @Override
            public void onFail(@NonNull NetResponse response) {
                CheckUnregisterBean bean = (CheckUnregisterBean) response;
                handleFailure(bean);
            }

            public void handleResult(@NonNull CheckUnregisterBean bean){
                confirmButton.setEnabled(true);
                // has_application true means the request was accepted and shows the success
                // dialog; otherwise the server desc, or the generic network error text when desc
                // is empty, is toasted. Null data shows nothing but the button is still
                // re-enabled.
                if(bean.data != null){
                    if(bean.data.has_application){
                        showSuccessDialog(isPhoneVerify, bean.data.content);
                    }else {
                        String reason = !TextUtils.isEmpty(bean.desc) ? bean.desc : UnregisterVerifyActivituy.this.getString(R.string.net_error);
                        CommonUtils.showToast(reason);
                    }
                }
            }

            public void handleFailure(@NonNull CheckUnregisterBean bean){
                confirmButton.setEnabled(true);
                String reason = !TextUtils.isEmpty(bean.desc) ? bean.desc : UnregisterVerifyActivituy.this.getString(R.string.net_error);
                CommonUtils.showToast(reason);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.tv_unregister_button){
            if(verifyFragment != null){
                // With no fragment attached the tap does nothing.
                verifyFragment.submit();
            }
        }else if(id == R.id.btn_back){
            finish();
        }
    }

    private void showSuccessDialog(boolean etouch, String content){
        NoticeDialog dialog = new NoticeDialog(this);
        // Back presses and outside touches cannot close the dialog and its touch dismissal is off,
        // so the positive button is the way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTouchDismissEnabled(false);

        TextView titleView = dialog.getTitleView();
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dialog_icon_success, 0, 0);
        titleView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dimen_15_dp));
        dialog.setTitleText("提交注销申请成功");
        // Server content wins; when empty, the text follows the verification path, and the WeChat
        // text includes the user's invite code.
        dialog.setMessage(TextUtils.isEmpty(content) ? etouch ? getString(R.string.unregister_phone) :
                getString(R.string.unregister_wechat, UserPrefs.getInstance(this).getInviteCode()) : content);
        dialog.setPositiveButtonRes(R.string.i_know, view -> {
            // RESULT_OK makes UnRegisterAccountActivity finish as well, so the user leaves both
            // screens at once.
            setResult(RESULT_OK);
            finish();
        });
        dialog.show();
    }
}
