/*
 * Shows a card about a volunteer or friend taken from a NimPushBean and leads the user into a chat
 * with them. bindData fills the card. show reports an exposure event and, when the host is a
 * resumed EFragmentActivity, starts a three-second timer whose finish calls openChat, the same
 * path the ok button takes. openChat dismisses the dialog, and the dismiss listener cancels and
 * drops the timer, so a later show builds a fresh one. Without bindData, openChat only logs and
 * dismisses.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.NimPushBean;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.HashMap;
import java.util.Map;

public class VolunteerRedPacketDialog extends BaseDialog implements View.OnClickListener {
    /**
     * The timer finishes after 3000 ms with a tick every 1000 ms; the ticks do nothing, only the
     * finish acts.
     */
    private static final long TIMEOUT_MILLIS = 3000;
    private static final long TICK_INTERVAL_MILLIS = 1000;
    private Context hostContext;
    private LinearLayout dialogView;
    private ETADLayout adLayout;
    private ImageView closeButton;
    private ImageView okButton;
    private ETNetworkImageView volunteerIcon;
    private ETNetworkImageView sexIcon;
    private TextView nameText;
    private TextView addressText;
    private TextView noticeText;
    private ETNetworkImageView roundedImage;

    private NimPushBean pushBean;

    /**
     * Null after cancelTimer; startTimer recreates it when needed.
     */
    private CountDownTimer timer;


    public VolunteerRedPacketDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.hostContext = context;
        initView();
    }

    private void initView() {
        dialogView = (LinearLayout) LayoutInflater.from(hostContext).inflate(R.layout.dialog_volunteer_redp, null);
        adLayout = dialogView.findViewById(R.id.rl_dialog);
        closeButton = dialogView.findViewById(R.id.iv_close);
        volunteerIcon = dialogView.findViewById(R.id.iv_volunteer_icon);
        sexIcon = dialogView.findViewById(R.id.iv_sex);
        nameText = dialogView.findViewById(R.id.tv_volunteer_name);
        addressText = dialogView.findViewById(R.id.tv_volunteer_address);
        noticeText = dialogView.findViewById(R.id.tv_notice);
        okButton = dialogView.findViewById(R.id.btn_ok);
        roundedImage = dialogView.findViewById(R.id.et_imageView);
        volunteerIcon.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        volunteerIcon.setBorder(hostContext.getResources().getColor(R.color.white_70), CommonUtils.dpToPx(hostContext, 2.0f));
        okButton.setOnClickListener(this);
        roundedImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED_OTHER);
        float roundedPixel_b = CommonUtils.dpToPx(hostContext, 10.0f);
        float[] radii = new float[]{0, 0, 0, 0, roundedPixel_b, roundedPixel_b, roundedPixel_b, roundedPixel_b};
        roundedImage.setImageRoundedPixel(radii);

        dialogView.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        ViewGroup.LayoutParams layoutParamsNo = new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogView.setLayoutParams(layoutParamsNo);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.6f);
        }
        layoutParams.width = AppConstants.screenWidth;
        layoutParams.height = AppConstants.screenHeight;
        // The card takes four fifths of the screen width, 864 px on a 1080 px screen, while the
        // window itself spans the full screen.
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
        layoutParams1.width = AppConstants.screenWidth * 4 / 5;
        adLayout.setLayoutParams(layoutParams1);
        window.setAttributes(layoutParams);
        setContentView(dialogView);
        // Outside taps don't close it, but the dialog can still be cancelled with the back key,
        // and that dismissal runs the listener below as well.
        setCanceledOnTouchOutside(false);
        createTimer();
        // Any dismissal, whether by close, chat or back key, stops a pending timer, so openChat
        // can't fire afterwards.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelTimer();
            }
        });
    }

    private void createTimer() {
        timer = new CountDownTimer(TIMEOUT_MILLIS, TICK_INTERVAL_MILLIS) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                openChat();
            }
        };
    }

    /**
     * Runs only when the host is an EFragmentActivity with its resumed flag set; otherwise the
     * dialog shows without auto-opening the chat. Cancelling before start restarts a running timer
     * from the full 3000 ms.
     */
    private void startTimer() {
        if (hostContext == null || !(hostContext instanceof EFragmentActivity) || !((EFragmentActivity) hostContext).resumed) {
            return;
        }
        if (timer == null) {
            createTimer();
        }
        timer.cancel();
        timer.start();
    }

    private void cancelTimer() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
    }

    /**
     * pushBean must not be null, since its fields are read straight away; an empty fa falls back
     * to the default avatar.
     */
    public void bindData(NimPushBean pushBean) {
        this.pushBean = pushBean;
        if (TextUtils.isEmpty(pushBean.fa)) {
            volunteerIcon.setImageResource(R.drawable.person_default);
        } else {
            volunteerIcon.loadImage(pushBean.fa, -1);
        }
        // fs 1 shows the boy icon, 0 the girl icon and -1 hides the icon; any other value leaves
        // it as it was.
        if (pushBean.fs == 1) {
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageResource(R.drawable.news_icon_boy);
        } else if (pushBean.fs == 0) {
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageResource(R.drawable.news_icon_girl);
        } else if (pushBean.fs == -1) {
            sexIcon.setVisibility(View.GONE);
        }
        nameText.setText(pushBean.fn);
        addressText.setText(pushBean.fd);
        noticeText.setText(pushBean.msg);
    }

    /**
     * Returns 0 when nothing has been bound.
     */
    public long getFriendUid() {
        if (pushBean != null) {
            return pushBean.fu;
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_ok) {
            Map<String, String> dataMap = new HashMap<>();
            // A null bean, or one where isVolunteer() is true, is tagged imtype friend, and the
            // rest are tagged volunteer; the event id is -1511 when logged in and -1510 otherwise.
            if (pushBean == null || pushBean.isVolunteer()) {
                dataMap.put("imtype", "friend");
            } else {
                dataMap.put("imtype", "volunteer");
            }
            EventReporter.report("click", SyncSettings.LoginHelper.isLoggedIn(ApplicationManager.instance) ? -1511 : -1510, 28, 0, "", JsonUtils.getGson().toJson(dataMap));
            openChat();
        } else if (id == R.id.iv_close) {
            dismiss();
        }
    }

    private void openChat() {
        if (pushBean == null) {
            MLog.e("nimPushBean为null");
            dismiss();
            return;
        }
        // A direct chat needs both a positive fu and a non-empty fnai; otherwise the main screen
        // opens on tab index 2.
        if ((pushBean.fu > 0 && !TextUtils.isEmpty(pushBean.fnai))) {
            FriendsRelationRespBean relationRespBean = new FriendsRelationRespBean();
            relationRespBean.data.friend_id = pushBean.fnai;
            relationRespBean.data.friend_uid = String.valueOf(pushBean.fu);
            relationRespBean.data.friend_name = String.valueOf(pushBean.fn);
            relationRespBean.data.friend_avatar = String.valueOf(pushBean.fa);
            // Started from the application instance rather than the host context.
            SingleChatActivity.openChatActivity(ApplicationManager.instance, relationRespBean, -1);
        } else {
            CommonUtils.startMainTab(hostContext, 2);
        }
        // Reported on every path that reaches here, including the timer's, before the dialog
        // closes.
        EventReporter.report("click", -102L, 35, 0, "", "");
        dismiss();
    }


    @Override
    public void show() {
        // Once the host context is gone, nothing happens, not even the timer.
        if (!CommonUtils.isContextAlive(hostContext)) {
            return;
        }
        // The timer starts before the window shows, so the three seconds count from this call.
        startTimer();
        super.show();
        setCanceledOnTouchOutside(false);
        Map<String, String> dataMap = new HashMap<>();
        if (pushBean == null || pushBean.isVolunteer()) {
            dataMap.put("imtype", "friend");
        } else {
            dataMap.put("imtype", "volunteer");
        }
        // Uses the same imtype rule and login-based event id as the ok button, but with the view
        // action.
        EventReporter.report("view", SyncSettings.LoginHelper.isLoggedIn(ApplicationManager.instance) ? -1511 : -1510, 28, 0, "", JsonUtils.getGson().toJson(dataMap));
    }
}
