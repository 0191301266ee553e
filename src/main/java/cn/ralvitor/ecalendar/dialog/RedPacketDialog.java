/*
 * Shows a red packet prompt as a borderless dialog pinned to the top of the screen, with a
 * countdown that closes it on its own. showPacket displays it, stores the packet id, fills the
 * text and starts the timer. The countdown end and both button taps all go through release, which
 * cancels pending requests and the timer before dismissing. The send tap checks the member count
 * through TeamUtils: with more than one, the id goes to TeamShareChooseActivity; otherwise
 * sendRedPacket triggers it over GroupChatApi, and a status of 1000 opens RedPacketSucceedDialog,
 * whose OK button starts the group chat named in the response.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.SendTriggerRedPacketBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.TeamShareChooseActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.chatroom.util.TeamUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class RedPacketDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private LinearLayout rootView;
    private TextView timeView;
    private ImageView closeView;
    private CountDownTimer timer;
    /**
     * Overwritten by showPacket; holds the countdown length in seconds.
     */
    private int countdownSeconds = 6;
    private TextView sendView;
    private TextView contentView;
    /**
     * Set by showPacket; an empty or null value makes the send tap do nothing but close the
     * dialog.
     */
    private String packetId;
    /**
     * Created lazily by sendRedPacket and reused afterwards; release cancels every request it has
     * in flight.
     */
    private GroupChatApi packetSender;

    public RedPacketDialog(Activity context) {
        super(context, R.style.no_background_dialog);
        this.activity = context;
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_reward_packet, null);
        closeView = rootView.findViewById(R.id.iv_close);
        timeView = rootView.findViewById(R.id.tv_time);
        sendView = rootView.findViewById(R.id.tv_send_packet);
        contentView = rootView.findViewById(R.id.tv_content);
        closeView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width, top gravity and zero dim leave the activity behind fully visible;
        // setDimAmount is guarded to API 14 and later.
        window.setWindowAnimations(R.style.dialogWindowTopAnim);
        lp.width = AppConstants.screenWidth;
        window.setGravity(Gravity.TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.0f);
        }
        window.setAttributes(lp);
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    /**
     * Shows the remaining time in whole seconds inside full-width brackets, truncating, so 5999 ms
     * shows as （5）; exactly 0, which onFinish passes, closes the dialog instead.
     */
    private void updateCountdown(long ms) {
        if (ms == 0) {
            release();
            return;
        }
        if (timeView != null) {
            timeView.setText("（" + ms / 1000 + "）");
        }
    }

    public void showPacket(String packetId, String packetContent, int seconds) {
        // The dialog is shown before the fields are filled, so content and timer are set on an
        // already visible window.
        show();
        this.packetId = packetId;
        // Non-positive durations fall back to 10 seconds, so showPacket(id, text, 0) counts from
        // 10.
        countdownSeconds = seconds <= 0 ? 10 : seconds;
        if (contentView != null) {
            contentView.setText(packetContent);
        }
        // The timer runs one second longer than countdownSeconds, e.g. 5 seconds gives a 6000 ms
        // timer ticking every 1000 ms; each tick feeds updateCountdown and onFinish passes 0 so
        // the dialog closes.
        timer = new CountDownTimer((countdownSeconds + 1) * 1000, 1000) {
            @Override
            public void onTick(long l) {
                updateCountdown(l);
            }

            @Override
            public void onFinish() {
                updateCountdown(0);
            }
        }.start();
        timer.start();
    }


    @Override
    public void onClick(View view) {
        // Both the close and the send branch fall through to release below, so either tap closes
        // the dialog.
        switch (view.getId()) {
            case R.id.iv_close: {
                break;
            }
            case R.id.tv_send_packet: {
                if (TextUtils.isEmpty(packetId)) {
                    break;
                }
                // The count arrives through a callback: more than one member opens the chooser for
                // this packet id, while a count of 1 or less triggers the packet directly.
                TeamUtils.queryTeamMemberCount(new TeamUtils.OnCountCallback() {
                    @Override
                    public void onCount(int memberCount) {
                        if (memberCount > 1) {
                            TeamShareChooseActivity.OpenActivityWithSingleMode(ApplicationManager.appContext, packetId);
                        } else {
                            sendRedPacket(packetId);
                        }
                    }
                });
                break;
            }
        }
        release();
    }

    /**
     * Shows the success dialog only when the response carries a red_packet and there is a top
     * activity to host it; otherwise nothing happens. OK builds a RecentContactsBean from the
     * packet's group_id and im_group_id and opens that chat.
     */
    private void openChatAfterSend(SendTriggerRedPacketBean response) {
        if (response != null
                && response.data != null
                && response.data.red_packet != null
                && ApplicationManager.getInstance().getTopActivity() != null) {
            RedPacketSucceedDialog redPacketDialog = new RedPacketSucceedDialog(ApplicationManager.getInstance().getTopActivity());
            redPacketDialog.showWithListener(new RedPacketSucceedDialog.OnRedPacketActionListener() {
                @Override
                public void onOkClick() {
                    RecentContactsResultBean.RecentContactsBean bean = new RecentContactsResultBean.RecentContactsBean();
                    bean.group_id = response.data.red_packet.group_id;
                    bean.im_group_id = response.data.red_packet.im_group_id;
                    MultiChatActivity.start(ApplicationManager.appContext, bean);
                }

                @Override
                public void onCancelClick() {

                }
            });
        }
    }

    /**
     * Ignores an empty id. Status 1000 leads to openChatAfterSend, any other status toasts the
     * server's desc, and a network error toasts the generic net_error string.
     */
    public void sendRedPacket(String red_packet_id) {
        if (!TextUtils.isEmpty(red_packet_id)) {
            if (packetSender == null) {
                packetSender = new GroupChatApi();
            }
            packetSender.triggerRedPacket(ApplicationManager.appContext, "", red_packet_id, new NetRequestHelper.NetCallback<SendTriggerRedPacketBean>() {
                @Override
                public void onSuccess(SendTriggerRedPacketBean object) {
                    super.onSuccess(object);
                    if (object.status == 1000) {
                        openChatAfterSend(object);
                    } else {
                        CommonUtils.showToastCompat(ApplicationManager.appContext, object.desc);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    CommonUtils.showResToastCompat(ApplicationManager.appContext, R.string.net_error);
                }
            });
        }
    }

    /**
     * Both cancels are null-guarded because sendRedPacket or showPacket may never have run before
     * this exit path.
     */
    private void release() {
        if (packetSender != null) {
            packetSender.cancelAllRequests();
        }
        if (timer != null) {
            timer.cancel();
        }
        dismiss();
    }
}
