/*
 * Shows the sign-in calendar card: a horizontal strip of days, a progress title, a hint line and
 * one reward button. bindPeriod stores the check-in period and refreshes the title, the strip and
 * the reward button. Clicks on the reward buttons report the click, clear the claimed reward in
 * the stored period and re-pick the button. Each click also posts an event or triggers a reward
 * video. Day cells read the same stored period through the inner adapter, so the list always
 * mirrors the last bound period.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.MySignTaskResponseBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.SpaceItemDecoration;
import cn.ralvitor.ecalendar.dialog.SignRuleDialog;
import cn.ralvitor.ecalendar.eventbus.event.CheckEvent;
import cn.ralvitor.ecalendar.eventbus.event.FinishEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 任务签到日历View
 */

public class SignTaskView implements View.OnClickListener {

    private View rootView;
    private Context context;
    private TextView titleText;
    private TextView ruleText;
    private TextView toastText;
    private FrameLayout rightLayout;
    private ETADLayout videoLayout;
    private TextView videoCoinText;
    private ETADLayout shareLayout;
    private TextView shareCoinText;
    private RecyclerView dayList;
    private DayAdapter adapter;

    /**
     * Shared by the title, the reward buttons, the click handler and the adapter. It is null until
     * bindPeriod runs, and onClick dereferences it, so binding must come before any click.
     */
    private MySignTaskResponseBean.CheckInPeriod period;

    public SignTaskView(Context context, ViewGroup parent) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_sign_view, parent, false);
        initViews();
    }

    public View getRootView() {
        return rootView;
    }

    private void initViews() {
        titleText = rootView.findViewById(R.id.tv_sign_title);
        videoCoinText = rootView.findViewById(R.id.tv_video_coin);
        shareCoinText = rootView.findViewById(R.id.tv_share_coin);
        rightLayout = rootView.findViewById(R.id.fl_right);
        videoLayout = rootView.findViewById(R.id.ll_video);
        shareLayout = rootView.findViewById(R.id.ll_share);
        dayList = rootView.findViewById(R.id.recycler_sign);
        toastText = rootView.findViewById(R.id.tv_toast);
        ruleText = rootView.findViewById(R.id.tv_rule);

        // Days scroll sideways in one row. The decoration adds fixed dp spacing around the cells.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        dayList.setLayoutManager(layoutManager);
        adapter = new DayAdapter();
        dayList.setAdapter(adapter);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, CommonUtils.dpToPx(context, 9.0F), CommonUtils.dpToPx(context, 15.0F), CommonUtils.dpToPx(context, 15.0F));
        dayList.addItemDecoration(spaceItemDecoration);
        videoLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        ruleText.setOnClickListener(this);
    }

    /**
     * Refresh order matters: refreshTitle also tells the adapter to redraw the days, and
     * refreshRewards then chooses which button to show.
     */
    public void bindPeriod(MySignTaskResponseBean.CheckInPeriod period) {
        this.period = period;
        refreshTitle();
        refreshRewards();
    }

    private void refreshTitle() {
        // With continue_days 3 and a 7-day period the title reads "已签到3/7天".
        titleText.setText("已签到" + period.today.continue_days + "/" + period.days.size() + "天");
        // The hint shows tomorrow's coin amount only when today is already checked (checked == 1).
        // For any other value it shows the warning about losing the streak.
        toastText.setText(period.today.checked == 1 ? "明日签到可得" + period.today.tomorrow_amount + "金币" : "断签后将重新开始");
        adapter.notifyDataSetChanged();
    }

    /**
     * Exactly one button is visible, picked by priority: the video reward if it pays anything,
     * then the paid share, then an unpaid share. Each branch gives the visible layout its own
     * negative id for click reporting.
     */
    private void refreshRewards() {
        if (period.today.reward_video_gold > 0) {
            videoLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            videoCoinText.setText("看视频+" + period.today.reward_video_gold);
            // The reward video is asked to load as soon as its button is shown, so it can play
            // when tapped.
            CommonUtils.handleScheme(context, "wl://reward/videoad/load?position=sign");
            videoLayout.setAdParams(-301L, 54, 0);
        } else if (period.today.share_gold > 0) {
            videoLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
            shareCoinText.setText("分享+" + period.today.share_gold);
            shareLayout.setAdParams(-309L, 54, 0);
        } else {
            videoLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
            shareCoinText.setText("分享日签");
            shareLayout.setAdParams(-310L, 54, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // A paid share is granted only once: share_gold is zeroed, so the next refresh falls to
        // the unpaid share button. The posted CheckEvent has checked set only on that first tap.
        // Later taps still post an event, with checked left at its default.
        if (view == shareLayout) {
            shareLayout.reportClick();
            CheckEvent checkEvent = new CheckEvent();
            if (period.today.share_gold > 0) {
                period.today.share_gold = 0;
                checkEvent.checked = true;
                refreshRewards();
                adjustRightLayout();
            }
            EventBus.getDefault().post(checkEvent);
        } else if (view == videoLayout) {
            videoLayout.reportClick();
            // Zeroing the video reward before refreshing makes the button switch to a share
            // option. The show scheme below still fires on every tap.
            if (period.today.reward_video_gold > 0) {
                period.today.reward_video_gold = 0;
                refreshRewards();
                adjustRightLayout();
            }
            CommonUtils.handleScheme(context, "wl://reward/videoad/show?position=sign");
        } else if (view == ruleText) {
            SignRuleDialog signRuleDialog = new SignRuleDialog(context);
            signRuleDialog.show();
        }
    }

    /**
     * Re-reports exposure for the right-hand reward area after the button changes. The top offset
     * is the status bar height plus 46dp, and the screen height is passed as the third argument.
     * Any failure is only printed.
     */
    private void adjustRightLayout() {
        try {
            int titleTop = CommonUtils.getStatusBarHeight(context) + CommonUtils.dpToPx(context, 46.0F);
            int slotId = AppConstants.screenHeight;
            ExposureUtil.reportExposure(rightLayout, titleTop, slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts and binds items straight from the outer period, so an unbound view shows no days and
     * notifyDataSetChanged picks up each new period.
     */
    private class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_sign_item_view, parent, false);
            return new DayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The size check guards against binding when there are no days. Otherwise
            // get(position) would throw.
            if (period != null && period.days.size() > 0) {
                DayViewHolder vh = (DayViewHolder) holder;
                vh.bind(period.days.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return period != null ? period.days.size() : 0;
        }
    }

    private class DayViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout contentLayout;
        public TextView dayText;
        public TextView coinText;
        public ETNetworkImageView iconImage;

        public DayViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.ll_content);
            dayText = itemView.findViewById(R.id.tv_day);
            coinText = itemView.findViewById(R.id.tv_coin);
            iconImage = itemView.findViewById(R.id.image);
        }

        /**
         * Only today's cell, when not yet checked, is drawn in the highlight style and made
         * clickable to post a FinishEvent. Every other cell resets the style and clears the
         * listener, because recycled holders would otherwise keep a previous day's click.
         */
        public void bind(final MySignTaskResponseBean.Day day) {
            if (day.today && day.checked == 0) {
                contentLayout.setBackgroundResource(R.drawable.shape_ff4544_ff6b54_r5);
                dayText.setTextColor(context.getResources().getColor(R.color.white));
                coinText.setTextColor(context.getResources().getColor(R.color.white));
                contentLayout.setOnClickListener(v -> EventBus.getDefault().post(new FinishEvent()));
            } else {
                contentLayout.setBackgroundResource(R.drawable.shape_f1f1f1_r5);
                dayText.setTextColor(context.getResources().getColor(R.color.color_333333));
                coinText.setTextColor(context.getResources().getColor(R.color.color_333333));
                contentLayout.setOnClickListener(null);
            }
            // A checked day always shows the local checked icon. Any other day loads its icon from
            // the day's URL.
            if (day.checked == 1) {
                iconImage.setImageResource(R.drawable.qiandao_icon_yiqiandao);
            } else {
                iconImage.setImageUrl(day.icon);
            }
            dayText.setText(day.title);
            coinText.setText(day.amount + "");
        }
    }
}
