/*
 * Asks the user to confirm switching to another city. The host calls showContent with the current
 * city, an optional warning and the city to switch to, which shows the dialog. Confirm hands that
 * pending city to OnCitySelectListener and closes; cancel just closes. A view event is reported
 * every time the dialog is built, and a second one on each show only when trackView is set.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class ChangeGisDialog extends BaseDialog implements View.OnClickListener {
    private OnCitySelectListener listener;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView cityText;
    private TextView warningText;
    private TextView titleText;
    private TextView tipsText;
    private View containerView;
    /**
     * Stays null until showContent runs, so confirming before that passes null to the listener.
     */
    private String pendingCity;
    private Context context;
    private boolean trackView;

    public ChangeGisDialog(@NonNull Context context, boolean trackView, OnCitySelectListener listener) {
        // Uses the no-background dialog style as the default theme.
        this(context, R.style.no_background_dialog, trackView, listener);
    }

    public ChangeGisDialog(@NonNull Context context, int themeResId, boolean trackView, OnCitySelectListener listener) {
        super(context, themeResId);
        setContentView(R.layout.dialog_change_gis);
        this.listener = listener;
        this.trackView = trackView;
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Reported in the constructor path, so it fires once per instance even if the dialog is
        // never shown.
        EventReporter.report("view", -7005L, 35, 0, "", "");
        containerView = findViewById(R.id.ll_container);
        titleText = findViewById(R.id.tv_title);
        cityText = findViewById(R.id.tv_city);
        tipsText = findViewById(R.id.tv_tips);
        warningText = findViewById(R.id.tv_warning);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // White stroke and fill with a 1 dp border width and 4 dp corner radius give a plain white
        // rounded card.
        CommonUtils.setStrokedBackground(containerView, CommonUtils.dpToPx(context, 1.0F), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white), CommonUtils.dpToPx(context, 4.0F));
        setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams lp = containerView.getLayoutParams();
        // Edits the container's existing layout params object before the first layout, so no
        // setLayoutParams call is needed; a 1080 px screen gives 864 px.
        lp.width = AppConstants.screenWidth * 4 / 5;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm(pendingCity);
                }
                EventReporter.report("click", -7005L, 35, 0, "", "");
                dismiss();
                break;
            default:
                break;
        }
    }

    public void showContent(String currentCity, String warning, String pendingCity) {
        // An empty city or warning hides its row completely rather than showing a blank line.
        if (cityText != null && !TextUtils.isEmpty(currentCity)) {
            cityText.setVisibility(View.VISIBLE);
            cityText.setText(currentCity);
        } else {
            cityText.setVisibility(View.GONE);
        }
        if (warningText != null && !TextUtils.isEmpty(warning)) {
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(warning);
        } else {
            warningText.setVisibility(View.GONE);
        }
        this.pendingCity = pendingCity;
        // The extra per-show event is opt-in through the trackView constructor flag.
        if (trackView) {
            EventReporter.report("view", -7003L, 35, 0, "", "");
        }
        show();

    }

    public interface OnCitySelectListener {
        void onConfirm(String city);
    }
}
