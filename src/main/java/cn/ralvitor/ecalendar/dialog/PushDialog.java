/*
 * Shows a top-of-screen notice that someone wants to add the user as a friend, and closes it by
 * itself after a countdown. showContact stores the contact and push type, fills the views, records
 * how often the notice has been shown, restarts the timer and reports a view event. A tap on the
 * card opens a single chat only when the contact is a friend. The close button, the card tap and
 * the timer all end in dismissPush, which stops the timer and clears the stored contact.
 */
package cn.ralvitor.ecalendar.dialog;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.IMPreferences;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    /**
     * Gives the countdown length: 5 makes the timer run (5 + 1) * 1000 = 6000 ms.
     */
    private int countdownSeconds = 5;
    private RelativeLayout rootLayout;
    private RelativeLayout dialogLayout;
    private ImageView cancelButton;
    private ETNetworkImageView avatarView;
    private TextView titleText;
    private TextView nameText;
    private TextView contentText;
    private CountDownTimer autoDismissTimer;
    /**
     * Set by showContact and cleared by dismissPush; onClick reads it, so a tap after dismissal
     * cannot open a chat.
     */
    private RecentContactsResultBean.RecentContactsBean contact;
    /**
     * Defaults to 2; only the value 1 selects the fixed gift text and the one-time flag in
     * showContact.
     */
    private int pushType = 2;

    @SuppressLint("InflateParams")
    public PushDialog(Activity context) {
        super(context, R.style.no_background_dialog);
        this.activity = context;
        // Inflated with no parent; the width comes from the window attributes set below.
        rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_common_push, null);
        dialogLayout = rootLayout.findViewById(R.id.rl_dialog);
        cancelButton = rootLayout.findViewById(R.id.iv_cancel);
        avatarView = rootLayout.findViewById(R.id.iv_avatar);
        titleText = rootLayout.findViewById(R.id.tv_title);
        nameText = rootLayout.findViewById(R.id.tv_name);
        contentText = rootLayout.findViewById(R.id.tv_content);

        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarView.setBorder(activity.getResources().getColor(R.color.color_cfcfcf), CommonUtils.dpToPx(context, 0.5f));

        cancelButton.setOnClickListener(this);
        dialogLayout.setOnClickListener(this);

        // Has a 1000 ms tick that does nothing, so only onFinish matters: the notice closes about
        // 6 seconds after each start().
        autoDismissTimer = new CountDownTimer((countdownSeconds + 1) * 1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                dismissPush();
            }
        };

        // Outside touches are ignored, so the notice closes only through the close button, a card
        // tap or the timer.
        setCanceledOnTouchOutside(false);
        setContentView(rootLayout);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setWindowAnimations(R.style.dialogWindowTopAnim);
        // The window spans the full screen width and sits at the top; a dim amount of 0 leaves the
        // screen behind it undimmed.
        attributes.width = AppConstants.screenWidth;
        window.setGravity(Gravity.TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0);
        }
        window.setAttributes(attributes);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @SuppressLint("SetTextI18n")
    public void showContact(RecentContactsResultBean.RecentContactsBean contact, int pushType) {
        if (contact == null) {
            return;
        }
        try {
            this.pushType = pushType;
            this.contact = contact;
            // The dialog is shown before its views are filled; if any later step throws, the catch
            // closes it again.
            show();
            if (!TextUtils.isEmpty(contact.name)) {
                nameText.setText("[" + contact.name + "]");
            }
            titleText.setText("想加你为好友");
            // With pushType 1 the content is fixed text and a shown-once flag is stored; any other
            // value shows the contact's last message and adds one to the stored show count.
            if (pushType == 1) {
                contentText.setText("[恭喜发财]送你3000金币的新手红包");
                IMPreferences.getInstance(activity).setHasShowedVolunteerDialog(true);
            } else {
                contentText.setText(contact.last_message_content);
                IMPreferences.getInstance(activity).setVolunteerDialogCount(IMPreferences.getInstance(activity).getVolunteerDialogCount() + 1);
            }
            avatarView.loadImage(contact.avatar, R.drawable.person_default);
            // Cancel before start restarts the full 6-second countdown when a new contact comes in
            // while the notice is still up.
            autoDismissTimer.cancel();
            autoDismissTimer.start();
            JSONObject data = new JSONObject();
            data.put("type", pushType + "");
            EventReporter.report("view", -5L, 36, 0, "", data.toString());
        } catch (Exception e) {
            dismissPush();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                dismissPush();
                break;
            case R.id.rl_dialog:
                // The chat opens only if the activity is alive, a contact is still stored and its
                // friends_type is exactly "FRIENDS"; in every other case the tap just closes the
                // notice.
                if (CommonUtils.isContextAlive(activity) && contact != null && TextUtils.equals(contact.friends_type, "FRIENDS")) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("type", pushType + "");
                        EventReporter.report("click", -5L, 36, 0, "", data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    FriendsRelationRespBean bean = new FriendsRelationRespBean();
                    bean.data.friend_id = contact.nim_account_id;
                    // friend_uid is left empty when the contact has no uid or when the uid matches
                    // the signed-in user's own uid from SettingsCache.
                    if (!TextUtils.isEmpty(contact.uid) && !contact.uid.equals(SettingsCache.getInstance(activity).getUid())) {
                        bean.data.friend_uid = contact.uid;
                    } else {
                        bean.data.friend_uid = "";
                    }
                    bean.data.friend_name = contact.name;
                    bean.data.friend_avatar = contact.avatar;
                    // A visitor is never passed on as a volunteer, whatever its volunteer field
                    // holds.
                    if (contact.visitor) {
                        bean.data.friend_volunteer = false;
                    } else {
                        bean.data.friend_volunteer = contact.volunteer;
                    }
                    SingleChatActivity.openChatActivity(activity, bean);
                }
                dismissPush();
                break;
            default:
                break;
        }
    }

    /**
     * Safe to call more than once: the timer is only cancelled and the contact only cleared before
     * dismiss() runs.
     */
    private void dismissPush() {
        if (autoDismissTimer != null) {
            autoDismissTimer.cancel();
        }
        if (null != contact) {
            contact = null;
        }
        dismiss();
    }
}
