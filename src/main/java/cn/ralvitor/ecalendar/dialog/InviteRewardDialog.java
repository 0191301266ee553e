/*
 * Shows the coin reward after an invite code is accepted and offers a group to join. It fills the
 * base dialog's hooks: getLayoutId and initViews set up the views and a title with the coin
 * amount. onPostInit fills tips, label text and color, group name and avatar from the server data,
 * with fixed fallbacks for each. onPostShow wires the OK button. OK then opens the group chat,
 * joins the group and opens it, or opens the group page in a web view, depending on has_group and
 * the group id.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.SendInviteCodeRespBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog2.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class InviteRewardDialog extends BaseDialog implements View.OnClickListener {

    private SendInviteCodeRespBean.Data rewardData;
    private Activity hostActivity;
    private int coinCount;
    private Button okButton;
    private TextView titleView;
    private TextView tipsView;
    private ETNetworkImageView avatarView;
    private TextView groupNameView;
    private ImageView closeView;
    private TextView labelView;

    public InviteRewardDialog(@NonNull Activity ctx, int coins, SendInviteCodeRespBean.Data data) {
        super(ctx);
        hostActivity = ctx;
        this.coinCount = coins;
        this.rewardData = data;
        init();
        // The view event is reported once per construction, after init has run.
        EventReporter.report("view", -836, 32, 0, "", "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_layout_invite_tips;
    }

    @Override
    protected void initViews() {
        okButton = findView(R.id.bt_ok);
        titleView = findView(R.id.tv_title);
        // coinCount is formatted into the gain_invite_coins string resource, so the title shows
        // the amount passed in by InviteCodeDialog.
        titleView.setText(hostActivity.getString(R.string.gain_invite_coins, coinCount));

        tipsView = findViewById(R.id.tv_tips);
        groupNameView = findViewById(R.id.tv_group_name);
        avatarView = findViewById(R.id.iv_group_avatar);
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        labelView = findViewById(R.id.tv_group_label);
    }

    @Override
    public void onPostInit() {
        // Null reward data takes the else branch, which sets every view to the same fixed defaults
        // used for single missing fields.
        if (rewardData != null) {
            if (!TextUtils.isEmpty(rewardData.bottom)){
                tipsView.setText(rewardData.bottom);
            }else{
                tipsView.setText("已获得单人专属金币奖励\n结识更多好友进红包群");
            }

            if (!TextUtils.isEmpty(rewardData.session_label_text)){
                labelView.setText(rewardData.session_label_text);
            }else{
                labelView.setText("红包");
            }

            if (!TextUtils.isEmpty(rewardData.session_label_color)){
                try {
                    // The value is prefixed with "#" before parsing, e.g. "ff3300" becomes
                    // "#ff3300"; a value Color.parseColor rejects is caught, and the label keeps
                    // its layout background.
                    int color = Color.parseColor("#" + rewardData.session_label_color);
                    CommonUtils.setStrokedBackground(labelView, 0, color, color, color, color, CommonUtils.dpToPx(hostActivity, 2.0F));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                // Without a label color the red resource is used, the same as when no reward data
                // came back at all.
                int color = activity.getResources().getColor(R.color.red);
                CommonUtils.setStrokedBackground(labelView, 0, color, color, color, color, CommonUtils.dpToPx(hostActivity, 2.0F));
            }

            if (rewardData.groupinfo != null) {
                if (!TextUtils.isEmpty(rewardData.groupinfo.group_name)) {
                    groupNameView.setText(rewardData.groupinfo.group_name);
                }else{
                    groupNameView.setText("星河阅读红包群");
                }
                avatarView.loadImage(rewardData.groupinfo.group_avatar, R.drawable.person_default_team);
            } else {
                groupNameView.setText("星河阅读红包群");
                avatarView.setImageResource(R.drawable.person_default_team);
            }
        } else {
            tipsView.setText("已获得单人专属金币奖励\n结识更多好友进红包群");
            groupNameView.setText("星河阅读红包群");
            avatarView.setImageResource(R.drawable.person_default_team);
            int color = activity.getResources().getColor(R.color.red);
            CommonUtils.setStrokedBackground(labelView, 0, color, color, color, color, CommonUtils.dpToPx(hostActivity, 2.0F));
            labelView.setText("红包");
        }
    }

    @Override
    public void onPostShow() {
        // The OK listener is set only here, unlike the close view wired in initViews, so OK clicks
        // do nothing until this hook has run.
        okButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                EventReporter.report("click", -836, 32, 0, "", "");
                if (rewardData != null) {
                    // The contact is filled from groupinfo when present and otherwise keeps the
                    // bean's own defaults; it is what MultiChatActivity is started with.
                    RecentContactsResultBean.RecentContactsBean contact = new RecentContactsResultBean.RecentContactsBean();
                    if (rewardData.groupinfo != null){
                        contact.name = rewardData.groupinfo.group_name;
                        contact.group_id = rewardData.groupinfo.group_id;
                        contact.avatar = rewardData.groupinfo.group_avatar;
                        contact.im_group_id = rewardData.groupinfo.im_group_id;
                        contact.member_num = rewardData.groupinfo.group_member_num;
                        contact.group_type = rewardData.groupinfo.group_type;
                    }

                    // With has_group the chat opens straight away; otherwise a positive group id
                    // leads to a join request, and anything else leads to the group web page.
                    if (rewardData.has_group) {
                        dismiss();
                        if (contact != null){
                            MultiChatActivity.start(activity != null ? activity : ApplicationManager.appContext, contact);
                        }
                    } else {
                        if (contact != null && contact.group_id > 0){
                            // The group id is sent as a string. On status 1000 the chat opens with
                            // the extra true flag; any other status shows desc, closes the dialog
                            // and falls back to the group page.
                            GroupApi.joinGroup(hostActivity, "" + contact.group_id, contact.group_type, new NetRequestHelper.NetCallback<NetResponse>() {

                                @Override
                                public void onSuccess(NetResponse response) {
                                    if (response.status == 1000) {
                                        CommonUtils.showToast("加群成功");
                                        dismiss();
                                        MultiChatActivity.start(hostActivity, contact, true);
                                    }else{
                                        CommonUtils.showToast(response.desc);
                                        dismiss();
                                        if(rewardData != null){
                                            openGroupPage(rewardData.url);
                                        }
                                    }
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    // A network error only shows a toast and leaves the dialog
                                    // open, so OK can be pressed again.
                                    CommonUtils.showResToast(R.string.server_error);
                                }
                            });
                        } else {
                            // This path opens the page without dismissing the dialog.
                            openGroupPage(rewardData.url);
                        }
                    }
                }else{
                    dismiss();
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    private void openGroupPage(String url) {
        // An empty url or a null activity makes this a no-op, so no toast is shown either.
        if(TextUtils.isEmpty(url)) return;
        if (activity != null) {
            WebViewActivity.openWebView(activity, url);
            CommonUtils.showToast("请选一个红包群加入");
        }
    }
}
