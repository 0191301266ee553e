/*
 * Renders an "EEPushTemplate" command message as a tip-off card. The card has an optional cover
 * image sized from the screen width, a title with an optional colored label tag, a share action,
 * useful and useless counters that highlight the user's own choice, and a row of avatars.
 * bindContent first stores tipOffJson and contentModel, which trackEvent attaches to every view
 * and click event, so they are set before the first trackEvent call. The counter state comes from
 * ImMessageUtil.getBrokeNewsAction for the message, not from the attachment bean. Taps go to
 * adapter callbacks, and a tap on the content frame opens BrokeNewsDetailActivity with a source
 * derived from the session's group kind.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.BrokeNewsActionResult;
import cn.ralvitor.ecalendar.bean.gson.chat.CommunityTipOffAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.publish.BrokeNewsDetailActivity;
import cn.ralvitor.ecalendar.view.TagTextView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;

public class CommunityTipOffHolder extends BaseMessageHolder {

    private LinearLayout rootLayout;
    private LinearLayout detailsContainer;
    private RelativeLayout imageContainer;
    private ETNetworkImageView coverImage;
    private ImageView videoTagView;
    private TagTextView contentView;
    private TextView durationView;

    private View dividerView;// divider view
    private RelativeLayout bottomArea;//bottom area
    private TextView shareView;//share view
    private TextView usefulView;//useful view
    private TextView uselessView;//useless view
    private LinearLayout clickUsersContainer;//click users container
    /**
     * Holds {"type": origin as a string}; rewritten on every bind and read by trackEvent, so
     * clicks report the values of this holder's latest bind.
     */
    private String tipOffJson;
    /**
     * Starts empty and is replaced by the bean's content model on each bind.
     */
    private String contentModel = "";

    public CommunityTipOffHolder(Activity context, View view, BaseMessageListAdapter adapter) {
        super(context, view, adapter);
    }

    @Override
    protected void initContentView() {
        rootLayout = (LinearLayout) findView(R.id.ll_root_view);
        detailsContainer = (LinearLayout) findView(R.id.ll_details_container);
        imageContainer = (RelativeLayout) findView(R.id.rl_image);
        coverImage = (ETNetworkImageView) findView(R.id.iv_image);
        videoTagView = (ImageView) findView(R.id.iv_video_tag);
        contentView = (TagTextView) findView(R.id.tv_content);
        durationView = (TextView) findView(R.id.tv_duration);
        dividerView = findView(R.id.view_divider);
        bottomArea = (RelativeLayout) findView(R.id.rl_bottom_area);
        shareView = (TextView) findView(R.id.tv_share);
        usefulView = (TextView) findView(R.id.tv_useful);
        uselessView = (TextView) findView(R.id.tv_useless);
        clickUsersContainer = (LinearLayout) findView(R.id.ll_click_users);
        setBackground(rootLayout);
        setContentWidth(rootLayout);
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

        // Comparing from the constant side rejects a null type instead of throwing.
        if (!"EEPushTemplate".equals(bean.getType())) {
            return;
        }

        // The cast relies on the type check above.
        CommunityTipOffAttachmentBean tipOffBean = (CommunityTipOffAttachmentBean) bean;
        bindMessage(message);
        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Origin is stored as a string, e.g. origin 0 gives {"type":"0"}; contentModel is
            // assigned after the put, so if put throws it keeps the value from the previous bind.
            jsonObject.put("type", "" + tipOffBean.getOrigin());
            contentModel = tipOffBean.getContentModel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tipOffJson = jsonObject.toString();
        // These three view events fire on every bind; -5101 fires only when the share button is
        // shown.
        trackEvent("view", -5100);
        trackEvent("view", -5102);
        trackEvent("view", -5103);

        if (!TextUtils.isEmpty(tipOffBean.getImg())) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            // Example with screenWidth 1080 px at density 3: 1080 − 2×168 − 15 = 729 px.
            int cWidth = AppConstants.screenWidth - CommonUtils.dpToPx(context, 56) * 2 - CommonUtils.dpToPx(context, 5);
            layoutParams.width = cWidth;
            // VIDEO covers are square (729×729 in the example) with the video tag and duration
            // shown; other covers are 16:9, 729 × 9 / 16 = 410 after integer division.
            if (TextUtils.equals(tipOffBean.getTemplate(), "VIDEO")) {
                videoTagView.setVisibility(View.VISIBLE);
                layoutParams.height = cWidth;
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(CommonUtils.formatDateMs(tipOffBean.getVideoDuration()));
            } else {
                videoTagView.setVisibility(View.GONE);
                layoutParams.height = cWidth * 9 / 16;
                durationView.setVisibility(View.GONE);
            }

            imageContainer.setVisibility(View.VISIBLE);
            coverImage.loadImage(tipOffBean.getImg(), R.drawable.ic_img_default);
        } else {
            // With no image URL the whole image container is hidden, so its size and tag settings
            // from an earlier bind do not matter.
            imageContainer.setVisibility(View.GONE);
        }

        // Share shows only when the adapter's chat name is "EE" and the origin is 0; every other
        // case hides it.
        if (TextUtils.equals("EE", adapter.getChatName())) {
            if (tipOffBean.getOrigin() == 0) {
                trackEvent("view", -5101);
                shareView.setVisibility(View.VISIBLE);
            } else {
                shareView.setVisibility(View.GONE);
            }
        } else {
            shareView.setVisibility(View.GONE);
        }

        // An empty label shows the plain title; otherwise the title is drawn with a tag in the
        // label color.
        if (TextUtils.isEmpty(tipOffBean.getLabel())) {
            contentView.setText(tipOffBean.getTitle());
        } else {
            int color = activity.getResources().getColor(R.color.color_ea1f11);
            // labelColor is a hex string without '#', e.g. "FF8800" becomes "#FF8800"; an
            // unparseable value throws IllegalArgumentException, which is caught and keeps the
            // color_ea1f11 default.
            if (!TextUtils.isEmpty(tipOffBean.getLabelColor())) {
                try {
                    color = Color.parseColor("#" + tipOffBean.getLabelColor());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // setTagStyle returns an object whose setTextWithTag sets the text; the title gets one
            // leading space.
            contentView.setTagStyle(color, CommonUtils.dpToPx(activity, 5), CommonUtils.dpToPx(activity, 5), CommonUtils.dpToPx(activity, 1))
                    .setTextWithTag(" " + tipOffBean.getTitle(), tipOffBean.getLabel());
        }

        BrokeNewsActionResult.BrokeNewsActionBean brokeNewsBean = ImMessageUtil.getBrokeNewsAction(message);
        if (brokeNewsBean != null) {
            // Zero or negative counts show the fixed label and positive counts show the number,
            // e.g. useful_times 12 shows "12".
            if (brokeNewsBean.useful_times <= 0) {
                usefulView.setText("有用");
            } else {
                usefulView.setText(brokeNewsBean.useful_times + "");
            }
            if (brokeNewsBean.useless_times <= 0) {
                uselessView.setText("无用");
            } else {
                uselessView.setText(brokeNewsBean.useless_times + "");
            }
            // user_type 0 highlights useful and 1 highlights useless in the theme color with the
            // red icon; any other value leaves both gray.
            if (brokeNewsBean.user_type == 0) {
                usefulView.setTextColor(activity.getResources().getColor(R.color.color_theme));
                Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_useful_red);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set from
                // its minimum size first or the icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                usefulView.setCompoundDrawables(drawable, null, null, null);
            } else {
                usefulView.setTextColor(activity.getResources().getColor(R.color.color_777777));
                Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_useful_gray);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                usefulView.setCompoundDrawables(drawable, null, null, null);
            }
            if (brokeNewsBean.user_type == 1) {
                uselessView.setTextColor(activity.getResources().getColor(R.color.color_theme));
                Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_useless_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                uselessView.setCompoundDrawables(drawable, null, null, null);
            } else {
                uselessView.setTextColor(activity.getResources().getColor(R.color.color_777777));
                Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_useless_gray);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                uselessView.setCompoundDrawables(drawable, null, null, null);
            }
            if (brokeNewsBean.users != null && !brokeNewsBean.users.isEmpty()) {
                clickUsersContainer.setVisibility(View.VISIBLE);
                // Cleared first so that rebinding does not add avatars on top of the earlier ones.
                clickUsersContainer.removeAllViews();
                int index = 0;
                for (BrokeNewsActionResult.BrokeNewsActionUserBean userBean : brokeNewsBean.users) {
                    // The break runs once index reaches 4, so at most four avatars are shown, e.g.
                    // six users give four 20dp circles followed by the text.
                    if (index > 3) {
                        break;
                    }
                    ETNetworkImageView imageView = new ETNetworkImageView(activity);
                    imageView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
                    imageView.loadImage(userBean.avatar, R.drawable.person_default);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dpToPx(activity, 20), CommonUtils.dpToPx(activity, 20));
                    params.leftMargin = 0;
                    params.rightMargin = CommonUtils.dpToPx(activity, 5);
                    clickUsersContainer.addView(imageView, params);
                    index++;
                }
                TextView textView = new TextView(activity);
                textView.setTextSize(14);
                textView.setTextColor(activity.getResources().getColor(R.color.color_999999));
                // The label choice depends on useful_times being above 3, not on how many avatars
                // were added.
                if (brokeNewsBean.useful_times > 3) {
                    textView.setText("等觉得有用");
                } else {
                    textView.setText("觉得有用");
                }
                clickUsersContainer.addView(textView);
            } else {
                clickUsersContainer.setVisibility(View.GONE);
            }
        } else {
            // With no action data, every counter view is reset to plain labels in gray, clearing
            // any highlight left by an earlier bind.
            usefulView.setText("有用");
            uselessView.setText("无用");
            clickUsersContainer.setVisibility(View.GONE);
            usefulView.setTextColor(activity.getResources().getColor(R.color.color_777777));
            Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_useful_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            usefulView.setCompoundDrawables(drawable, null, null, null);
            uselessView.setTextColor(activity.getResources().getColor(R.color.color_777777));
            Drawable drawable1 = activity.getResources().getDrawable(R.drawable.icon_useless_gray);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            uselessView.setCompoundDrawables(drawable1, null, null, null);
        }
        // Listeners are set again on every bind so they capture this bind's message and bean.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    adapter.onReportMessage(activity, message, getUid(), tipOffBean);
                    trackEvent("click", -5101);
                }
            }
        });
        usefulView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    // The useful tap goes to onBlockMessage and the useless tap below goes to
                    // onRevokeMessage.
                    adapter.onBlockMessage(activity, message, getUid(), tipOffBean);
                    trackEvent("click", -5102);
                }
            }
        });
        uselessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    adapter.onRevokeMessage(activity, message, getUid(), tipOffBean);
                    trackEvent("click", -5103);
                }
            }
        });

        contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter == null) return;

                // later group kinds take precedence over earlier ones
                int source = GroupInfo.isGisGroup(adapter.getSessionId()) ? 0 : -1;
                source = GroupInfo.isPoiGroup(adapter.getSessionId()) ? 1 : source;
                source = GroupInfo.isCommunicateGroup(adapter.getSessionId()) ? 2 : source;
                // Opened with the holder's context rather than activity.
                BrokeNewsDetailActivity.open(
                        context,
                        tipOffBean.getItemId(),
                        getUid(),
                        tipOffBean.getOrigin(),
                        tipOffBean.getTemplateType(),
                        source,
                        tipOffBean.getMsgId());
                trackEvent("click", -5100);
            }
        });
    }

    /**
     * Sends the given action and key with fixed values 35, 0 and "", plus the tipOffJson and
     * contentModel from the latest bind.
     */
    private void trackEvent(String eventAction, int key) {
        EventReporter.report(
                eventAction,
                key,
                35,
                0,
                "",
                tipOffJson,
                contentModel
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_tip_off;
    }

}
