/*
 * Lets the user name a new group and create it with friends chosen on an earlier screen, which
 * arrive as the "checkedList" intent extra. A text watcher on the name field dims and disables the
 * create button unless the text is 1 to 10 characters long. A click sends a JSON body of the
 * trimmed name and each friend's servant_uid through GroupCreateApi. On status 1000 it either
 * shows a success dialog or opens the new group's chat and posts a NoDataEvent, which this
 * activity's own subscriber receives to close the screen. Any other status or a network error
 * restores the button and shows a toast.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupCreateResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInviteFriendData;
import cn.ralvitor.ecalendar.chatroom.api.GroupCreateApi;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetCallback;
import cn.ralvitor.ecalendar.dialog.TeamCreateSuccessDialog;
import cn.ralvitor.ecalendar.eventbus.event.NoDataEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群
 */
public class TeamCreateActivity extends EFragmentActivity implements View.OnClickListener {

    private ETIconButtonTextView backButton;
    private TextView createButton;
    private ImageView clearButton;
    private EditText nameEdit;

    /**
     * Holds this activity so the anonymous watcher and network callback can pass it as a context;
     * it is set at the start of initViews.
     */
    private Activity activity;

    /**
     * Each entry adds its servant_uid to uid_list, and the create click iterates this list, so
     * creating a group expects the extra to be present.
     */
    private List<GroupInviteFriendData> checkedFriends;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_create);
        // Registered here so a NoDataEvent posted after a successful create closes this screen;
        // it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Unchecked cast: the extra must hold a List of GroupInviteFriendData for the create loop
        // to work.
        checkedFriends = (List<GroupInviteFriendData>) getIntent().getSerializableExtra("checkedList");
        initViews();
    }

    private void initViews() {
        activity = this;

        LinearLayout ll_root = findViewById(R.id.ll_root);
        applyGroupTheme(ll_root);
        backButton = findViewById(R.id.tv_back);
        createButton = findViewById(R.id.tv_create);
        clearButton = findViewById(R.id.iv_clear);
        nameEdit = findViewById(R.id.et_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length counts untrimmed characters, spaces included; for example 11 characters
                // show the toast on every further change and disable the button, while exactly 10
                // characters enable it.
                if (!TextUtils.isEmpty(s) && s.length() > 10) {
                    CommonUtils.showActivityToast(activity, "群名不能超过10个字");
                    createButton.setAlpha(0.3f);
                    createButton.setClickable(false);
                } else if (!TextUtils.isEmpty(s)) {
                    createButton.setAlpha(1.0f);
                    createButton.setClickable(true);
                } else {
                    createButton.setAlpha(0.3f);
                    createButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        // The watcher fires only on changes, so the button must start disabled for the empty field
        // to match its state.
        createButton.setClickable(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both events are reported on every resume, including a return from another screen, and
        // not only on first open.
        EventReporter.report("view", -4201L, 35, 0, "", "");
        EventReporter.report("page_view", -42L, 35, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super pairs with the register in onCreate, so no NoDataEvent
        // reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                exitActivity();
                break;
            case R.id.iv_clear:
                // Setting empty text triggers onTextChanged, which dims and disables the create
                // button.
                nameEdit.setText("");
                break;
            case R.id.tv_create:
                // The button is disabled at once so repeated taps cannot send a second request;
                // only the failure paths re-enable it.
                createButton.setAlpha(0.3f);
                createButton.setClickable(false);
                String groupName = nameEdit.getText().toString().trim();
                // A name of only spaces passes the watcher's length check but trims to empty here,
                // and the button stays dimmed until the text changes again.
                if (TextUtils.isEmpty(groupName)) {
                    CommonUtils.showActivityToast(activity, "请输入群名");
                    return;
                }
                JSONObject createObj = new JSONObject();
                try {
                    createObj.put("group_name", nameEdit.getText().toString().trim());
                    JSONArray array = new JSONArray();
                    // uid_list keeps the order of checkedFriends; an empty list yields an empty
                    // array.
                    for (GroupInviteFriendData fri : checkedFriends) {
                        array.put(fri.servant_uid);
                    }
                    createObj.put("uid_list", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                EventReporter.report("click", -4201L, 35, 0, "", "");

                GroupCreateApi.createGroup(activity, createObj.toString(), new NetCallback<GroupCreateResultBean>() {
                    @Override
                    public void onSuccess(GroupCreateResultBean groupCreateResultBean) {
                        // 1000 is the success status; any other value uses the server's desc as
                        // the toast text.
                        if (groupCreateResultBean.status == 1000) {
                            GroupInfo groupInfo = groupCreateResultBean.data.group_info;
                            // With has_next_group the dialog is shown and this screen stays open
                            // with its button still disabled.
                            if (groupCreateResultBean.data.has_next_group) {
                                //建群成功
                                TeamCreateSuccessDialog teamCreateSuccessDialog = new TeamCreateSuccessDialog(activity);
                                teamCreateSuccessDialog.setGroupInfo(groupInfo);
                                teamCreateSuccessDialog.show();
                            } else {
                                // The new group's fields are copied into a recent-contacts bean
                                // because MultiChatActivity.start takes that type to open the
                                // chat.
                                RecentContactsResultBean.RecentContactsBean recentContactsBean = new RecentContactsResultBean.RecentContactsBean();
                                recentContactsBean.name = groupInfo.group_name;
                                recentContactsBean.group_id = groupInfo.group_id;
                                recentContactsBean.avatar = groupInfo.group_avatar;
                                recentContactsBean.im_group_id = groupInfo.im_group_id;
                                recentContactsBean.member_num = groupInfo.group_member_num;
                                recentContactsBean.group_type = groupInfo.group_type;
                                MultiChatActivity.start(activity, recentContactsBean);
                                // This activity is registered, so the event reaches its own
                                // subscriber below and closes it after the chat has been started.
                                EventBus.getDefault().post(new NoDataEvent());
                            }
                        } else {
                            createButton.setAlpha(1.0f);
                            createButton.setClickable(true);
                            CommonUtils.showActivityToast(activity, groupCreateResultBean.desc);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        createButton.setAlpha(1.0f);
                        createButton.setClickable(true);
                        CommonUtils.showResToastCompat(activity, R.string.error4);
                    }
                });
                break;
        }
    }

    /**
     * Delivered on the main thread so exitActivity runs on the UI thread whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoDataEvent event) {
        if (event != null) {
            exitActivity();
        }
    }
}
