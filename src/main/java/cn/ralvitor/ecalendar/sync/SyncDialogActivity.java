/*
 * Dialog-styled activity that shows one of three prompts chosen by the "type" extra: continue a
 * sync, log in again, or control a download. onCreate sets the title, message and button labels
 * from the intent extras. onClick then turns the right button into the positive action and every
 * other tap, including the background, into the negative one. Sync answers go out as a broadcast
 * with status 1 or 0, re-login opens the login screen, and download answers post a
 * ContentStateEvent carrying the URL.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.eventbus.event.ContentStateEvent;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;

public class SyncDialogActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Values of the "type" intent extra; any other value leaves every button label and click
     * action unset except finish on back.
     */
    public static final int TYPE_SYNC = 0;
    public static final int TYPE_RELOGIN = 1;
    public static final int TYPE_DOWNLOAD = 2;
    private TextView tv_title;
    private TextView tv_message;
    private Button bt_right;
    private Button bt_left;
    private View root;
    private int dialogType = TYPE_SYNC;
    /**
     * Only the value 404 changes anything: it selects the retry label instead of the stop label.
     */
    private int downloadState;
    private String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_data_dialog);

        root = findViewById(R.id.ll_root);
        root.setOnClickListener(this);
        tv_title = findViewById(R.id.textView1);
        tv_title.setTextColor(AppConstants.THEME_COLOR);
        tv_message = findViewById(R.id.textView2);
        bt_right = findViewById(R.id.button1);
        bt_right.setTextColor(AppConstants.THEME_COLOR);
        bt_right.setOnClickListener(this);
        bt_left = findViewById(R.id.button2);
        bt_left.setOnClickListener(this);

        // A missing "type" defaults to the sync prompt.
        dialogType = getIntent().getIntExtra("type", TYPE_SYNC);
        downloadState = getIntent().getIntExtra("isDownloading", 0);
        downloadUrl = getIntent().getStringExtra("netUrl");

        if (dialogType == TYPE_SYNC) {
            tv_title.setText(R.string.notice);
            bt_left.setText(R.string.syn_later);
            bt_right.setText(R.string.syn_go_on);
        } else if (dialogType == TYPE_RELOGIN) {
            //提示是否重新登录
            tv_title.setText(R.string.notice);
            bt_left.setText(R.string.notice_later);
            bt_right.setText(R.string.relogin);
        } else if (dialogType == TYPE_DOWNLOAD) {
            tv_title.setText(R.string.notice);
            // Picks between two right-button labels depending on whether the download state is
            // 404.
            if (downloadState == 404) {
                bt_right.setText("重新下载");
            } else {
                bt_right.setText("停止下载");
            }
            bt_left.setText(R.string.btn_cancel);
        }

        String message = getIntent().getStringExtra("message");
        // A null or empty message shows a blank body rather than leftover layout text.
        if (!TextUtils.isEmpty(message)) {
            tv_message.setText(message);
        } else {
            tv_message.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Anything other than the right button lands in the else branch, including the left button
        // and taps on the root view.
        if (v == bt_right) {
            if (dialogType == TYPE_SYNC) {
                Intent mIntent = new Intent();
                mIntent.setAction("cn.ralvitor.ecalendar.sync.dialog");
                // Status 1 on the shared sync-dialog action tells the receiver to continue
                // syncing; the negative paths send 0 on the same action.
                mIntent.putExtra("status", 1);
                sendBroadcast(mIntent);
                finish();
            } else if (dialogType == TYPE_RELOGIN) {
                Intent intent = new Intent(SyncDialogActivity.this, RegistAndLoginActivity.class);
                // NEW_TASK lets the login screen start even if this dialog was launched from a
                // non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                AnalyticsUtils.reportAccount(this, "login", "fromExpiredLoginClick");
                finish();
            } else if (dialogType == TYPE_DOWNLOAD) {
                ContentStateEvent event = new ContentStateEvent();
                event.text = downloadUrl;
                // count 0 on the event marks the right-button choice and count 1 the other choice,
                // both for the same downloadUrl.
                event.count = 0;
                EventBus.getDefault().post(event);
                finish();
            }
        } else {
            if (dialogType == TYPE_SYNC) {
                Intent mIntent = new Intent();
                mIntent.setAction("cn.ralvitor.ecalendar.sync.dialog");
                mIntent.putExtra("status", 0);
                sendBroadcast(mIntent);
                finish();
            } else if (dialogType == TYPE_RELOGIN) {
                // Only the left button is reported as a cancel; a tap on the background closes the
                // dialog without reporting.
                if (v == bt_left) {
                    AnalyticsUtils.reportAccount(this, "login", "fromExpiredCancelClick");
                }
                finish();
            } else if (dialogType == TYPE_DOWNLOAD) {
                ContentStateEvent event = new ContentStateEvent();
                event.text = downloadUrl;
                event.count = 1;
                EventBus.getDefault().post(event);
                finish();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in the sync prompt also answers with status 0, so the waiting receiver still gets a
        // reply. The other types send nothing, and the key always goes on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (dialogType == TYPE_SYNC) {
                Intent mIntent = new Intent();
                mIntent.setAction("cn.ralvitor.ecalendar.sync.dialog");
                mIntent.putExtra("status", 0);
                sendBroadcast(mIntent);
            } else if (dialogType == TYPE_RELOGIN) {

            } else if (dialogType == TYPE_DOWNLOAD) {

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so it replaces the exit animation for this close.
        overridePendingTransition(-1, -1);
    }
}
