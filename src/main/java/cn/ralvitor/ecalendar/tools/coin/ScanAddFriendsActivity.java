/*
 * Shows the user's friend QR code together with their nickname and avatar, and offers a code
 * scanner and three share targets. loadQrCode fetches the friendship info for the stored uid. On
 * success it draws the QR bitmap locally from the returned text, and it schedules a REFRESH_WHAT
 * message on the weak handler for the server's expiry time. When that message arrives, onMessage
 * calls loadQrCode again, so the code keeps renewing itself until onDestroy clears the handler.
 * Failures reveal a refresh button. ScanAddFriendEvent pushes are received only between onStart
 * and onStop and go into a lazily created dialog.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.FriendshipInfoBean;
import cn.ralvitor.ecalendar.common.BarcodeUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.ScanAddFriendPushDialog;
import cn.ralvitor.ecalendar.eventbus.event.ScanAddFriendEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.coin.api.FriendshipNetUnit;
import cn.ralvitor.ecalendar.tools.coin.award.ShareHelper;
import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.ralvitor.ecalendar.utils.PermissionCallback;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanAddFriendsActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {

    private ETIconButtonTextView backButton;
    private ImageView scannerIcon;
    private ImageView qrImage;
    private LoadingView loadingView;
    private View qqShareButton;
    private View wechatShareButton;
    private View pyqShareButton;
    private TextView titleView;
    private ImageView qrRefreshButton;
    private ETNetworkImageView avatarView;
    private UserPrefs userPrefs;
    private TextView nameView;

    private ScanAddFriendPushDialog shareDialog;

    /**
     * Read from the "title" extra in onCreate. It is null when the extra is absent, which
     * TextUtils.isEmpty in initViews treats as empty, so the layout's title is kept.
     */
    private String intentTitle = "";

    /**
     * Stays empty until the server sends non-empty copywriter text. Until then the QQ and WeChat
     * shares fall back to ShareHelper.buildShareText.
     */
    private String shareText = "";
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    /**
     * The what code of the delayed refresh message. It is sent from handleFriendshipData and is
     * the only code onMessage acts on.
     */
    private final int REFRESH_WHAT = 16;

    /**
     * Puts the title under the "title" key, which onCreate reads back before building the views.
     */
    public static void gotoActivity(Activity activity, String title) {
        Intent intent = new Intent(activity, ScanAddFriendsActivity.class);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        userPrefs = UserPrefs.getInstance(getApplicationContext());
        // The title has to be read before initViews, because initViews applies it to the title
        // view.
        intentTitle = getIntent().getStringExtra("title");
        initViews();
        loadQrCode();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a page view is reported each time the screen comes back to the
        // foreground, not only on creation.
        EventReporter.report("page_view", -11110L, 35, 0, "", "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so push events are delivered only while the activity
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScanAddFriendEvent event) {
        // The dialog is created once and reused. While it is showing, a new push is dropped so the
        // displayed content is not replaced.
        if (event != null && event.pushBean != null) {
            if (shareDialog == null) {
                shareDialog = new ScanAddFriendPushDialog(this);
            }
            if (shareDialog.isShowing()) {
                return;
            }
            shareDialog.bindData(event.pushBean);
        }
    }

    private void initViews() {
        applyGroupTheme((ViewGroup) findViewById(R.id.ll_root));
        backButton = findViewById(R.id.button_back);
        scannerIcon = findViewById(R.id.iv_scanner);
        qrImage = findViewById(R.id.iv_qr);
        loadingView = findViewById(R.id.loadingView);
        qqShareButton = findViewById(R.id.tv_share_qq);
        wechatShareButton = findViewById(R.id.tv_share_wechat);
        pyqShareButton = findViewById(R.id.tv_share_pyq);
        titleView = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(intentTitle)) {
            titleView.setText(intentTitle);
        }
        nameView = findViewById(R.id.tv_name);
        qrRefreshButton = findViewById(R.id.iv_qr_refresh);
        avatarView = findViewById(R.id.iv_avatar);
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        qrRefreshButton.setOnClickListener(this::onClick);
        qqShareButton.setOnClickListener(this);
        wechatShareButton.setOnClickListener(this);
        pyqShareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        scannerIcon.setOnClickListener(this);
        loadingView.setClicklistener(() -> {
            loadQrCode();
        });
        loadingView.setErrorText("加载失败，点击重试");
        // The locally stored nickname and avatar are shown straight away. bindFriendInfo
        // overwrites them later with server values when those are non-empty.
        String userNick = UserPrefs.getInstance(this).getUserNick();
        if (!TextUtils.isEmpty(userNick)) {
            nameView.setText(userNick);
        }
        // A stored value of -1 means there is no default avatar resource, so the gray placeholder
        // is used instead.
        if (UserPrefs.getInstance(this).getDefaultAvatarRes() != -1) {
            avatarView.setImageResource(UserPrefs.getInstance(this).getDefaultAvatarRes());
        } else {
            avatarView.setImageResource(R.drawable.person_default_gray);
        }
    }

    /**
     * Only non-empty server fields replace what is on screen, so a missing nickname or avatar
     * keeps the local one. Each successful bind also reports a view event.
     */
    private void bindFriendInfo(FriendshipInfoBean.FriendshipInfo data) {
        if (nameView != null && !TextUtils.isEmpty(data.nick_name)) {
            nameView.setText(data.nick_name);
        }

        if (avatarView != null && !TextUtils.isEmpty(data.avatar)) {
            avatarView.loadImage(data.avatar, R.drawable.person_default_gray);
        }

        // showQrCode ignores empty text, so the previous bitmap, if any, stays in place.
        showQrCode(data.qr_friend_info);

        if (!TextUtils.isEmpty(data.copywriter)) {
            shareText = data.copywriter;
        }
        EventReporter.report("view", -11111L, 35, 0, "", "");
    }

    private void loadQrCode() {
        // The spinner is shown on every load, including the timed refreshes from onMessage.
        loadingView.showLoading();

        // The request is keyed by the stored user uid. A refused answer shows the retry button.
        FriendshipNetUnit.getFriendshipInfo(this, userPrefs.getUserUid(), new NetRequestHelper.ContextCallback(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                showRetryState((FriendshipInfoBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleFriendshipData((FriendshipInfoBean) response);
            }

            public void handleFriendshipData(@NonNull FriendshipInfoBean dataBean) {
                if (dataBean.data != null) {
                    if (handler != null) {
                        // expire_time from the server is an absolute millisecond timestamp, and
                        // the difference gives the wait until it expires. For example, an expiry
                        // 300000 ms from now sends the refresh after 300 s. An expiry that is
                        // already past schedules nothing.
                        long expire_time = dataBean.data.expire_time - System.currentTimeMillis();
                        if (expire_time > 0) {
                            handler.sendEmptyMessageDelayed(REFRESH_WHAT, expire_time);
                        }
                    }
                    bindFriendInfo(dataBean.data);
                    if (loadingView != null) {
                        loadingView.hideLoading();
                    }
                } else {
                    showRetryState(dataBean);
                }
            }

            // Leaves whatever QR code is already on screen and only exposes the refresh button and
            // hides the spinner.
            public void showRetryState(@NonNull FriendshipInfoBean dataBean) {
                if (qrRefreshButton != null) {
                    qrRefreshButton.setVisibility(View.VISIBLE);
                }
                if (loadingView != null) {
                    loadingView.hideLoading();
                }
            }

            // A transport error gets the same retry state as a refused answer, plus a
            // network-error toast.
            @Override
            public void onError(VolleyError error) {
                if (loadingView != null) {
                    loadingView.hideLoading();
                }
                if (qrRefreshButton != null) {
                    qrRefreshButton.setVisibility(View.VISIBLE);
                }
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    private void showQrCode(String qrText) {
        if (qrImage != null && !TextUtils.isEmpty(qrText)) {
            // The QR bitmap is a 175dp square, converted to pixels for this screen's density.
            int size = CommonUtils.dpToPx(this, 175);
            Bitmap bitmap = BarcodeUtils.createQrCode(qrText, size, size);
            qrImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            // The button is hidden while loading. Both failure paths make it visible again.
            case R.id.iv_qr_refresh:
                if (qrRefreshButton != null) {
                    qrRefreshButton.setVisibility(View.GONE);
                }
                loadQrCode();
                break;
            case R.id.iv_scanner:
                // The scanner opens only when the camera and external-storage permissions are both
                // granted. Otherwise both are requested together, and the callback decides what
                // happens.
                if (NetworkUtils.isPermissionGranted(this, Manifest.permission.CAMERA)
                        && NetworkUtils.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ScannerActivity.gotoActivity(ScanAddFriendsActivity.this);
                } else {
                    NetworkUtils.requestPermissions(this, new PermissionCallback() {
                        @Override
                        public void onResult(boolean isAllow) {
                            super.onResult(isAllow);
                            // The permission result can arrive after the activity has gone away.
                            // In that case no navigation or dialog is attempted.
                            if (!CommonUtils.isContextAlive(ScanAddFriendsActivity.this)) {
                                return;
                            }
                            if (isAllow) {
                                ScannerActivity.gotoActivity(ScanAddFriendsActivity.this);
                            } else {
                                // On denial, a non-dismissable dialog is shown whose button sends
                                // the user to the app's system settings.
                                NoticeDialog permissionDialog = new NoticeDialog(ScanAddFriendsActivity.this);
                                permissionDialog.setCancelable(false);
                                permissionDialog.setCanceledOnTouchOutside(false);
                                permissionDialog.setTouchDismissEnabled(false);
                                permissionDialog.setMessage("我们需要获取您的照相机权限,否则您可能无法正常使用示例应用");
                                permissionDialog.setPositiveButtonColorRes("确定", R.color.blue, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NetworkUtils.openAppSettings(ScanAddFriendsActivity.this);
                                    }
                                });
                                permissionDialog.show();
                            }
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // The scanner click is reported here, whether or not permission was already
                // granted.
                EventReporter.report("click", -11111L, 35, 0, "", "");
                break;
            case R.id.tv_share_pyq:
                EventReporter.report("click", -11114L, 35, 0, "", "");
                // The invite image is built asynchronously and handed back as a file. A null or
                // missing file ends in a share-failure toast. This target always uses
                // buildShareText, not the server copywriter.
                ShareHelper.shareInviteImage(this, file -> {
                    if (file != null && file.exists()) {
                        CoinLoginHelper.shareToMoments(this, file, ShareHelper.buildShareText(this));
                    } else {
                        CommonUtils.showResToast(R.string.share_fail);
                    }
                });
                break;
            case R.id.tv_share_qq:
                EventReporter.report("click", -11115L, 35, 0, "", "");
                ShareManager.shareToQq((Context) this, TextUtils.isEmpty(shareText) ? ShareHelper.buildShareText(this) : shareText);
                break;
            case R.id.tv_share_wechat:
                EventReporter.report("click", -11113L, 35, 0, "", "");
                // WeChat receives no image file, only the text. The text is the server copywriter
                // when present, otherwise the built text.
                CoinLoginHelper.shareToWechat((Activity) this, (File) null, TextUtils.isEmpty(shareText) ? ShareHelper.buildShareText(this) : shareText);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == REFRESH_WHAT) {
            loadQrCode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending message, including a scheduled expiry refresh, so loadQrCode is
        // not called after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
