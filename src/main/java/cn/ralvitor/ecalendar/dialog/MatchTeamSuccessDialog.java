/*
 * Announces that the user was matched into a team, showing its avatar, name, member count and
 * address, and lets them jump into the team's group chat. showGroup stores the group, fills the
 * views, reports a view event and shows the dialog. The OK button then copies the stored group
 * into a recent-contact bean and opens MultiChatActivity with it. Every click that gets past the
 * group check ends by dismissing.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.DispatchGroupBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class MatchTeamSuccessDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Set only by showGroup; onClick reads it to build the chat entry.
     */
    private DispatchGroupBean group;
    private LinearLayout root, dialogContainer;
    private Context context;
    private ETNetworkImageView avatar;
    private TextView nameView, numberView, addressView, okButton;

    public MatchTeamSuccessDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_match_poi_team_success, null);
        dialogContainer = root.findViewById(R.id.ll_dialog);
        avatar = root.findViewById(R.id.iv_avatar);
        nameView = root.findViewById(R.id.tv_name);
        numberView = root.findViewById(R.id.tv_number);
        addressView = root.findViewById(R.id.tv_address);
        okButton = root.findViewById(R.id.tv_ok);
        // The root spans the screen width while the inner card is four fifths of it, e.g. 1080px
        // gives an 864px card.
        root.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams layoutParams = dialogContainer.getLayoutParams();
        layoutParams.width = AppConstants.screenWidth * 4 / 5;
        dialogContainer.setLayoutParams(layoutParams);
        avatar.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        avatar.setImageRoundedPixel(CommonUtils.dpToPx(context, 10.0F));
        okButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setContentView(root);
    }

    public void showGroup(DispatchGroupBean group) {
        // Any exception while filling views or showing is printed, and the dialog is dismissed
        // rather than left half built.
        try {
            if (!CommonUtils.isContextAlive(context)) {
                return;
            }
            if (group == null) {
                return;
            }
            this.group = group;
            nameView.setText(group.name);
            // The staff count gets a 人 suffix, e.g. 12 becomes "12人".
            numberView.setText(group.staff_num + "人");
            addressView.setText(group.form_address);
            avatar.loadImage(group.avatar, R.drawable.person_default_team);
            EventReporter.report("view", -2240L, 35, 0, "", "");
            super.show();
        } catch (Exception err) {
            err.printStackTrace();
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            // With no stored group the click returns before the dismiss below, so the dialog stays
            // open.
            if (group == null) {
                return;
            }
            EventReporter.report("click", -2240L, 35, 0, "", "");
            // The chat screen receives a recent-contact bean built from the group's name, ids,
            // avatar and member count instead of the group bean itself.
            RecentContactsResultBean.RecentContactsBean bean = new RecentContactsResultBean.RecentContactsBean();
            bean.name = group.name;
            bean.group_id = group.id;
            bean.avatar = group.avatar;
            bean.im_group_id = group.im_group_id;
            bean.member_num = group.staff_num;
            MultiChatActivity.start(context, bean);
        }
        dismiss();
    }
}
