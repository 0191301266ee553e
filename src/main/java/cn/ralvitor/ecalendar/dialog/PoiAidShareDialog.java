/*
 * Shows a centered, dimmed dialog that asks the user to share a squad red packet, filled from a
 * PoiAidShareDialogBean. showShareBean stores the bean, fills the avatar, title and tips, reports
 * a view event, and only then shows the dialog. The close icon reports its own click event and
 * dismisses. The OK area sends a share request through GroupChatApi. Once the server accepts it,
 * the dialog dismisses and opens the squad chat with a source code chosen from the top activity. A
 * failed or errored request only shows a toast and leaves the dialog open.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidShareDialogBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.shortvideo.ShortVideoDetailActivity;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class PoiAidShareDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout rootView;
    private LinearLayout dialogLayout;
    private ImageView closeButton;
    private TextView tipsText;
    private TextView titleText;
    private LinearLayout okButton;
    private ETNetworkImageView avatarView;
    /**
     * Bean from the last showShareBean call. The OK handler and its network callback read the
     * group ids from it.
     */
    private PoiAidShareDialogBean shareBean;

    public PoiAidShareDialog(Activity owner) {
        super(owner, R.style.no_background_dialog);
        rootView = (LinearLayout) LayoutInflater.from(owner).inflate(R.layout.dialog_poi_aid_share, null);
        dialogLayout = rootView.findViewById(R.id.rl_dialog);
        closeButton = rootView.findViewById(R.id.iv_close);
        tipsText = rootView.findViewById(R.id.tv_tips);
        titleText = rootView.findViewById(R.id.tv_title);
        okButton = rootView.findViewById(R.id.ll_ok);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Only the close icon or a successful share removes the dialog, because the back key and
        // outside touches are disabled.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = AppConstants.screenWidth;
        dialogWindow.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Unlike the top banners, this dialog dims the page behind it to 60 percent.
            dialogWindow.setDimAmount(0.6f);
        }
        dialogWindow.setAttributes(lp);
    }

    /**
     * 显示弹窗内容
     */
    public void showShareBean(PoiAidShareDialogBean bean) {
        if (bean == null) {
            return;
        }
        // The views are filled before show() runs. If an exception occurs while filling them,
        // show() is never reached and dismiss() runs instead.
        try {
            shareBean = bean;
            if (avatarView != null) {
                avatarView.loadImage(bean.avatar, R.drawable.person_default_team);
            }
            if (titleText != null) {
                titleText.setText(bean.title);
            }
            if (tipsText != null) {
                tipsText.setText(bean.content);
            }
            // The view event uses the same id as the OK click report below; the close click
            // reports a different id.
            EventReporter.report("view", -632L, 36, 0, "", "");

            show();
        } catch (Exception e) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                EventReporter.report("click", -633L, 36, 0, "", "");
                dismiss();
                break;

            case R.id.ll_ok:
                try {
                    if (CommonUtils.isContextAlive(context) && shareBean != null) {
                        EventReporter.report("click", -632L, 36, 0, "", "");
                        // group_id is turned into a string by concatenating it with an empty
                        // string before the request is sent.
                        new GroupChatApi().sharePoiAid(context, "" + shareBean.group_id, new NetRequestHelper.ContextCallback<NetResponse>(context) {
                            @Override
                            public void onSuccess(@NonNull NetResponse response) {
                                CommonUtils.showToast("发送成功，请到小队内抢红包");
                                // The dialog is dismissed before the context check, so it closes
                                // even when no chat can be opened.
                                PoiAidShareDialog.this.dismiss();
                                if (CommonUtils.isContextAlive(PoiAidShareDialog.this.context)) {
                                    RecentContactsResultBean.RecentContactsBean recentContactsBean = new RecentContactsResultBean.RecentContactsBean();
                                    recentContactsBean.im_group_id = shareBean.im_group_id;
                                    recentContactsBean.group_id = shareBean.group_id;
                                    Activity topAct = ApplicationManager.getInstance().getTopActivity();
                                    if (topAct == null) {
                                        return;
                                    }
                                    // Source codes work as follows: 0 by default, 1 for the life
                                    // details screen in normal mode, and 2 for that screen in
                                    // video mode or for the short video detail screen. For
                                    // example, a LifeDetailsActivity whose isVideoMode() returns
                                    // true gives 2.
                                    int sourceFrom = 0;
                                    if (topAct instanceof LifeDetailsActivity) {
                                        if (((LifeDetailsActivity) topAct).isVideoMode()) {
                                            sourceFrom = 2;
                                        } else {
                                            sourceFrom = 1;
                                        }
                                    }
                                    if (topAct instanceof ShortVideoDetailActivity) {
                                        sourceFrom = 2;
                                    }
                                    MultiChatActivity.startPoiWithReturn(PoiAidShareDialog.this.context, recentContactsBean, sourceFrom);
                                }
                            }

                            @Override
                            public void onFail(@NonNull NetResponse response) {
                                // A server-side failure shows its desc text, and the dialog stays
                                // open.
                                CommonUtils.showToast(response.desc);
                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                CommonUtils.showResToast(R.string.server_error);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
