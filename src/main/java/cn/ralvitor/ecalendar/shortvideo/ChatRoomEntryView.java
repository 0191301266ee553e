/*
 * Shows the chat-room entry strip: up to three circular avatars, an online-count label and a
 * blinking dot. Taps on three of its views are forwarded to one external listener. The constructor
 * inflates the layout into the given parent and wires the views. Each showOnlineUsers call
 * refreshes the avatars and count and starts the dot animation whenever a count is shown. release
 * ends and drops the animator, so a later show builds a new one.
 */
package cn.ralvitor.ecalendar.shortvideo;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.utils.CustomSpan;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.List;
import java.util.Locale;

/**
 * View module for the chat-room entry: online users' avatars and online count.
 */
public class ChatRoomEntryView implements View.OnClickListener {

    /**
     * Also serves as the Context for inflation, dp conversion and the text span.
     */
    private Activity context;
    private View rootView;
    private View chatEnterView;
    private View avatarsView;
    /**
     * Three slots match the three avatar ids, and showOnlineUsers never indexes past slot 2.
     */
    private ETNetworkImageView[] avatarViews;
    private TextView onlineCountText;
    private View dotView;
    private ObjectAnimator dotAnimator;
    /**
     * Taps that arrive while this is null are dropped by onClick.
     */
    private View.OnClickListener clickListener;

    public ChatRoomEntryView(Activity context, ViewGroup parent) {
        this.context = context;
        // With a non-null parent, inflate(layout, parent) attaches the layout and returns the
        // parent itself, so rootView is the parent and the lookups below search it.
        this.rootView = LayoutInflater.from(context)
                .inflate(R.layout.layout_bottom_view_chat, parent);
        initViews();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    private void initViews() {
        avatarViews = new ETNetworkImageView[3];
        avatarViews[0] = rootView.findViewById(R.id.iv_user_avatar1);
        avatarViews[1] = rootView.findViewById(R.id.iv_user_avatar2);
        avatarViews[2] = rootView.findViewById(R.id.iv_user_avatar3);

        avatarViews[0].setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarViews[0].setBorder(Color.WHITE, CommonUtils.dpToPx(context, 1f));

        avatarViews[1].setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarViews[1].setBorder(Color.WHITE, CommonUtils.dpToPx(context, 1f));

        avatarViews[2].setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarViews[2].setBorder(Color.WHITE, CommonUtils.dpToPx(context, 1f));

        dotView = rootView.findViewById(R.id.view_dot);
        onlineCountText = rootView.findViewById(R.id.tv_chat_room_num);
        avatarsView = rootView.findViewById(R.id.view_avatars);
        chatEnterView = rootView.findViewById(R.id.ll_go_chat);

        // All three targets route through onClick, which passes on the tapped view, so the
        // listener can tell them apart by id.
        chatEnterView.setOnClickListener(this);
        avatarsView.setOnClickListener(this);
        onlineCountText.setOnClickListener(this);
    }

    private void startDotAnimation() {
        if (dotView != null) {
            // Created lazily and reused: alpha goes 0 to 1 over 500 ms, then reverses without end,
            // so the dot fades in and out about once a second.
            if (dotAnimator == null) {
                dotAnimator = ObjectAnimator.ofFloat(dotView, "alpha", 0f, 1f);
                dotAnimator.setDuration(500);
                dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
                dotAnimator.setRepeatMode(ValueAnimator.REVERSE);
            }
            dotAnimator.start();
        }
    }

    private void stopDotAnimation() {
        if (dotAnimator != null) {
            dotAnimator.end();
            dotAnimator.cancel();
            // Nulled after end and cancel so the next startDotAnimation builds a fresh animator.
            dotAnimator = null;
        }
    }

    /**
     * Display up to three user avatars and the online count with a blinking dot;
     * the count and dot are hidden when the count text is empty.
     */
    public void showOnlineUsers(List<String> avatars, String countText) {
        // Every slot is hidden first so no stale avatar remains. For example, 5 URLs show slots 0
        // to 2; 2 URLs show slots 0 and 1 and leave slot 2 hidden.
        for (int i = 0; i < avatarViews.length; i++) {
            avatarViews[i].setVisibility(View.GONE);
        }
        if (avatars != null && avatars.size() > 0) {
            int len = avatars.size() > 3 ? 3 : avatars.size();
            for (int i = 0; i < len; i++) {
                avatarViews[i].loadImage(avatars.get(i), R.drawable.person_default);
                avatarViews[i].setVisibility(View.VISIBLE);
            }
        }
        // Missing or non-numeric text gives 0, which buildOnlineText turns into an empty string,
        // so the count and dot are hidden.
        int onlineCount = parseCount(countText);
        CharSequence onlineText = buildOnlineText(context, onlineCount, "人在线");
        if (!TextUtils.isEmpty(onlineText)) {
            onlineCountText.setText(onlineText);
            onlineCountText.setVisibility(View.VISIBLE);
            dotView.setVisibility(View.VISIBLE);
            startDotAnimation();
            // The view event is reported on every call that shows the count.
            EventReporter.report("view", -230L, 28, 0, "", "");
        } else {
            dotView.setVisibility(View.GONE);
            onlineCountText.setVisibility(View.GONE);
        }
    }

    private CharSequence buildOnlineText(Context context, int onlineCount, String suffix) {
        // This checks the field rather than the parameter; a null return also hides the count,
        // because TextUtils.isEmpty(null) is true.
        if (this.context == null) {
            return null;
        }
        String num = "";
        if (onlineCount > 0) {
            // Examples: 42 gives "42"; 9999 or more gives "9999+"; 0 or a negative count gives "",
            // which ends the method early.
            if (onlineCount >= 9999) {
                num = "9999+";
            } else {
                num = String.valueOf(onlineCount);
            }
        }
        if (TextUtils.isEmpty(num)) {
            return "";
        }
        String text = String.format(Locale.CHINA, "%s%s", num, suffix);
        CustomSpan imageSpan = new CustomSpan(context, "");
        SpannableString spannableString = new SpannableString(text);
        // A single CustomSpan, built with an empty string argument, covers the whole text.
        spannableString.setSpan(imageSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public int parseCount(String str) {
        int count = 0;
        try {
            // Any exception, including NumberFormatException for null or non-numeric input, is
            // printed and leaves the result at 0.
            count = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public void release() {
        stopDotAnimation();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
