/*
 * Shows a centred card for a pushed chat message from a volunteer, with an icon, a name and the
 * message text. bindData fills the card from a NimPushBean. A tap anywhere but the close icon
 * opens a single chat when the bean carries a usable account, or otherwise switches to a main tab.
 * Every click closes the dialog.
 */
package cn.ralvitor.ecalendar.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class VolunteerDialog extends BaseDialog implements View.OnClickListener {

    private NimPushBean pushBean;
    private LinearLayout rootLayout;
    private ETNetworkImageView volunteerIcon;
    private TextView nameText;
    private TextView okButton;
    private TextView messageText;
    private ImageView closeButton;
    private Context mContext;

    @SuppressLint("InflateParams")
    public VolunteerDialog(Context context) {
        super(context, R.style.no_background_dialog);
        mContext = context;
        // Inflated with no parent; the window attributes below set its width.
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_volunteer, null);
        volunteerIcon = rootLayout.findViewById(R.id.iv_volunteer_icon);
        volunteerIcon.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        nameText = rootLayout.findViewById(R.id.tv_volunteer_name);
        okButton = rootLayout.findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);
        messageText = rootLayout.findViewById(R.id.tv_chat_msg);
        closeButton = rootLayout.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        // The root also listens for clicks, so a tap anywhere on the card acts like the OK button.
        rootLayout.setOnClickListener(this);

        setContentView(rootLayout);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The card is 80% of the screen width, truncated to int: 1080 px gives 864 px, and the
        // height wraps the content.
        lp.width = (int) (AppConstants.screenWidth * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Keeps the bean for onClick and getUid. An empty fa shows the default drawable; otherwise fa
     * is loaded with -1 as the second argument.
     */
    public void bindData(NimPushBean bean) {
        this.pushBean = bean;
        if (TextUtils.isEmpty(bean.fa)) {
            volunteerIcon.setImageResource(R.drawable.person_default);
        } else {
            volunteerIcon.loadImage(bean.fa, -1);
        }
        nameText.setText(bean.fn);
        messageText.setText(bean.msg);
    }

    /**
     * Returns 0 until bindData has stored a bean.
     */
    public long getUid() {
        if (pushBean != null) {
            return pushBean.fu;
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        // The OK button and the card body take this branch; the close icon only dismisses.
        if (view.getId() != R.id.iv_close) {
            // A chat needs an fu above 0 and a non-empty fnai; otherwise the tap falls back to
            // opening main tab 2.
            if (pushBean != null && pushBean.fu > 0 && !TextUtils.isEmpty(pushBean.fnai)) {
                FriendsRelationRespBean bean = new FriendsRelationRespBean();
                bean.data.friend_id = pushBean.fnai;
                bean.data.friend_uid = String.valueOf(pushBean.fu);
                bean.data.friend_name = String.valueOf(pushBean.fn);
                bean.data.friend_avatar = String.valueOf(pushBean.fa);
                bean.data.friend_volunteer = pushBean.isVolunteer();
                // The chat is opened from the application context with an extra -1 argument rather
                // than from the dialog's own context.
                SingleChatActivity.openChatActivity(ApplicationManager.appContext, bean, -1);
            } else {
                CommonUtils.startMainTab(mContext, 2);
            }

            EventReporter.report("click", -102L, 35, 0, "", "");
        }

        dismiss();
    }

    @Override
    public void show() {
        if (!CommonUtils.isContextAlive(mContext)) {
            return;
        }
        super.show();
        setCanceledOnTouchOutside(false);
    }
}
