/*
 * Turns the MsgData object of a custom chat message into a typed attachment bean, and turns that
 * bean back into JSON. CustomAttachParser builds a CommandAttachment from the message's MsgType
 * string, then CustomAttachment.parseData passes the MsgData object to parseBody. parseBody picks
 * a bean class by that string and lets Gson fill it from the object's JSON text. Sending goes the
 * other way: toJson calls buildData, which serializes the held bean with the same Gson, and
 * packJson wraps the result with the type. The bean field is the only state here; parsing or
 * setAttachmentBean writes it, and getAttachmentBean and buildData read it.
 */
package cn.ralvitor.ecalendar.chatroom.helper;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.chat.AdsPrizeAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsTemplateAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AidDoneCommandAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AidRedPacketAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AppreciateTipAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.BuildRelationCommandAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ChatRoomCurrentUserAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ChatRoomVipEntryAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.CommonQuestionBean;
import cn.ralvitor.ecalendar.bean.gson.chat.CommunityTipOffAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.DoubleHitAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.FakePostMsgAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.FocusFriendAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.HotActiveAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.InviteMemberTipsAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.JoinGroupTipsBean;
import cn.ralvitor.ecalendar.bean.gson.chat.KickMemberAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.LoginGuideAttachBean;
import cn.ralvitor.ecalendar.bean.gson.chat.LuckyRedPAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.OpenRedPacketAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.OpenTeamRedPAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.PoiBonusAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.PoiBonusCommandAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.PostCommentAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.RedPacketAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.RevokeMsgAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareActiveAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareGroupAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareImageAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareLinkAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.SharePostAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareQaAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareSubjectAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareVideoAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.SkillLinkAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.TeamRedPAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.UnSupportAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用自定义
 */
public class CommandAttachment extends CustomAttachment {

    /**
     * The decoded payload. It stays null when the type is empty, when Gson fails on a fresh
     * instance, or when parseData got no data object, and a null bean makes buildData return null.
     */
    private IAttachmentBean attachmentBean;

    /**
     * The type string chooses the bean class in parseBody and is written back out as MsgType by
     * toJson, so it must equal one of the case labels for a specific bean class to be used.
     */
    public CommandAttachment(String type) {
        super(type);
    }

    /**
     * Used for outgoing messages: a bean set here is serialized by toJson with no parse step, and
     * nothing checks that its class fits the type string.
     */
    public void setAttachmentBean(IAttachmentBean attachmentBean) {
	    this.attachmentBean = attachmentBean;
    }

    /**
     * Callers cast the result to the bean class that matches getType(); for a type with no case
     * label it is an UnSupportAttachmentBean.
     */
    public IAttachmentBean getAttachmentBean() {
	    return attachmentBean;
    }

	/**
	 * Runs only for a non-null data object, since parseData filters out null. Gson reads the
	 * object's toString() text, so keys that match bean fields are filled and other keys are
	 * ignored.
	 */
	@Override
	protected void parseBody(JSONObject data)  {
		// An empty type, for example a missing MsgType that optString turned into "", leaves the
		// bean unset, so this attachment later serializes with no MsgData.
		if (TextUtils.isEmpty(type)) {
			MLog.e("type 不能为空");
			return;
		}
		try {
			// Each case maps one exact type string to one bean class; the match is case-sensitive,
			// so "sharelink" falls to default. A new message kind needs its own case here.
			switch (type) {
				case "SkillGuide":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), SkillLinkAttachmentBean.class);
					break;
				case "RobotGuide":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), CommonQuestionBean.class);
					break;
				case "OpenRedPacketTips":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), OpenRedPacketAttachmentBean.class);
					break;
				case "RedPacket":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), RedPacketAttachmentBean.class);
					break;
				case "ShareLink":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), ShareLinkAttachmentBean.class);
					break;
				case "ShareVideo":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), ShareVideoAttachmentBean.class);
					break;
				case "ShareSubject":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), ShareSubjectAttachmentBean.class);
					break;
				case "ShareImage":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), ShareImageAttachmentBean.class);
					break;
				case "LoginGuide":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), LoginGuideAttachBean.class);
					break;
				case "Stencil2":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), ShareActiveAttachmentBean.class);
					break;
				case "Stencil1":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), HotActiveAttachmentBean.class);
					break;
				case "GroupRedPacket":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), TeamRedPAttachmentBean.class);
					break;
				case "GroupLuckRedPacket":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), LuckyRedPAttachmentBean.class);
					break;
				case "OpenGroupRedPacketTips":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), OpenTeamRedPAttachmentBean.class);
					break;
				case "InvitationIntoGroup":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), InviteMemberTipsAttachmentBean.class);
					break;
				case "Kick":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), KickMemberAttachmentBean.class);
					break;
				case "PostTemplate":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), SharePostAttachmentBean.class);
					break;
				case "Comment":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), PostCommentAttachmentBean.class);
					break;
				case "PoiGroupRefreshCommand":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), PoiBonusAttachmentBean.class);
					break;
				case "ContributeTemplateCommand":
				    attachmentBean = JsonUtils.getGson().fromJson(data.toString(), PoiBonusCommandAttachmentBean.class);
					break;
				case "ChatRoomCurrentUserCommand":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), ChatRoomCurrentUserAttachmentBean.class);
					break;
				case "ChatRoomVipEntryCommand":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), ChatRoomVipEntryAttachmentBean.class);
					break;
				case "EEPushTemplate":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), CommunityTipOffAttachmentBean.class);
					break;
				case "GroupAidRedPacket":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), AidRedPacketAttachmentBean.class);
					break;
				case "PoiAidPointTaskDoneCommand":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), AidDoneCommandAttachmentBean.class);
					break;
				case "AdsTemplate":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), AdsTemplateAttachmentBean.class);
					break;
				case "UserActionCommand":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), DoubleHitAttachmentBean.class);
					break;
				case "AdsPrizeCommand":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), AdsPrizeAttachmentBean.class);
					break;
				case "RevokeMsgCommand":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), RevokeMsgAttachmentBean.class);
					break;
				case "ChatRoomTipCommand":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), AppreciateTipAttachmentBean.class);
					break;
				case "FakePostMsg":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), FakePostMsgAttachmentBean.class);
					break;
				case "FocusFriend":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), FocusFriendAttachmentBean.class);
					break;
				case "BuildRelationCommand":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), BuildRelationCommandAttachmentBean.class);
					break;
				case "QuestionTemplate":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), ShareQaAttachmentBean.class);
					break;
				case "JoinGroupTips":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), JoinGroupTipsBean.class);
					break;
				case "ShareGroupInfo":
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), ShareGroupAttachmentBean.class);
					break;
				// An unlisted type still yields a bean, so the message is kept: the data is read
				// as UnSupportAttachmentBean and the original type string is stored on it.
				default:
					attachmentBean = JsonUtils.getGson().fromJson(data.toString(), UnSupportAttachmentBean.class);
				    ((UnSupportAttachmentBean)attachmentBean).setType(type);
					break;
			}
		} catch (Exception e) {
			// A Gson failure, such as JSON whose shape does not fit the bean's fields, is printed
			// and swallowed here. The assignment never happened, so the bean keeps its prior
			// value, which is null on a freshly parsed attachment.
			e.printStackTrace();
		}
	}



	/**
	 * Serializes the bean with the same Gson that parseBody uses, so a parsed bean rebuilds
	 * MsgData from its own fields. Gson's text is read back into a JSONObject because packJson
	 * takes one.
	 */
	@Override
	protected JSONObject buildData() {
		JSONObject data = null;
		try {
			// With no bean the method returns null, and packJson then writes only MsgType.
			if (attachmentBean != null)
			     data = new JSONObject(JsonUtils.getGson().toJson(attachmentBean));
		} catch (JSONException e) {
			// If Gson's text cannot be read as a JSON object, the error is printed and null is
			// returned, which gives the same MsgType-only output.
			e.printStackTrace();
		}
		return data;
	}
}
