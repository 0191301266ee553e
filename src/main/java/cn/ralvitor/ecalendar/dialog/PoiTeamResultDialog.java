/*
 * Shows a centred result dialog holding a description and one close control, with the content
 * panel at four fifths of the screen width. show and dismiss both return without acting once
 * CommonUtils.isContextAlive reports the context gone; dismiss also does nothing while the dialog
 * is not showing.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class PoiTeamResultDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout contentLayout;
    private TextView descView;
    private TextView cancelView;

    private Context context;
    private LinearLayout rootView;

    public PoiTeamResultDialog(Context c) {
        super(c, R.style.no_background_dialog);
        this.context = c;
        // The root must be a LinearLayout, because the inflated view is cast to one.
        this.rootView = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.dialog_create_poi_team_result, null);
        contentLayout = rootView.findViewById(R.id.layout);
        descView = rootView.findViewById(R.id.tv_desc);
        cancelView = rootView.findViewById(R.id.tv_cancel);

        // The root spans the full screen width with wrapped height.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams contentLayoutParams = contentLayout.getLayoutParams();
        // Integer math: a 1080-pixel screen gives 1080 * 4 / 5 = 864 pixels.
        contentLayoutParams.width = AppConstants.screenWidth * 4 / 5;
        contentLayout.setLayoutParams(contentLayoutParams);
        cancelView.setOnClickListener(this);
        // Only the close control closes the dialog; touches outside are ignored.
        setCanceledOnTouchOutside(false);
        setContentView(this.rootView);
    }

    public void setDescription(String description) {
        descView.setText(description);
    }

    @Override
    public void show() {
        if (!CommonUtils.isContextAlive(this.context)) return;
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Skips dismissal when the dialog is not showing or the context is no longer alive.
        if (!isShowing() || !CommonUtils.isContextAlive(this.context)) return;
        super.dismiss();
    }
}
