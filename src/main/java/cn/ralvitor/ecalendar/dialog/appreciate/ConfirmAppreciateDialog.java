/*
 * Asks the user to confirm spending coins to appreciate a chat message, or skips the prompt.
 * showAppreciate decides whether to show the dialog and stores the message and amount. onClick
 * later passes them to AppreciateCallback together with an anonymity flag. The anonymity choice is
 * read from and written back to the same ignore-money preference that CostMoneyDialog uses, so
 * either dialog's choice sets the other's starting checkbox. View and click events are reported
 * with the group id and amount as JSON.
 */
package cn.ralvitor.ecalendar.dialog.appreciate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;

public class ConfirmAppreciateDialog extends BaseDialog implements View.OnClickListener {

    private View container;
    private TextView titleView, costCountView, ignoreView, tipsView, cancelView, confirmView;
    private Context context;
    private IMMessage message;
    private AppreciateCallback callback;
    /**
     * Set only by showAppreciate when the dialog is shown; onClick relies on it and on message
     * having been set.
     */
    private int money = 0;
    private boolean ignoreChecked = true;
    private String groupId;

    public ConfirmAppreciateDialog(@NonNull Context context, AppreciateCallback callback, String groupId) {
        this(context, R.style.no_background_bottom_in_dialog, callback, groupId);
    }

    public ConfirmAppreciateDialog(@NonNull Context context, int themeResId, AppreciateCallback callback, String groupId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_chat_appreciate_confirm);
        this.callback = callback;
        this.context = context;
        this.groupId = groupId;
        initView();
    }

    private void initView() {
        AppPreferences preferences = AppPreferences.getInstance(context);
        int ignoreMoneyFlag = preferences.getIgnoreMoneyCost();
        // Preference values 1 and 0 start the box checked. Any other value, such as the -1 written
        // on a non-anonymous confirm, starts it unchecked.
        ignoreChecked = ignoreMoneyFlag == 1 || ignoreMoneyFlag == 0;
        container = findViewById(R.id.ll_container);
        titleView = findViewById(R.id.tv_title);
        costCountView = findViewById(R.id.tv_cost_count);
        ignoreView = findViewById(R.id.tv_ignore);
        tipsView = findViewById(R.id.tv_tips);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        ignoreView.setOnClickListener(this);
        CommonUtils.setStrokedBackground(container, CommonUtils.dpToPx(context, 1f), context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white), CommonUtils.dpToPx(context, 4f));
        setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // Four fifths of the screen width, e.g. 864 px on a 1080 px screen.
        layoutParams.width = AppConstants.screenWidth * 4 / 5;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        updateIgnoreIcon();
    }

    public void showAppreciate(int money, IMMessage message) {
        if (!CommonUtils.isContextAlive(context) || message == null) {
            return;
        }
        // Amounts of zero or less are raised to one coin.
        if (money <= 0) {
            money = 1;
        }
        int allowNoDialogCount = 1;
        int showCount = AppPreferences.getInstance(ApplicationManager.appContext).getChatAppreciateCount();
        // The prompt shows while fewer than one prompt has been counted, or for amounts of 10 and
        // up. For example, after the first prompt, an amount of 5 goes straight to the callback as
        // non-anonymous without any dialog.
        if (showCount < allowNoDialogCount || money >= 10) {
            this.message = message;
            this.money = money;
            String nickName = ImMessageUtil.getRemoteInfo(message, "nickName");
            SpannableStringUtils.SpannableBuilder builder =
                    new SpannableStringUtils.SpannableBuilder().append("即将赞赏  ").setForegroundColor(context.getResources().getColor(R.color.color_333333))
                            .append(nickName).setForegroundColor(context.getResources().getColor(R.color.color_3B65A1));
            titleView.setText(builder.create());
            costCountView.setText(money + "金币");
            // The anonymity toggle and its tips apply only from 100 coins, matching isAnonymous.
            if (money >= 100) {
                ignoreView.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.VISIBLE);
            } else {
                ignoreView.setVisibility(View.GONE);
                tipsView.setVisibility(View.GONE);
            }
            // The count grows only when the dialog is actually shown, which closes the first-time
            // path above.
            AppPreferences.getInstance(ApplicationManager.appContext).incrementChatAppreciateCount();
            show();
            // The JSON is still reported if a put fails, carrying whichever fields were added.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("groupid", groupId);
                jsonObject.put("money", money);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventReporter.report("view", -8202L, 35, 0, "", jsonObject.toString());
        } else {
            if (callback != null) {
                callback.onAppreciate(message, money, false);
            }
        }
    }


    private boolean isAnonymous() {
        // Anonymity needs both a checked box and at least 100 coins, so an unchecked box at 150
        // coins, or a checked one at 50, yields false.
        return ignoreChecked && money >= 100;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("groupid", groupId);
                    jsonObject.put("money", money);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventReporter.report("click", -8202L, 35, 0, "", jsonObject.toString());
                if (callback != null) {
                    callback.onAppreciate(message, money, isAnonymous());
                }
                AppPreferences preferences = AppPreferences.getInstance(context);
                // Persists the outcome as 1 when anonymous and -1 otherwise, so confirming an
                // amount under 100 unchecks the box for the next dialog.
                int ignoreMoneyFlag = isAnonymous() ? 1 : -1;
                preferences.setIgnoreMoneyCost(ignoreMoneyFlag);
                dismiss();
                break;
            case R.id.tv_ignore:
                // Only flips the local choice; nothing is saved until confirm, so cancelling
                // discards it.
                ignoreChecked = !ignoreChecked;
                updateIgnoreIcon();
                break;
        }
    }

    private void updateIgnoreIcon() {
        Drawable drawable = context.getResources().getDrawable(ignoreChecked ? R.drawable.icon_message_choosed : R.drawable.icon_message_choose);
        ignoreView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
