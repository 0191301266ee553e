/*
 * Warns before team matching and asks the server to assign a team when the start button is tapped.
 * That tap reports a click, shows a blocking wait notice with no buttons, calls
 * ChatRoomApi.dispatchGroup and closes this dialog at once, so only the wait notice stays on
 * screen while the request runs. The callback closes the wait notice. On success with status 1000
 * it opens MatchTeamSuccessDialog with the returned data; any other status shows the server's desc
 * as a toast, and an error only closes the notice.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.DispatchGroupResultBean;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

/**
 * Describe:匹配小队弹窗-温馨提示
 */

public class TeamWarningDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private LinearLayout rootView;
    private LinearLayout dialogLayout;
    private TextView startView;

    public TeamWarningDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = (LinearLayout) inflater.inflate(R.layout.dialog_match_poi_team_warning, null);
        dialogLayout = rootView.findViewById(R.id.ll_dialog);
        startView = rootView.findViewById(R.id.tv_start);

        rootView.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams dialogLayoutParams = dialogLayout.getLayoutParams();
        dialogLayoutParams.width = AppConstants.screenWidth * 4 / 5;
        dialogLayout.setLayoutParams(dialogLayoutParams);

        startView.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }


    @Override
    public void show() {
        // Nothing is shown or reported once the context is no longer alive.
        if (!CommonUtils.isContextAlive(context)) {
            return;
        }
        // Here the view event is reported before the window is shown.
        EventReporter.report("view", -224L, 35, 0, "", "");
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v == startView) {
            EventReporter.report("click", -224L, 35, 0, "", "");
            // The wait notice cannot be cancelled by touch or back and its buttons are hidden, so
            // only the request callback closes it.
            final NoticeDialog waitDialog = new NoticeDialog(context);
            waitDialog.setTitleText("温馨提示");
            waitDialog.setMessage("正在为你分配小队请耐心等待…");
            waitDialog.setNegativeButton(null, null);
            waitDialog.setPositiveButton(null, null);
            waitDialog.setButtonsVisibility(View.GONE);
            waitDialog.setTouchDismissEnabled(false);
            waitDialog.setCancelable(false);
            waitDialog.show();
            ChatRoomApi.dispatchGroup(context, new NetRequestHelper.NetCallback<DispatchGroupResultBean>() {
                @Override
                public void onSuccess(DispatchGroupResultBean dispatchGroupResultBean) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    // The context is checked after the wait notice is closed, so the notice still
                    // goes away when the host has gone, but then no new dialog or toast is
                    // created.
                    if (!CommonUtils.isContextAlive(context)) {
                        return;
                    }
                    // Status 1000 is the only success case; for any other value the desc text goes
                    // to a toast.
                    if (dispatchGroupResultBean.status == 1000) {
                        new MatchTeamSuccessDialog(context).showGroup(dispatchGroupResultBean.data);
                    } else {
                        CommonUtils.showToast(dispatchGroupResultBean.desc);
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                }
            });
        }
        // Closes this dialog on every click, right after the request is started rather than when
        // it finishes.
        dismiss();
    }
}
