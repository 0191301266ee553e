/*
 * Shows a full-screen ad detail page: a web page loaded from the URL in the launch intent, a video
 * fragment above it, a title taken from the cached ad data, and back and volume buttons. onCreate
 * reads the intent extras first, because both the title lookup in initViews and setupContent
 * depend on itemId, extUrl and extras. It then pulls the root layout up under the status bar and
 * moves the top controls back down by the notch or status bar height. The video fragment's play
 * and stop callbacks swap the title with the volume button, and the volume button toggles the
 * fragment's sound.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.media.PlayAdVideoFragment;
import cn.ralvitor.ecalendar.tools.life.ad.AdCacheManager;
import cn.ralvitor.ecalendar.tools.life.bean.AdDataImpl;
import cn.ralvitor.ecalendar.utils.rom.NotchScreenUtils;
import cn.lannenia.story.R;

public class KuaiMaAdDetailActivity extends EFragmentActivity implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private View topPaddingArea;
    private ETWebView webView;
    private TextView titleView;
    private ImageView voiceImage;
    private ImageView backImage;

    private String itemId;
    private String extUrl;

    /**
     * Launch extras, passed unchanged to PlayAdVideoFragment.newInstance; replaced by an empty
     * Bundle when the intent carries none, so the fragment never receives null.
     */
    private Bundle extras;
    private PlayAdVideoFragment videoFragment;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a non-activity Context. The keys item_id and
     * ext_url must match the ones read in readIntentExtras.
     */
    public static void startAdDetailActivity(Context context, String itemId, String extUrl) {
        Intent intent = new Intent(context, KuaiMaAdDetailActivity.class);
        intent.putExtra("item_id", itemId);
        intent.putExtra("ext_url", extUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_kuai_ma_ad_detail);

        readIntentExtras();
        initViews();
        // Must run after initViews because it reads rootLayout's layout params; true pulls the
        // root up by the status bar height and selects the non-light status bar style.
        adjustRootMargin(true);
        // Runs after the root has been pulled under the status bar, so the controls it offsets end
        // up below the status bar or notch again.
        applyStatusBarInset();
        setupContent();
    }

    private void readIntentExtras() {
        extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key gives an empty string; with no extras at all, both fields stay null.
            extUrl = extras.getString("ext_url", "");
            itemId = extras.getString("item_id", "");
        } else {
            extras = new Bundle();
        }
    }

    private void initViews() {
        rootLayout = findViewById(R.id.root);
        applyFitsSystemWindows(rootLayout);

        topPaddingArea = findViewById(R.id.top_padding_area);
        backImage = findViewById(R.id.img_back);
        voiceImage = findViewById(R.id.img_voice);
        webView = findViewById(R.id.web_view);
        titleView = findViewById(R.id.tv_title);

        voiceImage.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // The description is preferred as the title, and the ad title is used only when the
        // description is empty; if nothing is cached under itemId, the view keeps its layout text.
        AdDataImpl adData = AdCacheManager.getInstance().getAdData(itemId);
        if (adData != null) {
            if (TextUtils.isEmpty(adData.getDesc())) {
                titleView.setText(adData.getTitle());
            } else {
                titleView.setText(adData.getDesc());
            }
        }
    }

    private void setupContent() {
        // 加载 H5
        webView.loadUrl(extUrl);
        // 加载视频
        videoFragment = PlayAdVideoFragment.newInstance(extras);
        // While the video plays, the title is shown and the volume button hidden; when it stops,
        // they swap back.
        videoFragment.setListener(new PlayAdVideoFragment.VideoEventListener() {
            @Override
            public void onVideoPlayed() {
                titleView.setVisibility(View.VISIBLE);
                voiceImage.setVisibility(View.GONE);
            }

            @Override
            public void onVideoStopped() {
                titleView.setVisibility(View.GONE);
                voiceImage.setVisibility(View.VISIBLE);
            }

        });
        // replace puts the fragment into ll_video_area and removes any fragment already held by
        // that container.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_video_area, videoFragment).commit();
    }

    /**
     * 状态栏刘海适配
     */
    private void applyStatusBarInset() {
        // On a notch screen, the spacer above the content is shown at the notch height; otherwise
        // only the back button gets a top margin equal to the status bar height. The back button's
        // params are cast to ConstraintLayout.LayoutParams, so it must sit in a ConstraintLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            boolean isNotch;
            // From Android P, the root view's window insets are passed to the notch check; older
            // versions pass null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                isNotch = NotchScreenUtils.isNotchScreen(activity, rootLayout.getRootWindowInsets());
            } else {
                isNotch = NotchScreenUtils.isNotchScreen(activity, null);
            }

            if (isNotch) {
                int height = NotchScreenUtils.getNotchHeight(activity);
                topPaddingArea.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = topPaddingArea.getLayoutParams();
                layoutParams.height = height;
                topPaddingArea.setLayoutParams(layoutParams);
            } else {
                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) backImage.getLayoutParams();
                layoutParams.topMargin = CommonUtils.getStatusBarHeight(activity);
                backImage.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 向上移动一个状态栏的高度
     * <p>用于覆盖状态栏</p>
     */
    private void adjustRootMargin(boolean cover) {
        // Does nothing before Lollipop, including the status bar style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (cover) {
                int statusBarHeight = CommonUtils.getStatusBarHeight(this);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();
                // Negative margin equal to the status bar height: a 72 px status bar gives a top
                // margin of -72, so the content starts behind the status bar.
                layoutParams.topMargin = -statusBarHeight;
                rootLayout.setLayoutParams(layoutParams);
            }

            // Covering (true) requests the non-light style (false), and not covering requests the
            // light style.
            setStatusBarStyle(!cover);
        }
    }

    /**
     * From M, true sets a light status bar with a fullscreen layout, and false sets a fullscreen
     * plus stable layout. From Lollipop to before M, only false has an effect: it clears the
     * translucent flags, lets the window draw the bar backgrounds and makes the status bar fully
     * transparent.
     */
    public void setStatusBarStyle(boolean statusBarDarkStyle) {
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (statusBarDarkStyle) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!statusBarDarkStyle) {
                Window window = getWindow();
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0x00000000);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Back finishes the page; the volume button flips the fragment's sound and shows the
        // matching icon.
        if (view == backImage) {
            finish();
        } else if (view == voiceImage) {
            if (videoFragment.isVolumeEnabled()) {
                videoFragment.setVolumeEnabled(false);
                voiceImage.setImageResource(R.drawable.viedo_icon_voice_close);
            } else {
                videoFragment.setVolumeEnabled(true);
                voiceImage.setImageResource(R.drawable.viedo_icon_voice_open);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view after the base class has handled destruction.
        webView.destroy();
    }

    @Override
    public boolean useGestureView() {
        return false;
    }
}
