/*
 * Shows a bottom sheet of share targets for a group invite and hands the invite text to the chosen
 * platform. The constructor sets the layout. initViews then sets the tip text by group type and
 * fills a horizontal RecyclerView from getSharePlatforms, whose list also depends on the group
 * type. A row click looks up the item by index in the adapter and passes its key to shareTo, which
 * dismisses the dialog first and then starts the matching share. The group type decides which
 * targets appear and whether a share event is reported.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.ScreenShot;
import cn.ralvitor.ecalendar.common.SpaceItemDecoration;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.ralvitor.ecalendar.tools.coin.CoinLoginHelper;
import cn.ralvitor.ecalendar.tools.coin.award.ShareHelper;
import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.ralvitor.ecalendar.tools.share.SharePlatformUtils;
import cn.ralvitor.ecalendar.tools.share.WeiBoShareActivity;
import cn.ralvitor.ecalendar.tools.share.contacts.SharePlatformAdapter;
import cn.lannenia.story.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享邀请dialog
 */
public class TeamInviteShareDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Application context, used for the adapter, the layout manager, toasts and the package check;
     * the activity is what starts the share screens.
     */
    private Context appContext;
    private Activity activity;
    private View rootLayout;
    public TextView cancelView;
    public TextView shareTipView;

    public static String shareTitle;
    private String shareContent;
    /**
     * Decides the tip text, the offered platforms and whether shareTo reports an event.
     */
    private String groupType;

    private List<SharePlatformUtils.SharePlatformItem> sharePlatforms;
    private RecyclerView shareRecyclerView;
    private SharePlatformAdapter shareAdapter;

    public TeamInviteShareDialog(Activity activity, String shareContent,String groupType) {
        super(activity, R.style.no_background_dialog);
        this.appContext = activity.getApplicationContext();
        this.groupType = groupType;
        this.activity = activity;
        this.shareContent = shareContent;
        setContentView(R.layout.team_invite_share_dialog);
        initViews();
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;

        lp.width = AppConstants.screenWidth;
        window.setAttributes(lp);

    }

    /**
     * Resolves the tapped index to a platform item through the adapter; a null item is ignored.
     */
    ViewIndexListener itemClickListener = new ViewIndexListener() {
        @Override
        public void onItemClick(View view, int index) {

            final SharePlatformUtils.SharePlatformItem item = shareAdapter.getItem(index);
            if (item == null) {
                return;
            }
            shareTo(view, item.key);
        }
    };

    private void initViews() {

        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        shareTipView = findViewById(R.id.tv_fetch_share_share);
        // Poi and local groups each get their own tip; other types keep the layout's default text.
        if (GroupInfo.isPoiGroup(groupType)) {
            shareTipView.setText("邀请成功后，将默认成为你的好友，你可以获得邀请好友的所有奖励，好友不会默认进入此小队");
        } else if (GroupInfo.isLocalGroup(groupType)) {
            shareTipView.setText("你可以分享给你的朋友使用微鲤看看并加入该群");
        }

        rootLayout = findViewById(R.id.linearLayout_root);
        rootLayout.setOnClickListener(this);

        // Outside taps dismiss, and taps on the root layout also dismiss through onClick.
        setCanceledOnTouchOutside(true);
        setupShareList();
    }

    /**
     * Rebuilds the list on every call, clearing one reused ArrayList first so repeated calls add
     * no duplicates. A local group gets two entries, wx and qq; any other type gets six, in the
     * order wx, pyq, qq, sina, sms, other.
     */
    public List<SharePlatformUtils.SharePlatformItem> getSharePlatforms() {
        if (sharePlatforms == null) {
            sharePlatforms = new ArrayList<>();
        }

        sharePlatforms.clear();

        final SharePlatformUtils.SharePlatformItem weixin = new SharePlatformUtils.SharePlatformItem("wx",
                R.drawable.icon_share_weixin, "微信");
        sharePlatforms.add(weixin);

        if (!GroupInfo.isLocalGroup(groupType)) {
            final SharePlatformUtils.SharePlatformItem pengyouquan = new SharePlatformUtils.SharePlatformItem("pyq",
                    R.drawable.icon_share_pengyouquan, "朋友圈");
            sharePlatforms.add(pengyouquan);
        }

        final SharePlatformUtils.SharePlatformItem qq = new SharePlatformUtils.SharePlatformItem("qq",
                R.drawable.icon_share_qq, "QQ好友");
        sharePlatforms.add(qq);

        if (!GroupInfo.isLocalGroup(groupType)) {
            final SharePlatformUtils.SharePlatformItem sina = new SharePlatformUtils.SharePlatformItem("sina",
                    R.drawable.icon_share_weibo, "新浪微博");
            sharePlatforms.add(sina);

            final SharePlatformUtils.SharePlatformItem message = new SharePlatformUtils.SharePlatformItem("sms",
                    R.drawable.icon_share_message, "短信");
            sharePlatforms.add(message);

            final SharePlatformUtils.SharePlatformItem other = new SharePlatformUtils.SharePlatformItem("other",
                    R.drawable.icon_share_other, "其他");
            sharePlatforms.add(other);
        }
        return sharePlatforms;
    }

    private void setupShareList() {
        final List<SharePlatformUtils.SharePlatformItem> listItems = getSharePlatforms();

        shareRecyclerView = findViewById(R.id.rv_share_options);
        setupRecyclerView(shareRecyclerView);

        // The adapter holds the same list instance that getSharePlatforms fills, so a later call
        // to that method changes the adapter's data.
        shareAdapter = new SharePlatformAdapter(appContext, listItems);
        shareAdapter.setOnItemClickListener(itemClickListener);
        shareRecyclerView.setAdapter(shareAdapter);

    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                0,
                CommonUtils.dpToPx(appContext, 7),
                15,
                15));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Dismisses first, then branches on the key; an unknown key shares nothing.
     */
    private void shareTo(View view, String key) {
        dismiss();

        if ("wx".equals(key)) {
            CoinLoginHelper.shareToWechat(activity, null, shareContent);
        } else if ("pyq".equals(key)) {

            // Saves an invite image and shares it only when the saved file exists; otherwise it
            // shows the share_fail toast.
            ShareHelper.shareInviteImage(activity, new ScreenShot.SaveCallback() {
                @Override
                public void onSaved(File file) {
                    if (file == null || !file.exists()) {
                        CommonUtils.showResToastCompat(appContext, R.string.share_fail);
                        return;
                    }
                    CoinLoginHelper.shareToMoments(activity, file, ShareHelper.buildShareText(appContext));
                }
            });
        } else if ("sina".equals(key)) {

            // Stops with a toast when the named package is not installed, which also skips the
            // report below.
            if (!CommonUtils.isPackageInstalled(appContext, "com.sina.weibo")) {
                CommonUtils.showResToastCompat(appContext, R.string.weibo_not_installed);
                return;
            }
            WeiBoShareActivity.shareMsg2WeiBo(activity, shareContent, "");
        } else if ("qq".equals(key)) {
            ShareManager.shareToQq((Context) activity, shareContent);
        } else if ("sms".equals(key)) {
            // Opens an SMS composer with no recipient and the invite text in sms_body.
            Uri smsUri = Uri.parse("smsto:");
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.putExtra("sms_body", shareContent);
            activity.startActivity(sendIntent);
        } else if ("other".equals(key)) {
            ShareManager.shareToSystem(activity, shareContent);
        }

        // Only local groups send the share report, and only after the share call has been made.
        if (GroupInfo.isLocalGroup(groupType)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("share_to","weixin");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("share", -530220L, 35, 0, "", "" + jsonObject);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel and the root layout both only dismiss; other ids are ignored.
        switch (v.getId()) {
            case R.id.tv_cancel:
            case R.id.linearLayout_root:
                dismiss();
                break;
            default:
                break;
        }
    }
}
