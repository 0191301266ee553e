/*
 * WeChat-authorization verification step: tapping the icon or the description launches a WeChat
 * SendAuth request, and the outcome comes back as a WeChatAuthResultEvent on the EventBus. The
 * handler accepts a result only with code 1000, with the launch flag this fragment sets, and with
 * an openid equal to the cached one; it then locks the views in a success state and reports
 * onVerified(true). Every other path reports false. submit() carries no input and calls
 * onCodeEntered(null).
 */
package cn.ralvitor.ecalendar.settings.unregister;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.event.WeChatAuthResultEvent;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;
import cn.lannenia.story.R;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyWeChatFragment extends Fragment implements View.OnClickListener, UnregisterView {
    private ImageView wechatIcon;
    private TextView descText;
    private UnregisterListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_verify_wechat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for WeChatAuthResultEvent for as long as the view exists. The call in onDestroyView
        // removes the registration so events never arrive after the views are gone.
        EventBus.getDefault().register(this);
        bindViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void bindViews(View root) {
        wechatIcon = root.findViewById(R.id.iv_wechat);
        descText = root.findViewById(R.id.tv_wechat_desc);

        wechatIcon.setOnClickListener(this);
        descText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isContextAlive(getActivity())) {
            return;
        }
        // Rapid repeat taps are dropped so WeChat is not launched twice.
        if (ClickFilter.isFastClick()) {
            return;
        }
        launchWeChatAuth();
    }

    @Override
    public void setListener(UnregisterListener listener) {
        this.listener = listener;
    }

    @Override
    public void prepare() {
        if (descText != null)
            descText.setText(R.string.unregister_wechat_hint);
    }

    private void launchWeChatAuth() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        if (wxapi.isWXAppInstalled()) {
            // Set only when WeChat is installed, before the request is sent, so onEvent can tell
            // this authorization apart from others that deliver the same event.
            ApplicationManager.launchFlag = 8;
            wxapi.registerApp("YOUR_WECHAT_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "2";
            wxapi.sendReq(req);
        } else {
            CommonUtils.showResToast(R.string.WXNotInstalled);
        }
    }

    /**
     * Delivered on the main thread, so the view updates below are made there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeChatAuthResultEvent event) {
        if (!CommonUtils.isContextAlive(getActivity())) {
            return;
        }
        if (event.code == 1000 && ApplicationManager.launchFlag == 8) {
            String cachedWX = SyncConfig.getInstance(getActivity()).getOpenId();
            // An empty payload cannot carry an openid and counts as failure.
            if (TextUtils.isEmpty(event.data)) {
                notifyResult(false);
                return;
            }
            // The authorized WeChat account must match the bound one
            try {
                JSONObject data = new JSONObject(event.data);
                if (!TextUtils.equals(data.optString("openid", ""), cachedWX)) {
                    notifyResult(false);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                notifyResult(false);
                return;
            }
            // Disabling both views prevents another authorization launch after success.
            descText.setEnabled(false);
            wechatIcon.setEnabled(false);
            wechatIcon.setImageResource(R.drawable.dialog_icon_success);
            descText.setText(R.string.verify_wechat_success);
            notifyResult(true);
        } else {
            notifyResult(false);
        }
    }

    /**
     * With no listener attached, the result is dropped.
     */
    void notifyResult(boolean verified) {
        if (listener != null) {
            listener.onVerified(verified);
        }
    }

    /**
     * Passes null because this step collects no code; the check itself already happened in
     * onEvent.
     */
    @Override
    public void submit() {
        if (listener != null) {
            listener.onCodeEntered(null);
        }
    }
}
