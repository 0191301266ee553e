/*
 * Shows a dialog-style screen with a guide video for one task type, read from the "key" extra.
 * initView sets the title, button label and video number for four known types. onClick sends a
 * logged-in user on to the matching task and a logged-out user to login, closing this screen each
 * time. A type outside the four keeps the layout's own texts and loads no video, and its button
 * does nothing for a logged-in user.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.eventbus.event.KeywordEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.search.SearchingViewActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.coin.InviteFriendActivity;
import cn.ralvitor.ecalendar.tools.life.VideoGuideView;
import cn.lannenia.story.R;

public class VideoGuideTaskActivity extends EFragmentActivity implements View.OnClickListener {

    private View infoLayout;
    private TextView titleView;
    private LinearLayout buttonLayout;
    private TextView buttonTextView;
    private TextView skipView;
    private VideoGuideView videoGuideView;

    /**
     * Replaced in onCreate by the "key" extra. initView and onClick compare the same strings, so
     * both must change together.
     */
    private String taskType = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_guide_task);
        taskType = getIntent().getStringExtra("key");
        initView();
    }


    private void initView() {
        infoLayout = findViewById(R.id.ll_info);
        skipView = findViewById(R.id.tv_skip);
        videoGuideView = findViewById(R.id.video_guide_view);
        titleView = findViewById(R.id.tv_title);
        buttonLayout = findViewById(R.id.ll_btn);
        buttonTextView = findViewById(R.id.tv_btn);
        buttonLayout.setOnClickListener(this);
        skipView.setOnClickListener(this);
        int colorWhite = getResources().getColor(R.color.white);
        int radius = CommonUtils.dpToPx(this, 4);
        CommonUtils.setCornerBackground(infoLayout, 0, colorWhite, colorWhite, colorWhite, colorWhite, 0, 0, radius, radius);
        // The four types map to videos 2 to 5; the exchange guide uses video 1.
        if (taskType.equals("news_search")) {
            titleView.setText("跟着妹子去做搜索任务吧");
            buttonTextView.setText("去搜索");
            videoGuideView.loadVideo(2, "");
        } else if (taskType.equals("shared_moments_apprentice")) {
            titleView.setText("跟着妹子去做分享任务吧");
            buttonTextView.setText("去分享");
            videoGuideView.loadVideo(3, "");
        } else if (taskType.equals("invite_apprentice")) {
            titleView.setText("立即收徒获取大量金币");
            buttonTextView.setText("去收徒");
            videoGuideView.loadVideo(4, "");
        } else if (taskType.equals("read_consult")) {
            titleView.setText("多多阅读获得更多金币吧");
            buttonTextView.setText("去阅读");
            videoGuideView.loadVideo(5, "");
        }
    }


    @Override
    public void onClick(View v) {
        if (v == buttonLayout) {
            // Logged-out users go to login instead of the task, and this screen still closes.
            if (LoginHelper.isLoggedIn(this)) {
                if (taskType.equals("news_search")) {
                    Intent intent = new Intent(VideoGuideTaskActivity.this, SearchingViewActivity.class);
                    startActivity(intent);
                    finish();
                } else if (taskType.equals("shared_moments_apprentice")) {
                    // Sharing is not started here. A KeywordEvent carrying the task type is posted
                    // on the default EventBus for a subscriber to act on.
                    KeywordEvent event = new KeywordEvent();
                    event.text = taskType;
                    EventBus.getDefault().post(event);
                    finish();
                } else if (taskType.equals("invite_apprentice")) {
                    InviteFriendActivity.OpenInviteFriendActivity(VideoGuideTaskActivity.this, "");
                    finish();
                } else if (taskType.equals("read_consult")) {
                    // The reading task switches to main tab 0.
                    CommonUtils.startMainTab(VideoGuideTaskActivity.this, 0);
                    finish();
                }
            } else {
                RegistAndLoginActivity.openLoginActivity(VideoGuideTaskActivity.this, "");
                finish();
            }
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
        // Stops the video when another screen covers this one.
        videoGuideView.pausePlayback();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must follow finish directly to affect the closing transition.
        overridePendingTransition(-1,-1);
    }
}
