/*
 * Hosts a one-to-one IM conversation around a FriendsRelationRespBean passed in the launch intent,
 * embedding a SingleChatFragment that renders the chat while this activity manages the title bar,
 * loading overlay and analytics. After setup it either runs a greet check (greet mode) or fetches
 * the friend relation from the server. Each answer is pushed back into the fragment through
 * applyFriendsCheck or bindFriends. The fragment reports back through ChatCallback when a relation
 * is built, a message is sent or loading should show or hide, and those callbacks re-enter the
 * same greet check and relation load. While resumed, the NIM message service is told this
 * conversation is the one on screen.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.ACusMsgBean;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.GreetCheckWrapper;
import cn.ralvitor.ecalendar.bean.gson.chat.FakePostMsgAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomRequests;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.IMPreferences;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleChatActivity extends EFragmentActivity implements View.OnClickListener, SingleChatFragment.ChatCallback {
    /**
     * Intent extra keys; the same keys are reused as the fragment's argument keys in
     * addChatFragment, so the fragment reads them under identical names.
     */
    public static final String EXTRA_FAKE_POST_BEAN = "FAKE_POST_BEAN";
    public static final String EXTRA_GREET_MODE = "GREET_MODE";
    public static final String EXTRA_TARGET_BEAN = "Target_Bean";
    public static final String EXTRA_INTENT_TYPE = "intent_type";

    private TextView titleView;
    private TextView unreadCountView;
    private View backButton;
    private ETIconButtonTextView moreButton;
    private Activity activity;
    private LoadingView loadingView;
    private ChatRoomRequests presenter;
    private SingleChatFragment chatFragment;
    private FakePostMsgAttachmentBean fakePostBean;
    /**
     * True only when launched through the opener that carries an attachment bean; it replaces the
     * initial relation query with a greet check and makes the page-view report use the other_chat
     * type.
     */
    private boolean greetMode;
    private String friendUid;
    private String friendId;
    private String friendName;
    /**
     * Set from ImMessageUtil.isSecretary for the peer's friend id, not from any relation data;
     * when true, loadRelation never queries the server and extra view and click events are
     * reported.
     */
    private boolean isFriend;
    private FriendsRelationRespBean relationBean;
    /**
     * Gates reportPageView so a page view is reported only once relation data is known: set
     * immediately in greet mode, otherwise only after a successful relation query.
     */
    private boolean relationLoaded = false;
    /**
     * A value of 1 makes leaving the chat also open main tab 2 (see exitChat); -1 is the default
     * when no type is given.
     */
    private int intentType = -1;

    protected SessionTypeEnum sessionType = SessionTypeEnum.P2P;

    /**
     * Starting an activity from a non-Activity context such as an application or service requires
     * FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    public static void openChatActivity(Context context, @NonNull FriendsRelationRespBean go2Chat, int intentType) {
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra(EXTRA_TARGET_BEAN, go2Chat);
        intent.putExtra(EXTRA_INTENT_TYPE, intentType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openChatActivity(Activity activity, @NonNull FriendsRelationRespBean go2Chat) {
        openChatActivity(activity, go2Chat, -1);
    }

    /**
     * Opens the chat in greet mode with an attachment bean forwarded to the fragment; the intent
     * type is fixed at -1, so leaving never switches the main tab.
     */
    public static void openChatActivity(Activity activity, @NonNull FriendsRelationRespBean go2Chat, FakePostMsgAttachmentBean fakePostBean) {
        Intent intent = new Intent(activity, SingleChatActivity.class);
        intent.putExtra(EXTRA_TARGET_BEAN, go2Chat);
        intent.putExtra(EXTRA_INTENT_TYPE, -1);
        intent.putExtra(EXTRA_FAKE_POST_BEAN, fakePostBean);
        intent.putExtra(EXTRA_GREET_MODE, true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_chat);
        activity = this;
        readIntentExtras();
        // Without relation data there is no peer, so neither the fragment nor the views are
        // created; later lifecycle methods then see null fields and friendId stays null.
        if (relationBean == null || relationBean.data == null) {
            return;
        }
        setAnalyticsInfo("", -20L, 35, 0, "", "", "");
        // The fragment is added before initViews because updateTitle and the greet and relation
        // callbacks started from initViews look for chatFragment.
        addChatFragment();
        initViews();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Does nothing until relationLoaded is set, so a resume before the relation query returns
        // is skipped and the report is made from loadRelation instead.
        reportPageView();

        // Marks this P2P session as the one being viewed by the NIM message service; onPause
        // clears it with MSG_CHATTING_ACCOUNT_NONE, so the two calls must stay paired.
        if (friendId != null) {
            NIMClient.getService(MsgService.class).setChattingAccount(friendId, sessionType);
        }
        if (isFriend) {
            EventReporter.report("view", -90L, 35, 0, "", "");
            EventReporter.report("page_view", -9L, 35, 0, "", "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Flips the stored first-leave flag on every stop, so it alternates between true and false
        // across successive stops.
        if (IMPreferences.getInstance(activity).isFirstLeaveVolunteerChat()) {
            IMPreferences.getInstance(activity).setFirstLeaveVolunteerChat(false);
        } else {
            IMPreferences.getInstance(activity).setFirstLeaveVolunteerChat(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded to the fragment; any other result code is dropped
        // here.
        if(resultCode == RESULT_OK && chatFragment != null){
            chatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the fragment's input panel handles back, back is consumed and nothing else
            // happens.
            if (chatFragment != null && chatFragment.handleBackPress()) {
                return true;
            }
            // A back press the fragment does not consume goes through the same exit path as the
            // title-bar back button, including the main-tab jump for intent type 1.
            exitChat();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        intentType = intent.getIntExtra(EXTRA_INTENT_TYPE, -1);
        relationBean = (FriendsRelationRespBean) intent.getSerializableExtra(EXTRA_TARGET_BEAN);
        // relationBean.data must be checked before reading friend_id; a missing extra leaves
        // isFriend false and the peer fields null.
        if (relationBean != null && relationBean.data != null){
            isFriend = ImMessageUtil.isSecretary(relationBean.data.friend_id);
        }
        fakePostBean = (FakePostMsgAttachmentBean) intent.getSerializableExtra(EXTRA_FAKE_POST_BEAN);
        greetMode = intent.getBooleanExtra(EXTRA_GREET_MODE, false);
        bindRelationBean(relationBean);
    }

    /**
     * Copies the peer's uid, IM account id and display name into fields; a null bean or null data
     * leaves the previous values in place, so a partial response never clears them.
     */
    private void bindRelationBean(FriendsRelationRespBean relationBean) {
        if (relationBean != null && relationBean.data != null) {
            friendUid = relationBean.data.friend_uid;
            friendId = relationBean.data.friend_id;
            friendName = relationBean.data.friend_name;
        }
    }

    private void initViews() {
        ViewGroup root = findViewById(R.id.linear_root);
        applyFitsSystemWindows(root);
        clearGroupBackground(root);
        titleView = findViewById(R.id.tv_title);
        unreadCountView = findViewById(R.id.tv_unread_count);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loadingView);
        presenter = new ChatRoomRequests(this);
        // The presenter's shared listener handles custom-message responses: status 1000 hands the
        // bean to the fragment to send, and any other status shows the server's desc text as a
        // toast.
        presenter.setListener(new NetRequestHelper.NetCallback<ACusMsgBean>() {
            @Override
            public void onCache(ACusMsgBean response) {
            }

            @Override
            public void onSuccess(ACusMsgBean response) {
                if (response.status == 1000) {
                    if (chatFragment != null) {
                        chatFragment.sendCustom(response);
                    }
                } else {
                    CommonUtils.showToastCompat(activity, response.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
                MLog.e("技能列表 error");
                CommonUtils.showResToastCompat(activity, R.string.net_error);
            }
        });
        // The request queue has to be set before loadRelation below can issue a request through
        // the presenter.
        presenter.setRequestQueue(getRequests());
        // Fills the title from the intent's friend name only; the fragment is not bound until
        // relation data arrives (setState false).
        updateTitle(false);
        // Greet mode treats the relation as already loaded and asks the server for the greet
        // state; otherwise the relation is fetched directly.
        if (greetMode) {
            relationLoaded = true;
            checkGreet(true);
        } else {
            relationLoaded = false;
            loadRelation();
        }
    }

    /**
     * Asks the server for the greet state of friendUid; showLoading false is used after each sent
     * message so the overlay does not flash. Every outcome ends with onChatHidden. A built
     * relation clears the fragment's friends check with null and reloads the relation; otherwise
     * the returned check data goes to the fragment. Failures and network errors pass an empty
     * FriendsCheckData instead.
     */
    private void checkGreet(boolean showLoading) {
        if (showLoading) {
            onChatShown();
        }
        ChatRoomRequests.checkGreet(this, friendUid, new NetRequestHelper.ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleFailure((GreetCheckWrapper) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleResult((GreetCheckWrapper) response);
            }

            public void handleResult(@NonNull GreetCheckWrapper response) {
                if (response != null && response.getData() != null) {
                    if (response.getData().isBuild_relation()) {
                        loadRelation();
                        if (chatFragment != null) {
                            chatFragment.applyFriendsCheck(null);
                        }
                    } else {
                        if (chatFragment != null) {
                            GreetCheckWrapper.FriendsCheckData data = response.getData();
                            chatFragment.applyFriendsCheck(data);
                        }
                    }
                }
                onChatHidden();
            }

            public void handleFailure(@NonNull GreetCheckWrapper response) {
                // A failure that arrives after the activity is no longer alive does nothing.
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                if (chatFragment != null) {
                    GreetCheckWrapper.FriendsCheckData data = new GreetCheckWrapper.FriendsCheckData();
                    chatFragment.applyFriendsCheck(data);
                }
                onChatHidden();
            }

            @Override
            public void onError(VolleyError error) {
                if (chatFragment != null) {
                    GreetCheckWrapper.FriendsCheckData data = new GreetCheckWrapper.FriendsCheckData();
                    chatFragment.applyFriendsCheck(data);
                }
                onChatHidden();
            }
        });
    }

    /**
     * After a configuration change the fragment manager restores the fragment under its tag, so it
     * is looked up first and only re-wired with the callback. A new fragment with arguments is
     * added only when none exists, which keeps a second chat fragment from being stacked.
     */
    private void addChatFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (chatFragment == null) {
            chatFragment = (SingleChatFragment) getSupportFragmentManager().findFragmentByTag("SingleChatFragment");
            if (chatFragment != null) {
                chatFragment.setCallback(this);
            }
        }
        if (chatFragment == null) {
            chatFragment = new SingleChatFragment();
            chatFragment.setCallback(this);
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_TARGET_BEAN, relationBean);
            if (fakePostBean != null) {
                bundle.putSerializable(EXTRA_FAKE_POST_BEAN, fakePostBean);
            }
            bundle.putBoolean(EXTRA_GREET_MODE, greetMode);
            chatFragment.setArguments(bundle);
            ft.add(R.id.fl_container, chatFragment, "SingleChatFragment");
            ft.addToBackStack(null);
            // commitAllowingStateLoss lets the transaction run even if the activity state was
            // already saved, at the cost of losing it on a later restore.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Skipped entirely when isFriend is true. On status 1000 the response replaces relationBean,
     * the ids and name are rebound, updateTitle(true) binds the fragment, the relation is marked
     * loaded and the page view is reported. Other statuses and network errors change nothing.
     */
    private void loadRelation() {
        if (!isFriend){
            presenter.queryFriendsRelation(friendId, friendUid,
                    new NetRequestHelper.NetCallback<FriendsRelationRespBean>() {
                        @Override
                        public void onSuccess(FriendsRelationRespBean response) {
                            if (response.status == 1000) {
                                relationBean = response;
                                bindRelationBean(relationBean);
                                updateTitle(true);
                                relationLoaded = true;
                                reportPageView();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            MLog.e("获取朋友信息失败");
                        }
                    });
        }
    }

    /**
     * With setState false only the title is refreshed; with true the current relationBean is also
     * passed to the fragment. An empty friend name leaves the existing title text.
     */
    private void updateTitle(boolean setState) {
        if (!TextUtils.isEmpty(friendName)) {
            titleView.setText(friendName);
        }
        if (chatFragment != null && setState) {
            chatFragment.bindFriends(relationBean, setState);
        }
    }

    private void exitChat() {
        EventReporter.report("click", 6L, 35, 0, "", "");
        // Intent type 1 sends the user to main tab 2 before this activity finishes.
        if (intentType == 1) {
            CommonUtils.startMainTab(this, 2);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exitChat();
                break;
            case R.id.btn_more:
                if (isFriend) {
                    EventReporter.report("view", -900L, 35, 0, "", "");
                    EventReporter.report("click", -90L, 35, 0, "", "");
                }
                if (chatFragment != null) {
                    // The more button flushes the fragment's pending input rather than opening a
                    // menu.
                    chatFragment.flushInput();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the imtype extra: volunteer flag 3 or greet mode gives other_chat, otherwise
     * isMeVolunteer picks volunteer or friend. Example: flag 3 with greet mode false still reports
     * other_chat.
     */
    private void reportPageView() {
        if (relationBean == null || !relationLoaded) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            if (relationBean != null && relationBean.data != null) {
                if (relationBean.data.friend_volunteer_flag == 3 || greetMode) {
                    object.put("imtype", "other_chat");
                } else {
                    object.put("imtype", relationBean.data.isMeVolunteer() ? "volunteer" : "friend");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("page_view", -20L, 35, 0, "", object.toString());
    }

    @Override
    protected boolean shouldTrackUsage() {
        return true;
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    @Override
    public void onSendProgress(int progress) {
        // Zero or a negative value hides the counter; a positive value shows it as text, so 3 is
        // shown as "3".
        if (progress <= 0) {
            unreadCountView.setVisibility(View.GONE);
            unreadCountView.setVisibility(View.GONE);
        } else {
            unreadCountView.setText(progress + "");
            unreadCountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRelationBuilt() {
        if (chatFragment != null) {
            chatFragment.applyFriendsCheck(null);
        }
        loadRelation();
    }

    @Override
    public void onMessageSent() {
        checkGreet(false);
    }

    @Override
    public void onChatShown() {
        // loadingView is null until initViews runs, so both overlay callbacks check it first.
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    @Override
    public void onChatHidden() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
