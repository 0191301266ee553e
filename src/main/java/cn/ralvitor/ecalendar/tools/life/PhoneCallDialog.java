/*
 * Shows a bottom sheet with up to two phone numbers. Tapping a number opens the system dialer with
 * it, dismisses the sheet and then passes the click to the optional listener. Callers set the
 * numbers and the listener before calling show, because onCreate reads the stored numbers to fill
 * or hide the rows when the dialog is first shown. show refuses to open when both numbers are
 * empty and shows a toast instead.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.List;

/**
 * 拨电话的对话框
 */
public class PhoneCallDialog extends Dialog {


    /**
     * An empty or null value hides the matching row; both are filled only through setPhoneNumbers.
     */
    private String phone1;
    private String phone2;
    /**
     * Optional; called with the tapped row's view after dialing and dismissal, never for the
     * cancel row.
     */
    View.OnClickListener listener;

    public PhoneCallDialog(Context context) {
        super(context, R.style.no_background_bottom_in_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call);

        // getWindow can return null, so sizing is guarded; the window spans the full width, wraps
        // its content and sits at the bottom.
        Window win = this.getWindow();

        if (win != null) {
            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            win.setGravity(Gravity.BOTTOM);
        }

        final TextView phone1TV = findViewById(R.id.tv_phone1);
        final TextView phone2TV = findViewById(R.id.tv_phone2);
        TextView cancelTV = findViewById(R.id.tv_cancel);
        CommonUtils.setRoundedStateBackground(cancelTV, 0,
                ActivityCompat.getColor(getContext(), R.color.color_f1f1f1),
                ActivityCompat.getColor(getContext(), R.color.color_F2F2F2));
        cancelTV.setOnClickListener(v -> dismiss());
        phone1TV.setOnClickListener(v -> {
            dialPhone(phone1);
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        phone2TV.setOnClickListener(v -> {
            dialPhone(phone2);
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        // A row with no number is set GONE, so a single number leaves one choice plus cancel.
        if (!TextUtils.isEmpty(phone1)) {
            phone1TV.setVisibility(View.VISIBLE);
            phone1TV.setText(phone1);
        } else {
            phone1TV.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(phone2)) {
            phone2TV.setVisibility(View.VISIBLE);
            phone2TV.setText(phone2);
        } else {
            phone2TV.setVisibility(View.GONE);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer prefilled with the number, and the user places the call;
     * NEW_TASK lets startActivity work when the dialog's context is not an Activity.
     */
    private void dialPhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Both numbers are reset first, and only a list of exactly one or two entries fills them. A
     * null list, an empty list or a list of three numbers leaves both empty, so show will toast.
     */
    public void setPhoneNumbers(List<String> phoneNumbers) {
        phone1 = "";
        phone2 = "";
        if (phoneNumbers != null) {
            if (phoneNumbers.size() == 1) {
                phone1 = phoneNumbers.get(0);
            }
            if (phoneNumbers.size() == 2) {
                phone1 = phoneNumbers.get(0);
                phone2 = phoneNumbers.get(1);
            }
        }
    }

    public void setOnCallClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // With nothing to dial, the dialog is never opened.
        if (TextUtils.isEmpty(phone1) && TextUtils.isEmpty(phone2)) {
            CommonUtils.showToast("暂时没有联系方式");
        } else {
            super.show();
        }
    }
}
