/*
 * Renders a skill-guide card message in the chat list. bindContent uses the message's send status
 * to drive the status row and the container padding, then unpacks the command attachment into a
 * SkillLinkAttachmentBean, sets the title and inflates one child card per Q&A entry. The bean and
 * the message are stored as view tags during binding, and the two click handlers read them back,
 * so clicks act only after bindContent has reached those lines. Tapping the card reports a click
 * event and opens the bean's url, while tapping the status row hands the message to
 * onMessageClick; each rendered Q&A entry also reports a view event.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.SkillLinkAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技能培训，卡片消息holder
 */
public class SkillTrainHolder extends BaseMessageHolder implements View.OnClickListener {

    private TextView mainTitle;
    /**
     * Holds the inflated Q&A child cards; its bottom padding is 0 while the status row is visible
     * and verticalPadding while it is hidden.
     */
    private LinearLayout trainContainer;
    private LinearLayout mainContainer;
    private LinearLayout sendStatusLayout;
    private TextView sendStatusText;
    private ProgressBar sendProgressBar;
    private ImageView sendStatusIcon;
    /**
     * Pixel paddings recomputed from 20 dp and 15 dp on every bind, then applied to
     * trainContainer.
     */
    private int verticalPadding = 0;
    private int horizontalPadding = 0;

    public SkillTrainHolder(Activity activity, View parent, BaseMessageListAdapter adapter) {
        super(activity, parent, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p2p_item_layout_message_skill_train;
    }

    @Override
    protected void initContentView() {
        mainTitle = findView(R.id.tv_main_title);
        trainContainer = findView(R.id.ll_train_container);
        mainContainer = findView(R.id.ll_main_container);
        sendStatusLayout = findView(R.id.ll_send_status);
        sendStatusText = findView(R.id.tv_send_status);
        sendProgressBar = findView(R.id.pb_send_status);
        sendStatusIcon = findView(R.id.iv_send_status);
        setBackground(mainContainer);
        setFullWidth(mainContainer);
    }

    /**
     * Click handler for the card body; the bean it needs is the tag set on mainContainer in
     * bindContent, so a tap whose tag is missing or of another type only logs an error.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mainContainer) {
                if(!(v.getTag() instanceof SkillLinkAttachmentBean)){
                    MLog.e("数据类型错误");
                    return;
                }
                SkillLinkAttachmentBean bean = (SkillLinkAttachmentBean) v.getTag();
                if (bean == null) return;
                openLink(bean);
            } else {
                MLog.e("viewID 错误");
            }
        }
    };

    @Override
    protected void bindContent(Object item, int position) {
        verticalPadding = CommonUtils.dpToPx(context, 20);
        horizontalPadding = CommonUtils.dpToPx(context, 15);
        final IMMessage message = (IMMessage) item;
        // The status row sits under the Q&A cards, so the sending and failed states drop the
        // container's bottom padding and the sent state restores it; the default branch leaves the
        // padding from the previous bind.
        switch (message.getStatus()) {
            case sending:
                setSendingState(true);
                sendStatusText.setText("信息发送中...");
                trainContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
                sendStatusLayout.setVisibility(View.VISIBLE);
                break;
            case success:
                setSendingState(false);
                sendStatusText.setText("信息已发出");
                trainContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                sendStatusLayout.setVisibility(View.GONE);
                break;
            case fail:
                setSendingState(false);
                sendStatusText.setText("消息发送失败，点击重试");
                trainContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
                sendStatusLayout.setVisibility(View.VISIBLE);
                break;
            default:
                setSendingState(false);
                sendStatusText.setText("信息已发出");
                sendStatusLayout.setVisibility(View.GONE);
                break;
        }

        // Only command attachments carry the card data; other attachments stop here after the
        // status row has already been set.
        MsgAttachment msgAttachment = message.getAttachment();
        if(!(msgAttachment instanceof CommandAttachment)){
            MLog.e("数据类型错误");
            return;
        }
        CommandAttachment  commandAttachment = (CommandAttachment)msgAttachment;
        // Only the SkillGuide type is rendered; other types return with the title and cards
        // untouched.
        if(!commandAttachment.getType().equals("SkillGuide"))return;
        SkillLinkAttachmentBean bean = (SkillLinkAttachmentBean) commandAttachment.getAttachmentBean();
        if (bean == null) return;
        mainTitle.setText(bean.chat_title);
        // These tags are what clickListener and onClick read back, giving each recycled view the
        // data of the message it currently shows.
        mainContainer.setTag(bean);
        mainContainer.setOnClickListener(clickListener);
        sendStatusLayout.setTag(message);
        sendStatusLayout.setOnClickListener(this);
        renderQaCards(bean);

    }

    private void setSendingState(boolean isSending) {
        if (isSending) {
            sendProgressBar.setVisibility(View.VISIBLE);
            sendStatusIcon.setVisibility(View.GONE);
        } else {
            sendProgressBar.setVisibility(View.GONE);
            sendStatusIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds trainContainer from bean.qas with one inflated child per entry, in list order; a
     * null or empty list returns before any child is removed.
     */
    private void renderQaCards(SkillLinkAttachmentBean bean) {
        List<SkillLinkAttachmentBean.Qas> qasList = bean.qas;
        if (qasList == null || qasList.isEmpty()) return;
        trainContainer.removeAllViews();
        // Image size: the width is the screen width minus 50 dp, and the height is that width
        // times 0.5251282, truncated; a width of 930 px gives (int) 488.37 = 488.
        int lpWidth = AppConstants.screenWidth - CommonUtils.dpToPx(context, 50);
        int lpHeight = (int) (lpWidth * 0.5251282F);
        for (int i = 0; i < qasList.size(); i++) {
            SkillLinkAttachmentBean.Qas qas = qasList.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                // The imtype field is added only when the adapter has a friend relation; any
                // exception while building it is printed and the report still goes out with an
                // empty JSON object.
                if (adapter != null && adapter.getFriendsRelation() != null) {
                    jsonObject.put("imtype", adapter.getFriendsRelation().data.isMeVolunteer() ? "volunteer" : "friend");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // cid arrives as a string; a non-numeric cid skips the view report for this entry, but
            // the card is still rendered.
            try {
                EventReporter.report("view", Integer.parseInt(qas.cid), 35, 0, "", jsonObject.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            View itemView = LayoutInflater.from(context).inflate(R.layout.p2p_item_layout_message_skill_train_child, null);
            TextView tvTitle = itemView.findViewById(R.id.tv_answer_title);
            TextView tvContent = itemView.findViewById(R.id.tv_answer_text);
            ETNetworkImageView imageView = itemView.findViewById(R.id.iv_answer_img);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(lpWidth, lpHeight));
            tvTitle.setText(qas.question);
            tvContent.setText(qas.answer_txt);
            imageView.loadImage(qas.answer_img, R.drawable.im_pic_skill_train);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first card sits flush at the top; every later card gets a top margin from the
            // dimen_20_dp resource.
            int top = i == 0 ? 0 : (int) context.getResources().getDimension(R.dimen.dimen_20_dp);
            params.setMargins(0, top, 0, 0);
            itemView.setLayoutParams(params);
            trainContainer.addView(itemView);
        }
    }

    /**
     * Opens the card's url after reporting a click keyed by the first Q&A entry's cid. An empty
     * url or an empty Q&A list does nothing at all, and a non-numeric cid skips the report but
     * still opens the url through CommonUtils.handleScheme.
     */
    private void openLink(SkillLinkAttachmentBean bean) {
        if(TextUtils.isEmpty(bean.url))return;
        List<SkillLinkAttachmentBean.Qas> qasList = bean.qas;
        if (qasList == null || qasList.isEmpty()) return;
        int cid;
        try {
            cid = Integer.parseInt(qasList.get(0).cid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            CommonUtils.handleScheme(context, bean.url);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (adapter != null && adapter.getFriendsRelation() != null) {
                jsonObject.put("imtype", adapter.getFriendsRelation().data.isMeVolunteer() ? "volunteer" : "friend");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventReporter.report("click", cid, 35, 0, "", jsonObject.toString());
        CommonUtils.handleScheme(context, bean.url);
    }

    /**
     * Handles taps on the status row only; it needs a message callback on the adapter and the
     * IMMessage tag set in bindContent, and otherwise returns without action.
     */
    @Override
    public void onClick(View v) {
        if (v == sendStatusLayout) {
            if (adapter.getMessageCallback() == null) return;
            IMMessage message = (IMMessage) sendStatusLayout.getTag();
            if (message == null) return;
            onMessageClick(message);
        }
    }
}
