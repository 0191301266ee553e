/*
 * Shows a row of reward options for a question and turns the user's pick into a RewardListener
 * callback. The constructor binds the activity's RecyclerView to a non-wrapping flex row and
 * requests the reward list. A status-1000 reply fills the adapter, which shows at most maxVisible
 * items and preselects the first marked one. confirm() takes the selection, and submitReward
 * chooses between a free reward (isDeduct 0) and a paid one (isDeduct 1), blocking paid ones
 * outside the allowed range. Before a paid callback a MoneyToCoinsDialog appears, unless the
 * stored preference says to skip it.
 */
package cn.ralvitor.ecalendar.question.reward;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.QuestionRewardList;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.question.QuestionApi;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

public class QuestionRewardPanel {
    private RecyclerView recyclerView;
    private RewardAdapter adapter;
    /**
     * Last successful reward response; null until the first status-1000 reply arrives.
     */
    private QuestionRewardList rewardList;
    /**
     * Upper bound on the number of items the adapter reports, whatever the list length.
     */
    private int maxVisible = 3;
    private Activity activity;
    public RewardListener listener;

    public QuestionRewardPanel(Activity activity, RewardListener listener) {
        this.listener = listener;
        this.activity = activity;
        initRecycler();
        loadRewards();
    }

    /**
     * The host activity's content view must already be set, since the RecyclerView is looked up by
     * id in it.
     */
    private void initRecycler() {
        recyclerView = activity.findViewById(R.id.recyclerView);
        // A single non-wrapping row, with items spread to the edges by SPACE_BETWEEN.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(activity, FlexDirection.ROW, FlexWrap.NOWRAP);
        layoutManager.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RewardAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void hideList() {
        recyclerView.setVisibility(View.GONE);
    }

    public void confirm() {
        // Either a null listener or no selection shows the same prompt toast.
        QuestionRewardList.Reward reward = adapter.getSelectedReward();
        if (listener != null && reward != null) {
            submitReward(reward);
        } else {
            CommonUtils.showToast("请选择悬赏金币数值");
        }
    }

    private void submitReward(QuestionRewardList.Reward reward) {
        // If the list has not loaded yet, a new request is made and this tap does nothing more;
        // the user must confirm again after the data arrives.
        if (rewardList == null || rewardList.data == null) {
            loadRewards();
            return;
        }
        int monthly_money = rewardList.data.total_money;
        long total_money_balance = rewardList.data.total_money_balance;

        // A reward below the monthly allowance, or one marked free, goes through with no
        // deduction: with total_money 200 and a 100 reward, isDeduct is 0.
        if (monthly_money > reward.reward_money || reward.free > 0) {
            notifyListener(reward, 0);
            return;
        }

        // Otherwise the reward is paid from the balance and must be at least 100 and no more than
        // total_money_balance. For example, reward 300 with balance 250 shows the
        // insufficient-coins toast, while reward 200 with balance 250 continues.
        if (reward.reward_money < 100 || reward.reward_money > total_money_balance) {
            CommonUtils.showToast("金币不足");
            return;
        }
        // A true preference, written by the dialog's ignore option, skips the dialog and deducts
        // directly.
        if (AppPreferences.getInstance(activity).isShowMoneyCoinsDialog()) {
            notifyListener(reward, 1);
        } else {
            MoneyToCoinsDialog dialog = new MoneyToCoinsDialog(activity);
            // The listener fires only through the dialog's confirm button; closing the dialog
            // sends nothing.
            dialog.setConfirmListener(v -> {
                notifyListener(reward, 1);
            });
            dialog.show();
        }

    }

    private void notifyListener(QuestionRewardList.Reward reward, int isDeduct) {
        if (listener != null) {
            listener.onRewardSelected(reward, isDeduct);
        }
    }

    private void bindRewards() {
        if (rewardList == null || rewardList.data == null) return;
        adapter.setRewards(rewardList.data.list);
    }


    /**
     * Errors are ignored and non-1000 replies are dropped, so any earlier list stays in place.
     */
    private void loadRewards() {
        QuestionApi.getRewardInfo(activity, new NetRequestHelper.NetCallback<QuestionRewardList>() {
            @Override
            public void onSuccess(QuestionRewardList data) {
                if (data.status == 1000) {
                    rewardList = data;
                    bindRewards();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }


    /**
     * Confirmation dialog that can be skipped next time via the ignore option.
     */
    class MoneyToCoinsDialog extends Dialog {
        private View.OnClickListener confirmListener;

        public MoneyToCoinsDialog(@NonNull Context context) {
            super(context, R.style.no_background_dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_money_to_coins);
            Window win = getWindow();
            if (win != null) {
                // Width is 80% of the screen width, e.g. 864 px on a 1080 px screen; height wraps
                // the content.
                win.setLayout((int) (AppConstants.screenWidth * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);

            }
            TextView ignore = findViewById(R.id.tv_ignore);
            // The ignore option starts unchecked each time the dialog is created.
            ignore.setSelected(false);
            updateIconState(ignore);
            ignore.setOnClickListener(v -> {
                ignore.setSelected(!ignore.isSelected());
                updateIconState(ignore);
            });

            // The listener runs and the dialog closes only when a confirm listener is set, but a
            // checked ignore option is saved either way.
            findViewById(R.id.tv_confirm).setOnClickListener(v -> {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                    dismiss();
                }
                if (ignore.isSelected()) {
                    AppPreferences.getInstance(activity).setShowMoneyCoinsDialog(true);
                }
            });

            findViewById(R.id.iv_close).setOnClickListener(v -> {
                dismiss();
            });
        }

        private void updateIconState(TextView ignore) {
            if (ignore.isSelected()) {
                ignore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_choosed, 0, 0, 0);
            } else {
                ignore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_message_choose, 0, 0, 0);
            }
        }

        public void setConfirmListener(View.OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
        }
    }


    public interface RewardListener {
        void onRewardSelected(QuestionRewardList.Reward reward, int isDeduct);
    }

    private class RewardAdapter extends RecyclerView.Adapter {

        private List<QuestionRewardList.Reward> rewards = new ArrayList<>();
        /**
         * -1 means nothing is selected; the index points into the full reward list, not only the
         * visible items.
         */
        private int selectedIndex = -1;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((RewardViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Caps the count at maxVisible: with 5 rewards and maxVisible 3, only the first three
            // are bound.
            return rewards.size() >= maxVisible ? maxVisible : rewards.size();
        }

        public void setRewards(List<QuestionRewardList.Reward> list) {
            if (list == null) return;
            rewards.clear();
            rewards.addAll(list);
            refreshSelection();
            notifyDataSetChanged();
        }

        /**
         * Picks the first reward whose select is above zero, or leaves -1 when none is.
         */
        public void refreshSelection() {
            selectedIndex = -1;
            for (int i = 0; i < rewards.size(); i++) {
                if (rewards.get(i).select > 0) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        @NonNull
        public RewardViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_question_reward, parent, false);
            return new RewardViewHolder(view);
        }

        public void bindItem(@NonNull RewardViewHolder holder, int position) {
            QuestionRewardList.Reward reward = rewards.get(position);
            // Zero or negative amounts show the no-reward label in place of the coin amount and
            // icon.
            if (reward.reward_money <= 0) {
                holder.noRewardView.setVisibility(View.VISIBLE);
                holder.moneyView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.noRewardView.setVisibility(View.GONE);
                holder.moneyView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.moneyView.setText(String.valueOf(reward.reward_money));
            }

            // The top badge shows only for free rewards that have a non-empty top_desc.
            if (reward.free > 0 && !TextUtils.isEmpty(reward.top_desc)) {
                holder.topView.setVisibility(View.VISIBLE);
                holder.topView.setText(reward.top_desc);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                holder.topView.setVisibility(View.INVISIBLE);
            }

            // The position is captured at bind time; the full rebind afterwards moves the selected
            // state to the tapped item.
            holder.rewardLayout.setOnClickListener(v -> {
                if (selectedIndex != position) {
                    selectedIndex = position;
                }
                notifyDataSetChanged();
            });
            if (selectedIndex == position) {
                holder.rewardLayout.setSelected(true);
            } else {
                holder.rewardLayout.setSelected(false);
            }
        }

        public QuestionRewardList.Reward getSelectedReward() {
            // Returns null when nothing is selected or the index lies past the current list.
            if (selectedIndex == -1 || rewards.size() <= selectedIndex) return null;
            return rewards.get(selectedIndex);
        }
    }

    private class RewardViewHolder extends RecyclerView.ViewHolder {
        public TextView topView;
        public ImageView iconView;
        public TextView moneyView;
        public LinearLayout rewardLayout;
        public TextView noRewardView;
        int selectedColor = 0;
        int unselectedColor = 0;

        public RewardViewHolder(@NonNull View itemView) {
            super(itemView);
            topView = itemView.findViewById(R.id.tv_top);
            iconView = itemView.findViewById(R.id.iv_reward_icon);
            moneyView = itemView.findViewById(R.id.tv_reward);
            rewardLayout = itemView.findViewById(R.id.ll_reward);
            noRewardView = itemView.findViewById(R.id.tv_no_reward);

            // The font asset is loaded again for each holder created.
            moneyView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "din_alternate_bold.ttf"));
            // A stroke width of 1.5 dp and a corner radius of 15 dp, converted to pixels for the
            // stroked background of the reward layout.
            int sw = CommonUtils.dpToPx(activity, 1.5f);
            int radius = CommonUtils.dpToPx(activity, 15.0f);
            int normalBg = ActivityCompat.getColor(activity, R.color.color_f6f6f6);
            int normalStroke = ActivityCompat.getColor(activity, R.color.color_ff8732);
            int selectBg = normalBg;
            int selectStroke = -1;
            CommonUtils.setStrokedBackground(rewardLayout, sw, normalBg, normalStroke, selectBg, selectStroke, radius);
            selectedColor = ActivityCompat.getColor(activity, R.color.color_ff8732);
            unselectedColor = ActivityCompat.getColor(activity, R.color.color_cfcfcf);

        }


        private void updateViews(boolean isSelect) {
            int textColor = isSelect ? selectedColor : unselectedColor;
            moneyView.setTextColor(textColor);
            iconView.setImageResource(isSelect ? R.drawable.icon_jinbi_daojishi : R.drawable.wenda_jinbi_grey);
            rewardLayout.setEnabled(isSelect);
        }
    }

}
