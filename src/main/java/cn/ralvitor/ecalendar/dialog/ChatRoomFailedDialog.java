/*
 * Shows a centred two-button prompt when a chat room cannot be used. The integer type fixed at
 * construction chooses the button labels, the reported event IDs, the image and what each button
 * does. The constructor sets the layout and runs initViews, which labels the buttons and sizes a
 * white rounded container. showDescription sets the message, reports page and button view events
 * and then shows the dialog. Button taps and the back key route to the optional
 * FailedDialogListener and then dismiss.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * 聊天室失败提示弹窗
 */

public class ChatRoomFailedDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Mapping used by onClick: for type 0 the confirm button calls onCancelAction; for any other
     * type confirm calls onRetryAction and cancel calls onCancelAction.
     */
    public interface FailedDialogListener{
        /** 重试 */
        void onRetryAction();
        /** 取消 */
        void onCancelAction();
    }

    /**
     * May be null; every call to it is null-checked.
     */
    private FailedDialogListener listener;

    private Context context;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private ImageView iv_desc;
    private TextView tv_desc;
    private View ll_container;
    /**
     * Type 0 has its own branch everywhere; every other value shares the second path in onClick
     * and showDescription. Only 0 to 3 get labels; other values keep the layout's text.
     */
    private int type;

    public ChatRoomFailedDialog(@NonNull Context context, int type, FailedDialogListener listener) {
        this(context, R.style.no_background_dialog, type, listener);
    }

    public ChatRoomFailedDialog(@NonNull Context context, int themeResId, int type, FailedDialogListener listener) {
        super(context, themeResId);
        // The content view must be set before initViews, because findViewById looks inside it.
        setContentView(R.layout.dialog_chat_room_failed);
        this.context = context;
        this.type = type;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        ll_container = findViewById(R.id.ll_container);
        iv_desc = findViewById(R.id.iv_desc);
        tv_desc = findViewById(R.id.tv_desc);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        if(type == 0){
            tv_cancel.setText("返回首页");
            tv_confirm.setText("继续阅读");
        }else if(type == 1){
            tv_cancel.setText("继续阅读");
            tv_confirm.setText("重新尝试");
        }else if(type == 2){
            tv_cancel.setText("返回问答");
            tv_confirm.setText("继续回答");
        }else if(type == 3){
            // Types 2 and 3 get the same labels, and no shown code treats them differently.
            tv_cancel.setText("返回问答");
            tv_confirm.setText("继续回答");
        }

        // 1 dp and 4 dp sizes with white for all four colour arguments give a plain white box.
        CommonUtils.setStrokedBackground(ll_container,  CommonUtils.dpToPx(context, 1),
                context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white),
                CommonUtils.dpToPx(context, 4));
        setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = ll_container.getLayoutParams();
        // Integer arithmetic, e.g. a 1080 px screen gives 1080 * 4 / 5 = 864 px.
        layoutParams.width = AppConstants.screenWidth * 4 / 5;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_cancel:
                // For type 0 the cancel button opens main tab 0 and does not call the listener.
                if(type == 0){
                    //返回首页
                    CommonUtils.startMainTab(context, 0);
                    EventReporter.report("click", -8711L, 35, 0, "", "");
                } else {
                    if(listener != null){
                        listener.onCancelAction();
                    }
                    EventReporter.report("click", -8702L, 35, 0, "", "");
                }
                dismiss();
                break;
            case R.id.tv_confirm:
                // For type 0 the confirm button calls onCancelAction, not onRetryAction.
                if(type == 0){
                    //继续阅读
                    if(listener != null){
                        listener.onCancelAction();
                    }
                    EventReporter.report("click", -8710L, 35, 0, "", "");
                } else {
                    if(listener != null){
                        listener.onRetryAction();
                    }
                    EventReporter.report("click", -8701L, 35, 0, "", "");
                }
                dismiss();
                break;
        }
    }

    /**
     * If the context is no longer alive, the dialog is never shown. A null or empty desc falls
     * back to a default text.
     */
    public void showDescription(String desc){
        if(!CommonUtils.isContextAlive(context)) return;
        if(!TextUtils.isEmpty(desc)){
            tv_desc.setText(desc);
        }else {
            tv_desc.setText("该头条话题暂未开放");
        }
        // These view events use the same IDs as the clicks reported in onClick: -8710 and -8711
        // for type 0, -8701 and -8702 otherwise.
        if(type == 0){
            EventReporter.report("page_view", -871L, 35, 0, "", "");
            EventReporter.report("view", -8710L, 35, 0, "", "");
            EventReporter.report("view", -8711L, 35, 0, "", "");
            iv_desc.setImageResource(R.drawable.chat_pop_img_paidui);
        }else {
            EventReporter.report("page_view", -870L, 35, 0, "", "");
            EventReporter.report("view", -8701L, 35, 0, "", "");
            EventReporter.report("view", -8702L, 35, 0, "", "");
            iv_desc.setImageResource(R.drawable.chat_img_huati);
        }
        show();
    }

    @Override
    public void onBackPressed() {
        if(isShowing()){
            dismiss();
            if(listener != null){
                listener.onCancelAction();
            }
        }
    }
}
