/*
 * Runs a developer test screen whose buttons open app screens, show dialogs filled with hand-built
 * or JSON-parsed sample data, send a sample push and a local broadcast, and change a device
 * suffix. onCreate inflates the layout, binds views in initViews, which also requests today's
 * welfare data and may show a dialog, and then paints the IM login label through
 * refreshLoginState. Clicks delivered to this listener go through onClick, which first hands the
 * view to the id switch in onClickItem and then applies its own checks. Most dialogs are created
 * per click, while several are cached in fields and reused. The device-suffix path logs out of IM,
 * stores the suffix and ends the process after a short delay.
 */
package cn.ralvitor.ecalendar.settings.test.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.Label;
import cn.ralvitor.ecalendar.bean.gson.NewComerReadTaskBean;
import cn.ralvitor.ecalendar.bean.gson.ProductInfoResultBean;
import cn.ralvitor.ecalendar.bean.gson.RedPacketActivityBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AppreciateTipAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.FakePostMsgAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GiftGoldResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.coin.TodayWelfareBean;
import cn.ralvitor.ecalendar.bean.gson.coin.TreasureBoxResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomAtPushBean;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomTipPushBean;
import cn.ralvitor.ecalendar.bean.gson.group.DispatchGroupBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupCreateGuideBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.bean.gson.group.GroupShareCodeDetailBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidOpenPushBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidShareDialogBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidSharePushBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiCommonPushBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.bean.gson.group.ScanAddFriendPushBean;
import cn.ralvitor.ecalendar.chatroom.CreatePoiActivity;
import cn.ralvitor.ecalendar.chatroom.GreetListActivity;
import cn.ralvitor.ecalendar.chatroom.MatchPoiActivity;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.MyPoiTeamActivity;
import cn.ralvitor.ecalendar.chatroom.PoiLocationFailedActivity;
import cn.ralvitor.ecalendar.chatroom.ScanJoinTeamActivity;
import cn.ralvitor.ecalendar.chatroom.ShopListActivity;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.chatroom.SquarePoiTeamListActivity;
import cn.ralvitor.ecalendar.chatroom.TeamSettingsActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.util.RecentContactsManager;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.AgreementConfirmDialog;
import cn.ralvitor.ecalendar.dialog.AgreementDialog;
import cn.ralvitor.ecalendar.dialog.AppreciateTipDialog;
import cn.ralvitor.ecalendar.dialog.AtPushDialog;
import cn.ralvitor.ecalendar.dialog.BindPhoneDialog;
import cn.ralvitor.ecalendar.dialog.ChatRoomTipDialog;
import cn.ralvitor.ecalendar.dialog.ChooseLabelDialog;
import cn.ralvitor.ecalendar.dialog.ComplaintDialog;
import cn.ralvitor.ecalendar.dialog.EnterTeamDialog;
import cn.ralvitor.ecalendar.dialog.ExchangeWithdrawResultDialog;
import cn.ralvitor.ecalendar.dialog.GreetingCaptainDialog;
import cn.ralvitor.ecalendar.dialog.GroupCreateChatGuideDialog;
import cn.ralvitor.ecalendar.dialog.GroupCreateGuideDialog;
import cn.ralvitor.ecalendar.dialog.GroupInviteDialog;
import cn.ralvitor.ecalendar.dialog.InputDialog;
import cn.ralvitor.ecalendar.dialog.InviteCodeDialog;
import cn.ralvitor.ecalendar.dialog.InviteJoinTeamDialog;
import cn.ralvitor.ecalendar.dialog.InviteRewardDialog;
import cn.ralvitor.ecalendar.dialog.JoinPoiDialog;
import cn.ralvitor.ecalendar.dialog.LoginDetailDialog;
import cn.ralvitor.ecalendar.dialog.LoginHomeDialog;
import cn.ralvitor.ecalendar.dialog.MatchTeamSuccessDialog;
import cn.ralvitor.ecalendar.dialog.ObtainStarDialog;
import cn.ralvitor.ecalendar.dialog.OpenWechatDialog;
import cn.ralvitor.ecalendar.dialog.PoiAidOpenPushDialog;
import cn.ralvitor.ecalendar.dialog.PoiAidShareDialog;
import cn.ralvitor.ecalendar.dialog.PoiAidSharePushDialog;
import cn.ralvitor.ecalendar.dialog.PoiCommonPushDialog;
import cn.ralvitor.ecalendar.dialog.PoiTeamInviteDialog;
import cn.ralvitor.ecalendar.dialog.PoiTeamResultDialog;
import cn.ralvitor.ecalendar.dialog.ProductInfoDialog;
import cn.ralvitor.ecalendar.dialog.PushDialog;
import cn.ralvitor.ecalendar.dialog.ReadRewardDialog;
import cn.ralvitor.ecalendar.dialog.ReceiveCoinDialog;
import cn.ralvitor.ecalendar.dialog.RedPacketActivityDialog;
import cn.ralvitor.ecalendar.dialog.RedPacketLoginDialog;
import cn.ralvitor.ecalendar.dialog.RedPacketSucceedDialog;
import cn.ralvitor.ecalendar.dialog.ReportReasonDialog;
import cn.ralvitor.ecalendar.dialog.AppealReasonDialog;
import cn.ralvitor.ecalendar.dialog.ScanAddFriendPushDialog;
import cn.ralvitor.ecalendar.dialog.ScanQrRedPacketDialog;
import cn.ralvitor.ecalendar.dialog.ScanQrRedPacketJoinDialog;
import cn.ralvitor.ecalendar.dialog.SpreadGoldDialog;
import cn.ralvitor.ecalendar.dialog.StarUpdateDialog;
import cn.ralvitor.ecalendar.dialog.TeamMemberManageDialog;
import cn.ralvitor.ecalendar.dialog.TeamWarningDialog;
import cn.ralvitor.ecalendar.dialog.TeenagerLimitDialog;
import cn.ralvitor.ecalendar.dialog.TreasureBoxAdDialog;
import cn.ralvitor.ecalendar.dialog.TreasureBoxDialog;
import cn.ralvitor.ecalendar.dialog.TreasureBoxGroupDialog;
import cn.ralvitor.ecalendar.dialog.TreasureBoxHotWordDialog;
import cn.ralvitor.ecalendar.dialog.VolunteerDialog;
import cn.ralvitor.ecalendar.dialog.VolunteerLoginDialog;
import cn.ralvitor.ecalendar.dialog.VolunteerRedPacketDialog;
import cn.ralvitor.ecalendar.dialog.NewUserWelfareDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.publish.BrokeNewsDetailActivity;
import cn.ralvitor.ecalendar.publish.BrokeNewsStatisticsActivity;
import cn.ralvitor.ecalendar.publish.video.PublishSucActivity;
import cn.ralvitor.ecalendar.publish.video.VideoRecordActivity;
import cn.ralvitor.ecalendar.push.PushHelper;
import cn.ralvitor.ecalendar.question.PublishQuestionActivity;
import cn.ralvitor.ecalendar.question.detail.QuestionDetailAndChatRoomActivity;
import cn.ralvitor.ecalendar.sync.BindAlipayActivity;
import cn.ralvitor.ecalendar.sync.BindWeixinActivity;
import cn.ralvitor.ecalendar.sync.ExchangeMoneySucceedActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.coin.ContactReadActivity;
import cn.ralvitor.ecalendar.tools.coin.GameCoinExchangeActivity;
import cn.ralvitor.ecalendar.tools.coin.MySignTaskActivity;
import cn.ralvitor.ecalendar.tools.coin.ScanAddFriendsActivity;
import cn.ralvitor.ecalendar.tools.coin.ScanQrRedPacketActivity;
import cn.ralvitor.ecalendar.tools.coin.ScannerActivity;
import cn.ralvitor.ecalendar.tools.coin.api.WelfareNetUnit;
import cn.ralvitor.ecalendar.tools.coin.model.CoinProduct;
import cn.ralvitor.ecalendar.tools.life.ContactsActivity;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views: onClick receives each event, runs the id switch in
 * onClickItem, and then handles the back and device buttons itself. The fields below hold views
 * looked up once in initViews and dialogs that some show methods build on first use and reuse on
 * later calls.
 */
public class DebugEntryActivity extends EFragmentActivity implements View.OnClickListener {
    private Button deviceButton;
    private EditText deviceEdit;
    /**
     * Built on the first call of showAgreementDialog and kept afterwards, so each restart of the
     * agreement flow reassigns the listeners on this same instance instead of creating a new
     * dialog.
     */
    private AgreementDialog agreementDialog;

    /**
     * Starts this screen from any activity with a plain explicit intent. No extras are passed, so
     * all the test data comes from this screen itself.
     */
    public static void startAction(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, DebugEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Assigned to this in onCreate so anonymous callbacks and dialog constructors can refer to the
     * activity without qualifying DebugEntryActivity.this.
     */
    private Activity activity;
    /**
     * Application context that refreshLoginState passes to UserPrefs when it reads the IM id for
     * the status label.
     */
    private Context appContext;

    /**
     * Dialogs cached across clicks: each is created on the first call of its show method and
     * reused afterwards, so a later click shows the same instance with whatever state it kept
     * rather than a fresh one.
     */
    private GroupInviteDialog friendBindDialog;
    private TeamMemberManageDialog memberManageDialog;
    private RedPacketLoginDialog rpStyleDialog;
    private GroupCreateChatGuideDialog starHintDialog;
    private VolunteerRedPacketDialog recruitDialog;
    /**
     * Status label and toggle button; refreshLoginState rewrites both whenever the IM login state
     * is repainted.
     */
    private TextView loginStatusView;
    private Button nimActionButton;
    /**
     * Made visible by the tv_loading item in onClickItem.
     */
    private LoadingView loadingView;
    private RelativeLayout rootLayout;
    private ComplaintDialog complaintDialog;
    private VolunteerDialog volunteerDialog;
    private LoginHomeDialog loginHomeDialog;
    private LoginDetailDialog loginDetailDialog;
    private InviteCodeDialog inviteCodeDialog;
    private TreasureBoxHotWordDialog treasureBoxDialog;
    /**
     * Text inputs read on click: linkEdit by tv_start_web, which uses the raw text, and h5Edit by
     * btn_jump_h5, which trims it first.
     */
    private EditText linkEdit;
    private EditText h5Edit;
    /**
     * Counter for the team-invite test item: each click passes roleType % 4 and then increments
     * it, so starting from 4 the first click gives 0 and later clicks step 1, 2, 3 and back to 0.
     */
    private int roleType = 4;

    /**
     * Created during construction, so it posts onto the main thread's looper; the device-suffix
     * path uses it to delay the process exit.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = getApplicationContext();
        // setContentView has to come before initViews because every findViewById there reads the
        // inflated layout, and refreshLoginState has to come last because it writes into views
        // that initViews assigns.
        setContentView(R.layout.activity_debug);
        initViews();
        refreshLoginState();
    }

    private void initViews() {
        linkEdit = findViewById(R.id.et_link);
        h5Edit = findViewById(R.id.et_h5);
        rootLayout = findViewById(R.id.linear_root);
        loginStatusView = findViewById(R.id.tv_currentLogin);
        nimActionButton = findViewById(R.id.btn_nim_action);
        loadingView = findViewById(R.id.loadingView);
        deviceButton = findViewById(R.id.btn_device);
        deviceEdit = findViewById(R.id.et_device);
        // Only the device button and the obtain-star item are registered as click sources here;
        // onClick handles the first directly and passes the second on through onClickItem.
        deviceButton.setOnClickListener(this);
        findViewById(R.id.tv_obtain_star_dialog).setOnClickListener(this);
        // The stored suffix is shown as the hint only when one is saved; otherwise the hint
        // defined in the layout stays as it is.
        if (!TextUtils.isEmpty(dataManager.getDeviceSuffix())) {
            deviceEdit.setHint("当前设备尾号：" + dataManager.getDeviceSuffix());
        }
        applyGroupTheme(rootLayout);

        // Requests today's welfare data each time the screen is created. A dialog appears only
        // when a non-null response carries status 1000; errors are only logged, and the
        // cached-response callback is left empty so nothing is shown from cache.
        WelfareNetUnit.fetchTodayWelfare(activity, new NetRequestHelper.NetCallback<TodayWelfareBean>() {
            @Override
            public void onSuccess(TodayWelfareBean data) {
                super.onSuccess(data);
                // The welfare dialog receives only the inner data object and is shown immediately,
                // on top of the freshly built debug screen.
                if (data != null && data.status == 1000) {
                    NewUserWelfareDialog dialog = new NewUserWelfareDialog(activity);
                    dialog.setWelfareData(data.data);
                    dialog.show();

                }
            }

            @Override
            public void onError(VolleyError error) {
                MLog.e(error);
            }

            @Override
            public void onCache(TodayWelfareBean data) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click first runs through the id switch in onClickItem; the checks below then run
        // for the same view, so the device button, which has no case in that switch, is handled
        // only here.
        onClickItem(v);
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_device) {
            try {
                // The trimmed input decides the branch: an empty value clears the setting, while
                // anything else becomes the new suffix after the login check.
                String suffix = deviceEdit.getText().toString().trim();
                String tmpSuffix;

                // Clearing returns before the login check, so it works even while an account is
                // logged in; it wipes the stored suffix, empties the field, restores the default
                // hint and confirms with a toast.
                if (TextUtils.isEmpty(suffix)) {
                    dataManager.setDeviceSuffix("");
                    deviceEdit.setText("");
                    deviceEdit.setHint("修改设备尾号（已默认100100开头）");
                    CommonUtils.showToast("设备尾号已清除");
                    return;
                }
                // A new suffix is refused while an account is logged in, so the user has to log
                // out first before the change can be stored.
                if (LoginHelper.isLoggedIn(activity)) {
                    CommonUtils.showToast("请先退出登录");
                    return;
                }

                tmpSuffix = suffix;
                if (!suffix.startsWith("")) {
                    tmpSuffix = "" + suffix;
                }

                //2.退出云信
                NimLoginManager.logout();
                //3.设置缓存
                dataManager.setDeviceSuffix(tmpSuffix);
                // Resets the stored flag that records a not-logged-in trigger, so after the
                // restart it reads as not yet triggered under the new suffix.
                UserPrefs.getInstance(ApplicationManager.appContext).setHadTriggerNotLogin(false);
                CommonUtils.showToast("修改成功，请重启APP");

                // The 1500 ms delay gives the toast asking for a restart time to appear before
                // System.exit ends the whole process.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //5.退出app
                        System.exit(0);
                    }

                }, 1500);
            } catch (Exception e) {
                // Any exception in the suffix path is only printed; steps that already ran, such
                // as the IM logout, stay in effect.
                e.printStackTrace();
            }


        }
    }

    /**
     * Dispatches on the clicked view's id; each case builds its own test data or intent and opens
     * one screen or dialog. Ids without a case fall to default and do nothing. A return inside a
     * case leaves only this method, so onClick still runs its own checks afterwards. Switching on
     * R.id values needs them to be compile-time constants.
     */
    public void onClickItem(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_broke_news_statis:
                startActivity(new Intent(this, BrokeNewsStatisticsActivity.class));
                break;
            case R.id.btn_jump_h5:
                // Opens the trimmed text of the H5 field in WebViewActivity through its
                // openWebView helper.
                WebViewActivity.openWebView(this, h5Edit.getText().toString().trim());
                break;
            case R.id.btn_nim_action:
                // Toggles the IM session: when logged out it first asks for input through
                // InputDialog and calls login on confirm; when logged in it logs out at once and
                // repaints the status views.
                if (!NimLoginManager.isLoggedIn()) {
                    InputDialog inputDialog = new InputDialog(activity);
                    inputDialog.setInputType(0);
                    inputDialog.setHint("");
                    inputDialog.setTitle("");
                    inputDialog.setOnInputConfirmListener(new InputDialog.OnInputConfirmListener() {
                        @Override
                        public void onConfirm(String content) {
                            // Both login callbacks only write to the log; cancelling the input
                            // dialog does nothing.
                            NimLoginManager.login("", "",
                                    new NimLoginManager.LoginCallback() {
                                        @Override
                                        public void onLoginSuccess(LoginInfo loginInfo) {
                                            MLog.e("-->success");

                                        }

                                        @Override
                                        public void onLoginFailed(int code) {
                                            MLog.e("-->fail");

                                        }
                                    });

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    inputDialog.show();
                } else {
                    NimLoginManager.logout();
                    // Repaints right after logout so the label and button text follow the new
                    // state.
                    refreshLoginState();
                }
                break;
            case R.id.loginDialogRPStyle:
                showRpStyleDialog();
                break;
            case R.id.tv_active:
                // handleScheme is tried first; only when it reports the URL as not handled does
                // the page open in WebViewActivity, here with the extra true argument.
                if (!CommonUtils.handleScheme(this, "https://tasks.example/userCompensation.html?noShare=1")) {
                    WebViewActivity.openWebView(this, "https://tasks.example/userCompensation.html?noShare=1", true);
                }
                break;
            case R.id.tv_login:
                try {
                    // Configures the PeacockManager singleton for testing: local test mode, the
                    // test API URL, logging and Wlkk mode are switched on before common data is
                    // set and the ad init call runs. An exception at any step skips the rest, is
                    // printed, and the toast then does not appear.
                    PeacockManager instance = PeacockManager.getInstance(activity.getApplicationContext(), AppConstants.EXIT_PAGE_DIR);
                    PeacockManager.setLocalTestMode(true);
                    instance.setApiTestURL(true);
                    instance.setEnableLog(true);
                    instance.setWlkkMode(true);
                    // The city key comes from cityKey1 in the city JSON, falling back to the app
                    // config's own city key when that entry is missing or empty.
                    String cityKey = appConfig.getCityJson().optString("cityKey1", "");
                    if (TextUtils.isEmpty(cityKey)) {
                        cityKey = appConfig.getCityKey();
                    }
                    instance.setCommonData(SettingsCache.getInstance(activity.getApplicationContext()).getUid(), cityKey, ApplicationManager.getInstance().getUiHandler());
                    instance.initPeacockAD("", ApplicationManager.getInstance().getUiHandler());
                    CommonUtils.showToast("现在可以登录用户账号");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_create_poi:
                CreatePoiActivity.openActivity(this, false);
                break;
            case R.id.tv_match_poi:
                MatchPoiActivity.openActivity(this);
                break;
            case R.id.tv_square_poi_team_list:
                SquarePoiTeamListActivity.openActivity(this);
                break;
            case R.id.tv_my_poi_team:
                MyPoiTeamActivity.openActivity(this);
                break;
            case R.id.tv_no_location:
                // Both listener methods are empty, so choices in the dialog cause no action here;
                // showLocationPermission configures the dialog before show is called.
                JoinPoiDialog noLocationDialog = new JoinPoiDialog(this, new JoinPoiDialog.JoinListener() {
                    @Override
                    public void onNotHere() {
                    }

                    @Override
                    public void onCreateTeam(PoiData data) {
                    }
                });
                noLocationDialog.showLocationPermission();
                noLocationDialog.show();
                break;
            case R.id.tv_show_poi_team:
                JoinPoiDialog groupDialog = new JoinPoiDialog(this, new JoinPoiDialog.JoinListener() {
                    @Override
                    public void onNotHere() {
                    }

                    @Override
                    public void onCreateTeam(PoiData data) {
                    }
                });
                // Only group_name is filled in; every other GroupInfo field keeps its default when
                // showGroup renders it.
                GroupInfo info = new GroupInfo();
                info.group_name = "阳光大厦小队";
                groupDialog.showGroup(info);
                groupDialog.show();
                break;
            case R.id.tv_chat_room:
                Intent intent = new Intent();
                // Targets the push activity by explicit package and class name strings rather than
                // a class reference, and passes a single parm1 extra.
                ComponentName componentName = new ComponentName("cn.lannenia.story", "cn.ralvitor.ecalendar.push.ThirdPushActivity");
                intent.setComponent(componentName);
                intent.putExtra("parm1", "");
                startActivity(intent);
                break;
            case R.id.tv_poi_chat:
                // Builds a recent-contact record by hand, with group id 10005 and member count 7,
                // and opens it as a POI chat with true as the second argument to startPoi.
                RecentContactsResultBean.RecentContactsBean recentContactsBean = new RecentContactsResultBean.RecentContactsBean();
                recentContactsBean.im_group_id = "";
                recentContactsBean.group_id = 10005;
                recentContactsBean.name = "";
                recentContactsBean.avatar="";
                recentContactsBean.member_num=7;
                MultiChatActivity.startPoi(this, true, recentContactsBean);
                break;
            case R.id.tv_greet_list:
                GreetListActivity.openActivity(this);
                break;
            case R.id.tv_my_sign:
                Intent signIntent = new Intent(this, MySignTaskActivity.class);
                startActivity(signIntent);
                break;
            case R.id.tv_game:
                EditText editText = findViewById(R.id.et_game_url);
                // An empty game URL field falls back to the built-in game address; either address
                // goes through handleScheme first and opens in WebViewActivity only when the
                // scheme is not handled.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    if (!CommonUtils.handleScheme(this, "http://game.example/web-mobile-tmp/?td_channelid=100&is_full_screen=1")) {
                        WebViewActivity.openWebView(this, "http://game.example/web-mobile-tmp/?td_channelid=100&is_full_screen=1");
                    }
                } else {
                    if (!CommonUtils.handleScheme(this, editText.getText().toString())) {
                        WebViewActivity.openWebView(this, editText.getText().toString());
                    }
                }
                break;
            case R.id.tv_broke_news_detail:
                startActivity(new Intent(this, BrokeNewsDetailActivity.class));
                break;
            case R.id.tv_publish_ask:
                startActivity(new Intent(this, PublishQuestionActivity.class));
                break;
            case R.id.tv_publish_news:
                startActivity(new Intent(activity, VideoRecordActivity.class));
                break;
            case R.id.tv_question_detail:
                startActivity(new Intent(this, QuestionDetailAndChatRoomActivity.class));
                break;
            case R.id.tv_exchange:
                CommonUtils.handleScheme(this, "wl://coin/exchange?index=2");
                break;
            case R.id.tv_recent_contact:
                // Triggers a contact load with true as the first argument and no callback, so
                // nothing in this screen reacts to the result.
                RecentContactsManager.getInstance().loadContacts(true, null);
                break;
            case R.id.tv_match_poi_team_warning:
                TeamWarningDialog warningDialog = new TeamWarningDialog(this);
                warningDialog.show();
                break;
            case R.id.tv_match_poi_team_success:
                MatchTeamSuccessDialog successDialog = new MatchTeamSuccessDialog(this);
                DispatchGroupBean match = JsonUtils.fromJson("", DispatchGroupBean.class);
                successDialog.showGroup(match);
                break;
            case R.id.tv_create_poi_team:
                // Same JoinPoiDialog with empty listeners as above, this time given a PoiData
                // through showPoi before show.
                JoinPoiDialog create = new JoinPoiDialog(this, new JoinPoiDialog.JoinListener() {
                    @Override
                    public void onNotHere() {
                    }

                    @Override
                    public void onCreateTeam(PoiData data) {
                    }
                });
                PoiData data = new PoiData();
                data.poi_name = "";
                create.showPoi(data);
                create.show();
                break;
            case R.id.tv_invite_join_poi_team:
                PoiTeamInviteDialog invite = new PoiTeamInviteDialog(this);
                // Role is passed as roleType % 4 before the increment, so the counter values 4, 5,
                // 6, 7 and 8 give roles 0, 1, 2, 3 and 0 on successive clicks.
                invite.showInvite("", "", "阳光大厦小队", "", "", "", "", roleType % 4);
                roleType++;
                break;
            case R.id.tv_report:
                // A submitted report is echoed in a toast as reason, a semicolon and the position,
                // so a reason chosen at position 2 shows its text followed by ;2; the phone
                // argument is not shown.
                ReportReasonDialog reportReasonDialog = new ReportReasonDialog(this, new ReportReasonDialog.ReportListener() {
                    @Override
                    public void submit(String reason, int pos, String phone) {
                        CommonUtils.showToastCompat(DebugEntryActivity.this, reason + ";" + pos);
                    }
                });
                reportReasonDialog.show();
                break;
            case R.id.tv_reward_red_packet:
                // Sent through LocalBroadcastManager, so only receivers registered with it inside
                // this process see the action; the extras carry the packet id 1018 and a long
                // description text.
                Intent rewardIntent = new Intent("cn.lannenia.story_ACTION_REWARD_RED_PACKET");
                rewardIntent.putExtra("redPacketId", "1018");
                rewardIntent.putExtra("redPacketDesc", "额外的群红包额外额外的群红包额外额外的群红包额外额外的群红包额外额外的群红包额外额外的群红包额外额外的群红包额外额外的群红包额外额外的群红包额外");
                LocalBroadcastManager.getInstance(this).sendBroadcast(rewardIntent);
                break;
            case R.id.tv_label:
                // Choosing a label toasts its label_name and id joined by a semicolon, cancelling
                // toasts a fixed message; null is passed as the third constructor argument.
                new ChooseLabelDialog(this, new ChooseLabelDialog.LabelChooseListener() {
                    @Override
                    public void onLabelSelected(Label data) {
                        CommonUtils.showToastCompat(DebugEntryActivity.this, data.label_name + ";" + data.id);
                    }

                    @Override
                    public void onCancel() {
                        CommonUtils.showToastCompat(DebugEntryActivity.this, "没有选择标签");
                    }
                }, null).show();
                break;
            case R.id.tv_scan_qr_redpacket:
                ScanQrRedPacketActivity.open(this);
                break;
            case R.id.tv_loading:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_location_failed:
                startActivity(new Intent(this, PoiLocationFailedActivity.class));
                break;
            case R.id.tv_recruit:
                // A new Handler delays the push by 1000 ms; the JSON text is parsed inside run, so
                // a JSONException is caught and printed there instead of reaching
                // handlePushMessage, which also receives two fixed strings.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PushHelper.handlePushMessage(activity, new JSONObject("{\"A\":\"星河资讯极限挑战\",\"B\":\"恭喜你，获得一张新字卡，快来看看是哪一张吧！\",\"C\":{\"a\":1,\"b\":\"http:\\/\\/events.example\\/wlkk_jxtz\\/index.html\",\"e\":\"RecqOh66\",\"g\":1,\"h\":1,\"img\":\"http:\\/\\/img.example\\/2ed86f76272eeb8bf81947ca30eb3bf8.png\",\"inner\":{\"desc\":\"恭喜你，获得一张新字卡，快来看看是哪一张吧！\",\"icon\":\"http:\\/\\/img.example\\/2ed86f76272eeb8bf81947ca30eb3bf8.png\",\"name\":\"阿星\",\"title\":\"星河资讯极限挑战\",\"url\":\"http:\\/\\/events.example\\/wlkk_jxtz\\/index.html\"}}}"), "12312", "123");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);

                break;
            case R.id.tv_star_update_dialog:
                new StarUpdateDialog(this).show();
                break;
            case R.id.tv_create_poi_tips:
                // The listener fires on every kind of dismissal, so closing the result dialog in
                // any way switches the main screen to tab 2 and finishes this screen.
                PoiTeamResultDialog tips = new PoiTeamResultDialog(this);
                tips.setDescription("需要先提现才可以创建小队");
                tips.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        CommonUtils.startMainTab(DebugEntryActivity.this, 2);
                        finish();
                    }
                });
                tips.show();
                break;
            case R.id.tv_complaint_dialog:
                showComplaintDialog();
                break;
            case R.id.tv_start_web:
                // An empty link leaves onClickItem early; a non-empty one opens WebViewActivity
                // with the URL under webUrl and the translucent top bar flag set to true.
                String url = linkEdit.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Intent web = new Intent(this, WebViewActivity.class);
                web.putExtra("webUrl", url);
                web.putExtra(WebViewActivity.TRANSLUCENT_TOPBAR_KEY, true);
                startActivity(web);
                break;
            case R.id.tv_volunteet_dialog:
                showVolunteerDialog();
                break;
            case R.id.tv_login_home_dialog:
                showLoginHomeDialog();
                break;
            case R.id.tv_rul:
                OpenWechatDialog openWechatDialog = new OpenWechatDialog(this, "");
                openWechatDialog.show();
                break;
            case R.id.tv_login_detail_dialog:
                showLoginDetailDialog();
                break;
            case R.id.tv_invite_code_dialog:
                showInviteCodeDialog();
                break;

            case R.id.tv_test_treasure:
                showTreasureDialog();

                break;
            case R.id.tv_test_friend_auto_bind:
                showFriendAutoBindDialog();
                break;
            case R.id.tv_read_income_ex:
                showReadRewardDialog();
                break;
            case R.id.tv_read_income:
                showReadIncomeDialog();
                break;
            case R.id.tv_agreement_dialog:
                showAgreementDialog();
                break;
            case R.id.tv_invite_code:
                // Resets the stored has-entered-code value to 0 before a new InviteCodeDialog runs
                // checkInviteCode, so the check starts from that reset value rather than from the
                // saved one.
                UserPrefs.getInstance(DebugEntryActivity.this).setHasEnterCode(0);
                InviteCodeDialog invite2 = new InviteCodeDialog(DebugEntryActivity.this);
                invite2.checkInviteCode();
                break;
            case R.id.tv_to_recruit:
                showRecruitDialog();
                break;
            case R.id.tv_scan_qr_dialog_1:
                ScanQrRedPacketJoinDialog scanQrRedPacketJoinDialog = new ScanQrRedPacketJoinDialog(this);
                scanQrRedPacketJoinDialog.show();
                break;
            case R.id.tv_scan_qr_dialog_2:
                RedPacketActivityDialog redPacketActivityDialog = new RedPacketActivityDialog(this);
                // Hand-built activity bean: is_active 1, is_open 0, three receivable packets and
                // 888 coins, plus a reward list of three 888-coin packets whose statuses are -1, 1
                // and 1.
                RedPacketActivityBean bean = new RedPacketActivityBean();
                bean.is_active = 1;
                bean.is_open = 0;
                bean.can_receive_num = 3;
                bean.coin = 888;
                bean.expire_time = 157200300;
                bean.coin_red_reward_list = new ArrayList<>();
                RedPacketActivityBean.RewardRedPacket rewardRedPacket1 = new RedPacketActivityBean.RewardRedPacket();
                rewardRedPacket1.status = -1;
                rewardRedPacket1.coin = 888;
                RedPacketActivityBean.RewardRedPacket rewardRedPacket2 = new RedPacketActivityBean.RewardRedPacket();
                rewardRedPacket2.status = 1;
                rewardRedPacket2.coin = 888;
                RedPacketActivityBean.RewardRedPacket rewardRedPacket3 = new RedPacketActivityBean.RewardRedPacket();
                rewardRedPacket3.status = 1;
                rewardRedPacket3.coin = 888;
                bean.coin_red_reward_list.add(rewardRedPacket1);
                bean.coin_red_reward_list.add(rewardRedPacket2);
                bean.coin_red_reward_list.add(rewardRedPacket3);
                redPacketActivityDialog.showRedPacket(bean);
                break;
            case R.id.tv_teen_limit:
                TeenagerLimitDialog teenagerLimitDialog = new TeenagerLimitDialog(this, 1);
                teenagerLimitDialog.show();
                break;
            case R.id.tv_spread_gold:
                SpreadGoldDialog spreadGoldDialog = new SpreadGoldDialog(activity);
                // showGold takes the amount directly, 300 here, without a separate show call.
                spreadGoldDialog.showGold(300);
                break;
            case R.id.tv_code_success:
                // Constructed with 3000 and a null listener, then shown.
                InviteRewardDialog inviteRewardDialog = new InviteRewardDialog(this, 3000, null);
                inviteRewardDialog.show();
                break;
            case R.id.tv_gift_gold:
                // Fills the nested data object in place and hands it to ReceiveCoinDialog with a
                // null listener; tips_hl holds a piece of the tips text and toast_hl accompanies
                // the toast text.
                GiftGoldResultBean goldResultBean = new GiftGoldResultBean();
                goldResultBean.data.next_sec = 50;
                goldResultBean.data.received_num = 8;
                goldResultBean.data.reward_coin = 100;
                goldResultBean.data.total_gift_num = 20;
                goldResultBean.data.toast = "再认真阅读3分钟后，出现下一个宝藏";
                goldResultBean.data.toast_hl = "";
                goldResultBean.data.tips = "友情提示：认真阅读感兴趣的文章，宝藏才会准时出现！越往后宝藏金币会越来越多";
                goldResultBean.data.tips_hl = "宝藏才会准时出现";
                ReceiveCoinDialog receiveCoinDialog = new ReceiveCoinDialog(this);
                receiveCoinDialog.showGiftGold(goldResultBean.data, null);
                break;
            case R.id.tv_send_red_packet_succeed:
                new RedPacketSucceedDialog(this).showWithListener(new RedPacketSucceedDialog.OnRedPacketActionListener() {
                    // Both the OK and the cancel button call exitActivity, so either choice leads
                    // to the same exit path.
                    @Override
                    public void onOkClick() {
                        exitActivity();
                    }

                    @Override
                    public void onCancelClick() {
                        exitActivity();
                    }
                });
                break;
            case R.id.tv_obtain_star_dialog:
                // This item is also registered directly in initViews, so its clicks reach here
                // through onClick.
                ObtainStarDialog starDialog = new ObtainStarDialog(this);
                starDialog.showReward("邀请好友成功", "2", "", "", true, 0);
                break;
            case R.id.tv_login_volunteer_dialog:
                showLoginVolunteerDialog();
                break;
            case R.id.tv_team_settings:
                TeamSettingsActivity.open(this, "123");
                break;
            case R.id.tv_appeal_dialog:
                // The submit listener is empty, so the chosen type and content are dropped.
                AppealReasonDialog appealReasonDialog = new AppealReasonDialog(this, new AppealReasonDialog.OnReasonSubmitListener() {
                    @Override
                    public void onSubmit(String type, String content) {

                    }
                });
                appealReasonDialog.show();
                break;
            case R.id.tv_enter_team:
                // showWithListener receives null, so no listener is attached.
                EnterTeamDialog enterTeamDialog = new EnterTeamDialog(this);
                enterTeamDialog.showWithListener(null);
                break;
            case R.id.tv_team_invite_dialog:
                InviteJoinTeamDialog inviteJoinTeamDialog = new InviteJoinTeamDialog(this);
                // Every text field of the share-code detail is set by hand before showInvite
                // receives it with a null listener.
                GroupShareCodeDetailBean.GroupShareCodeDetail detail = new GroupShareCodeDetailBean.GroupShareCodeDetail();
                detail.group_name = "";
                detail.avatar = "";
                detail.nick = "";
                detail.group_location = "";
                inviteJoinTeamDialog.showInvite(detail, null);
                break;
            case R.id.tv_scan_add_friend_dialog:
                ScanAddFriendPushDialog scanAddFriendPushDialog = new ScanAddFriendPushDialog(this);
                ScanAddFriendPushBean pushBean = JsonUtils.getGson().fromJson("", ScanAddFriendPushBean.class);
                scanAddFriendPushDialog.bindData(pushBean);
                break;
            case R.id.tv_to_greet:
                // Writes into friendsRelationBean.data directly, then opens the single chat
                // together with a fake post attachment carrying content and a creation time in
                // epoch milliseconds.
                FriendsRelationRespBean friendsRelationBean = new FriendsRelationRespBean();
                friendsRelationBean.data.friend_uid = "";
                friendsRelationBean.data.friend_id = "";
                friendsRelationBean.data.friend_name = "";
                friendsRelationBean.data.friend_volunteer = true;
                FakePostMsgAttachmentBean fakePost = new FakePostMsgAttachmentBean();
                fakePost.setPostId("");
                fakePost.setContent("特别是这一碗芝麻酱凉面。有人说，一到夏天，北京人厨房里一半的芝麻酱就都用来拌面了。煮好的手擀面过了凉水，黄瓜细细切成丝，醋和蒜汁一起浇上，添一勺澥好的调味芝麻酱，热气蒸腾的酷暑里，没有什么比这一碗面更顺口的了。");
                fakePost.setCreateTime(1562811323000L);
                fakePost.setImageUrl("");
                SingleChatActivity.openChatActivity(this, friendsRelationBean, fakePost);
                break;
            case R.id.tv_to_p2p_apprentice:
                // Second single-chat entry uses the two-argument openChatActivity, so no post
                // attachment is passed.
                FriendsRelationRespBean friendsRelationBean2 = new FriendsRelationRespBean();
                friendsRelationBean2.data.friend_uid = "";
                friendsRelationBean2.data.friend_id = "";
                SingleChatActivity.openChatActivity(this, friendsRelationBean2);
                break;
            case R.id.tv_poi_report_push_dialog:
                PoiCommonPushDialog poiCommonPushDialog = new PoiCommonPushDialog(this);
                // Each of the following POI push dialogs gets a bean with only its text and, where
                // present, a time field set: 5 for the open push and 10 for the share push.
                PoiCommonPushBean poiCommonPushBean = new PoiCommonPushBean();
                poiCommonPushBean.desc = "有新人入队啦，快来打招呼！";
                poiCommonPushDialog.showCommonPush(poiCommonPushBean);
                break;
            case R.id.tv_aid_open_dialog:
                PoiAidOpenPushDialog poiAidOpenPushDialog = new PoiAidOpenPushDialog(this);
                PoiAidOpenPushBean aidOpenPushBean = new PoiAidOpenPushBean();
                aidOpenPushBean.desc = "为你获取了小队分红红包";
                aidOpenPushBean.time = 5;
                poiAidOpenPushDialog.showPoiAid(aidOpenPushBean);
                break;
            case R.id.tv_aid_share_dialog:
                PoiAidShareDialog poiAidShareDialog = new PoiAidShareDialog(this);
                PoiAidShareDialogBean poiAidShareDialogBean = new PoiAidShareDialogBean();
                poiAidShareDialogBean.content = "恭喜你获得第10个小队贡献，快来和群友一起领金币红包吧！";
                poiAidShareDialogBean.title = "海景大厦小队分红";
                poiAidShareDialog.showShareBean(poiAidShareDialogBean);
                break;
            case R.id.tv_poi_aid_push_dialog:
                PoiAidSharePushDialog poiAidShareDialog2 = new PoiAidSharePushDialog(this);
                PoiAidSharePushBean poiAidShareDialogBean2 = new PoiAidSharePushBean();
                poiAidShareDialogBean2.time = 10;
                poiAidShareDialogBean2.desc = "你和邻居们共同获得了分红红包,快发到群里吧！";
                poiAidShareDialog2.showSharePush(poiAidShareDialogBean2);
                break;
            case R.id.tv_bind_phone:
                BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this);
                bindPhoneDialog.show();
                break;
            case R.id.tv_chatroom_at_push_dialog:
                // Gson parses an inline JSON object into the at-push bean, with keys such as
                // avatar, content, id, roomId and time feeding its fields before the dialog shows
                // it.
                ChatRoomAtPushBean atPushBean = JsonUtils.getGson().fromJson("{\n" +
                        "            \"avatar\":\"http://img.example/9d26de83d8254a9d2e5e56f39f76f3e1/ee79aeb9e1b7a7e78c651d56b436252e.jpg\",\n" +
                        "            \"content\":\"@张小明 你好啊\",\n" +
                        "            \"id\":1228940,\n" +
                        "            \"itemId\":4776051664,\n" +
                        "            \"itemImage\":\"http://inews.gtimg.com/newsapp_bt/0/8311153760/641\",\n" +
                        "            \"itemTitle\":\"最失败的3种父母，养出来的孩子情商贼低，将来注定“没出息”\",\n" +
                        "            \"name\":\"王文静\",\n" +
                        "            \"postId\":85729223,\n" +
                        "            \"roomId\":65147591,\n" +
                        "            \"time\":1553761950231,\n" +
                        "            \"title\":\"在头条话题@你\"\n" +
                        "        }", ChatRoomAtPushBean.class);
                AtPushDialog atPushDialog = new AtPushDialog(this);
                atPushDialog.showAtPush(atPushBean);
                break;
            case R.id.tv_chatroom_tip_push_dialog:
                // Same JSON as the at-push case plus a tip key, parsed into ChatRoomTipPushBean
                // for the tip dialog.
                ChatRoomTipPushBean tipPushBean = JsonUtils.getGson().fromJson("{\n" +
                        "            \"avatar\":\"http://img.example/9d26de83d8254a9d2e5e56f39f76f3e1/ee79aeb9e1b7a7e78c651d56b436252e.jpg\",\n" +
                        "            \"content\":\"@张小明 你好啊\",\n" +
                        "            \"id\":1228940,\n" +
                        "            \"itemId\":4776051664,\n" +
                        "            \"itemImage\":\"http://inews.gtimg.com/newsapp_bt/0/8311153760/641\",\n" +
                        "            \"itemTitle\":\"最失败的3种父母，养出来的孩子情商贼低，将来注定“没出息”\",\n" +
                        "            \"name\":\"王文静\",\n" +
                        "            \"postId\":85729223,\n" +
                        "            \"roomId\":65147591,\n" +
                        "            \"time\":1553761950231,\n" +
                        "            \"title\":\"在头条话题@你\",\n" +
                        "             \"tip\":\"1000\"\n" +
                        "        }", ChatRoomTipPushBean.class);
                ChatRoomTipDialog chatRoomTipDialog = new ChatRoomTipDialog(this);
                chatRoomTipDialog.showTipPush(tipPushBean);
                break;
            case R.id.tv_show_poi_owner:
                GreetingCaptainDialog greetingCaptainDialog = new GreetingCaptainDialog(this);
                greetingCaptainDialog.show();
                break;
            case R.id.tv_volunteer_msg_dialog:
                ImMessageUtil imMessageUtil = new ImMessageUtil();
                // Asks getRecentContacts with 10 and false; a null or empty result leaves
                // onClickItem without showing anything, otherwise only the first contact goes to
                // PushDialog with 2 as the second argument.
                List<RecentContactsResultBean.RecentContactsBean> beans = imMessageUtil.getRecentContacts(10, false);
                if (beans == null || beans.isEmpty()) {
                    return;
                }
                new PushDialog(this).showContact(beans.get(0), 2);
                break;
            case R.id.tv_appreciate_prize:
                AppreciateTipDialog appreciateTipDialog = new AppreciateTipDialog(this,false);
                // The tip attachment is marked for broadcast to all with setAllBroad(true) and a
                // cost of 1 gold before showTip renders it.
                AppreciateTipAttachmentBean appreciateTipAttachmentBean = new AppreciateTipAttachmentBean();
                appreciateTipAttachmentBean.setCostAvatar("");
                appreciateTipAttachmentBean.setCostNick("");
                appreciateTipAttachmentBean.setEarnNick("");
                appreciateTipAttachmentBean.setAllBroad(true);
                appreciateTipAttachmentBean.setCostGold(1);
                appreciateTipDialog.showTip(appreciateTipAttachmentBean);
                break;
            case R.id.tv_shop_list:
                ShopListActivity.openActivity(this);
                break;
            case R.id.tv_video:
                Intent videoIntent = new Intent(this, TestVideoActivity.class);
                startActivity(videoIntent);
                break;
            case R.id.tv_new_comer_task:
                ReceiveCoinDialog receiveCoinDialog1 = new ReceiveCoinDialog(activity);
                // Parses inline JSON with title, award_coin_desc, tip and btn_title keys; the tip
                // value holds escaped \n sequences in the JSON text, which become real line breaks
                // once parsed.
                NewComerReadTaskBean newComerReadTaskBean = JsonUtils.fromJson("{\n" +
                        "  \"title\": \"恭喜你完成阅读30秒任务\",\n" +
                        "  \"award_coin_desc\": \"获得2000金币\",\n" +
                        "  \"tip\": \"· 10000金币 等于 1元零钱\\n· 每天凌晨金币自动变为零钱\\n· 零钱满1元可无门槛提现\",\n" +
                        "  \"btn_title\": \"收下金币\"\n" +
                        "}", NewComerReadTaskBean.class);
                receiveCoinDialog1.showNewComerTask(newComerReadTaskBean, null);
                break;
            case R.id.tv_exchange_money_succeed:
                ExchangeMoneySucceedActivity.open(this, 1);
                break;
            case R.id.tv_game_exchange:
                GameCoinExchangeActivity.openActivity(this);
                break;
            case R.id.tv_scan_qr_redpacket_dialog:
                ScanQrRedPacketDialog qrRedPacketDialog = new ScanQrRedPacketDialog(this);
                qrRedPacketDialog.show();
                break;
            case R.id.tv_team_member_manage_dialog:
                showMemberManageDialog();
                break;
            case R.id.tv_treasure_box:
                showTreasureBoxDialog();
                break;
            case R.id.tv_team_invite:
                ScanJoinTeamActivity.gotoActivity(this, "");
                break;
            case R.id.tv_product_info:
                // Fetches product info: status 1000 shows the product dialog with response.data,
                // any other status toasts response.desc, and a network error shows the
                // server_error string.
                GroupApi.fetchProductInfo(activity, "", new NetRequestHelper.NetCallback<ProductInfoResultBean>() {
                    @Override
                    public void onSuccess(ProductInfoResultBean response) {
                        if (response.status == 1000) {
                            ProductInfoDialog productInfoDialog = new ProductInfoDialog(activity);
                            productInfoDialog.showProduct(response.data);
                        } else {
                            CommonUtils.showToast(response.desc);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        CommonUtils.showResToast(R.string.server_error);
                    }
                });
                break;

            case R.id.tv_show_publish_suc:
                PublishSucActivity.open(this);
                break;

            case R.id.tv_contact_share:
                ContactsActivity.open(DebugEntryActivity.this, true, "", 0, 0);
                break;

            case R.id.tv_contact_read:
                ContactReadActivity.openContactReadActivity(DebugEntryActivity.this);
                break;

            case R.id.tv_add_friends:
                ScanAddFriendsActivity.gotoActivity(DebugEntryActivity.this, "");
                break;

            case R.id.tv_withdraw_result_dialog:
                // userPrefs is captured by the listener below and read only when position 0 is
                // clicked by a logged-in user.
                UserPrefs userPrefs = UserPrefs.getInstance(this);
                CoinProduct cashProduct = new CoinProduct();
                cashProduct.dialogMsg = "你还没有进行提现授权，请关注星河资讯公众号，一键完成提现授权";
                cashProduct.remark = "";
                cashProduct.buttonMsg = "";
                // Constructed with 3 and the product's message fields; setClickPosition(0) sets
                // the position before the result listener is attached.
                ExchangeWithdrawResultDialog dialog = new ExchangeWithdrawResultDialog(DebugEntryActivity.this, 3, cashProduct);
                dialog.setClickPosition(0);
                dialog.setOnResultListener(new ExchangeWithdrawResultDialog.WithdrawResultListener() {
                    @Override
                    public void onBindClick(int position) {
                        // A logged-out user is sent to login first. When logged in, position 0
                        // opens WeChat binding only if it is not bound yet and position 1 opens
                        // Alipay binding unconditionally, both with type 1; any other position
                        // does nothing.
                        if (LoginHelper.isLoggedIn(DebugEntryActivity.this)) {
                            if (position == 0) {
                                if (!userPrefs.isWxBound()) {
                                    Intent wxBind = new Intent(DebugEntryActivity.this, BindWeixinActivity.class);
                                    wxBind.putExtra("type", 1);
                                    DebugEntryActivity.this.startActivity(wxBind);
                                }
                            } else if (position == 1) {
                                Intent wxBind = new Intent(DebugEntryActivity.this, BindAlipayActivity.class);
                                wxBind.putExtra("type", 1);
                                DebugEntryActivity.this.startActivity(wxBind);
                            }
                        } else {
                            RegistAndLoginActivity.openLoginActivity(DebugEntryActivity.this, DebugEntryActivity.this.getResources().getString(R.string.please_login));
                        }
                    }

                    @Override
                    public void onLinkClick(String account) {
                    }

                    @Override
                    public void onPositionClick(int position) {

                    }

                });
                dialog.show();
                break;

            case R.id.tv_zxing_scanner:
                ScannerActivity.gotoActivity(DebugEntryActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the dialog only on the first call and shows the cached instance on every later call.
     */
    private void showFriendAutoBindDialog() {
        if (friendBindDialog == null) {
            friendBindDialog = new GroupInviteDialog(DebugEntryActivity.this);
        }
        friendBindDialog.show();
    }

    /**
     * Reuses the cached dialog but passes a fresh owner GroupMember on each call, marked kickable
     * with mute 0, together with the POI_GROUP and VOLUNTEER strings and null for the other object
     * arguments.
     */
    private void showMemberManageDialog() {
        if (memberManageDialog == null) {
            memberManageDialog = new TeamMemberManageDialog(DebugEntryActivity.this);
        }
        GroupMember poiOwner = new GroupMember();
        poiOwner.can_kick = true;
        poiOwner.mute = 0;
        memberManageDialog.setupMember(true, true, "POI_GROUP", "VOLUNTEER", true, null, poiOwner, 1, null);
    }

    private void showRpStyleDialog() {
        // RedPacketLoginDialog is constructed with 0 only on the first call; later calls show the
        // same instance.
        if(rpStyleDialog == null) {
            rpStyleDialog = new RedPacketLoginDialog(DebugEntryActivity.this, 0);
        }
        rpStyleDialog.show();
    }

    private GroupCreateGuideDialog groupGuideDialog;

    private void showGroupCreateGuide() {
        if (groupGuideDialog == null) {
            groupGuideDialog = new GroupCreateGuideDialog(DebugEntryActivity.this);
        }
        List<GroupCreateGuideBean.GuideFaq> arrayList = new ArrayList<>();
        GroupCreateGuideBean.GuideFaq q1 = new GroupCreateGuideBean.GuideFaq();
        q1.title = "";
        q1.desc = "在群中，你可以和好友边阅读边畅聊，每天还可以抢群友情红包，参与群活动，赚取金币";
        GroupCreateGuideBean.GuideFaq q2 = new GroupCreateGuideBean.GuideFaq();
        q2.title = "什么是群友情红包？";
        q2.desc = "在群中，你可以和好友边阅读边畅聊，每天还可以抢群友情红包，参与群活动，赚取金币";
        GroupCreateGuideBean.GuideFaq q3 = new GroupCreateGuideBean.GuideFaq();
        q3.title = "如何创建群？";
        q3.desc = "只要有5个以上好友，就可以自己建群党群主啦你已经符合条件，快去创建一个群吧";
        arrayList.add(q1);
        arrayList.add(q2);
        arrayList.add(q3);
        GroupCreateGuideBean.GroupCreateGuideData groupCreateGuideData = new GroupCreateGuideBean.GroupCreateGuideData();
        groupCreateGuideData.group_guide_faq = arrayList;
        groupCreateGuideData.group_type = "CREATE_GROUP_ENABLE";
        groupGuideDialog.setGuideData(groupCreateGuideData);
    }

    private void showStarHintDialog() {
        if (starHintDialog == null) {
            starHintDialog = new GroupCreateChatGuideDialog(DebugEntryActivity.this);
        }
        starHintDialog.show();
    }

    private void showRecruitDialog() {
        if (recruitDialog == null) {
            recruitDialog = new VolunteerRedPacketDialog(DebugEntryActivity.this);
        }
        recruitDialog.show();
    }

    /**
     * Shows the IM id from UserPrefs when logged in and a not-logged-in message otherwise; both
     * branches also set the action button text so it matches the state.
     */
    private void refreshLoginState() {
        if (NimLoginManager.isLoggedIn()) {
            loginStatusView.setText("" + UserPrefs.getInstance(appContext).getNimId());
            nimActionButton.setText("");
        } else {
            loginStatusView.setText("当前未登录云信");
            nimActionButton.setText("");
        }
    }

    private void showComplaintDialog() {
        if (complaintDialog == null) {
            complaintDialog = new ComplaintDialog(DebugEntryActivity.this);
        }
        complaintDialog.show();
    }

    private void showVolunteerDialog() {
        if (volunteerDialog == null) {
            volunteerDialog = new VolunteerDialog(DebugEntryActivity.this);
        }
        volunteerDialog.show();
    }

    private void showLoginHomeDialog() {
        if (loginHomeDialog == null) {
            loginHomeDialog = new LoginHomeDialog(DebugEntryActivity.this);
        }
        loginHomeDialog.show();
    }

    private void showLoginVolunteerDialog() {
        // Unlike the cached dialogs, a new VolunteerLoginDialog is built and shown on every call.
        VolunteerLoginDialog dialog = new VolunteerLoginDialog(this);
        dialog.show();
    }

    private void showLoginDetailDialog() {
        if (loginDetailDialog == null) {
            loginDetailDialog = new LoginDetailDialog(DebugEntryActivity.this);
        }
        loginDetailDialog.show();
    }

    private void showInviteCodeDialog() {
        if (inviteCodeDialog == null) {
            inviteCodeDialog = new InviteCodeDialog(DebugEntryActivity.this);
        }
        // Calls checkInviteCode rather than show on the cached dialog; unlike the tv_invite_code
        // case, the stored has-entered-code value is not reset first.
        inviteCodeDialog.checkInviteCode();
    }

    private void showTreasureDialog() {
        if (treasureBoxDialog == null) {
            treasureBoxDialog = new TreasureBoxHotWordDialog(DebugEntryActivity.this);
        }
        // The data is rebuilt on every call even though the dialog is cached, so bindData receives
        // a new six-word list each time before show.
        TreasureBoxResultBean.TreasureBoxData data = new TreasureBoxResultBean.TreasureBoxData();
        data.hot_words = new TreasureBoxResultBean.TreasureBoxHotWord();
        List<TreasureBoxResultBean.HotWord> words = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            TreasureBoxResultBean.HotWord word = new TreasureBoxResultBean.HotWord();
            // Types cycle through i % 4, so the six words get types 0, 1, 2, 3, 0 and 1.
            word.type = i % 4;
            word.word = "葫芦娃大战超人";
            words.add(word);
        }
        data.reward_coin = 50;
        data.hot_words.title = "为你推荐当前热门搜索词";
        data.hot_words.words = words;
        treasureBoxDialog.bindData(data);
        treasureBoxDialog.show();
    }

    private void showReadRewardDialog() {
        // A new dialog is built per call with 50 coins and two texts; its OK button only dismisses
        // it.
        final ReadRewardDialog dialog = new ReadRewardDialog(this);
        dialog.setCoins(50);
        dialog.setTexts("", "再阅读25分钟\n可额外获得150金币");
        dialog.setOkButtonRes(R.string.read_reward_tips, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showTreasureBoxRewardDialog() {
        final TreasureBoxAdDialog dialog = new TreasureBoxAdDialog(this);
        dialog.bindData(new TreasureBoxResultBean.TreasureBoxData());
        dialog.show();
    }

    private void showReadIncomeDialog() {
        final ReceiveCoinDialog dialog = new ReceiveCoinDialog(this);
        // Builds the body from the init-info FAQ list: each entry adds a fixed prefix and its
        // desc, with a newline only between entries, so three entries yield three lines with no
        // trailing newline and an empty list yields an empty body.
        List<InitInfoBean.CoinPopupFAQ> faq = dataManager.getInitInfoData().coin_popup_faq;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < faq.size(); i++) {
            builder.append("");
            builder.append(faq.get(i).desc);
            if (i + 1 < faq.size()) {
                builder.append("\n");
            }
        }
        // showContent receives the built text, the video button label, 50 and null as its last
        // argument.
        dialog.showContent("", "", builder.toString(), "看视频 再+50金币", 50, null);
    }

    private void showCoinDialog() {
        final TreasureBoxDialog dialog = new TreasureBoxDialog(this);
        dialog.bindData(new TreasureBoxResultBean.TreasureBoxData());
        dialog.show();
    }

    private void showTreasureBoxDialog() {
        final TreasureBoxGroupDialog groupDialog = new TreasureBoxGroupDialog(this);
        groupDialog.bindData(new TreasureBoxResultBean.TreasureBoxData());
        groupDialog.show();
    }

    /**
     * Restarts the agreement flow on the cached dialog, reassigning both listeners each time.
     * Disagree opens confirm dialog 0, whose negative opens confirm dialog 1, whose negative calls
     * exitActivity. The positive button of either confirm dialog calls this method again, looping
     * back to the start.
     */
    private void showAgreementDialog() {
        try {
            if (agreementDialog == null) {
                agreementDialog = new AgreementDialog(this);
            }
            agreementDialog.setDisagreeListener(v ->
                    {
                        // Each disagree click builds a new confirm dialog, so earlier confirm
                        // dialogs are not reused.
                        AgreementConfirmDialog dialog1 = new AgreementConfirmDialog(DebugEntryActivity.this, 0);
                        dialog1.setNegativeListener(i ->
                                {
                                    AgreementConfirmDialog dialog2 = new AgreementConfirmDialog(DebugEntryActivity.this, 1);
                                    dialog2.setNegativeListener(v2 -> exitActivity());
                                    dialog2.setPositiveListener(v2 ->
                                            showAgreementDialog());
                                    dialog2.show();
                                }
                        );
                        dialog1.setPositiveListener(i ->
                                showAgreementDialog());
                        dialog1.show();
                    }
            );
            // Agreeing only records the choice through dataManager; this screen takes no further
            // step after it.
            agreementDialog.setAgreeListener(v -> dataManager.setAgreedAgreement(true));
            agreementDialog.show();
        } catch (Exception e) {
            // Any exception while building or showing the agreement dialogs is printed and the
            // flow stops there.
            e.printStackTrace();
        }
    }
}
