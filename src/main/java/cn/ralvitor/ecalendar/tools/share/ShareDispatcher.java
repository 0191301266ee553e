/*
 * Fans one shared item out to a list of chat contacts as instant-message command attachments. The
 * public entry point checks its inputs, strips a placeholder from the title, then picks a builder
 * by a string share id. Each builder copies fields from the ShareManager into an attachment bean
 * and hands it to sendToContact once per contact. Each send is posted to a Handler with a
 * one-second delay and carries sender and group details built by buildSessionParam, so the success
 * toast appears before any message actually goes out.
 */
package cn.ralvitor.ecalendar.tools.share;

import android.os.Handler;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.chat.HotActiveAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareGroupAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareImageAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareLinkAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareQaAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareSubjectAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareVideoAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.net.QuesDetailBean;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ChatUserInfo;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;

/**
 * Stateless helper with only static methods; all data arrives through the ShareManager and the
 * contact list.
 */
public class ShareDispatcher {
    /**
     * Shows a toast and sends nothing when the manager is null or the contact list is null or
     * empty; otherwise it changes manager.title in place before dispatching. For example, "Join me
     * $invite_code$" becomes "Join me " with the placeholder removed, and that edit stays on the
     * manager after the call.
     */
    public static void share(String shareId, List<RecentContactsResultBean.RecentContactsBean> contacts, ShareManager manager, int type, long itemId) {
        if (manager == null) {
            CommonUtils.showToast("没有要分享的内容");
            return;
        }
        if (contacts != null && !contacts.isEmpty()) {
            // Drop the invite-code placeholder from the title before sharing
            if (!TextUtils.isEmpty(manager.title) && manager.title.contains("$invite_code$")) {
                manager.title = manager.title.replace("$invite_code$", "");
            }
            // Only "ShareCommon" and unknown ids reach shareLink, so any new share id needs its
            // own case or it is sent as a plain link; type is used only on the link path and
            // itemId only on the link and video paths.
            switch (shareId) {
                case "ShareCommon":
                    shareLink(contacts, manager, type, itemId);
                    break;
                case "ShareUrl":
                    shareUrl(contacts, manager);
                    break;
                case "ShareTheme":
                    shareSubject(contacts, manager);
                    break;
                case "ShareImage":
                    shareImage(contacts, manager);
                    break;

                case "ShareVideo":
                    shareVideo(contacts, manager, itemId);
                    break;
                case "ShareQues":
                    shareQa(contacts, manager);
                    break;
                case "ShareGroupInfo":
                    shareGroupInfo(contacts, manager);
                    break;
                default:
                    shareLink(contacts, manager, type, itemId);
                    break;
            }
        } else {
            CommonUtils.showToast("请选择要分享的好友");
        }
    }

    /**
     * Maps the manager's id, title, image and desc onto group fields, so manager.title is taken as
     * the group name here.
     */
    private static void shareGroupInfo(
            List<RecentContactsResultBean.RecentContactsBean> contacts, ShareManager manager) {
        ShareGroupAttachmentBean groupAddAttBean = new ShareGroupAttachmentBean();
        groupAddAttBean.groupId = manager.id;
        groupAddAttBean.groupName = manager.title;
        groupAddAttBean.groupAvatar = manager.getImageUrl();
        groupAddAttBean.groupDesc = manager.desc;
        for (RecentContactsResultBean.RecentContactsBean contactsBean : contacts) {
            sendToContact(contactsBean, groupAddAttBean);
        }
        CommonUtils.showToastRes(R.string.share_success);
    }

    private static void shareUrl(
            List<RecentContactsResultBean.RecentContactsBean> contacts, ShareManager manager) {
        HotActiveAttachmentBean hotActiveAtt = new HotActiveAttachmentBean();
        // An empty or null title falls back to desc, while the attachment's own desc is always the
        // fixed app string resource rather than the manager's desc.
        if (TextUtils.isEmpty(manager.title)) {
            hotActiveAtt.setTitle(manager.desc);
        } else {
            hotActiveAtt.setTitle(manager.title);
        }
        hotActiveAtt.setImageUrl(manager.getImageUrl());
        hotActiveAtt.setScheme(manager.scheme);
        hotActiveAtt.setDesc(ApplicationManager.getInstance().getString(R.string.share_from_wl));
        for (RecentContactsResultBean.RecentContactsBean contactsBean : contacts) {
            sendToContact(contactsBean, hotActiveAtt);
        }
        CommonUtils.showToastRes(R.string.share_success);
    }

    private static void shareVideo(
            List<RecentContactsResultBean.RecentContactsBean> contacts, ShareManager manager, long itemId) {
        ShareVideoAttachmentBean videoShareInfo = new ShareVideoAttachmentBean();
        videoShareInfo.postId = manager.id;
        videoShareInfo.itemId = itemId;
        videoShareInfo.content = manager.title;
        videoShareInfo.imgUrl = manager.getImageUrl();
        videoShareInfo.viewCount = manager.viewCount;
        // Turns seconds into milliseconds, e.g. 90 becomes 90000; the long literal makes the
        // product a long.
        videoShareInfo.duration = manager.durationSec * 1000L;
        videoShareInfo.videoType = manager.videoType;
        for (RecentContactsResultBean.RecentContactsBean contactsBean : contacts) {
            sendToContact(contactsBean, videoShareInfo);
        }
        CommonUtils.showToastRes(R.string.share_success);
    }

    /**
     * Builds the generic link card; post records the caller's type value, and videoDuration is
     * copied as-is, unlike the converted duration on the video path.
     */
    private static void shareLink(
            List<RecentContactsResultBean.RecentContactsBean> contacts, ShareManager manager, int type, long itemId) {
        ShareLinkAttachmentBean sbean = new ShareLinkAttachmentBean();
        sbean.post = type;
        sbean.id = manager.id;
        sbean.videoDuration = manager.videoDuration;
        sbean.itemId = itemId;
        String title = manager.title;
        String desc = manager.desc;
        sbean.title = title;
        // Content falls back from desc to title to a fixed resource string. For example, desc ""
        // with title "Party" gives content "Party", and both empty give the app string.
        if (!TextUtils.isEmpty(desc)) {
            sbean.content = desc;
        } else if (!TextUtils.isEmpty(title)) {
            sbean.content = title;
        } else {
            sbean.content = ApplicationManager.getInstance().getString(R.string.share_from_wl);
        }
        sbean.scheme = manager.scheme;
        sbean.imageUrl = manager.getImageUrl();
        for (RecentContactsResultBean.RecentContactsBean contactsBean : contacts) {
            sendToContact(contactsBean, sbean);
        }
        CommonUtils.showToastRes(R.string.share_success);
    }

    // Sends the attachment to a group or a single contact after a one-second delay
    private static void sendToContact(RecentContactsResultBean.RecentContactsBean contactsBean, IAttachmentBean bean) {
        // A Handler built with no arguments attaches to the calling thread's Looper, so this
        // method must be called from a thread that has one; each contact gets its own delayed
        // post, all firing about one second after scheduling.
        new Handler().postDelayed(() -> {
            // Group contacts go to a Team session keyed by im_group_id with the contact's name
            // passed along; every other value of friends_type goes to a P2P session keyed by
            // nim_account_id with a null name.
            if ("GROUP".equals(contactsBean.friends_type)) {
                // buildSessionParam runs inside the delayed task, so the sender details are read
                // from preferences when the message is sent, not when the share was started.
                ImMessageUtil.sendMessage(ImMessageUtil.createCommandMessage(SessionTypeEnum.Team, contactsBean.im_group_id, bean, buildSessionParam(contactsBean)), false, contactsBean.name, true);
            } else {
                ImMessageUtil.sendMessage(ImMessageUtil.createCommandMessage(SessionTypeEnum.P2P, contactsBean.nim_account_id, bean, buildSessionParam(contactsBean)), false, null, true);
            }
        }, 1000);
    }

    /**
     * The subject card has no separate description, so the title fills both title and content.
     */
    private static void shareSubject(
            List<RecentContactsResultBean.RecentContactsBean> contacts, ShareManager manager) {
        ShareSubjectAttachmentBean bean = new ShareSubjectAttachmentBean();
        bean.id = manager.id;
        bean.title = manager.title;
        bean.content = manager.title;
        bean.scheme = manager.scheme;
        bean.imageUrl = manager.getImageUrl();
        for (RecentContactsResultBean.RecentContactsBean contactsBean : contacts) {
            sendToContact(contactsBean, bean);
        }
        CommonUtils.showToastRes(R.string.share_success);
    }

    /**
     * The image path is first passed through manager.loadImage, and the attachment is built only
     * from the URL returned in the callback, so nothing is sent until that call reports back.
     */
    private static void shareImage(
            List<RecentContactsResultBean.RecentContactsBean> contacts, ShareManager manager) {
        manager.loadImage(manager.getImagePath(), new ShareManager.ShareContentCallback() {
            @Override
            public void onSuccess(String url) {
                // Work moves to the main thread before sendToContact creates its Handlers, which
                // gives them the main Looper, and the toasts are shown from there as well.
                ApplicationManager.runOnMainThread(() -> {
                    if (TextUtils.isEmpty(url)) {
                        MLog.e("要分享的图片路径不存在");
                        CommonUtils.showToast("分享失败");
                        return;
                    }
                    ShareImageAttachmentBean attachmentBean = new ShareImageAttachmentBean();
                    attachmentBean.imageUrl = url;
                    // Width and height come from the manager rather than from the loaded image, so
                    // they must already be set on the manager before the share starts.
                    attachmentBean.width = manager.imageWidth;
                    attachmentBean.height = manager.imageHeight;
                    for (RecentContactsResultBean.RecentContactsBean contactsBean : contacts) {
                        sendToContact(contactsBean, attachmentBean);
                    }
                    CommonUtils.showToastRes(R.string.share_success);
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                CommonUtils.showToast("分享失败");
            }
        });
    }

    private static void shareQa(List<RecentContactsResultBean.RecentContactsBean> contacts, ShareManager manager) {
        ShareQaAttachmentBean quesShareInfo = new ShareQaAttachmentBean();
        Object extra = manager.extra;
        // Messages go out only when extra holds a QuesDetailBean; any other value, including null,
        // sends nothing.
        if (extra instanceof QuesDetailBean) {
            QuesDetailBean detailBean = (QuesDetailBean) extra;
            quesShareInfo.setGold(detailBean.reward_money);
            quesShareInfo.setDesc("");
            quesShareInfo.setContent(detailBean.content);
            quesShareInfo.setTitle(detailBean.title);
            quesShareInfo.setId(detailBean.id);
            // Lon is parsed before lat, so a bad lon skips both, while a bad lat leaves lon set.
            // For example, lon "abc" throws NumberFormatException and neither is set, and a null
            // lat throws NullPointerException after lon was stored; either way the question is
            // still sent.
            try {
                quesShareInfo.setLon(Double.parseDouble(detailBean.lon));
                quesShareInfo.setLat(Double.parseDouble(detailBean.lat));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            for (RecentContactsResultBean.RecentContactsBean contactsBean : contacts) {
                sendToContact(contactsBean, quesShareInfo);
            }
        }
        CommonUtils.showToastRes(R.string.share_success);
    }


    /**
     * Combines the current user's identity fields from SettingsCache and UserPrefs with the target
     * contact's group fields into one ChatUserInfo for the outgoing message.
     */
    static ChatUserInfo buildSessionParam(RecentContactsResultBean.RecentContactsBean contactsBean) {
        String myImUserId = SettingsCache.getInstance(ApplicationManager.appContext).getUserId();
        String myImUserName = UserPrefs.getInstance(ApplicationManager.appContext).getUserName();
        String myImUserAvatar = UserPrefs.getInstance(ApplicationManager.appContext).getAvatar();
        String myProvince = UserPrefs.getInstance(ApplicationManager.appContext).getLv();
        String myCity = UserPrefs.getInstance(ApplicationManager.appContext).getLvIcon();
        String myDistrict = UserPrefs.getInstance(ApplicationManager.appContext).getMedalName();
        String myStreet = UserPrefs.getInstance(ApplicationManager.appContext).getMedalIcon();
        // The empty-string concatenation turns the stored sex into a String.
        String client_id = "" + UserPrefs.getInstance(ApplicationManager.appContext).getUserSex();
        // Fall back to the default avatar when none is set or it is not a web address
        if (TextUtils.isEmpty(myImUserAvatar) || !myImUserAvatar.startsWith("http")) {
            myImUserAvatar = ImMessageUtil.getDefaultAvatarUrl();
        }
        // The arguments are positional, so their order must match the ChatUserInfo constructor:
        // the eight sender values first, then false, then the four local values read from
        // UserPrefs, then six fields of the contact.
        return new ChatUserInfo(myImUserId, myImUserName, myImUserAvatar, client_id, false, myProvince, myCity, myDistrict, myStreet, contactsBean.group_id, contactsBean.name, contactsBean.im_group_id, contactsBean.avatar, contactsBean.group_type, contactsBean.session_label_text, contactsBean.session_label_color);
    }
}
