package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.StringPair;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean.RecentContactsBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.chatroom.listener.TeamCallback;
import cn.ralvitor.ecalendar.chatroom.listener.ToggleCallback;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.util.TeamUtils;
import cn.ralvitor.ecalendar.chatroom.util.VibratorHelper;
import cn.ralvitor.ecalendar.chatroom.view.ActionPopupWindow;
import cn.ralvitor.ecalendar.chatroom.view.StringSelectListener;
import cn.ralvitor.ecalendar.chatroom.view.emoji.EmojiTextHelper;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.IMPreferences;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * Row for one recent conversation, either a group or a single chat, with unread badge, labels and
 * long-press delete.
 */
public class RecentContactHolder {

    private Activity activity;
    private LayoutInflater inflater;
    private View view;
    private LinearLayout rootLayout;
    private ETNetworkImageView avatarView;
    private TextView messageView;
    private TextView topicView;
    private TextView nicknameView;
    private TextView labelView;
    private TextView groupTagView;
    private TextView dateView;
    private TextView unreadCountView;
    private RelativeLayout unreadLayout;
    private ImageView muteIcon;
    private List<StringPair> menuItems;

    private Paint paint = new Paint();
    private RelativeLayout.LayoutParams unreadLayoutParams;
    private RecentContactsBean contact;

    public RecentContactHolder(Activity activity) {
        inflater = LayoutInflater.from(activity);
        view = inflater.inflate(R.layout.view_message_center_contact, null);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        rootLayout = view.findViewById(R.id.ll_root);
        avatarView = view.findViewById(R.id.iv_head);
        messageView = view.findViewById(R.id.tv_message);
        topicView = view.findViewById(R.id.tv_head_topic);
        nicknameView = view.findViewById(R.id.tv_nickname);
        labelView = view.findViewById(R.id.tv_label);
        groupTagView = view.findViewById(R.id.tv_group_tag);
        dateView = view.findViewById(R.id.tv_date_time);
        unreadCountView = view.findViewById(R.id.tv_unread_count);
        unreadLayout = view.findViewById(R.id.rl_unread_count);
        muteIcon = view.findViewById(R.id.iv_mute);
        // The same LayoutParams object is edited in place by every bind and by the mute callback,
        // then set back to apply it.
        unreadLayoutParams = (RelativeLayout.LayoutParams) unreadLayout.getLayoutParams();
        paint.setTextSize(CommonUtils.dpToPx(activity, 12f));
        StringPair sp = new StringPair();
        // The key is matched in the long-press handler below; the second value is the menu text.
        sp.first = "delete_recent_contact_record";
        sp.second = "删除聊天记录";
        menuItems = new ArrayList<>();
        menuItems.add(sp);
    }

    public View getView() {
        return view;
    }

    /**
     * type 0 uses plain ViewGroup params, any other value AbsListView params, for a list parent.
     */
    public void bind(final RecentContactsBean contactValue, int position, int type) {
        if (contactValue == null) return;

        final boolean isDebug = AppPreferences.getInstance(ApplicationManager.appContext).isShowRobot();
        ViewGroup.LayoutParams layoutParams = null;
        if (type == 0) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        // Secretary rows shrink to 1px unless the robot display flag is on; the early return
        // leaves the rest of the row as last bound.
        if (ImMessageUtil.isSecretary(contactValue.nim_account_id) && !isDebug) {
            layoutParams.height = 1;
            rootLayout.setLayoutParams(layoutParams);
            return;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootLayout.setLayoutParams(layoutParams);
        }
        // The contact field is only updated past the hidden check, and enterChat reads it later.
        this.contact = contactValue;
        nicknameView.setText(TextUtils.isEmpty(contact.name) ? "" : contact.name);
        if (contact.last_message_time == 0) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(CommonUtils.formatSmartTime(contact.last_message_time, true));
        }

        // Badge sizes by digits: over 99 shows at most 999, 10 to 99 and 1 to 9 shrink the pill,
        // and 0 hides it but resets a 9dp dot size.
        String unreadStr = "";
        if (contact.nim_unread_count > 99) {
            unreadStr = (contact.nim_unread_count > 999 ? 999 : contact.nim_unread_count) + "";
            unreadLayout.setVisibility(View.VISIBLE);
            unreadLayoutParams.width = CommonUtils.dpToPx(activity, 26f);
            unreadLayoutParams.height = CommonUtils.dpToPx(activity, 16f);
            unreadLayoutParams.rightMargin = -CommonUtils.dpToPx(activity, 12f);
            unreadLayoutParams.topMargin = -CommonUtils.dpToPx(activity, 5f);
            unreadLayout.setBackgroundResource(R.drawable.shape_solid_theme);
        } else if (contact.nim_unread_count > 9) {
            unreadStr = contact.nim_unread_count + "";
            unreadLayout.setVisibility(View.VISIBLE);
            unreadLayoutParams.width = CommonUtils.dpToPx(activity, 20f);
            unreadLayoutParams.height = CommonUtils.dpToPx(activity, 16f);
            unreadLayoutParams.rightMargin = -CommonUtils.dpToPx(activity, 10f);
            unreadLayoutParams.topMargin = -CommonUtils.dpToPx(activity, 5f);
            unreadLayout.setBackgroundResource(R.drawable.shape_solid_theme);
        } else if (contact.nim_unread_count > 0) {
            unreadStr = contact.nim_unread_count + "";
            unreadLayout.setVisibility(View.VISIBLE);
            unreadLayoutParams.width = CommonUtils.dpToPx(activity, 16f);
            unreadLayoutParams.height = CommonUtils.dpToPx(activity, 16f);
            unreadLayoutParams.rightMargin = -CommonUtils.dpToPx(activity, 7f);
            unreadLayoutParams.topMargin = -CommonUtils.dpToPx(activity, 5f);
            unreadLayout.setBackgroundResource(R.drawable.shape_circle_ff2e2b);
        } else {
            unreadLayout.setVisibility(View.GONE);
            unreadLayoutParams.width = CommonUtils.dpToPx(activity, 9f);
            unreadLayoutParams.height = CommonUtils.dpToPx(activity, 9f);
            unreadLayoutParams.rightMargin = -CommonUtils.dpToPx(activity, 3f);
            unreadLayoutParams.topMargin = -CommonUtils.dpToPx(activity, 4f);
            unreadLayout.setBackgroundResource(R.drawable.shape_circle_ff2e2b);
        }
        unreadLayout.setLayoutParams(unreadLayoutParams);

        if (TextUtils.equals(contact.friends_type, "GROUP")) {
            avatarView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
            avatarView.setImageRoundedPixel(CommonUtils.dpToPx(activity, 5f));
            labelView.setVisibility(View.GONE);

            setLabel(contactValue, groupTagView);

            // 获取群信息，判断群消息是否屏蔽
            try {
                final String finalUnreadStr = unreadStr;
                // The team query answers later; if the row is rebound first, this callback still
                // writes this contact's state into the reused views.
                TeamUtils.queryTeamInfo(contact.im_group_id, new TeamCallback() {

                    @Override
                    public void onTeamLoaded(Team team) {
                        // Muted groups show a bare dot and move the count into the message text,
                        // e.g. 12 unread gives "[12条]" before the last message.
                        if (team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute) {
                            // 屏蔽
                            unreadCountView.setText("");
                            unreadLayoutParams.width = CommonUtils.dpToPx(activity, 9f);
                            unreadLayoutParams.height = CommonUtils.dpToPx(activity, 9f);
                            unreadLayoutParams.rightMargin = -CommonUtils.dpToPx(activity, 3f);
                            unreadLayoutParams.topMargin = -CommonUtils.dpToPx(activity, 4f);
                            unreadLayout.setBackgroundResource(R.drawable.shape_circle_ff2e2b);
                            unreadLayout.setLayoutParams(unreadLayoutParams);
                            muteIcon.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(finalUnreadStr)) {
                                EmojiTextHelper.setEmojiTextWithScale(activity, messageView, contact.last_message_content, 0, 0.4f);
                            } else {
                                EmojiTextHelper.setEmojiTextWithScale(activity, messageView, "[" + finalUnreadStr + "条]" + contact.last_message_content, 0, 0.4f);
                            }
                        } else {
                            muteIcon.setVisibility(View.GONE);
                            unreadCountView.setText(finalUnreadStr);
                            EmojiTextHelper.setEmojiTextWithScale(activity, messageView, contact.last_message_content, 0, 0.4f);
                        }
                    }

                    @Override
                    public void onStatusChanged(int status) {
                        muteIcon.setVisibility(View.GONE);
                        unreadCountView.setText(finalUnreadStr);
                        EmojiTextHelper.setEmojiTextWithScale(activity, messageView, contact.last_message_content, 0, 0.4f);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
            muteIcon.setVisibility(View.GONE);
            groupTagView.setVisibility(View.GONE);

            setLabel(contactValue, labelView);
            unreadCountView.setText(unreadStr);
            EmojiTextHelper.setEmojiTextWithScale(activity, messageView, contact.last_message_content, 0, 0.4f);
        }

        // Message colour and the topic prefix both apply only to group rows with these special
        // last-content types.
        if (TextUtils.equals(contact.friends_type, "GROUP") &&
                TextUtils.equals(contact.last_content_type, "ContributeTemplateCommand")) {
            messageView.setTextColor(activity.getResources().getColor(R.color.color_theme));
        } else {
            messageView.setTextColor(activity.getResources().getColor(R.color.color_999999));
        }
        if (TextUtils.equals(contact.friends_type, "GROUP") &&
                TextUtils.equals(contact.last_content_type, "GroupLuckRedPacket")) {
            topicView.setVisibility(View.VISIBLE);
            topicView.setText("[拼手气红包]");
            topicView.setTextColor(activity.getResources().getColor(R.color.color_theme));
        } else if (TextUtils.equals(contact.friends_type, "GROUP") &&
                TextUtils.equals(contact.last_content_type, "GroupForcePush")) {
            topicView.setVisibility(View.VISIBLE);
            topicView.setText("[" + activity.getString(R.string.somebody_at_you) + "]");
            topicView.setTextColor(activity.getResources().getColor(R.color.color_theme));
        } else {
            topicView.setVisibility(View.GONE);
        }

        // Nickname width is the screen minus 110dp and the date text width, and 43dp more for
        // volunteers; the date text must be set before this.
        int subtractWidth = 0;
        if (contact.volunteer) {
            subtractWidth = (int) (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 110f) -
                    paint.measureText(dateView.getText().toString())) - CommonUtils.dpToPx(activity, 43f);
        } else {
            subtractWidth = (int) (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 110f) -
                    paint.measureText(dateView.getText().toString()));
        }
        nicknameView.setMaxWidth(subtractWidth);
        avatarView.loadImage(contact.avatar, ImMessageUtil.getDefaultAvatarRes(contact));
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login already in progress only shows a toast, so repeated taps do not start a
                // second login.
                if (!NimLoginManager.isLoggedIn() && NimLoginManager.loggingIn) {
                    CommonUtils.showToastCompat(activity, "掉线重连中...");
                    return;
                }
                if (!NimLoginManager.isLoggedIn()) {
                    UserPrefs prefs = UserPrefs.getInstance(activity);
                    String nimId = prefs.getNimId();
                    String nimToken = prefs.getNimToken();
                    // The flag is set here before login; a failed login does not clear it in this
                    // code.
                    NimLoginManager.loggingIn = true;
                    NimLoginManager.login(nimId, nimToken, new NimLoginManager.LoginCallback() {
                        @Override
                        public void onLoginSuccess(LoginInfo loginInfo) {
                            enterChat();
                        }

                        @Override
                        public void onLoginFailed(int code) {
                            CommonUtils.showToastCompat(activity, "网络连接失败，请重启App");
                        }
                    });
                } else {
                    enterChat();
                }

                // The badge hides 300ms after the tap whether or not login or entering the chat
                // succeeds.
                ApplicationManager.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unreadLayout.setVisibility(View.GONE);
                    }
                }, 300);
            }
        });
        rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                VibratorHelper.getInstance().vibrate();
                new ActionPopupWindow(activity, new StringSelectListener() {
                    @Override
                    public void onSelected(String item) {
                        if (TextUtils.equals(item, "delete_recent_contact_record")) {
                            // Group rows clear by im_group_id as a team session, others by
                            // nim_account_id as P2P, and the clear time is stored under that same
                            // id.
                            String id = "";
                            if (TextUtils.equals(contactValue.friends_type, "GROUP")) {
                                id = contactValue.im_group_id;
                            } else {
                                id = contactValue.nim_account_id;
                            }
                            NIMClient.getService(MsgService.class).clearChattingHistory(
                                    id, TextUtils.equals(contactValue.friends_type,
                                            "GROUP") ? SessionTypeEnum.Team : SessionTypeEnum.P2P
                            );
                            IMPreferences.getInstance(activity).setLastClearRecordTime(System.currentTimeMillis(), id);
                            CommonUtils.showToast("清理成功");
                        }
                    }
                }).showActions(rootLayout, menuItems);
                return true;
            }
        });
    }

    private void setLabel(RecentContactsBean contact, TextView labelView) {
        int labelColor = ImMessageUtil.getGroupLabelColor(contact);
        String labelText = ImMessageUtil.getGroupLabelText(contact);

        if (labelColor == 0 || TextUtils.isEmpty(labelText)) {
            labelView.setVisibility(View.GONE);
        } else {
            try {
                CommonUtils.setStrokedBackground(labelView, 0, labelColor,
                        labelColor, labelColor, labelColor, CommonUtils.dpToPx(activity, 2f));
                labelView.setText(labelText);
                labelView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                labelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the contact from the last bind, not the one in place when the click listener was made.
     */
    private void enterChat() {
        if ("GROUP".equals(contact.friends_type)) {
            // Checked again inside the callback because the activity can finish while the
            // membership check runs.
            if (!CommonUtils.isContextAlive(activity)) {
                return;
            }

            TeamUtils.checkIsMyTeam(contact.im_group_id.trim(), new ToggleCallback() {
                @Override
                public void onSwitch(boolean isMine) {
                    if (!CommonUtils.isContextAlive(activity)) {
                        return;
                    }

                    // Clearing the content type stops the special group highlight on the next
                    // bind.
                    contact.last_content_type = "";
                    if (isMine) { // 是我的群
                        contact.kick_from_group = 0;
                        MultiChatActivity.start(activity, contact);
                    } else {
                        // Not a member: the contact is marked kicked and removed from both the
                        // local database and the NIM recent list.
                        contact.kick_from_group = 1;
                        CommonUtils.showToastCompat(activity, activity.getString(R.string.kick_from_group));
                        CalendarDatabaseManager.getInstance(activity).
                                deleteRecentContact(contact.im_group_id, UserPrefs.getInstance(ApplicationManager.appContext).getNimId());
                        NIMClient.getService(MsgService.class).deleteRecentContact2(contact.im_group_id, SessionTypeEnum.Team);
                    }
                }

                @Override
                public void onOpen() {
                    if (!CommonUtils.isContextAlive(activity)) {
                        return;
                    }
                    CommonUtils.showToastCompat(activity, "获取群信息失败，请稍候重试");
                }
            });

        } else {
            FriendsRelationRespBean bean = new FriendsRelationRespBean();
            bean.data.friend_id = contact.nim_account_id;
            // An empty or own uid is sent as empty so the chat does not treat the user as their
            // own friend.
            if (TextUtils.isEmpty(contact.uid) || contact.uid.equals(SettingsCache.getInstance(activity).getUid())) {
                bean.data.friend_uid = "";
            } else {
                bean.data.friend_uid = contact.uid;
            }
            bean.data.friend_name = contact.name;
            bean.data.friend_avatar = contact.avatar;
            // Visitors never get the volunteer flag, whatever the contact says.
            if (contact.visitor) {
                bean.data.friend_volunteer = false;
            } else {
                bean.data.friend_volunteer = contact.volunteer;
            }

            SingleChatActivity.openChatActivity(activity, bean);
        }
    }
}
