package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class FocusDialog extends BaseDialog implements View.OnClickListener {

    private int focusType;   // 1：关注成功，其他：互相关注
    private FocusDialogListener listener;

    public FocusDialog(@NonNull Context context, FocusDialogListener listener, int type) {
        super(context, R.style.no_background_dialog);
        this.focusType = type;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_focus);
        initView();
    }

    /**
     * This constructor leaves focusType at 0 and the listener null, so it always shows the
     * mutual-follow variant and its buttons only dismiss.
     */
    public FocusDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_focus);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(focusType == 1 ? R.string.focus_success : R.string.mutual_focus_success);
        ((ImageView) findViewById(R.id.iv_focus)).setImageResource(focusType == 1 ? R.drawable.profile_img_focused : R.drawable.profile_img_eachother);
        ((TextView) findViewById(R.id.tv_tips)).setText(focusType == 1 ? R.string.focus_dialog_hint : R.string.focus_each_dialog_hint);
        TextView confirmView = findViewById(R.id.tv_ok);
        confirmView.setText(focusType == 1 ? R.string.i_know : R.string.start_chat);
        confirmView.setOnClickListener(this);

        TextView addressBookView = findViewById(R.id.tv_look_address_book);
        // The address-book link is removed from the layout for type 1 and shown for every other
        // type.
        addressBookView.setVisibility(focusType == 1 ? View.GONE : View.VISIBLE);
        addressBookView.setOnClickListener(this);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The window spans the full screen width and stays vertically centred.
            params.width = AppConstants.screenWidth;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before dispatching, so listener callbacks run after the dialog
        // has started closing.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.tv_look_address_book:
                if (listener != null) {
                    listener.onLookAddressBook();
                }
                break;
        }
    }

    public interface FocusDialogListener {
        void onConfirm();

        void onLookAddressBook();
    }
}
