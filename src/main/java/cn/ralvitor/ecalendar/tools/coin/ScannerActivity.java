/*
 * A screen that runs a QR-only camera scanner and sends each decoded text to
 * FriendshipNetUnit.parseFriendshipQr. On a usable answer it opens the returned scheme or web link
 * and closes. Otherwise it shows a tip or toast and restarts the preview. handlingResult lets only
 * one decoded result be handled at a time. scanFrame, recorded when the scanner reports its frame,
 * positions the tip beneath it. A camera failure swaps the flow for a dialog that ends the
 * activity from either button.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.FriendshipParseInfoBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.coin.api.FriendshipNetUnit;
import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.zxing.scanner.OnScannerCompletionListener;
import com.zxing.scanner.ScannerOptions;
import com.zxing.scanner.ScannerView;

public class ScannerActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback, OnScannerCompletionListener {
    /**
     * The handler is used only to post a delayed hide of the tip view, which is why onMessage is
     * empty.
     */
    private HandlerUtils.WeakHandler scanHandler = new HandlerUtils.WeakHandler(this);
    private TextView tipView;
    /**
     * Null until onScanFrameReady fires, and showTip does nothing while it is null.
     */
    private Rect scanFrame;
    /**
     * True from an accepted decode until onFinish or onError of its request. Decodes that arrive
     * in that time are dropped.
     */
    private boolean handlingResult = false;
    private ImageView backButton;
    private ScannerView scannerView;
    private TextView addFriendsView;
    private RelativeLayout titleBar;

    public static void gotoActivity(Activity context) {
        Intent mIntent = new Intent(context, ScannerActivity.class);
        context.startActivity(mIntent);
    }

    @Override
    protected boolean shouldTintStatusBar() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        initViews();
    }


    private void initViews() {
        clearGroupBackground((ViewGroup) findViewById(R.id.rl_root));
        tipView = findViewById(R.id.tv_unsupported_tip);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        scannerView = findViewById(R.id.scanner_view);
        titleBar = findViewById(R.id.rl_title_bar);
        addFriendsView = findViewById(R.id.tv_add_friends);
        addFriendsView.setOnClickListener(this);
        // On Lollipop and above, the navigation bar takes the same translucent color as the
        // scanner mask.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(this.getResources().getColor(R.color.color_111111_60));
        }
        // The title bar is rebuilt at 46dp high with a top margin equal to the status bar height,
        // so it sits below the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int toolbarHeight = CommonUtils.dpToPx(this, 46f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    toolbarHeight);
            layoutParams.topMargin = CommonUtils.getStatusBarHeight(this);
            titleBar.setLayoutParams(layoutParams);
        }

        scannerView.setOnScannerCompletionListener(this);

        // Only QR_CODE is decoded, and the mask color matches the navigation bar color set above.
        ScannerOptions.Builder options = new ScannerOptions.Builder();
        options.setFrameCornerColor(0x907E7E7E).setFrameStrokeWidth(1.5f).setFrameCornerWidth(2).setFrameStrokeColor(0xFFD8D8D8)
                .setFrameCornerInside(true).setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.scanner_laster)
                .setBarcodeFormats(new BarcodeFormat[]{BarcodeFormat.QR_CODE}).setTipText("扫描朋友的二维码\n即可添加好友或加入群聊").setTipTextSize(15).setTipTextToFrameMargin(25).setTipTextColor(getResources().getColor(R.color.white_60)).setMaskColor(getResources().getColor(R.color.color_111111_60));
        scannerView.setScannerOptions(options.build());
    }

    @Override
    protected void onResume() {
        // The scanner view is resumed before the activity's own super call, and onPause pauses it
        // the same way.
        if (scannerView != null) {
            scannerView.onResume();
        }
        super.onResume();
        EventReporter.report("page_view", -11120L, 35, 0, "", "");
    }

    @Override
    protected void onPause() {
        if (scannerView != null) {
            scannerView.onPause();
        }
        super.onPause();
    }

    /**
     * The 5000 ms restart is scheduled for every decode, even one about to be dropped. The result
     * handlers below reschedule with 0 or 1000 ms.
     */
    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        if (scannerView != null) {
            scannerView.restartPreviewAfterDelay(5000);
        }
        if (handlingResult) return;
        vibrate();
        handlingResult = true;
        // Both outcome branches cast the response to FriendshipParseInfoBean, so they rely on
        // parseFriendshipQr producing that type.
        FriendshipNetUnit.parseFriendshipQr(this, rawResult.getText(), new NetRequestHelper.ContextCallback(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleScanStatus((FriendshipParseInfoBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleScanData((FriendshipParseInfoBean) response);
            }

            // Empty data shows a toast and restarts the preview at once. Non-empty data first goes
            // to handleScheme, then to a web view if it starts with http (https included), and
            // either path closes the screen. Any other non-empty data leaves the screen open, with
            // the preview coming back only through the 5000 ms restart.
            public void handleScanData(@NonNull FriendshipParseInfoBean bean) {
                if (tipView != null) {
                    tipView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(bean.data)) {
                    if (CommonUtils.handleScheme(ScannerActivity.this, bean.data)) {
                        ScannerActivity.this.finish();
                    } else if (bean.data.startsWith("http")) {
                        WebViewActivity.openWebView(ScannerActivity.this, bean.data);
                        ScannerActivity.this.finish();
                    }
                    EventReporter.report("click", -11121L, 35, 0, "", "{\"scan_evrmt\":1}");
                } else {
                    CommonUtils.showToast("扫码失败，请重试");
                    if (scannerView != null) {
                        scannerView.restartPreviewAfterDelay(0);
                    }
                }
            }

            public void handleScanStatus(@NonNull FriendshipParseInfoBean bean) {
                // Status 9041 shows its description as a tip under the frame and reports
                // scan_evrmt 0. Every other status toasts the description and reports 2. The 8408
                // to 8411 group differs from the default only in hiding the tip view first.
                switch (bean.status) {
                    case 9041: {
                        showTip(bean.desc);
                        EventReporter.report("click", -11121L, 35, 0, "", "{\"scan_evrmt\":0}");
                        break;
                    }
                    case 8409:
                    case 8411:
                    case 8408:
                    case 8410: {
                        if (tipView != null) {
                            tipView.setVisibility(View.GONE);
                        }
                        CommonUtils.showToast(bean.desc);
                        EventReporter.report("click", -11121L, 35, 0, "", "{\"scan_evrmt\":2}");
                        break;
                    }
                    default: {
                        EventReporter.report("click", -11121L, 35, 0, "", "{\"scan_evrmt\":2}");
                        CommonUtils.showToast(bean.desc);
                        break;
                    }
                }
                // Whatever the status, the preview comes back after one second.
                if (scannerView != null) {
                    scannerView.restartPreviewAfterDelay(1000);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the flag when the request completes, so the next decode is accepted.
                handlingResult = false;

            }

            // On a network failure the flag is cleared here as well, the preview restarts after
            // one second, and a generic network-error toast is shown.
            @Override
            public void onError(VolleyError error) {
                if (tipView != null) {
                    tipView.setVisibility(View.GONE);
                }
                handlingResult = false;
                if (scannerView != null) {
                    scannerView.restartPreviewAfterDelay(1000);
                }
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    @Override
    public void onMessage(Message msg) {

    }

    /**
     * An empty tip keeps whatever text the view already holds. Pending hide tasks are removed
     * first, so the newest tip always stays the full 5000 ms.
     */
    private void showTip(String tip) {
        if (scanFrame != null && tipView != null) {
            // For example, with a frame bottom of 800 px on a density-3 screen, 25dp is 75 px, so
            // topMargin becomes 875 px.
            int topMargin = scanFrame.bottom + CommonUtils.dpToPx(this, 25f);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
            layoutParams.topMargin = topMargin;
            tipView.setLayoutParams(layoutParams);
            if (!TextUtils.isEmpty(tip)) {
                tipView.setText(tip);
            }
            tipView.setVisibility(View.VISIBLE);
            if (scanHandler != null) {
                scanHandler.removeCallbacksAndMessages(null);
                scanHandler.postDelayed(() -> {
                    if (tipView != null) {
                        tipView.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        }
    }

    @Override
    public void onScanFrameReady(Rect frameRect) {
        this.scanFrame = frameRect;
    }

    /**
     * The title bar is hidden, and the dialog cannot be dismissed by back or by an outside touch.
     * Both buttons finish the activity; the positive one first opens the permission settings
     * through the application context.
     */
    @Override
    public void onCameraError() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }

        NoticeDialog noticeDialog = new NoticeDialog(this);
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setTouchDismissEnabled(false);
        noticeDialog.setMessage("打开相机失败，请检查相机权限或者重试");
        noticeDialog.setPositiveButtonColorRes("检查权限", R.color.blue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.openPermissionSettings(ApplicationManager.appContext);
                finish();
            }
        });
        noticeDialog.setNegativeButton("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noticeDialog.show();

    }

    private void vibrate() {

        //获取系统震动服务
        Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //震动200ms
        vib.vibrate(200);

    }

    /**
     * Back closes the screen. Add-friends opens ScanAddFriendsActivity with an empty argument and
     * leaves this scanner in the back stack.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.tv_add_friends: {
                ScanAddFriendsActivity.gotoActivity(this,"");
                break;
            }
        }
    }
}
