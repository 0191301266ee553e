/*
 * Binds an invite-code card in the red-packet style. It reads invite_code from the attachment URL,
 * shows it in the description, picks a received or unclaimed look, and reports a view event.
 * Tapping the card sends a logged-out user to login and otherwise calls onInviteClick, which
 * reports a click and hands the URL to handleScheme. Both events use the first qas entry's cid and
 * an imtype of volunteer or friend taken from the adapter's friend relation.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.bean.gson.chat.SkillLinkAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入邀请码
 */
public class InputInviteCodeHolder extends BaseRedPacketMessageHolder {

  public InputInviteCodeHolder(Activity activity, View itemView,
      BaseMessageListAdapter adapter) {
    super(activity, itemView, adapter);
  }

  @Override
  protected void bindRedPacket(IMMessage item, IAttachmentBean attachment, int position) {
    // Other attachment types return before bindMessage, leaving the views as they were.
    if (!(attachment instanceof SkillLinkAttachmentBean)) {
      return;
    }
    final SkillLinkAttachmentBean mAttachment = (SkillLinkAttachmentBean) attachment;
    bindMessage(item);
    String url = mAttachment.url;
    String urlParam = CommonUtils.getUrlQueryParam(url, "invite_code");
    boolean isReceived = false;
    // The received state comes only from whether the adapter has a header view, not from the
    // attachment itself.
    if (adapter.hasHeaderView()) {
      isReceived = true;
      titleView.setText("奖励已领取");
      statusView.setText("已领取");
    } else {
      titleView.setText(mAttachment.chat_title);
      statusView.setText("点击可直接领取");
    }
    descView.setText("我的邀请码：" + urlParam);
    applyStyle(isReceived, R.drawable.im_img_goldbag1, R.drawable.im_img_goldbag2,
        R.drawable.shape_red_packet_bg,
        R.drawable.shape_red_packet_received_bg,
        context.getResources().getColor(R.color.color_red_packet_text),
        context.getResources().getColor(R.color.color_red_packet_text_received));
    contentFrame.setOnClickListener(v -> {
      if (!LoginHelper.isLoggedIn(ApplicationManager.appContext)){
        RegistAndLoginActivity.openLoginActivity(activity, "", false);
      } else {
        onInviteClick(mAttachment);
      }
    });
    try {
      if (adapter != null && adapter.getFriendsRelation() != null) {
        // A null or empty qas, or a non-numeric cid, throws here and is swallowed, so the view
        // event is skipped while the card stays bound.
        int cid = Integer.parseInt(mAttachment.qas.get(0).cid);
        JSONObject extObject = new JSONObject();
        extObject.put("imtype",
            adapter.getFriendsRelation().data.isMeVolunteer() ? "volunteer" : "friend");
        EventReporter.report("view", cid, 35, 0, "", extObject.toString());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void onInviteClick(SkillLinkAttachmentBean mAttachment) {
    // An empty URL or an empty qas makes the tap do nothing at all.
    if (TextUtils.isEmpty(mAttachment.url)) {
      return;
    }
    List<SkillLinkAttachmentBean.Qas> qas = mAttachment.qas;
    if (qas == null || qas.isEmpty()) {
      return;
    }
    int cid;
    try {
      cid = Integer.parseInt(qas.get(0).cid);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      CommonUtils.handleScheme(context, mAttachment.url);
      return;
    }
    JSONObject extObject = new JSONObject();
    try {
      // Without a friend relation the click is still reported, with an empty ext object.
      if (adapter != null && adapter.getFriendsRelation() != null) {
        extObject.put("imtype",
            adapter.getFriendsRelation().data.isMeVolunteer() ? "volunteer" : "friend");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    EventReporter.report("click", cid, 35, 0, "", extObject.toString());
    CommonUtils.handleScheme(context, mAttachment.url);
  }
}
