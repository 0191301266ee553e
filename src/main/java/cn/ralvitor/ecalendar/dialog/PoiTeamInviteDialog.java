/*
 * Shows an invite card for joining a team tied to a place and sends the join request when the user
 * accepts. showInvite stores the type, place id, inviter, code and trigger in fields, adapts the
 * texts and the "don't show" option to the type, updates counters in IMPreferences, shows the
 * dialog and reports a view event. onClick reads the same fields to pick the join call and to
 * report a click event. Both join calls send the current location from buildPoiData; on success
 * their callbacks open the group chat, and on success or failure they update the join-check flag
 * in AppPreferences.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.bean.gson.group.PoiJoinBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.IMPreferences;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiTeamInviteDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Types 0–4 are handled in showInvite; 2 and 3 join through the invite endpoint, and 4 has its
     * own display counter, never-show flag and event id.
     */
    private int inviteType;
    private String poiId = "";
    private String inviteUserId = "";
    private String inviteCode = "";
    private String trigger = "";
    private View rootView;
    private ETNetworkImageView avatarImage;
    private ImageView closeButton;
    private TextView nameText, poiTeamText, inviteNoticeText, tipsText;
    private TextView notShowText;
    private TextView confirmButton;
    private TextView cancelButton;
    private Context context;
    /**
     * State of the "don't show" toggle; it starts false for each new dialog instance.
     */
    private boolean checked = false;
    private AppPreferences chatConfig;
    private IMPreferences redPacketPrefs;

    public PoiTeamInviteDialog(@NonNull Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.dialog_poi_team_invite, null);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        confirmButton = rootView.findViewById(R.id.tv_ok);
        nameText = rootView.findViewById(R.id.tv_name);
        poiTeamText = rootView.findViewById(R.id.tv_poi_team);
        notShowText = rootView.findViewById(R.id.tv_not_show);
        avatarImage = rootView.findViewById(R.id.iv_avatar);
        closeButton = rootView.findViewById(R.id.iv_close);
        inviteNoticeText = rootView.findViewById(R.id.tv_invite_notice);
        tipsText = rootView.findViewById(R.id.tv_tips);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        notShowText.setOnClickListener(this);
        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);

        chatConfig = AppPreferences.getInstance(context);
        redPacketPrefs = IMPreferences.getInstance(context);

        // Outside taps do not close the card, so it is dismissed through the close, cancel or
        // confirm buttons.
        setCanceledOnTouchOutside(false);
        setContentView(rootView);

        // Width and gravity are applied after setContentView so the window attributes fit the
        // final content.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = AppConstants.dialogWidth;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
    }

    public void showInvite(String avatar, String name, String poiTeamName, String tips, String poiId, String inviteUserId, String inviteCode, int type) {
        // Overload with an empty trigger, which matters only for type 4, whose events carry the
        // trigger.
        showInvite(avatar, name, poiTeamName, tips, poiId, inviteUserId, inviteCode, type, "");
    }

    public void showInvite(String avatar, String name, String poiTeamName, String tips, String poiId, String inviteUserId, String inviteCode, int type, String triggers) {
        // The try covers the event JSON; by the time put can throw, show() has already run, so
        // only the view report is lost.
        try {
            this.inviteType = type;
            this.poiId = poiId;
            this.inviteUserId = inviteUserId;
            this.inviteCode = inviteCode;
            this.trigger = triggers;
            nameText.setText(name);
            poiTeamText.setText(poiTeamName);
            // The tips text is replaced only when the caller passes a non-empty value.
            if (!TextUtils.isEmpty(tips)) {
                tipsText.setText(tips);
            }

            // Per-type setup: types 1 and 4 show the "don't show" option, type 2 changes the
            // notice text, type 0 records that the team dialog was shown, and type 4 also bumps
            // today's counter.
            switch (type) {
                case 1:
                    notShowText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    //被邀请
                    inviteNoticeText.setText("想加你为好友并邀请你加入");
                    notShowText.setVisibility(View.GONE);
                    break;
                case 3:
                    notShowText.setVisibility(View.GONE);
                    break;
                case 0:
                    notShowText.setVisibility(View.GONE);
                    redPacketPrefs.setHasShowedPoiTeamDialog(true);
                    break;
                case 4:
                    inviteNoticeText.setText("邀请你入队一起攒红包");
                    notShowText.setVisibility(View.VISIBLE);
                    // Read-modify-write of the daily count, e.g. a stored 2 becomes 3 each time a
                    // type-4 invite is shown.
                    redPacketPrefs.setTodayShowPoiActiveInviteDialog(redPacketPrefs.getTodayShowPoiActiveInviteDialog() + 1);
                    break;
                default:
                    break;
            }
            avatarImage.loadImage(avatar, R.drawable.person_default);
            show();
            JSONObject jsonObject = new JSONObject();
            // Type 4 reports its trigger under event id -58L; every other type reports its type as
            // a string under -59L.
            if (type == 4) {
                jsonObject.put("trigger", triggers);
                EventReporter.report("view", -58L, 36, 0, "", jsonObject.toString());
            } else {
                jsonObject.put("type", "" + type);
                EventReporter.report("view", -59L, 36, 0, "", jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close || id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_not_show) {
            checked = !checked;
            // The checkbox icon on the left follows the toggled value.
            Drawable dr = context.getResources().getDrawable(checked ? R.drawable.icon_message_choosed : R.drawable.icon_message_choose);
            notShowText.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
            // For type 4, every tap, including one that unticks the box, calls
            // setNeverShowPoiActiveInviteDialog, which takes no argument; other types store the
            // current checked value.
            if (inviteType == 4){
                redPacketPrefs.setNeverShowPoiActiveInviteDialog();
            } else {
                redPacketPrefs.setIgnorePoiInvite(checked);
            }
        } else if (id == R.id.tv_ok) {
            try {
                // Types 2 and 3 send inviteUserId and inviteCode; all other types use the plain
                // join call.
                if (inviteType == 2 || inviteType == 3) {
                    joinPoiWithInvite();
                } else {
                    joinPoi();
                }

                JSONObject jsonObject = new JSONObject();
                if (inviteType == 4) {
                    jsonObject.put("trigger", trigger);
                    EventReporter.report("click", -58L, 36, 0, "", jsonObject.toString());
                } else {
                    jsonObject.put("type", "" + inviteType);
                    EventReporter.report("click", -59L, 36, 0, "", jsonObject.toString());
                }
                // The dialog closes once the request is queued; the callbacks use only context and
                // chatConfig, not this dialog's views. A JSONException skips this dismiss.
                dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加入组队
     */
    private void joinPoi() {
        // Join without an invite; the response is cast to PoiJoinBean in every callback that uses
        // it.
        GroupApi.joinPoiCrew(buildPoiData(), poiId, new ContextCallback(context) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                showJoinResult((PoiJoinBean) response);
            }

            // A success opens the group chat; a failure only shows the server message.
            @Override
            public void onSuccess(@NonNull NetResponse response) {
                enterGroup((PoiJoinBean) response);
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToastCompat(context, R.string.net_error);
            }

            // Only a response carrying group_info opens the chat; otherwise a success does nothing
            // visible.
            public void enterGroup(@NonNull PoiJoinBean response) {
                if (response.data != null && response.data.group_info != null) {
                    if (chatConfig != null) {
                        chatConfig.setPoiTeam(true);
                        chatConfig.setHasCheckJoinPoi(false);
                    }

                    GroupInfo info = response.data.group_info;

                    // Copies the group fields into the recent-contacts bean that
                    // MultiChatActivity.startPoi expects.
                    RecentContactsResultBean.RecentContactsBean item = new RecentContactsResultBean.RecentContactsBean();
                    item.im_group_id = info.im_group_id;
                    item.group_id = info.group_id;
                    item.name = info.group_name;
                    item.avatar = info.group_avatar;
                    item.member_num = info.group_member_num;

                    MultiChatActivity.startPoi(context, true, item);
                }
            }

            public void showJoinResult(@NonNull PoiJoinBean response) {
                CommonUtils.showToastCompat(context, response.desc);
                if (chatConfig != null) {
                    // A failure with status 8507 sets the join-check flag to true; any other
                    // failure sets it to false.
                    if (response.status == 8507) {
                        chatConfig.setHasCheckJoinPoi(true);
                    } else {
                        chatConfig.setHasCheckJoinPoi(false);
                    }
                }
            }
        });
    }

    /**
     * 加入组队（从邀请进入）
     */
    private void joinPoiWithInvite() {
        // Same callback logic as joinPoi, but the request also carries the inviter id and invite
        // code.
        GroupApi.agreePoiShareInvite(buildPoiData(), poiId, inviteUserId, inviteCode,
                new ContextCallback(context) {
                    @Override
                    public void onFail(@NonNull NetResponse response) {
                        showJoinResult((PoiJoinBean) response);
                    }

                    @Override
                    public void onSuccess(@NonNull NetResponse response) {
                        enterGroup((PoiJoinBean) response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        CommonUtils.showResToastCompat(context, R.string.net_error);
                    }

                    public void enterGroup(@NonNull PoiJoinBean response) {
                        if (response.data != null && response.data.group_info != null) {
                            if (chatConfig != null) {
                                chatConfig.setPoiTeam(true);
                                chatConfig.setHasCheckJoinPoi(false);
                            }

                            GroupInfo info = response.data.group_info;

                            RecentContactsResultBean.RecentContactsBean item =
                                    new RecentContactsResultBean.RecentContactsBean();
                            item.im_group_id = info.im_group_id;
                            item.group_id = info.group_id;
                            item.name = info.group_name;
                            item.avatar = info.group_avatar;
                            item.member_num = info.group_member_num;

                            MultiChatActivity.startPoi(context, true, item);
                        }
                    }

                    public void showJoinResult(@NonNull PoiJoinBean response) {
                        CommonUtils.showToastCompat(context, response.desc);
                        if (chatConfig != null) {
                            if (response.status == 8507) {
                                chatConfig.setHasCheckJoinPoi(true);
                            } else {
                                chatConfig.setHasCheckJoinPoi(false);
                            }
                        }
                    }
                });
    }

    @NonNull
    private PoiData buildPoiData() {
        PoiData data = new PoiData();
        LocationHelper locationHelper = LocationHelper.getInstance(context);
        data.ad_code = locationHelper.getAdCode();
        data.city_code = locationHelper.getCityCode();
        data.city_name = locationHelper.getCityName();
        data.district = locationHelper.getDistrict();
        data.form_address = locationHelper.getFormattedAddress();
        data.province = locationHelper.getProvince();
        data.user_location = locationHelper.getLongitude() + "," + locationHelper.getLatitude();
        return data;
    }
}
