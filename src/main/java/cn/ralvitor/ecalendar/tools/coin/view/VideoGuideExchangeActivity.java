/*
 * Shows a dialog-style screen that plays guide video 1 above a card offering exchange, help and
 * skip actions. initView finds the views, gives the info card its rounded background and loads the
 * video. onClick reports the tapped action where one applies and always closes the screen; the
 * help tap first opens a web page. onPause pauses playback, and finish sets its own transition
 * after closing.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.VideoGuideView;
import cn.lannenia.story.R;

public class VideoGuideExchangeActivity extends EFragmentActivity implements View.OnClickListener {

    private View infoLayout;
    private LinearLayout exchangeLayout;
    private TextView picHelpView;
    private TextView skipView;
    private VideoGuideView videoGuideView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_guide_exchange);
        initView();
    }


    private void initView() {
        infoLayout = findViewById(R.id.ll_info);
        videoGuideView = findViewById(R.id.video_guide_view);
        exchangeLayout = findViewById(R.id.ll_exchange);
        picHelpView = findViewById(R.id.tv_pic_help);
        skipView = findViewById(R.id.tv_skip);
        exchangeLayout.setOnClickListener(this);
        picHelpView.setOnClickListener(this);
        skipView.setOnClickListener(this);
        int colorWhite = getResources().getColor(R.color.white);
        int radius = CommonUtils.dpToPx(this, 4);
        CommonUtils.setCornerBackground(infoLayout, 0, colorWhite, colorWhite, colorWhite, colorWhite, 0, 0, radius, radius);
        videoGuideView.loadVideo(1, "");
    }


    @Override
    public void onClick(View v) {
        if (v == exchangeLayout) {
            // Exchange and help taps each report a click event before acting; skip only closes.
            EventReporter.report("click", -112L, 32, 0, "", "");
            finish();
        } else if (v == picHelpView) {
            EventReporter.report("click", -113L, 32, 0, "", "");
            // Opens the help page in WebViewActivity with collecting and the share button turned
            // off, then closes this screen.
            Intent intent = new Intent(VideoGuideExchangeActivity.this, WebViewActivity.class);
            intent.putExtra("webTitle", "提现帮助");
            intent.putExtra("webUrl", "https://h5.example/tutorial/tutorial_new.html?no_share=1");
            intent.putExtra("canCollect", false);
            intent.putExtra("isNeedHideShareBtn", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (v == skipView) {
            finish();
        }
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the video when another screen, such as the help page, covers this one.
        videoGuideView.pausePlayback();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must follow finish directly to affect the closing transition.
        overridePendingTransition(-1,-1);
    }
}
