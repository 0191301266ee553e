/*
 * Displays one task card and carries out its button action. bind fills the icon and texts and
 * builds a multi-colour coin line from the task's prompt pairs. It also styles an optional
 * coloured label, and all of this happens inside one try block. A button click then checks the
 * stored task and either opens a welfare dialog, hands the task URL to the app's scheme handler,
 * or opens it in a web page.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.coin.TodayWelfareBean;
import cn.ralvitor.ecalendar.bean.net.MySignTaskResponseBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.NewUserWelfareDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.coin.api.SignTaskNetUnit;
import cn.ralvitor.ecalendar.tools.coin.api.WelfareNetUnit;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;

/**
 * 任务单元View
 */

public class TaskItemView implements View.OnClickListener {

    private View rootView;
    private Context context;
    private ETADLayout itemLayout;
    private ETNetworkImageView iconImage;
    private TextView coinText;
    private TextView titleText;
    private TextView descText;
    private TextView buttonText;
    private TextView labelText;

    /**
     * Set by bind and read by onClick, so a card must be bound before its button can be used.
     */
    private MySignTaskResponseBean.TaskCard task;

    public TaskItemView(Context context, ViewGroup parent) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_task_item, parent, false);
        initViews();
    }

    public View getRootView() {
        return rootView;
    }

    private void initViews() {
        itemLayout = rootView.findViewById(R.id.et_layout);
        iconImage = rootView.findViewById(R.id.image_view);
        coinText = rootView.findViewById(R.id.tv_coin);
        buttonText = rootView.findViewById(R.id.tv_btn);
        titleText = rootView.findViewById(R.id.tv_title);
        descText = rootView.findViewById(R.id.tv_desc);
        labelText = rootView.findViewById(R.id.tv_label);
        buttonText.setOnClickListener(this);
    }

    public void bind(MySignTaskResponseBean.TaskCard task) {
        try {
            this.task = task;
            // The task id doubles as the ad id for later click reporting.
            itemLayout.setAdParams(task.id, 54, 0);
            itemLayout.setPosInfo(task.content_model, "", "");
            iconImage.setImageUrl(task.icon);
            buttonText.setText(task.btn_text);
            titleText.setText(task.title);
            descText.setText(task.desc);
            // Each prompt entry is a [text, colour] pair, and entries with fewer than two items
            // are skipped. For [["+50", "#FF4544"], ["coins", "#333333"]] the coin line reads
            // "+50coins" in two colours.
            if (task.prompt != null && task.prompt.size() > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                for (int i = 0; i < task.prompt.size(); i++) {
                    ArrayList<String> list = task.prompt.get(i);
                    if (list.size() >= 2) {
                        String key = list.get(0);
                        String color = list.get(1);
                        SpannableString spannableString = new SpannableString(key);
                        // Color.parseColor throws IllegalArgumentException for an unknown colour
                        // string. That jumps to the catch below and leaves the coin line and label
                        // as they were.
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(color));
                        spannableString.setSpan(span, 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spannableString);
                    }
                }
                coinText.setText(builder);
            } else {
                coinText.setText("");
            }

            // The label needs both a text and a colour. The colour fills the rounded background,
            // with 8dp and 3dp values passed for corners and padding, and a missing or short label
            // hides the view.
            if (task.label != null && task.label.size() >= 2) {
                labelText.setVisibility(View.VISIBLE);
                labelText.setText(task.label.get(0));
                int startColor = context.getResources().getColor(R.color.trans);
                int endColor = startColor;
                int radius = CommonUtils.dpToPx(context, 8.0F);
                int padding = CommonUtils.dpToPx(context, 3.0F);
                int solid = Color.parseColor(task.label.get(1));
                CommonUtils.setCornerBackground(labelText, 
                        0, startColor, endColor, solid, solid,
                        padding, radius, padding, radius);
            } else {
                labelText.setText("");
                labelText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in order: a disabled button does nothing, and any other tap is reported first.
     * Type 4 opens the welfare dialog and stops there, and type 1 also reports an ads event. The
     * URL then goes to the scheme handler, and only if that returns false is it opened in a web
     * page.
     */
    @Override
    public void onClick(View v) {
        if (v == buttonText) {
            if (task.btn_disable) {
                return;
            }

            itemLayout.reportClick();

            if (task.type == 4) {
                showWelfareDialog();
                return;
            }

            if (task.type == 1) {
                SignTaskNetUnit.reportAdsEvent(context, "" + task.id);
            }

            if (CommonUtils.handleScheme(context, task.btn_url)) {
                return;
            }

            Intent webIntent = new Intent(context, WebViewActivity.class);
            webIntent.putExtra("webUrl", task.btn_url);
            // NEW_TASK is set because the stored context may not be an Activity, and starting an
            // activity from a non-Activity context requires this flag.
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(webIntent);
        }
    }

    /**
     * Uses whichever activity is on top rather than the view's context, because a dialog needs a
     * live activity window. The activity is checked before the request and again in the callback,
     * since it can finish while the request is in flight.
     */
    private void showWelfareDialog() {
        final Activity activity = CommonUtils.getTopActivity();
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }

        WelfareNetUnit.fetchTodayWelfare(activity, new NetRequestHelper.NetCallback<TodayWelfareBean>() {
            @Override
            public void onSuccess(TodayWelfareBean response) {
                super.onSuccess(response);
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }

                // Status 1000 is treated as success and opens the dialog. Any other status shows
                // the server's desc text as a toast.
                if (response.status == 1000) {
                    // 显示弹窗
                    NewUserWelfareDialog dialog = new NewUserWelfareDialog(activity);
                    dialog.setWelfareData(response.data);
                    dialog.show();
                } else {
                    CommonUtils.showToast(response.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }
}
