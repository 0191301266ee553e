/*
 * Shows a grid of withdrawal products for one payout account type and runs the withdrawal flow for
 * the selected product. fromType picks the account type: 0 sends type "wxpay" and 1 sends
 * "alipay". Products are fetched on a pooled background thread and passed back through the weak
 * handler to onMessage. They are stored in products and drawn by ExchangeAdapter, and
 * refreshPriceInfo then fills the notice text and button state for selectedIndex. A withdrawal
 * click checks balance, account binding, canBuy and permissionStatus in that order, may first ask
 * the server to grant permission, then creates the order and tells the host through the
 * ExchangeCallback listener. Page start and end hooks time each visible span and report it, using
 * the listener's busy flag so each span is reported once.
 */
package cn.ralvitor.ecalendar.tools.coin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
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

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.BindAlipayActivity;
import cn.ralvitor.ecalendar.sync.BindWeixinActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.coin.api.WithdrawNetUnit;
import cn.ralvitor.ecalendar.tools.coin.model.CoinProduct;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the bind-tips text and the withdraw button, and
 * HandlerUtils.MessageCallback to receive load results posted by loadProducts.
 */
public class ExchangeMoneyFragment extends EBaseFragment implements View.OnClickListener, HandlerUtils.MessageCallback {
    /**
     * Message codes posted from the loading thread to onMessage; the success message carries the
     * parsed product list in obj.
     */
    private static final int MSG_LOAD_SUCCESS = 1000;
    private static final int MSG_LOAD_FAILED = 1001;
    /**
     * Three-state withdrawal permission. UNSET means it has not been checked yet, so the next
     * valid withdrawal click calls applyWithdrawPermission before creating an order.
     */
    public static final int STATUS_UNSET = -1;
    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_ENABLED = 1;

    private Activity activity;
    private View rootView;
    private LoadingView loadingView;
    private LinearLayout bindLayout;
    private TextView volunteerTitle;
    private TextView accountText;
    private ImageView bindImage;
    private GridView gridView;
    private ExchangeAdapter adapter;
    /**
     * Backing list for ExchangeAdapter. onMessage clears and refills this same list in place, so
     * the adapter keeps a valid reference.
     */
    private ArrayList<CoinProduct> products = new ArrayList<CoinProduct>();

    /**
     * Index into products of the highlighted item, where -1 means none. Every reader checks it
     * against products.size(), because initViews sets it before any products exist.
     */
    private int selectedIndex = -1;
    private TextView withdrawButton;
    private RelativeLayout topLayout;
    private LinearLayout bottomLayout;
    private TextView noticeText;
    private TextView noBindTips;
    private int fromType;
    private UserPrefs bindManager;
    /**
     * Gate flags read by tryLoadData: a load starts only once the view exists and the page is
     * visible. dataLoading is set by loadProducts and never cleared in this class, so tryLoadData
     * starts at most one load; later loads come from the reload listener or outside calls to
     * loadProducts.
     */
    private boolean viewCreated = false;
    private boolean userVisible = false;
    private boolean dataLoading = false;
    private int permissionStatus = STATUS_UNSET;
    /**
     * Balance in whole units. Comparisons multiply it by 100 to match product prices, which are in
     * hundredths.
     */
    private double balance;
    private ExchangeMoneyActivity.ExchangeCallback listener;
    private boolean selectedFlag = false;
    private HandlerUtils.WeakHandler handler;
    private TextView linkText;
    private String linkTitle;
    private String linkUrl;
    /**
     * Time the current visible span began; 0 means no span is open, and onPageEnd then reports
     * nothing.
     */
    private long resumeTime = 0;
    /**
     * Last value seen by onHiddenChanged; onPause reads it so it does not end a span that hiding
     * has already ended.
     */
    private boolean hidden = false;

    /**
     * The bundle keys written here must match the ones onCreate reads back. checkStatus is
     * expected to be one of the STATUS constants, since onClick compares permissionStatus only
     * against those.
     */
    public static ExchangeMoneyFragment newInstance(int from, double balance, int checkStatus, boolean isSelect) {
        ExchangeMoneyFragment fragment = new ExchangeMoneyFragment();
        Bundle arg = new Bundle();
        arg.putInt("from", from);
        arg.putInt("check_status", checkStatus);
        arg.putDouble("money_balance", balance);
        arg.putBoolean("isSelect", isSelect);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for inflation, preferences, toasts and starting activities, because onCreate
        // inflates the layout before any view is attached.
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated once here rather than in onCreateView, so views, adapter and
        // loaded products survive when the fragment's view is recreated.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_exchange_money, null);
        Bundle arg = getArguments();
        if (arg != null) {
            fromType = arg.getInt("from", 0);
            permissionStatus = arg.getInt("check_status", STATUS_UNSET);
            balance = arg.getDouble("money_balance");
            selectedFlag = arg.getBoolean("isSelect");
        }
        initViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached rootView can still be attached to the previous container. It must be detached
        // first, because Android throws when a view that already has a parent is added again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Marks the view as ready, then tries a load, which only proceeds if the page is also
        // visible.
        viewCreated = true;
        tryLoadData();
        return rootView;
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        // Opens a timing span and marks the listener busy. onPageEnd reports only while the busy
        // flag is set, so repeated end calls report once.
        resumeTime = System.currentTimeMillis();
        if (listener != null) {
            listener.setBusy(true);
        }
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        // Example: a start at 10000 ms and an end at 12500 ms gives use_time_ms "2500", reported
        // under the event id for the current fromType. Other fromType values report nothing, but
        // the span is still closed.
        if (resumeTime > 0 && listener != null && listener.isBusy()) {
            listener.setBusy(false);
            long time = System.currentTimeMillis() - resumeTime;
            if (time > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("use_time_ms", time + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (fromType == 0) {
                    EventReporter.report("exit", -402L, 32, 0, "", jsonObject.toString());
                } else if (fromType == 1) {
                    EventReporter.report("exit", -403L, 32, 0, "", jsonObject.toString());
                }
            }
            resumeTime = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the fragment is hidden, onHiddenChanged has already ended the span, so pausing must
        // not end it again.
        if (!hidden) {
            onPageEnd();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Hiding closes the visible span and showing opens a new one, mirroring setUserVisibleHint
        // for hosts that hide and show fragments instead of paging.
        if (hidden) {
            onPageEnd();
        } else {
            onPageStart();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility from the pager opens or closes the timing span. Becoming visible is also the
        // second condition tryLoadData needs.
        if (getUserVisibleHint()) {
            this.userVisible = true;
            onPageStart();
            tryLoadData();
        } else {
            this.userVisible = false;
            onPageEnd();
        }
    }

    private void tryLoadData() {
        if (viewCreated && userVisible && !dataLoading) {
            loadProducts();
        }
    }


    /**
     * Can be called before or after initViews. The values are stored so that initViews applies
     * them, and if the view already exists it is updated at once; an empty title hides the link.
     */
    public void setLinkText(String title, String url) {
        linkTitle = title;
        linkUrl = url;
        if (linkText != null) {
            if (!TextUtils.isEmpty(title)) {
                linkText.setText(title);
                linkText.setVisibility(View.VISIBLE);
            } else {
                linkText.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        // The handler is created before any load can start, so the background task in loadProducts
        // always has a target to post to.
        handler = new HandlerUtils.WeakHandler(this);
        bindManager = UserPrefs.getInstance(activity);
        loadingView = rootView.findViewById(R.id.loadingView);
        linkText = rootView.findViewById(R.id.tv_link);
        linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        linkText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A URL whose scheme the app handles is dispatched in place; anything else opens
                // in the in-app web view.
                if (!CommonUtils.handleScheme(activity, linkUrl)) {
                    WebViewActivity.openWebView(activity, linkUrl);
                }
            }
        });

        if (!TextUtils.isEmpty(linkTitle)) {
            linkText.setText(linkTitle);
            linkText.setVisibility(View.VISIBLE);
        } else {
            linkText.setVisibility(View.GONE);
        }
        // The retry action on the error state reloads directly, bypassing the tryLoadData gate.
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadProducts();
            }
        });
        bindLayout = rootView.findViewById(R.id.ll_bind);
        volunteerTitle = rootView.findViewById(R.id.tv_volunteer_title);
        accountText = rootView.findViewById(R.id.tv_account);
        bindImage = rootView.findViewById(R.id.img_bind);
        gridView = rootView.findViewById(R.id.gridView);
        withdrawButton = rootView.findViewById(R.id.tv_get_money);
        withdrawButton.setOnClickListener(this);
        topLayout = rootView.findViewById(R.id.layout_top);
        bottomLayout = rootView.findViewById(R.id.layout_bottom);
        noBindTips = rootView.findViewById(R.id.text_no_bind_tips);
        noBindTips.setOnClickListener(this);
        noticeText = rootView.findViewById(R.id.tv_notice);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the already selected item does nothing. Any other click redraws the
                // grid and refreshes the notice and button for the new index.
                if (position != selectedIndex) {
                    adapter.notifyDataSetChanged();
                    selectedIndex = position;
                    refreshPriceInfo();
                }
            }
        });
        // Both account types start with the first product selected. Any other fromType leaves -1,
        // so nothing is highlighted and clicks on the withdraw button do nothing.
        if (fromType == 0) {
            selectedIndex = 0;
        } else if (fromType == 1) {
            selectedIndex = 0;
        }
        // Order matters here: refreshAccountInfo sets the visibility of noBindTips, and
        // reportViewEvent then reads it.
        refreshAccountInfo();
        reportViewEvent();
    }

    /**
     * Does nothing while selectedIndex is out of range, for example before products load. Button
     * text and alpha are updated only when the product has at least one notice message.
     */
    private void refreshPriceInfo() {
        if (selectedIndex >= 0 && selectedIndex < products.size()) {
            CoinProduct product = products.get(selectedIndex);
            if (product != null && product.noticeMsgs != null && product.noticeMsgs.size() > 0 && noticeText != null) {
                // Each message is followed by a newline, so messages "a" and "b" become "a\nb\n".
                StringBuilder sb = new StringBuilder();
                for (int a = 0; a < product.noticeMsgs.size(); a++) {
                    sb.append(product.noticeMsgs.get(a));
                    sb.append("\n");
                }
                noticeText.setVisibility(View.VISIBLE);
                noticeText.setText(sb.toString());
                //价格以分为单位
                if (balance * 100 < product.actualPrice) {
                    withdrawButton.setAlpha(0.3f);
                    withdrawButton.setText("零钱余额不足");
                } else {
                    withdrawButton.setAlpha(1.0f);
                    withdrawButton.setText(CommonUtils.getStringRes(R.string.exchange_money));
                }
            } else if (noticeText != null) {
                noticeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the bound account name for the current fromType, or a prompt when no account is bound.
     * It then refreshes the price info so the button matches the current selection.
     */
    public void refreshAccountInfo() {
        if (fromType == 0) {
            //微信提现
            if (bindManager.isWxBound()) {
                accountText.setText(bindManager.getWxName());
                noBindTips.setVisibility(View.GONE);
            } else {
                accountText.setText("尚未设置微信提现账户");
                noBindTips.setText("去设置");
            }
            bindImage.setImageResource(R.drawable.icon_wechat_rectangle);
            refreshPriceInfo();
        } else if (fromType == 1) {
            //支付宝提现
            if (bindManager.isAliPayBound()) {
                accountText.setText(bindManager.getAliPayAccount());
                noBindTips.setVisibility(View.GONE);
            } else {
                accountText.setText("尚未设置支付宝提现账户");
                noBindTips.setText("去设置");
            }
            bindImage.setImageResource(R.drawable.icon_alipay_rectangle);
            refreshPriceInfo();
        }
    }

    /**
     * Updates the balance used by both the button state and the click check, and redraws the
     * button for the current selection.
     */
    public void setBalance(double balance) {
        this.balance = balance;
        refreshPriceInfo();
    }

    /**
     * Only stores the value; it is next read when the withdraw button is clicked.
     */
    public void setPermissionStatus(int permissionStatus) {
        this.permissionStatus = permissionStatus;
    }

    public void setListener(ExchangeMoneyActivity.ExchangeCallback callback) {
        this.listener = callback;
    }

    @Override
    public void onClick(View v) {
        // A logged-in user is sent to the binding screen for the current account type, and anyone
        // else to the login screen. The click is reported either way.
        if (v == noBindTips) {
            if (SyncSettings.LoginHelper.isLoggedIn(activity)) {
                if (fromType == 0) {
                    if (!bindManager.isWxBound()) {
                        Intent intent = new Intent(activity, BindWeixinActivity.class);
                        intent.putExtra("type", 1);
                        activity.startActivity(intent);
                    }
                } else if (fromType == 1) {
                    Intent intent = new Intent(activity, BindAlipayActivity.class);
                    intent.putExtra("type", 1);
                    activity.startActivity(intent);
                }
            } else {
                RegistAndLoginActivity.openLoginActivity(activity, getResources().getString(R.string.please_login));
            }
            if (fromType == 0) {
                EventReporter.report("click", -4021L, 32, 0, "", "");
            } else if (fromType == 1) {
                EventReporter.report("click", -4031L, 32, 0, "", "");
            }
        } else if (v == withdrawButton) {
            // Checks run in this order: balance, account binding, canBuy, then permissionStatus.
            // Each failing check ends the click after showing a toast or notifying the listener.
            if (selectedIndex >= 0 && selectedIndex < products.size()) {
                CoinProduct product = products.get(selectedIndex);
                if (product.belongVolunteer) {
                    EventReporter.report("click", -4121L, 32, 0, "", "");
                }
                if (balance * 100 < product.actualPrice) {
                    CommonUtils.showToast("请余额足够后再来提现");
                    return;
                }
                if (fromType == 0) {
                    if (!bindManager.isWxBound()) {
                        // The clicked product's dialog texts are overwritten before it is passed
                        // to the listener with code 3 and the fromType.
                        product.dialogMsg = "尚未设置微信提现账户，设置后即可提现";
                        product.buttonMsg = "去设置";
                        if (listener != null) {
                            listener.handleExchange(3, product, fromType);
                        }
                        return;
                    }
                } else if (fromType == 1) {
                    if (!bindManager.isAliPayBound()) {
                        product.dialogMsg = "尚未设置支付宝提现账户，设置后即可提现";
                        product.buttonMsg = "去设置";
                        if (listener != null) {
                            listener.handleExchange(3, product, fromType);
                        }
                        return;
                    }
                }
                if (product.canBuy) {
                    // With permission unchecked, the server is asked first, and
                    // applyWithdrawPermission continues to requestWithdraw if permission is
                    // granted.
                    if (permissionStatus == STATUS_UNSET) {
                        applyWithdrawPermission(product);
                    } else if (permissionStatus == STATUS_DISABLED) {
                        //阅读一分钟，或者绑定手机号
                        if (listener != null) {
                            product.dialogMsg = "请先阅读一分钟/绑定手机号后开启提现特权";
                            product.buttonMsg = "知道了";
                            listener.handleExchange(0, product, STATUS_UNSET);
                        }
                        reportWithdrawResult("未开启提现特权");
                    } else if (permissionStatus == STATUS_ENABLED) {
                        //申请提现
                        requestWithdraw(product.productId);
                    }
                } else {
                    // A product with canBuy false is passed to the listener unchanged, with code
                    // 1.
                    if (listener != null) {
                        listener.handleExchange(1, product, STATUS_UNSET);
                    }
                }
            }
        }
    }

    /**
     * Creates a withdrawal order for productId. On success the listener refreshes the balance and
     * receives code 2 with no product; either outcome is reported through reportWithdrawResult.
     */
    private void requestWithdraw(int productId) {
        WithdrawNetUnit.createWithdrawOrder(activity, productId, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onStart() {
                loadingView.showLoading();
            }

            @Override
            public void onSuccess(Object requestId) {
                loadingView.hideLoading();
                if (listener != null) {
                    listener.refreshBalance();
                }
                if (listener != null) {
                    listener.handleExchange(2, null, fromType);
                }
                reportWithdrawResult("success");
            }

            @Override
            public void onError(Object requestId) {
                loadingView.hideLoading();
                String failureMsg = "申请提现失败";
                // The error callback receives a NetResponse when the server answered. Its desc, if
                // present, is both shown as a toast and reported; otherwise the generic network
                // message is shown and "申请提现失败" is reported.
                if (requestId instanceof NetResponse) {
                    NetResponse response = (NetResponse) requestId;
                    if (response != null && !TextUtils.isEmpty(response.desc)) {
                        CommonUtils.showToastCompat(activity, response.desc);
                        failureMsg = response.desc;
                    } else {
                        CommonUtils.showToastCompat(activity, activity.getResources().getString(R.string.net_error));
                    }
                } else {
                    CommonUtils.showToastCompat(activity, activity.getResources().getString(R.string.net_error));
                }
                reportWithdrawResult(failureMsg);
            }
        });
    }

    /**
     * Wraps msg as the result field of a JSON object and reports it under the event id for the
     * current fromType; other fromType values report nothing.
     */
    private void reportWithdrawResult(String msg) {
        if (fromType == 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("click", -412L, 32, 0, "", jsonObject.toString());
        } else if (fromType == 1) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("click", -413L, 32, 0, "", jsonObject.toString());
        }
    }

    /**
     * Asks the server to enable withdrawals. On success the loading view stays shown, because
     * requestWithdraw follows at once and hides it in its own callbacks. The new state is passed
     * to listener.updateFragments in both outcomes.
     */
    private void applyWithdrawPermission(final CoinProduct product) {
        WithdrawNetUnit.checkWithdraw(activity, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onStart() {
                permissionStatus = STATUS_UNSET;
                loadingView.showLoading();
            }

            @Override
            public void onSuccess(Object requestId) {
                permissionStatus = STATUS_ENABLED;
                if (listener != null) {
                    listener.updateFragments(permissionStatus);
                }
                requestWithdraw(product.productId);
            }

            @Override
            public void onError(Object requestId) {
                loadingView.hideLoading();
                permissionStatus = STATUS_DISABLED;
                if (listener != null) {
                    listener.updateFragments(permissionStatus);
                }
                if (listener != null) {
                    // A fresh CoinProduct carries only the dialog texts, so the clicked product is
                    // left unchanged.
                    CoinProduct product = new CoinProduct();
                    product.dialogMsg = "请先阅读一分钟/绑定手机号后开启提现特权";
                    product.buttonMsg = "知道了";
                    listener.handleExchange(0, product, STATUS_UNSET);
                }
                reportWithdrawResult("未开启提现特权");
            }
        });
    }

    public void setSelectedFlag(boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
        reportViewEvent();
    }

    /**
     * Reports a view event only when this page is flagged as selected and the bind prompt is
     * showing, which means no account is bound.
     */
    public void reportViewEvent() {
        if (selectedFlag && noBindTips.getVisibility() == View.VISIBLE) {
            if (fromType == 0) {
                EventReporter.report("view", -4021L, 32, 0, "", "");
            } else if (fromType == 1) {
                EventReporter.report("view", -4031L, 32, 0, "", "");
            }
        }
    }

    /**
     * Without a network it returns before changing any state, so neither the loading view nor
     * dataLoading changes.
     */
    public void loadProducts() {
        if (!CommonParams.isNetworkAvailable(activity)) {
            return;
        }
        dataLoading = true;
        loadingView.showLoading();
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> params = new Hashtable<>();
                    params.put("application", "zhwnl");
                    if (fromType == 0) {
                        params.put("type", "wxpay");
                    } else if (fromType == 1) {
                        params.put("type", "alipay");
                    }
                    CommonParams.addCommonParams(activity, params);
                    // The signature is computed over all the other params and only then added, so
                    // app_sign is not part of what it signs.
                    String sign = CommonUtils.signParams(params);
                    params.put("app_sign", sign);
                    String result = CommonParams.getInstance()
                            .doRequest("https://tasks.example/task/api/coin/auth/withdraw/products", params);
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("status");
                    // Only status 1000 counts as success. Any other status, a body that cannot be
                    // parsed, or any thrown exception posts MSG_LOAD_FAILED.
                    if (status == 1000) {
                        ArrayList<CoinProduct> tempProducts = new ArrayList<>();
                        JSONArray arr = json.optJSONArray("data");
                        // A missing data array yields an empty list, which onMessage shows as the
                        // empty state rather than as an error.
                        for (int a = 0; arr != null && a < arr.length(); a++) {
                            JSONObject item = arr.optJSONObject(a);
                            CoinProduct product = new CoinProduct();
                            product.parse(item);
                            tempProducts.add(product);
                        }
                        Message msg = Message.obtain();
                        msg.obj = tempProducts;
                        msg.what = MSG_LOAD_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
        // A result can arrive after the fragment has left its activity. It is dropped then, so no
        // view or resource is touched.
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (msg.what == MSG_LOAD_SUCCESS) {
            ArrayList<CoinProduct> products = (ArrayList<CoinProduct>) msg.obj;
            if (products != null && products.size() > 0) {
                loadingView.hideLoading();
                this.products.clear();
                this.products.addAll(products);
                // The adapter is created on the first successful load; later loads only notify it,
                // because it reads the shared products list.
                if (adapter == null) {
                    adapter = new ExchangeAdapter();
                    gridView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                refreshPriceInfo();
                // Only the first product decides whether the volunteer title is shown and the
                // matching view event is reported.
                if (products.get(0).belongVolunteer) {
                    volunteerTitle.setVisibility(View.VISIBLE);
                    EventReporter.report("view", -4121L, 32, 0, "", "");
                } else {
                    volunteerTitle.setVisibility(View.GONE);
                }
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                loadingView.showEmpty();
                loadingView.setText(R.string.noData);
            }
        } else if (msg.what == MSG_LOAD_FAILED) {
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            loadingView.showError();
            loadingView.setText(R.string.net_error);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageStart();
    }

    /**
     * Renders products as grid cells, reading the fragment's products list and selectedIndex
     * directly, so it has no state of its own.
     */
    private class ExchangeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // A recycled cell reuses the ViewHolder stored in its tag; a new cell is inflated and
            // gets a fresh holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.layout_exchange_item, null);
                holder.itemLayout = view.findViewById(R.id.ll_item);
                holder.aboveText = view.findViewById(R.id.tv_above);
                holder.belowText = view.findViewById(R.id.tv_below);
                holder.tagImage = view.findViewById(R.id.iv_tag);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            CoinProduct product = products.get(position);
            // Prices are in hundredths, and a remainder below 10 gets a leading zero: 1005 shows
            // "10.05元", 1050 shows "10.50元" and 1000 shows "10元".
            if (product.facePrice % 100 != 0) {
                holder.aboveText.setText(product.facePrice / 100 + "." + (product.facePrice % 100 < 10 ? "0" : "") + product.facePrice % 100 + "元");
            } else {
                holder.aboveText.setText(product.facePrice / 100 + "元");
            }
            if (product.actualPrice % 100 != 0) {
                holder.belowText.setText("售价" + product.actualPrice / 100 + "." + (product.actualPrice % 100 < 10 ? "0" : "") + product.actualPrice % 100 + "元");
            } else {
                holder.belowText.setText("售价" + product.actualPrice / 100 + "元");
            }
            holder.tagImage.setVisibility(product.discountsTag ? View.VISIBLE : View.GONE);
            // The selected cell gets the theme-colored stroke and text. All other cells get
            // neutral colors, so redrawing the grid is enough to move the highlight.
            if (selectedIndex == position) {
                CommonUtils.setStrokedBackground(holder.itemLayout, 2, activity.getResources().getColor(R.color.color_theme),
                        activity.getResources().getColor(R.color.color_theme),
                        activity.getResources().getColor(R.color.color_fff7f6),
                        activity.getResources().getColor(R.color.color_fff7f6),
                        CommonUtils.dpToPx(activity, 5.0f));
                holder.aboveText.setTextColor(activity.getResources().getColor(R.color.color_theme));
                holder.belowText.setTextColor(activity.getResources().getColor(R.color.color_theme));
            } else {
                CommonUtils.setStrokedBackground(holder.itemLayout, 2, activity.getResources().getColor(R.color.color_f4f4f4),
                        activity.getResources().getColor(R.color.color_f4f4f4),
                        activity.getResources().getColor(R.color.color_fdfdfd),
                        activity.getResources().getColor(R.color.color_fdfdfd),
                        CommonUtils.dpToPx(activity, 5.0f));
                holder.aboveText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                holder.belowText.setTextColor(activity.getResources().getColor(R.color.color_333333));
            }
            return view;
        }

        private class ViewHolder {
            public LinearLayout itemLayout;
            public TextView aboveText;
            public TextView belowText;
            public ImageView tagImage;
        }
    }
}
