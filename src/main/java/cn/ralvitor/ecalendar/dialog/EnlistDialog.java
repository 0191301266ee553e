/*
 * Shows a notice with a title and description set by the caller, a looping loading animation and
 * one cancel action. The constructor inflates the layout and sizes it. show() checks the host
 * context, shows the window, starts the frame animation and reports a view event. A cancel tap
 * reports a click and goes through dismiss(), which stops that animation again. Both show() and
 * dismiss() do nothing once the context is no longer alive.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * Describe:已报名弹窗
 */

public class EnlistDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept so show() and dismiss() can check whether the host is still alive.
     */
    private Context context;
    private LinearLayout rootView;
    private LinearLayout containerLayout;
    private TextView titleView;
    private TextView descView;
    private TextView cancelView;
    private ImageView loadingView;

    public EnlistDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = (LinearLayout) inflater.inflate(R.layout.dialog_message_center_enlist, null);
        containerLayout = rootView.findViewById(R.id.layout);
        titleView = rootView.findViewById(R.id.tv_title);
        descView = rootView.findViewById(R.id.tv_desc);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        loadingView = rootView.findViewById(R.id.iv_loading);

        // The root spans the full screen width and the inner card takes four fifths of it, for
        // example 864 px on a 1080 px screen; multiplying before the integer division keeps the
        // fraction.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams containerLayoutParams = containerLayout.getLayoutParams();
        containerLayoutParams.width = AppConstants.screenWidth * 4 / 5;
        containerLayout.setLayoutParams(containerLayoutParams);

        cancelView.setOnClickListener(this);
        // Touches outside do nothing, so the cancel text is the on-screen way to close and is the
        // only path that reports a click event.
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }


    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setDescText(String desc) {
        descView.setText(desc);
    }


    @Override
    public void show() {
        if (!CommonUtils.isContextAlive(context)) {
            return;
        }
        super.show();
        // The drawable is set before the cast, so loading_page must be an animation-list resource
        // or the cast below throws ClassCastException.
        loadingView.setImageResource(R.drawable.loading_page);
        AnimationDrawable anim = (AnimationDrawable) loadingView.getDrawable();
        anim.start();

        EventReporter.report("view", -1012L, 35, 0, "", "");
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            EventReporter.report("click", -1012L, 35, 0, "", "");
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Repeat calls, and calls after the host has gone, return here without touching the window
        // or the animation.
        if (!isShowing() || !CommonUtils.isContextAlive(context)) {
            return;
        }
        super.dismiss();
        if (loadingView != null) {
            AnimationDrawable anim = (AnimationDrawable) loadingView.getDrawable();
            anim.stop();
        }
    }
}
