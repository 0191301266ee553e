/*
 * Builds a balance header of three caption and amount pairs plus a yesterday-change line, inflated
 * once in the constructor. setMode swaps the captions between a coin wording and a change-balance
 * wording. setNumbers and setYesterdayChange only write the value texts, so figures can be
 * refreshed without touching captions. The click handler does nothing.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.story.R;

public class CoinBalanceHeaderView implements View.OnClickListener {
    private Activity activity;
    private View headView;
    private TextView todayNumView;
    private TextView todayTipsView;
    private TextView yesterdayNumView;
    private TextView yesterdayTipsView;
    private TextView totalNumView;
    private TextView totalTipsView;
    private TextView yesterdayChangeView;
    /**
     * Mode 0 selects the coin captions; any other value selects the change-balance captions.
     */
    private int currentMode;

    public View getHeadView() {
        return headView;
    }

    public CoinBalanceHeaderView(Activity activity) {
        this.activity = activity;
        // Inflated from the application context with a null parent, so the root's XML layout
        // params take effect only once a caller adds headView to a container.
        headView = LayoutInflater.from(activity.getApplicationContext()).inflate(
                R.layout.view_coin_balance_head, null);
        todayTipsView = headView.findViewById(R.id.text_today_tips);
        todayNumView = headView.findViewById(R.id.text_today_num);
        yesterdayTipsView = headView.findViewById(R.id.text_yesterday_tips);
        yesterdayNumView = headView.findViewById(R.id.text_yesterday_num);
        totalTipsView = headView.findViewById(R.id.text_total_tips);
        totalNumView = headView.findViewById(R.id.text_total_num);
        yesterdayChangeView = headView.findViewById(R.id.text_yesterday_change);
    }

    /**
     * Captions are rewritten only when the mode actually changes, so the call can be repeated
     * freely.
     */
    public void setMode(int mode) {
        if (currentMode == mode) {
            // 重复设置相同模式
            return;
        }

        this.currentMode = mode;
        if (currentMode == 0) {
            // 金币
            todayTipsView.setText("今日累计获得金币(个)");
            yesterdayTipsView.setText("昨日金币");
            totalTipsView.setText("累计金币");
        } else {
            // 零钱
            todayTipsView.setText("零钱余额(元)");
            yesterdayTipsView.setText("昨日零钱");
            totalTipsView.setText("累计零钱");
        }
    }

    /**
     * 这里只设置显示文本
     */
    public void setNumbers(String todayCoinNum, String yesterdayCoinNum, String totalCoinNum) {
        // Values are shown exactly as passed; any number formatting is up to the caller.
        todayNumView.setText(todayCoinNum);
        yesterdayNumView.setText(yesterdayCoinNum);
        totalNumView.setText(totalCoinNum);
    }

    public void setYesterdayChange(String moneyChange) {
        // Writes only when the change view exists in the inflated layout.
        if (yesterdayChangeView != null) {
            yesterdayChangeView.setText(moneyChange);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
