/*
 * Shows a login prompt offering WeChat login and another login route, then finishes a WeChat login
 * once its result event arrives. A WeChat tap sets ApplicationManager.launchFlag to 9 and sends an
 * auth request through the WeChat SDK. A WeChatLoginEvent delivered on the main thread while the
 * flag is still 9 starts a worker thread, which fetches account info into the shared result field.
 * The worker posts messages to a WeakHandler, and onMessage shows loading, then reads result and
 * either completes the login or shows an error. EventBus registration follows the root view's
 * attach state.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;
import cn.ralvitor.ecalendar.sync.event.WeChatLoginEvent;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginHolder implements View.OnClickListener, HandlerUtils.MessageCallback {

    /**
     * Message ids sent by the worker thread and handled in onMessage: loading start, then login
     * done.
     */
    private static final int MSG_LOADING_START = 1003;
    private static final int MSG_LOGIN_DONE = 1005;

    private LoadingView loadingView;
    private FrameLayout rootLayout;
    private LinearLayout wechatLoginView;
    private TextView otherLoginView;
    private HandlerUtils.WeakHandler handler;
    /**
     * Written by the worker thread and read in onMessage; the worker assigns it before sending
     * MSG_LOGIN_DONE, so the handler sees the fetched value.
     */
    private LoginResult result;

    private LayoutInflater inflater;

    private View rootView;
    private Activity activity;

    public LoginHolder(Activity activity) {
        inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the layout params are supplied by hand in initViews.
        rootView = inflater.inflate(R.layout.view_message_center_login, null);
        handler = new HandlerUtils.WeakHandler(this);
        // Registers at construction so a login event can be received even before the view is first
        // attached.
        EventBus.getDefault().register(this);
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // EventBus throws if the same subscriber is registered twice, so re-attaching only
                // registers when the subscription was dropped on detach.
                if (!EventBus.getDefault().isRegistered(LoginHolder.this)) {
                    EventBus.getDefault().register(LoginHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // While the view is detached no login events are delivered; attaching again
                // restores the subscription.
                EventBus.getDefault().unregister(LoginHolder.this);
            }
        });
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The MATCH_PARENT width is replaced with the stored screen width in pixels, because there
        // is no parent to resolve MATCH_PARENT against.
        params.width = AppConstants.screenWidth;
        rootView.setLayoutParams(params);
        rootLayout = rootView.findViewById(R.id.fl_root);
        wechatLoginView = rootView.findViewById(R.id.ll_wechat_login);
        otherLoginView = rootView.findViewById(R.id.tv_other_login);
        loadingView = rootView.findViewById(R.id.loading_view);
        wechatLoginView.setOnClickListener(this);
        otherLoginView.setOnClickListener(this);
    }

    public View getView() {
        return rootView;
    }

    public void trackViewEvents() {
        EventReporter.report("view", -1024L,
                35, 0, "", "");
        EventReporter.report("view", -1025L,
                35, 0, "", "");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_wechat_login) {
            // The last argument asks the SDK to check the app signature; isWXAppInstalled decides
            // between sending the request and showing a toast.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
            if (api.isWXAppInstalled()) {
                EventReporter.report("click", -1024L,
                        35, 0, "", "");
                // Marks this holder as the origin of the WeChat flow; onEvent ignores login events
                // unless this flag is still 9.
                ApplicationManager.launchFlag = 9;
                api.registerApp("YOUR_WECHAT_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                // Requests user-info scope; the state value is sent with the auth request.
                req.scope = "snsapi_userinfo";
                req.state = "1";
                api.sendReq(req);
            } else {
                CommonUtils.showResToastCompat(activity, R.string.WXNotInstalled);
            }
        }else if (id == R.id.tv_other_login) {
            EventReporter.report("click", -1025L,
                    35, 0, "", "");
            Intent intent = new Intent(activity, RegistAndLoginActivity.class);
            // Tells the login screen not to jump to the main screen after it finishes.
            intent.putExtra("isJumpToMain", false);
            activity.startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeChatLoginEvent event) {
        // A null event, or a flag set by another entry point, leaves this holder idle.
        if (event != null && ApplicationManager.launchFlag == 9) {
            final SyncConfig config = SyncConfig.getInstance(activity);
            boolean connect = CommonUtils.isNetworkConnected(activity);
            // Without a network connection, only a toast is shown and no thread is started.
            if(!connect){
                CommonUtils.showResToastCompat(activity, R.string.checknet);
                return;
            }
            new Thread() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MSG_LOADING_START);
                    // The open id and token come from the SyncConfig singleton that the event flow
                    // has filled in.
                    result = AccountManager.fetchRemoteInfo(5, config.getOpenId(), config.getToken(),
                            activity, 0, "");
                    MLog.i(JsonUtils.getGson().toJson(result));
                    handler.sendEmptyMessage(MSG_LOGIN_DONE);
                }
            }.start();
        }
    }

    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            case MSG_LOADING_START: {
                loadingView.showLoading();
                // Messages sent with sendEmptyMessage carry no "text" entry, so in that case the
                // loading view keeps its current text.
                String loadingText = message.getData().getString("text");
                if (!TextUtils.isEmpty(loadingText)){
                    loadingView.setText(loadingText);
                }
                break;
            }
            case MSG_LOGIN_DONE: {
                loadingView.hideLoading();
                // A null result means the fetch gave nothing back and is shown as a network error.
                // Status "1000" counts as success. Any other status shows the server's desc, or a
                // generic login error when desc is empty.
                if (result == null) {
                    CommonUtils.showResToastCompat(activity, R.string.netException);
                } else if (result.status.equals("1000")) {
                    AccountManager.onLoginSuccess(activity, null, null, 3);
                } else if (TextUtils.isEmpty(result.desc)) {
                    CommonUtils.showResToastCompat(activity, R.string.login_error);
                } else {
                    CommonUtils.showToastCompat(activity, result.desc);
                }
                break;
            }
        }
    }

}
