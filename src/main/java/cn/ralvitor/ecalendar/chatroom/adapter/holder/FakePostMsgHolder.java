/*
 * Renders a "FakePostMsg" command message as a card with a rounded cover image, the content text
 * and the creation time shown relative to now. bindContent passes only an IMMessage whose
 * CommandAttachment bean has that type, then calls bindMessage and aligns the body by sender. A
 * tap on the card opens UserProfileActivity's thread list for the current user when the message is
 * the user's own, or for the friend uid taken from the adapter's friends relation otherwise.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.FakePostMsgAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class FakePostMsgHolder extends BaseMessageHolder {

    private View rootView;
    private ETNetworkImageView coverImage;
    private TextView titleView;// 内容
    private TextView tagView;// 标签

    public FakePostMsgHolder(Activity context, View view, BaseMessageListAdapter adapter) {
        super(context, view, adapter);
    }

    @Override
    protected void initContentView() {
        rootView = findView(R.id.rl_root_view);
        coverImage = (ETNetworkImageView) findView(R.id.iv_cover);
        tagView = (TextView) findView(R.id.tv_tag);
        titleView = (TextView) findView(R.id.tv_title);
        setBackground(rootView);
        setContentWidth(rootView);
    }

    @Override
    protected void bindContent(Object data, int position) {
        if (!(data instanceof IMMessage)) {
            return;
        }
        IMMessage message = (IMMessage) data;
        MsgAttachment attachment = message.getAttachment();
        if (!(attachment instanceof CommandAttachment)) {
            return;
        }

        IAttachmentBean bean = ((CommandAttachment) attachment).getAttachmentBean();
        if (bean == null) {
            return;
        }

        // Comparing from the constant side rejects a null type instead of throwing; the cast below
        // relies on this check.
        if (!"FakePostMsg".equals(bean.getType())) {
            return;
        }

        FakePostMsgAttachmentBean fakePostBean = (FakePostMsgAttachmentBean) bean;
        bindMessage(message);

        // Own messages go to the left and others to the right.
        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
        }

        // The display mode and a 3dp corner radius are applied on every bind; the radius is
        // converted with the application context.
        coverImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        coverImage.setImageRoundedPixel(CommonUtils.dpToPx(ApplicationManager.appContext, 3));
        coverImage.loadImage(fakePostBean.getImageUrl(), -3);
        titleView.setText(fakePostBean.getContent());
        tagView.setText(CommonUtils.formatRelativeTime(fakePostBean.getCreateTime()));

        rootView.setOnClickListener(v -> {
            // Nothing opens once the activity is no longer alive.
            if (CommonUtils.isContextAlive(activity)) {
                String uid = "";
                // Any exception while reading the uid is caught and uid stays "", and the profile
                // screen is still opened with that empty uid.
                try {
                    // isSelfMessage is evaluated when the tap happens, not when the card was
                    // bound.
                    uid = isSelfMessage()
                            ? UserPrefs.getInstance(activity).getUserUid()
                            : adapter.getFriendsRelation().data.friend_uid;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UserProfileActivity.openLifeMyThreadActivity(activity, "", uid, 0);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_fake_post;
    }
}
