/*
 * Asks the user to contact an official account. It shows the account name, and its copy action
 * puts that name on the clipboard and opens the WeChat app through the WeChat open SDK. The
 * constructor takes the account name from a string resource, overridden by the account in the
 * saved init info when that is non-empty, and builds the title from it unless a title is passed
 * in. show() and dismiss() keep a shown flag so the window and the onShown callback happen once
 * per showing. swapButtons decides which of the two buttons copies and which only closes.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class OpenWechatDialog extends BaseDialog implements View.OnClickListener {
    public  OpenWechatDialogListener listener;
    /**
     * When false, the positive button copies and opens the app; when true, the two buttons trade
     * roles.
     */
    public  boolean swapButtons = false;
    /**
     * True between a successful show() and the next real dismiss(); it stops a second show() from
     * showing again or calling onShown twice.
     */
    private boolean shown;
    private String  wechatAccount = "";
    private LinearLayout dialogLayout;
    private Button negativeButton;
    private Button positiveButton;
    private TextView titleView;
    private Activity activity;
    private AppPreferences settings;

    public OpenWechatDialog(Activity activity, String title) {
        super(activity, R.style.no_background_dialog);
        settings = AppPreferences.getInstance(activity);
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.dialog_open_wechat, null);
        dialogLayout = root.findViewById(R.id.ll_dialog);
        negativeButton = root.findViewById(R.id.bt_negative);
        positiveButton = root.findViewById(R.id.bt_positive);
        titleView = root.findViewById(R.id.tv_title);

        root.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // A dim of 0.6 darkens the screen behind the dialog; the call is made only on API 14 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.6f);
        }
        // The window fills the whole screen while the inner dialog layout gets four fifths of its
        // width, e.g. 864 of 1080 px.
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
        lp2.width = AppConstants.screenWidth * 4 / 5;
        dialogLayout.setLayoutParams(lp2);
        window.setAttributes(lp);

        wechatAccount = CommonUtils.getStringRes(R.string.weli_app);
        if (settings.getInitInfoData() != null && !TextUtils.isEmpty(settings.getInitInfoData().wx_official_account)) {
            wechatAccount = settings.getInitInfoData().wx_official_account;
        }
        // An empty or null title gives a default HTML message with the account name in red; a
        // given title is still parsed as HTML.
        titleView.setText(Html.fromHtml(TextUtils.isEmpty(title) ? "请联系<font color=\"#FF4343\">“" + wechatAccount + "”</font>客服" : title));
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        setContentView(root);
    }

    public void setListener(OpenWechatDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 设置左右按钮是否反了
     */
    public void setSwapButtons(boolean swapButtons) {
        this.swapButtons = swapButtons;
    }

    public void setPositiveText(String text) {
        if (positiveButton == null)
            return;
        positiveButton.setText(text);
    }

    public void setNegativeText(String text) {
        if (negativeButton == null)
            return;
        negativeButton.setText(text);
    }

    @Override
    public void show() {
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        // Repeat calls while already shown are ignored, so the listener hears onShown once per
        // showing.
        if (!shown) {
            super.show();
            if (listener != null)
                listener.onShown();
            shown = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == positiveButton) {
            if (swapButtons)
                close();
            else
                copyAccount();
        } else if (v == negativeButton) {
            if (swapButtons)
                copyAccount();
            else
                close();
        }
    }


    /**
     * Closes the dialog, notifies the listener, copies the account as plain text, then launches
     * the app; copying is skipped without notice if no clipboard service is returned.
     */
    private void copyAccount() {
        dismiss();
        if (listener != null)
            listener.onCopied();
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null)
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", wechatAccount));
        openWechat();
    }

    private void close() {
        dismiss();
    }

    private void openWechat() {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        // When the app is not installed, a toast is shown instead of launching.
        if (api.isWXAppInstalled()) {
            api.openWXApp();
        } else {
            CommonUtils.showResToastCompat(activity, R.string.WXNotInstalled);
        }
    }

    @Override
    public void dismiss() {
        // Returns early when not showing or when the activity is gone; only a real dismiss clears
        // shown, so the next show() can display it again.
        if (!isShowing() || !CommonUtils.isContextAlive(activity)) {
            return;
        }
        super.dismiss();
        shown = false;
    }

    public interface OpenWechatDialogListener {
        void onShown();

        void onCopied();
    }
}
