/*
 * Lets a logged-in user spend a pocket-money balance on game-coin goods shown in a grid. On
 * creation, on the refresh icon and on the error view's reload, loadData fires two independent
 * requests, one for the balance and one for the goods list. Each callback calls
 * updateContentVisibility, so the content appears once both results are in, whichever arrives
 * last. The selectedIndex field is shared by the adapter and the click handlers and picks the item
 * to exchange. An exchange first creates an order, then pays it with the returned order id and
 * ticket, while the exchanging flag blocks a second exchange until a failure or finish callback
 * clears it.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.GameExchangeGoodsBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GameExchangeOrderBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GameGoodsPayBean;
import cn.ralvitor.ecalendar.bean.gson.coin.MoneyBriefResultBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.dialog.GameCoinExchangeDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.coin.api.CoinNetUnit;
import cn.ralvitor.ecalendar.tools.coin.api.GameExchangeNetUnit;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class GameCoinExchangeActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private LoadingView loadingView;
    private HandlerUtils.WeakHandler presenter;

    private TextView tvCash;
    private TextView tvBack;
    private TextView tvClose;
    private TextView tvPhone;
    private TextView tvExchange;
    private TextView tvNick;
    private ImageView ivRefresh;
    private ETNetworkImageView ivAvatar;
    private GridView gridView;

    /**
     * Last balance response, kept even when its money_balance text is empty; the exchange checks
     * refuse to act until it and its inner data are non-null.
     */
    private MoneyBriefResultBean moneyBrief;
    private GoodsAdapter adapter;
    /**
     * Position of the highlighted grid cell, compared in getView to choose the selected or plain
     * styling. It starts at 0, so the first goods item can be exchanged before any tap.
     */
    private int selectedIndex = 0;
    /**
     * True from the moment an order request is sent until a failure path or the payment's onFinish
     * resets it; exchangeGoods refuses with a toast while it is set.
     */
    private boolean exchanging = false;

    public static void openActivity(Context context) {
        Intent intent = new Intent(context, GameCoinExchangeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_game_coin_exchange);
        presenter = new HandlerUtils.WeakHandler(this);
        // initViews must run before loadData, because the request callbacks use the loadingView,
        // contentLayout, tvExchange and adapter that it assigns.
        initViews();

        loadData();
    }

    /**
     * Shows the loading view and starts both requests without waiting for either. The reload
     * listener on the loading view and the refresh icon both call it again.
     */
    private void loadData() {
        loadingView.showLoading();
        CoinNetUnit.fetchMoneyBrief(this, new RequestCollector.SimpleListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    // The cast sits inside the try, so a response of another type also ends in the
                    // error view. A balance with an empty money_balance counts as missing and also
                    // shows the error view.
                    moneyBrief = (MoneyBriefResultBean) data;
                    if (moneyBrief != null && moneyBrief.data != null && !TextUtils.isEmpty(moneyBrief.data.money_balance)) {
                        showBalance(moneyBrief);
                        updateContentVisibility(false);
                    } else {
                        updateContentVisibility(true);
                    }
                } catch (Exception ignored) {
                    updateContentVisibility(true);
                }
            }

            @Override
            public void onError(Object error) {
                // The net_error toast appears only when the device reports no network; other
                // balance failures just switch to the error view.
                if (!CommonParams.isNetworkAvailable(GameCoinExchangeActivity.this)) {
                    CommonUtils.showResToastCompat(GameCoinExchangeActivity.this, R.string.net_error);
                }
                updateContentVisibility(true);
            }

            public void onFinish() {
                hideLoading();
            }
        });

        // The goods request's onSuccess and onFail cast the response to the goods bean and hand it
        // to the two helpers below. A Volley transport error shows the error view and always
        // toasts.
        GameExchangeNetUnit.fetchExchangeGoods(this, new ContextCallback(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                applyGoodsFailure((GameExchangeGoodsBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                applyGoods((GameExchangeGoodsBean) response);
            }

            @Override
            public void onError(VolleyError error) {
                updateContentVisibility(true);
                CommonUtils.showResToastCompat(GameCoinExchangeActivity.this, R.string.net_error);
            }

            // An empty list is still given to the adapter but is passed as an error, so the error
            // view appears instead of an empty grid. A non-empty list while the balance is still
            // missing hides the content without an error and leaves the loading view up.
            public void applyGoods(@NonNull GameExchangeGoodsBean data) {
                if (adapter == null || data.data == null) {
                    updateContentVisibility(true);
                } else {
                    adapter.setGoods(data.data);
                    updateContentVisibility(data.data.isEmpty());
                }
            }

            public void applyGoodsFailure(@NonNull GameExchangeGoodsBean data) {
                updateContentVisibility(true);
            }
        });
    }

    private void showLoadError() {
        if (loadingView != null) {
            loadingView.setErrorExtraText("点击重试");
            loadingView.showError();
        }
    }

    private void updateContentVisibility(boolean isError) {
        // Shows the content only when the balance bean and at least one goods item exist. The
        // balance's inner data must be present as well.
        if (moneyBrief != null && moneyBrief.data != null && tvExchange != null && adapter != null && adapter.getCount() > 0) {
            // Hiding the loading view here is what ends the spinner once both requests have
            // succeeded.
            contentLayout.setVisibility(View.VISIBLE);
            tvExchange.setVisibility(View.VISIBLE);
            hideLoading();
        } else {
            // On a first load, the call from whichever request finishes first ends up here with
            // isError false. The content stays hidden and the loading view stays up until the
            // other request arrives.
            contentLayout.setVisibility(View.GONE);
            tvExchange.setVisibility(View.GONE);
            if (isError) {
                showLoadError();
            }
        }
    }

    /**
     * Requires moneyBrief.data to be non-null; its only caller checks this and also requires
     * non-empty text.
     */
    private void showBalance(@NonNull MoneyBriefResultBean moneyBrief) {
        tvCash.setText(moneyBrief.data.money_balance);
    }

    /**
     * Binds views and click listeners, and creates the adapter with an empty list so the goods
     * callback can fill it later. It also fills the nickname, phone and avatar from UserPrefs.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.rl_root_view);
        contentLayout = findViewById(R.id.ll_content);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadData();
            }
        });
        tvCash = findViewById(R.id.tv_cash);
        tvBack = findViewById(R.id.tv_back);
        tvClose = findViewById(R.id.tv_close);
        tvPhone = findViewById(R.id.tv_phone);
        tvExchange = findViewById(R.id.tv_exchange);
        tvNick = findViewById(R.id.tv_nick);
        ivRefresh = findViewById(R.id.iv_refresh);
        ivAvatar = findViewById(R.id.iv_avatar);
        ivAvatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        gridView = findViewById(R.id.gridView);

        tvBack.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        tvExchange.setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already-selected cell does nothing.
                if (position == selectedIndex) {
                    return;
                }
                // Only requests a redraw. selectedIndex changes right after on the same thread, so
                // the rebind that follows sees the new position and moves the highlight.
                adapter.notifyDataSetChanged();
                selectedIndex = position;
                updateExchangeButton(adapter.getGoods(position));
            }
        });
        adapter = new GoodsAdapter(this, null);
        gridView.setAdapter(adapter);
        applyGroupTheme(rootLayout);

        loadUserInfo();
    }

    /**
     * Restyles the exchange button for the chosen item. If hasEnoughBalance fails, it gets the
     * insufficient-balance text on a flat grey rounded background; otherwise it gets the
     * exchange-now text and the gradient drawable. Does nothing until the balance has loaded.
     */
    private void updateExchangeButton(GameExchangeGoodsBean.GameExchangeGoods goods) {
        if (goods == null || moneyBrief == null || moneyBrief.data == null) {
            return;
        }
        if (!hasEnoughBalance(goods)) {
            tvExchange.setText("零钱不足");
            CommonUtils.setStrokedBackground(tvExchange, 0,
                    getResources().getColor(R.color.color_e5e5e5),
                    getResources().getColor(R.color.color_e5e5e5),
                    getResources().getColor(R.color.color_e5e5e5),
                    getResources().getColor(R.color.color_e5e5e5),
                    CommonUtils.dpToPx(this, 30.0F));
        } else {
            tvExchange.setText("立即兑换");
            tvExchange.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gradient_button));
        }
    }

    private boolean hasEnoughBalance(GameExchangeGoodsBean.GameExchangeGoods goods) {
        // an unparsable balance counts as zero
        double myBalance = 0.0;
        try {
            myBalance = Double.parseDouble(moneyBrief.data.money_balance);
        } catch (Exception ignored) {
        }
        // Example: a balance of "12.5" against pocket_money 10 passes, and "9.99" against 10
        // fails. A null or non-numeric balance leaves 0.0, so only an item priced at zero or less
        // would pass.
        return myBalance >= goods.pocket_money;
    }

    /**
     * Returns early for a logged-out user, leaving the nickname, phone and avatar as the layout
     * defines them. The phone line is hidden when no phone is stored.
     */
    private void loadUserInfo() {
        if (!LoginHelper.isLoggedIn(this)) {
            return;
        }
        loadAvatar();
        tvNick.setText(LoginHelper.isLoggedIn(this)
                ? UserPrefs.getInstance(this).getUserNick() : getResources().getString(R.string.notice_loginNow));
        if (TextUtils.isEmpty(UserPrefs.getInstance(this).getUserPhone())) {
            tvPhone.setVisibility(View.GONE);
        } else {
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setText(UserPrefs.getInstance(this).getUserPhone());
        }
    }

    /**
     * Without a stored logo URL, it shows the stored default avatar resource, or the generic
     * person image when that resource is -1. With a URL, it loads the image remotely, with a
     * transparent placeholder.
     */
    private void loadAvatar() {
        if (!LoginHelper.isLoggedIn(this)) {
            ivAvatar.setVisibility(View.GONE);
            ivAvatar.setImageResource(R.drawable.trans);
        } else {
            ivAvatar.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(UserPrefs.getInstance(this).getUserLogo())) {
                if (UserPrefs.getInstance(this).getDefaultAvatarRes() != -1) {
                    ivAvatar.setImageResource(UserPrefs.getInstance(this).getDefaultAvatarRes());
                } else {
                    ivAvatar.setImageResource(R.drawable.person_default);
                }
            } else {
                ivAvatar.loadImage(UserPrefs.getInstance(this).getUserLogo(), R.drawable.trans);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                exitActivity();
                break;
            // Refresh reruns both requests in the same way as the error view's reload.
            case R.id.iv_refresh:
                loadData();
                break;
            // The red positive button is the cancel choice and has an empty handler. The grey
            // negative button is the one that leaves, through CommonUtils.startMainTab.
            case R.id.tv_close:
                NoticeDialog dialog = new NoticeDialog(GameCoinExchangeActivity.this);
                dialog.setTitleVisibility(View.GONE);
                dialog.setMessage("确认退出游戏吗？");
                dialog.centerMessage();
                dialog.setPositiveButtonColor("取消", getResources().getColor(R.color.color_E80000), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                dialog.setNegativeButtonColor("确定退出", getResources().getColor(R.color.color_8f8f8f), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.startMainTab(GameCoinExchangeActivity.this, 4);
                    }
                });
                dialog.show();
                break;
            // The click re-checks the selection, the loaded balance and whether the balance is
            // enough. The confirmation dialog is skipped when the stored preference says to ignore
            // it; otherwise, the dialog's confirm callback runs the same exchangeGoods.
            case R.id.tv_exchange:
                final GameExchangeGoodsBean.GameExchangeGoods goods = adapter.getGoods(selectedIndex);
                if (goods == null || moneyBrief == null || moneyBrief.data == null) {
                    break;
                }
                if (!hasEnoughBalance(goods)) {
                    CommonUtils.showToastCompat(this, "零钱不足");
                } else {
                    boolean ignore = AppPreferences.getInstance(this).isIgnoreGameCoinExchange();
                    if (ignore) {
                        exchangeGoods(goods);
                    } else {
                        new GameCoinExchangeDialog(this, new GameCoinExchangeDialog.ExchangeConfirmListener() {
                            @Override
                            public void onConfirm() {
                                exchangeGoods(goods);
                            }
                        }).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs a two-step exchange: createExchangeOrder for the goods id, then, on success,
     * payGameGoods with the order's id and ticket.
     */
    private void exchangeGoods(GameExchangeGoodsBean.GameExchangeGoods goods) {
        if (goods == null) {
            return;
        }
        if (exchanging) {
            CommonUtils.showToastCompat(this, "正在兑换中，请稍后");
            return;
        }
        loadingView.showLoading();
        // The flag is set before the request starts. Each path that ends the flow clears it and
        // hides the loading view: an order error or failure, an order without data, a payment
        // error, and the payment's onFinish. Otherwise every later exchange would be refused.
        exchanging = true;
        GameExchangeNetUnit.createExchangeOrder(this, goods.goods_id, new ContextCallback(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                applyOrderFailure((GameExchangeOrderBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                applyOrder((GameExchangeOrderBean) response);
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToastCompat(GameCoinExchangeActivity.this, R.string.net_error);
                exchanging = false;
                hideLoading();
            }

            public void applyOrder(@NonNull GameExchangeOrderBean data) {
                // A successful order response with no data cannot be paid, so it is handled like a
                // failure.
                if (data.data == null) {
                    CommonUtils.showToastCompat(GameCoinExchangeActivity.this, "兑换失败，请重试");
                    exchanging = false;
                    hideLoading();
                } else {
                    // the created order is paid right away
                    GameExchangeNetUnit.payGameGoods(data.data.order_id, data.data.ticket, new ContextCallback(GameCoinExchangeActivity.this) {
                        @Override
                        public void onFail(@NonNull NetResponse response) {
                            applyPaymentFailure((GameGoodsPayBean) response);
                        }

                        @Override
                        public void onSuccess(@NonNull NetResponse response) {
                            applyPayment((GameGoodsPayBean) response);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            CommonUtils.showResToastCompat(GameCoinExchangeActivity.this, R.string.net_error);
                            exchanging = false;
                            hideLoading();
                        }

                        // Clears the flag and the loading view after payment success and failure
                        // alike. onError does the same itself, so the reset does not depend on
                        // which of these callbacks the base class runs.
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            exchanging = false;
                            hideLoading();
                        }

                        // Shows the server's desc, or a default success text when desc is empty.
                        // If the response carries a balance, it is written to the cash label.
                        // moneyBrief is not updated, so hasEnoughBalance keeps using the balance
                        // from the last load.
                        public void applyPayment(@NonNull GameGoodsPayBean payRet) {
                            CommonUtils.showToastCompat(GameCoinExchangeActivity.this,
                                    !TextUtils.isEmpty(payRet.desc) ? payRet.desc : "兑换成功");
                            if (payRet.data != null && !TextUtils.isEmpty(payRet.data.balance) && tvCash != null) {
                                tvCash.setText(payRet.data.balance);
                            }
                        }

                        public void applyPaymentFailure(@NonNull GameGoodsPayBean payRet) {
                            CommonUtils.showToastCompat(GameCoinExchangeActivity.this, payRet.desc);
                        }
                    });
                }
            }

            public void applyOrderFailure(@NonNull GameExchangeOrderBean data) {
                CommonUtils.showToastCompat(GameCoinExchangeActivity.this,
                        !TextUtils.isEmpty(data.desc) ? data.desc : "兑换失败，请重试");
                exchanging = false;
                hideLoading();
            }
        });
    }

    /**
     * Also clears any text on the loading view before hiding it.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setText("");
            loadingView.hideLoading();
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    /**
     * Grid adapter over the goods list; it reads the outer selectedIndex to decide how each cell
     * is styled.
     */
    private class GoodsAdapter extends BaseAdapter {
        private Context context;
        private List<GameExchangeGoodsBean.GameExchangeGoods> goodsList;

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return getGoods(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null for positions outside the list. The click handlers rely on this before the
         * goods arrive, when selectedIndex is 0 and the list is empty.
         */
        public GameExchangeGoodsBean.GameExchangeGoods getGoods(int position) {
            if (position < 0 || position >= goodsList.size()) {
                return null;
            }
            return goodsList.get(position);
        }

        /**
         * Replaces the list by reference and redraws; its only caller, applyGoods, has already
         * checked that the list is non-null.
         */
        public void setGoods(List<GameExchangeGoodsBean.GameExchangeGoods> goodsList) {
            this.goodsList = goodsList;
            notifyDataSetChanged();
        }

        public GoodsAdapter(Context context, List<GameExchangeGoodsBean.GameExchangeGoods> goodsList) {
            // A null list becomes an empty one, so getCount and getGoods work before the first
            // goods response.
            this.goodsList = goodsList == null ? new ArrayList<GameExchangeGoodsBean.GameExchangeGoods>() : goodsList;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;

            // A recycled cell reuses the holder stored in its tag, which avoids inflating the
            // layout and looking up views again.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.layout_exchange_game_coin, null);
                holder.itemLayout = view.findViewById(R.id.ll_item);
                holder.tvAbove = view.findViewById(R.id.tv_above);
                holder.tvBelow = view.findViewById(R.id.tv_below);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // The grid only asks for positions below getCount, so this unchecked get stays in
            // range.
            final GameExchangeGoodsBean.GameExchangeGoods goods = goodsList.get(position);
            holder.tvAbove.setText(goods.goods_name);
            // The lower line is the price: pocket_money placed between two fixed text fragments,
            // printed the way Java string concatenation formats it.
            holder.tvBelow.setText("零钱" + goods.pocket_money + "元");

            // Every bind sets both the background and the text colours, so a recycled cell never
            // keeps the previous item's highlight.
            if (selectedIndex == position) {
                CommonUtils.setStrokedBackground(holder.itemLayout, 2,
                        context.getResources().getColor(R.color.color_theme),
                        context.getResources().getColor(R.color.color_theme),
                        context.getResources().getColor(R.color.color_fff7f6),
                        context.getResources().getColor(R.color.color_fff7f6),
                        CommonUtils.dpToPx(context, 5.0F));
                holder.tvAbove.setTextColor(context.getResources().getColor(R.color.color_theme));
                holder.tvBelow.setTextColor(context.getResources().getColor(R.color.color_theme));
            } else {
                CommonUtils.setStrokedBackground(holder.itemLayout, 2,
                        context.getResources().getColor(R.color.color_f4f4f4),
                        context.getResources().getColor(R.color.color_f4f4f4),
                        context.getResources().getColor(R.color.color_fdfdfd),
                        context.getResources().getColor(R.color.color_fdfdfd),
                        CommonUtils.dpToPx(context, 5.0F));
                holder.tvAbove.setTextColor(context.getResources().getColor(R.color.color_333333));
                holder.tvBelow.setTextColor(context.getResources().getColor(R.color.color_999999));
            }

            return view;
        }

        private class ViewHolder {
            public LinearLayout itemLayout;
            public TextView tvAbove;
            public TextView tvBelow;
            public ImageView icon;
        }
    }
}
