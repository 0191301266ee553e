/*
 * Inflates and fills one row of the life message list: a user avatar, badges, name, type label,
 * group tag, time, comment text, a quoted earlier comment and a post summary with an optional
 * cover. The constructor inflates the row once and sets every part visible. bindMessage then
 * shows, hides and sizes parts for one MessageBean and the current check mode. The name's maximum
 * width starts from a screen-based budget and shrinks for each badge, the reply button and the
 * check mark. The click handlers read the bound message and the check mode when the click happens,
 * so bindMessage should run before setReplyClickListener, and before any tap on the avatar.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.MessageBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * 普通消息 holder
 */

public class NormalMessageHolder extends LifeMessageViewHolder {

    private Context context;

    private View rootView;
    private CustomCircleView checkCircle;
    private ImageView redPointView;
    private RelativeLayout checkTrueLayout;
    private ImageView checkFalseView;

    private ETADLayout adLayout;
    private LinearLayout postLayout;
    private ETNetworkImageView avatarView;
    private TextView typeView;
    //姓名View的最大宽度
    private int contentMaxWidth;

    private TextView nameView;
    private TextView timeView;
    private TextView detailView;
    private TextView toMessageView;
    private TextView lifeView;
    private Button replyButton;
    private TextView tagView;
    private ETNetworkImageView detailImageView;

    private ImageView darenView;
    private GifImageView vipView;

    /**
     * Set by bindMessage and read later by setReplyClickListener and by the row click handler
     * installed in setClickListeners, so both follow the latest bind.
     */
    private boolean isCheckMode;

    /**
     * Reads the message field when tapped, so after a rebind the avatar opens the profile of the
     * new message's user; an empty userKey does nothing.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(message.userKey)) {
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("userKey", message.userKey);
                context.startActivity(intent);
            }
        }
    };

    /**
     * Indexed by a message's position minus one, so position 1 selects the first entry;
     * bindMessage falls back to the raw tag outside 1..length.
     */
    private String[] typeNames;

    /**
     * Views are built here rather than per bind, so one holder can be rebound to many messages.
     */
    NormalMessageHolder(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.life_msg_listview, null);

        typeNames = new String[]{
                context.getString(R.string.msg_type_life),
                context.getString(R.string.msg_type_lizhi),
                context.getString(R.string.msg_type_remind),
                context.getString(R.string.msg_type_weather),
                context.getString(R.string.msg_type_festival),
                context.getString(R.string.msg_type_credit),
                context.getString(R.string.msg_type_shop),
                context.getString(R.string.msg_type_private_message)
        };

        redPointView = rootView.findViewById(R.id.iv_red_point);
        checkCircle = rootView.findViewById(R.id.ccv_check);
        checkCircle.setRoundColor(context.getResources().getColor(R.color.color_theme));
        checkTrueLayout = rootView.findViewById(R.id.rl_check_true);
        checkFalseView = rootView.findViewById(R.id.iv_check_false);
        adLayout = rootView.findViewById(R.id.ll_et_root);
        postLayout = rootView.findViewById(R.id.ll_post_detials);

        avatarView = rootView.findViewById(R.id.en_image_user);
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarView.setOnClickListener(userClickListener);

        detailImageView = rootView.findViewById(R.id.en_image_detials);
        detailImageView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        detailImageView.setImageRoundedPixel(4);
        nameView = rootView.findViewById(R.id.text_msg_userName);
        typeView = rootView.findViewById(R.id.text_type);
        timeView = rootView.findViewById(R.id.text_msg_time);
        detailView = rootView.findViewById(R.id.text_msg_detials);
        toMessageView = rootView.findViewById(R.id.text_tomsg_detials);
        lifeView = rootView.findViewById(R.id.text_life_detials);
        replyButton = rootView.findViewById(R.id.btn_msg_reply);
        tagView = rootView.findViewById(R.id.tv_message_tag);
        darenView = rootView.findViewById(R.id.iv_daren);
        vipView = rootView.findViewById(R.id.iv_vip);

        // Every part starts visible; bindMessage hides only the parts a given message lacks, such
        // as the reply button, the detail text, the quoted comment or the cover.
        postLayout.setVisibility(View.VISIBLE);
        detailImageView.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);
        toMessageView.setVisibility(View.VISIBLE);
        lifeView.setVisibility(View.VISIBLE);
        replyButton.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.VISIBLE);
        typeView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.VISIBLE);

        contentMaxWidth = AppConstants.screenWidth - CommonUtils.dpToPx(context, 91);
    }

    /**
     * Sets visibility, text and width on every view from msg; the order matters because
     * nameMaxWidth is reduced step by step and applied only after the badge, type and check-mode
     * checks have all run.
     */
    public void bindMessage(final MessageBean msg, boolean isCheckMode) {
        message = msg;
        this.isCheckMode = isCheckMode;

        // The timestamp is narrowed to int before it is passed on; a negative timestamp skips the
        // call and leaves the ad parameters from an earlier bind.
        if (msg.timestamp >= 0) {
            adLayout.setAdParams((int) msg.timestamp, 8, 0);
        }

        // 红点：1 显示，2 隐藏
        switch (msg.version) {
            // A version other than 1 or 2 leaves the red point as the previous bind set it.
            case 1:
                redPointView.setVisibility(View.VISIBLE);
                break;
            case 2:
                redPointView.setVisibility(View.INVISIBLE);
                break;
        }

        avatarView.loadImage(msg.avatar, R.drawable.person_default);

        int nameMaxWidth = contentMaxWidth;

        // Each visible badge takes room from the name: 33 dp for the expert badge and 23 dp for
        // the vip badge.
        if (msg.expertStatus == 1) {
            darenView.setVisibility(View.VISIBLE);
            nameMaxWidth -= CommonUtils.dpToPx(context, 33);
        } else {
            darenView.setVisibility(View.GONE);
        }
        if (msg.vipStatus == 1) {
            vipView.setVisibility(View.VISIBLE);
            nameMaxWidth -= CommonUtils.dpToPx(context, 23);
        } else {
            vipView.setVisibility(View.GONE);
        }

        nameView.setText(msg.nick);
        // Types 1 and 6 show the reply button and detail text and take 56 dp from the name outside
        // check mode; type 2 hides both; type 9 hides only the reply button; any other type keeps
        // the type label and visibilities of the previous bind.
        if (msg.msgType == 1) {
            replyButton.setVisibility(View.VISIBLE);
            if (!isCheckMode) {
                nameMaxWidth -= CommonUtils.dpToPx(context, 56);
            }
            typeView.setText(R.string.life_msg_type_1);
            detailView.setVisibility(View.VISIBLE);
        } else if (msg.msgType == 6) {
            replyButton.setVisibility(View.VISIBLE);
            if (!isCheckMode) {
                nameMaxWidth -= CommonUtils.dpToPx(context, 56);
            }
            typeView.setText(R.string.life_msg_type_2);
            detailView.setVisibility(View.VISIBLE);
        } else if (msg.msgType == 2) {
            typeView.setText(R.string.life_msg_type_3);
            replyButton.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
        } else if (msg.msgType == 9) {
            replyButton.setVisibility(View.GONE);
            typeView.setText(R.string.life_msg_type_4);
            detailView.setVisibility(View.VISIBLE);
        }

        // Check mode hides the reply button even for types 1 and 6 and reserves 18 dp for the
        // check mark instead of the 56 dp for the reply button.
        if (isCheckMode) {
            replyButton.setVisibility(View.GONE);
            nameMaxWidth -= CommonUtils.dpToPx(context, 18);
        }

        // Example, if dpToPx gave 3 px per dp on a 1080 px screen: the budget is 1080 − 273 = 807;
        // an expert, vip, type 1 message outside check mode gets 807 − 99 − 69 − 168 = 471 px.
        nameView.setMaxWidth(nameMaxWidth);

        // 分组：1,生活;2,励志;3,提醒;4:天气;5:节日;6:积分
        if (msg.position > 0 && msg.position <= typeNames.length) {
            // Example: position 3 shows the third type name, while position 0 or 9 shows msg.tag.
            tagView.setText(typeNames[msg.position - 1]);
        } else {
            tagView.setText(msg.tag);
        }
        timeView.setText(CommonUtils.formatRelativeTime(msg.createTime));

        // The comment is shown when present; otherwise the toast text fills the detail line.
        String detail = TextUtils.isEmpty(msg.comment) ? msg.toast : msg.comment;
        detailView.setText(detail.trim());

        if (TextUtils.isEmpty(msg.toComment)) {
            toMessageView.setVisibility(View.GONE);
        } else {
            toMessageView.setVisibility(View.VISIBLE);
            // Clearing first is needed because the text is built with append, which would
            // otherwise add to the previous bind's text.
            toMessageView.setText("");
            if (!TextUtils.isEmpty(msg.toCommentNick)) {
                toMessageView.append(Html.fromHtml("<font color='#1170d9'>@" + msg.toCommentNick + ":</font>"));
            }
            toMessageView.append(msg.toComment.trim());
        }

        if (TextUtils.isEmpty(msg.postSummary)) {
            lifeView.setText(R.string.no_title);
        } else {
            lifeView.setText(msg.postSummary.trim());
        }

        LinearLayout.LayoutParams lifeLp = (LinearLayout.LayoutParams) lifeView.getLayoutParams();
        // Without a cover, the summary gets one line in a 24 dp box; with a cover, it gets two
        // lines in 48 dp, which is room for the image beside it.
        if (TextUtils.isEmpty(msg.coverUrl)) {
            detailImageView.setVisibility(View.GONE);
            lifeView.setMaxLines(1);
            lifeLp.height = CommonUtils.dpToPx(context, 24);
        } else {
            detailImageView.setVisibility(View.VISIBLE);
            detailImageView.loadImage(msg.coverUrl, -1);
            lifeView.setMaxLines(2);
            lifeLp.height = CommonUtils.dpToPx(context, 48);
        }

        if (isCheckMode) {    // 多选状态
            // In check mode the read flag picks the mark: true shows the checked layout, false
            // shows the unchecked view.
            if (msg.read) {
                checkTrueLayout.setVisibility(View.VISIBLE);
                checkFalseView.setVisibility(View.GONE);
            } else {
                checkTrueLayout.setVisibility(View.GONE);
                checkFalseView.setVisibility(View.VISIBLE);
            }
        } else {
            checkTrueLayout.setVisibility(View.GONE);
            checkFalseView.setVisibility(View.GONE);
        }

    }

    /**
     * 回复按钮点击监听，多选状态下不响应
     *
     * @param l 监听器
     */
    public void setReplyClickListener(View.OnClickListener l) {
        // Uses the mode stored by the last bindMessage, so calling this before a bind applies the
        // previous mode; in check mode any old listener is removed.
        if (!isCheckMode)
            replyButton.setOnClickListener(l);
        else
            replyButton.setOnClickListener(null);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 设置 item 上各 view 事件监听
     *
     * @param clickListener     单击
     * @param longClickListener 长按
     */
    public void setClickListeners(final View.OnClickListener clickListener, final View.OnLongClickListener longClickListener) {
        // The click report fires only outside check mode, but the caller's listener runs in both
        // modes, which lets it toggle selection.
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCheckMode) {
                    adLayout.reportClick();
                }
                // The caller always receives the row layout as the clicked view, whatever child
                // was touched.
                clickListener.onClick(adLayout);
            }
        });
        adLayout.setOnLongClickListener(longClickListener);

    }

}
