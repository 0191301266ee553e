/*
 * Shows the shop chosen for a post, with its icon, title and address, inside a layout the host
 * activity already holds. bind fills the views, or hides the layout when given null. The change
 * button opens ShopListActivity and then notifies an optional listener. bind(null) keeps the
 * previously bound value, so getTradeInfo still returns the last non-null info.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.post;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.intent.IntentTradeInfo;
import cn.ralvitor.ecalendar.chatroom.ShopListActivity;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

/**
 * Display product information to publish
 *
 */
class TradeInfoHolder {
    private TextView titleView, descView;
    private ETNetworkImageView iconView;
    private View layout;
    private View.OnClickListener clickListener;
    private Activity activity;
    private IntentTradeInfo tradeInfo;

    public TradeInfoHolder(Activity activity) {
        this.activity = activity;
        layout = this.activity.findViewById(R.id.layout_trade_info);
        titleView = this.activity.findViewById(R.id.tv_trade_title);
        descView = this.activity.findViewById(R.id.tv_trade_desc);
        iconView = this.activity.findViewById(R.id.iv_trade_icon);

        this.activity.findViewById(R.id.tv_change_trade).setOnClickListener(v -> {
            // The shop list opens before the listener runs; any result from that activity is
            // handled outside this class.
            ShopListActivity.openActivity(this.activity, 2, "");
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    public void setChangeListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setVisible(boolean isVisible) {
        layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void bind(IntentTradeInfo bean) {
        if (bean == null) {
            setVisible(false);
        }
        else {
            tradeInfo = bean;
            setVisible(true);
            // Falls back to the default store drawable when the icon cannot be shown.
            iconView.loadImage(bean.icon, R.drawable.life_img_store_default);
            titleView.setText(bean.title);
            descView.setText(bean.address);
        }
    }

    public IntentTradeInfo getTradeInfo() {
        return tradeInfo;
    }
}
