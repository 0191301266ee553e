/*
 * Success screen shown after a cash exchange. The "from" extra (0 WeChat, 1 Alipay) picks the
 * channel name in the tip text and the event ids reported for the page view, view and click
 * events. Tapping the open-WeChat row reports a click and shows OpenWechatDialog, whose shown and
 * copied callbacks report further events. A "from" outside 0 and 1 keeps the event ids at 0, so
 * nothing is reported.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.dialog.OpenWechatDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class ExchangeMoneySucceedActivity extends EFragmentActivity implements View.OnClickListener {
    private int from = 0; // 0:微信，1：支付宝
    private String channelName = "微信";
    private LinearLayout wechatLayout;
    private ETIconButtonTextView backButton;
    private TextView tipsView;
    private TextView processTipsView;

    /**
     * Does nothing when context is null. Otherwise it starts the screen with "from" as an extra.
     */
    public static void open(Context context, int from){
        if (context != null) {
            Intent intent = new Intent(context, ExchangeMoneySucceedActivity.class);
            intent.putExtra("from", from);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_money_succeed);
        readIntent();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays 0 for any "from" other than 0 or 1, and the negative-only check below then skips
        // the report. For example, from = 2 leaves page at 0, so no page view is sent.
        int page = 0;
        if (from == 0) {
            page = -41200;
        } else if (from == 1) {
            page = -41300;
        }
        if (page < 0){
            EventReporter.report("page_view", page, 32, 0, "","");
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 1 here, although the field starts at 0. Values other
            // than 0 or 1 keep the default name "微信".
            from = intent.getIntExtra("from", 1);
            if (from == 0) {
                channelName = "微信";
            } else if (from == 1) {
                channelName = "支付宝";
            }
        }
    }

    private void initViews() {
        applyGroupTheme((ViewGroup) findViewById(R.id.layout_root));

        wechatLayout = findViewById(R.id.ll_open_wechat);
        wechatLayout.setOnClickListener(this);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        processTipsView = findViewById(R.id.tv_process_tips);
        tipsView = findViewById(R.id.tv_tips);
        tipsView.setText(getString(R.string.exchange_money_succeed_tips,channelName));
        // The processing tip is filled with the current date formatted as yyyy-MM-dd.
        processTipsView.setText(getString(R.string.exchange_money_process_tips, CommonUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")));

        int event = 0;
        if (from == 0) {
            event = -41201;
        } else if (from == 1) {
            event = -41301;
        }
        if (event < 0){
            EventReporter.report("view", event, 32, 0, "", "");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                exitActivity();
                break;
            case R.id.ll_open_wechat:
                // Same id as the view event sent in initViews, reported here with the "click"
                // type.
                int event = 0;
                if (from == 0) {
                    event = -41201;
                } else if (from == 1) {
                    event = -41301;
                }
                if (event < 0){
                    EventReporter.report("click", event, 32, 0, "", "");
                }

                OpenWechatDialog dialog = new OpenWechatDialog(this,"");
                dialog.setListener(new OpenWechatDialog.OpenWechatDialogListener() {
                    @Override
                    public void onShown() {
                        int event = 0;
                        if (from == 0) {
                            event = -41202;
                        } else if (from == 1) {
                            event = -41302;
                        }
                        if (event < 0){
                            EventReporter.report("view", event, 32, 0, "", "");
                        }
                    }

                    @Override
                    public void onCopied() {
                        int event = 0;
                        if (from == 0) {
                            event = -41202;
                        } else if (from == 1) {
                            event = -41302;
                        }
                        if (event < 0){
                            EventReporter.report("click", event, 32, 0, "", "");
                        }
                    }
                });
                dialog.show();
                break;
        }
    }
}
