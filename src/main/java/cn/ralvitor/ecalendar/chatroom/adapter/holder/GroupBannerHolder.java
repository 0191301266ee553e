/*
 * Inflates a banner card for a given container and fills it from a GroupBannerItem. It picks the
 * image, texts, button label and event codes by data.type: 1, 2, or any other value. initViews()
 * runs once in the constructor; it sizes the cover from the screen width and sets the open
 * button's top margin from that height, so the button must sit in a RelativeLayout. bind() reports
 * a view event and attaches two handlers. Each handler hands the banner data to the
 * GroupBannerCallback and reports a click code that matches the type.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupBannerWrapper;
import cn.ralvitor.ecalendar.chatroom.adapter.item.GroupBannerItem;
import cn.ralvitor.ecalendar.chatroom.listener.GroupBannerCallback;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

public class GroupBannerHolder {

    private Activity activity;
    private GroupBannerCallback listener;
    private LayoutInflater inflater;
    private View view;
    private View rootLayout;
    private View closeButton;
    private TextView openButton;
    private TextView titleView;
    private TextView descView;
    private ImageView coverView;

    public GroupBannerHolder(Activity activity, GroupBannerCallback listener, ViewGroup container) {
        inflater = LayoutInflater.from(activity);
        // Passing the container with attachToRoot false applies the container's layout parameters
        // without adding the view, so the caller still has to attach getView().
        view = inflater.inflate(R.layout.view_message_center_banner, container, false);
        this.activity = activity;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        rootLayout = view.findViewById(R.id.rl_root);
        closeButton = view.findViewById(R.id.iv_close);
        openButton = view.findViewById(R.id.btn_open);
        titleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);
        coverView = view.findViewById(R.id.iv_cover);

        // The cover keeps a 1035:180 shape over the screen width minus 30dp. For example, at
        // 1080px wide and 3x density, (1080 - 90) * 180 / 1035 is about 172px.
        int coverHeight = (int) ((AppConstants.screenWidth - CommonUtils.dpToPx(activity, 30f)) * 180.0 / 1035.0);
        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = coverHeight;
        }
        // Half the cover height less 7.5dp places the button's top margin near the cover's
        // vertical middle. With a 172px cover that is 86px minus 7.5dp in pixels.
        int buttonMargin = coverHeight / 2 - CommonUtils.dpToPx(activity, 7.5f);
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) openButton.getLayoutParams();
        if (buttonParams != null) {
            buttonParams.topMargin = buttonMargin;
        }
    }

    public View getView() {
        return view;
    }

    public void bind(GroupBannerItem item) {
        // Nothing is bound without data, which leaves whatever texts and listeners an earlier bind
        // set.
        if (item == null || item.getData() == null) return;

        final GroupBannerWrapper.GroupBannerData data = item.getData();
        openButton.setText(data.button_title == null ? "开启" : data.button_title);
        if (data.type == 1) {
            coverView.setImageResource(R.drawable.msg_img_qianghongbao);
            titleView.setText(TextUtils.isEmpty(data.title) ? "进群抢红包" : data.title);
            descView.setText(TextUtils.isEmpty(data.desc) ? "每天多拿1000金币" : data.desc);
            openButton.setText("加入");
            EventReporter.report("view", -36L, 35, 0, "", "");
        } else if (data.type == 2) {
            coverView.setImageResource(R.drawable.msg_img_xiaodui);

            SpannableStringUtils.Builder builder = new SpannableStringUtils.Builder();
            // Type 2 builds the title from two styled spans in the same colour: the title in bold
            // at size 16, and the bracketed member count at size 14. No default replaces an empty
            // title here.
            builder.append(data.title).setForegroundColor(activity.getResources().getColor(R.color.color_af4329)).setBold().setFontSize(16, true);
            builder.append("（" + data.member_count + "人）").setForegroundColor(activity.getResources().getColor(R.color.color_af4329)).setFontSize(14, true);
            titleView.setText(builder.create());

            descView.setText(TextUtils.isEmpty(data.desc) ? "组队做任务，每天多赚2000金币" : data.desc);
            openButton.setText("加入");
            EventReporter.report("view", -37L, 35, 0, "", "");
        } else {
            coverView.setImageResource(R.drawable.msg_img_xiaodui);
            titleView.setText(TextUtils.isEmpty(data.title) ? "建小队，当队长，享特权" : data.title);
            descView.setText(TextUtils.isEmpty(data.desc) ? "一起做任务，每天多赚3000金币" : data.desc);
            openButton.setText("创建");
            EventReporter.report("view", -38L, 35, 0, "", "");
        }

        // The lambdas capture data, and each bind replaces both listeners, so a tap always reports
        // the type of the item bound last.
        rootLayout.setOnClickListener(view -> {
            if (listener != null) listener.onBannerShown(data);
            if (data.type == 1) {
                EventReporter.report("click", -36L, 35, 0, "", "");
            } else if (data.type == 2) {
                EventReporter.report("click", -37L, 35, 0, "", "");
            } else {
                EventReporter.report("click", -38L, 35, 0, "", "");
            }
        });
        closeButton.setOnClickListener(view -> {
            if (listener != null) listener.onBannerClicked(data);
            if (data.type == 1) {
                EventReporter.report("click", -361L, 35, 0, "", "");
            } else if (data.type == 2) {
                EventReporter.report("click", -371L, 35, 0, "", "");
            } else {
                EventReporter.report("click", -381L, 35, 0, "", "");
            }
        });
    }
}
