/*
 * Shows a centered tip that a friendship red packet was claimed, with the message date highlighted
 * in red, and opens the coin balance screen on tap when the user is logged in. initContentView
 * styles the layout once, and bindContent rebuilds the text for each message.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.coin.MyCoinBalanceActivity;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * <p>
 *     领取的红包记录
 * </p>
 * */

public class OpenRedPacketTipsHolder extends BaseMessageHolder {

    private LinearLayout contentLayout;
    private ImageView redPacketIcon;
    private TextView unreadTipsText;

    public OpenRedPacketTipsHolder(Activity ctx, View view, BaseMessageListAdapter adapter) {
        super(ctx, view, adapter);
    }

    /**
     * The icon is forced visible and the body centered once at creation, since binding never
     * changes them.
     */
    @Override
    protected void initContentView() {
        contentLayout = (LinearLayout) findView(R.id.ll_content_view);
        redPacketIcon = (ImageView) findView(R.id.tv_red_packet);
        unreadTipsText = (TextView) findView(R.id.tv_unread_tips);
        redPacketIcon.setVisibility(View.VISIBLE);
        setGravity(bodyLayout, Gravity.CENTER_HORIZONTAL);
        CommonUtils.setStrokedBackground(contentLayout, colorLightGray,
                colorLightGray, colorLightGray, colorLightGray, colorLightGray, 8);
    }

    @Override
    protected void bindContent(Object object, int position) {
        // Items that are not an IMMessage are skipped and leave the previous text in place.
        if (!(object instanceof IMMessage)) {
            return;
        }
        IMMessage message = (IMMessage) object;
        String formatDate;
        long time = message.getTime();
        formatDate = CommonUtils.formatDate(time, "MM-dd");
        String tips;
        // The wording depends on which side sent the message: a message of one's own means the
        // friend claimed it, otherwise the user did.
        if (isSelfMessage()) {
            tips = "好友已领取" + formatDate + "的友情红包";
        } else {
            tips = "你已领取" + formatDate + "的友情红包";
        }
        // The date is found by searching the tip, and the fixed wording holds no digits, so the
        // first match is the inserted date: for 你已领取03-15的友情红包 the span covers 4 to 9, and for the
        // 好友 wording it covers 5 to 10.
        int startIndex = tips.indexOf(formatDate);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tips);
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.color_EC4B42)), startIndex,
                startIndex + formatDate.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        unreadTipsText.setText(spannableStringBuilder);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged out the tap does nothing.
                if (LoginHelper.isLoggedIn(ApplicationManager.appContext)) {
                    MyCoinBalanceActivity.openMyCoinBalanceActivity(activity, 0);
                }
            }
        });
    }

    private void setIcons(@DrawableRes int leftIcon, @DrawableRes int rightIcon) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p2p_item_layout_unread_tips;
    }
}
