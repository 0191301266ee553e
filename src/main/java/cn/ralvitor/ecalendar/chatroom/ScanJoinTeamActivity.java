/*
 * Shows a group's join QR code, name and number, and offers two ways to share it. gotoActivity
 * ignores an empty groupId; onCreate reads the id, binds the views and calls loadShareInfo, which
 * fetches the group card and, on success, stores it in shareInfo and renders it. When the fetch
 * has no data, fails or errors, the loading view is hidden and the QR refresh button appears;
 * tapping it hides the button and fetches again. Both share actions depend on shareInfo, so
 * neither shows anything until a load has succeeded.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.TeamShareResultBean;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.BarcodeUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.TeamInviteShareDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class ScanJoinTeamActivity extends EFragmentActivity implements View.OnClickListener {

    private ETIconButtonTextView backButton;
    private String groupId;
    private ImageView qrImage;
    private TextView nameView, idView, weliShareView, moreShareView;
    private LoadingView loadingView;
    /**
     * Null until the first successful load; the share actions read it.
     */
    private TeamShareResultBean.TeamShareInfo shareInfo;
    /**
     * Created on first use and reused afterwards, as is sharePopWindow.
     */
    private TeamInviteShareDialog messageDialog;
    private ImageView qrRefreshButton;
    private SharePopWindow sharePopWindow;

    public static void gotoActivity(Activity act, String groupId) {
        // A null or empty id returns without starting the screen.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Intent intent = new Intent(act, ScanJoinTeamActivity.class);
        intent.putExtra("groupId", groupId);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_join_team);
        if (getIntent() != null) {
            groupId = getIntent().getStringExtra("groupId");
            // A missing or empty id finishes the screen.
            if (TextUtils.isEmpty(groupId)) {
                finish();
            }
        }
        initViews();
        loadShareInfo();

    }

    private void initViews() {
        applyGroupTheme((ViewGroup) findViewById(R.id.ll_root));
        backButton = findViewById(R.id.button_back);
        qrImage = findViewById(R.id.iv_qr);
        loadingView = findViewById(R.id.loadingView);
        nameView = findViewById(R.id.tv_name);
        qrRefreshButton = findViewById(R.id.iv_qr_refresh);
        idView = findViewById(R.id.tv_id);
        moreShareView = findViewById(R.id.tv_share_more);
        weliShareView = findViewById(R.id.tv_share_weli);
        weliShareView.setOnClickListener(this);
        moreShareView.setOnClickListener(this);
        qrRefreshButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Tapping the loading view's error state runs the whole fetch again.
        loadingView.setClicklistener(() -> loadShareInfo());
        loadingView.setErrorText("加载失败，点击重试");
        // Reports a view event for each share entry, using the same ids that onClick reports for
        // their clicks.
        EventReporter.report("view", -53021L, 35, 0, "", "");
        EventReporter.report("view", -53022L, 35, 0, "", "");

    }

    private void showShareInfo(TeamShareResultBean.TeamShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        // Each field is set only when present, so a blank name or id leaves the view as it was.
        if (nameView != null && !TextUtils.isEmpty(shareInfo.name)) {
            nameView.setText(shareInfo.name);
        }
        showQrCode(shareInfo.qr_code_link);
        if (idView != null && !TextUtils.isEmpty(shareInfo.id)) {
            idView.setText("群号：" + shareInfo.id);
        }
    }

    private void loadShareInfo() {
        loadingView.showLoading();
        // The handlers below decide whether the card is shown or the QR refresh button is offered.
        GroupApi.fetchGroupCardInfo(this, groupId, new NetRequestHelper.ContextCallback(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleEmpty((TeamShareResultBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleResult((TeamShareResultBean) response);
            }

            public void handleResult(@NonNull TeamShareResultBean response) {
                if (response.data != null) {
                    showShareInfo(response.data);
                    if (loadingView != null) {
                        loadingView.hideLoading();
                    }

                } else {
                    handleEmpty(response);
                }
            }

            // When there is no data, the refresh button is shown in place of the loading view's
            // error state.
            public void handleEmpty(@NonNull TeamShareResultBean response) {
                if (qrRefreshButton != null) {
                    qrRefreshButton.setVisibility(View.VISIBLE);
                }
                if (loadingView != null) {
                    loadingView.hideLoading();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error does the same as an empty result and also shows a toast.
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

    private void showQrCode(String qrCodeLink) {
        if (qrImage != null && !TextUtils.isEmpty(qrCodeLink)) {
            // The QR bitmap is square: 175dp is converted to pixels and used for both sides.
            int qrWidth = CommonUtils.dpToPx(this, 175f);
            int qrHeight = qrWidth;
            Bitmap qyBm = BarcodeUtils.createQrCode(qrCodeLink, qrWidth, qrHeight);
            qrImage.setImageBitmap(qyBm);
        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            finish();
        } else if (v.getId() == R.id.iv_qr_refresh) {
            if (qrRefreshButton != null) {
                // The button stays hidden while loading and handleEmpty or onError shows it again
                // if the fetch fails.
                qrRefreshButton.setVisibility(View.GONE);
            }
            loadShareInfo();
        } else if (v.getId() == R.id.tv_share_more) {
            // The extra share option needs a loaded share link; without one the tap does nothing.
            if (shareInfo != null && !TextUtils.isEmpty(shareInfo.share_link)) {
                EventReporter.report("click", -53022L, 35, 0, "", "");
                showMessageDialog(shareInfo.share_link);
            }

        } else if (v.getId() == R.id.tv_share_weli) {
            // The click is reported even when showSharePopWindow ends up showing nothing.
            EventReporter.report("click", -53021L, 35, 0, "", "");
            showSharePopWindow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -53020L, 35, 0, "", "");
    }

    /**
     * The dialog is built on the first call with the link passed then; later calls show that same
     * dialog instance.
     */
    public void showMessageDialog(String share_link) {
        if (messageDialog == null) {
            messageDialog = new TeamInviteShareDialog(this, share_link, "LOCAL");
        }
        messageDialog.show();
    }

    private void showSharePopWindow() {
        if (sharePopWindow == null) {
            sharePopWindow = new SharePopWindow(this, "ContactStyle");
            sharePopWindow.setCustomStats("click", -530210L, 35, "");
        }
        // The share source is set on every call, but the window opens only when a loaded shareInfo
        // has a name; empty intro and avatar are sent as blank strings.
        sharePopWindow.setShareSource("ShareGroupInfo", groupId);
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.name)) {
            sharePopWindow.setShareContent(shareInfo.name, shareInfo.intro == null ? "" : shareInfo.intro, shareInfo.avatar == null ? "" : shareInfo.avatar, "");
            sharePopWindow.show();
        }
    }
}
