/*
 * Full-screen charging screen launched by ChargingReceiver and shown over the keyguard, with a
 * two-page ViewPager: page 0 holds the ChargingPanel and page 1 the TodayListView. onCreate sets
 * the window flags and wires up the pager, the indicator dots, the touch listeners and the
 * wallpaper background. It also registers a receiver that exits on the home or recent-apps key.
 * Scrolling inside the UnLockView container fades several views by one shared alpha, and unlocking
 * exits. Lifecycle calls are passed on to both page objects, and onDestroy relaunches the activity
 * without the lock-screen flag if it closed within two seconds without the user.
 */
package cn.ralvitor.ecalendar.charging;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dailyremind.TodayListView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.remind.UnLockView;
import cn.lannenia.story.R;

public class ChargingActivity extends EFragmentActivity implements View.OnClickListener {
    private static final String TAG = "ChargingActivity";
    /**
     * True between onResume and onPause.
     */
    private boolean resumed2 = false;
    private ViewPager viewPager;
    private ImageView backgroundView;//背景图

    //栈顶的设置按钮，控制上下滑动时透明效果的元素
    private View settingView;
    private TextView slideUpEntryView;
    private View settingTipView;
    private View translucentView;
    private View bottomGradientView;
    private LinearLayout pagerIndicator;
    private ChargingPanel lockScreenPage;//充电保护锁屏页
    private TodayListView dailyRemind;
    private UnLockView dailyRemindContainer;

    /**
     * Keyed by view id, so every view passed to applyAlpha needs a distinct id. The cache lets
     * applyAlpha skip setAlpha when the value has not changed.
     */
    private SparseArray<Float> alphaCache = new SparseArray<>();//不同view的透明度缓存

    /**
     * Set in onCreate; onDestroy uses it to tell whether the activity lived less than 2000 ms.
     */
    private long startTime = 0;
    /**
     * Defaults to true when the launch intent lacks the extra, as with start(); the relaunch from
     * onDestroy passes false.
     */
    private boolean showWhenLocked = true;
    /**
     * Set only by exitActivity, so any other destruction counts as not user-closed in onDestroy.
     */
    private boolean userDismissed = false;

    public static void start(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, as with a
        // receiver's context; EXCLUDE_FROM_RECENTS keeps the screen out of the recents list.
        // Launch failures are only logged.
        try {
            context.startActivity(new Intent(context, ChargingActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging);

        startTime = System.currentTimeMillis();
        showWhenLocked = getIntent().getBooleanExtra("isActivityShowWhenLocked", true);
        Window window = getWindow();
        if (showWhenLocked) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        // 解除键盘锁，并允许亮屏时锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // 隐藏掉导航栏
        WindowManager.LayoutParams attrs = window.getAttributes();
        // SYSTEM_UI_FLAG_IMMERSIVE exists from API 19; older versions only hide the navigation
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        window.setAttributes(attrs);

        dailyRemindContainer = findViewById(R.id.daily_remind_container);
        backgroundView = findViewById(R.id.bg_view);
        settingTipView = findViewById(R.id.settingTipView);
        settingView = findViewById(R.id.setting_view);
        translucentView = findViewById(R.id.translucent_view);
        viewPager = findViewById(R.id.viewPager);
        bottomGradientView = findViewById(R.id.bottom_gradient_view);
        pagerIndicator = findViewById(R.id.ll_pager_indicator);
        slideUpEntryView = findViewById(R.id.slide_up_entry_view);

        // One dot per pager page; the adapter's getCount returns 2, so these calls must change
        // along with it.
        pagerIndicator.addView(createIndicatorDot(0));
        pagerIndicator.addView(createIndicatorDot(1));

        lockScreenPage = new ChargingPanel(this);//充电保护界面
        dailyRemind = new TodayListView(this, 34, false);
        dailyRemind.hideEnterButton();
        dailyRemind.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });
        viewPager.setAdapter(new ChargingPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The selected page's dot gets full alpha and the others 0.5, the same values
                // createIndicatorDot uses on first layout.
                for (int i = 0; i < pagerIndicator.getChildCount(); ++i) {
                    ((CustomCircleView) pagerIndicator.getChildAt(i)).setAlpha(i == position ? 1.0f : 0.5f);
                }

                // On the list page the container gets false plus a 50 dp area converted to pixels;
                // on the panel page it gets true.
                if (position == 1) {
                    dailyRemindContainer.setDisallowInterceptTouchEvent(false);
                    dailyRemindContainer.setDisAllowInterceptTouchEventArea(CommonUtils.dpToPx(ChargingActivity.this, 50.0F));
                    if (dailyRemind != null) {
                        dailyRemind.onPageVisible();
                        dailyRemind.scrollToTopDelayed();
                    }
                    EventReporter.report("click", -104L, 34, 1, "", "");
                } else {
                    dailyRemindContainer.setDisallowInterceptTouchEvent(true);
                }
            }
        });
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSettingTip();
                    lockScreenPage.hideTips();
                }
                // Returning false leaves the event to the ViewPager so swiping still works; this
                // listener only hides the tips on finger down.
                return false;
            }
        });
        settingView.setOnClickListener(this);
        dailyRemindContainer.setScrollOnListener(new UnLockView.ScrollListenerAdapter() {

            @Override
            public void onUnlock() {
                exitActivity();
            }

            @Override
            public void onScroll(int dy) {
                // Alpha falls linearly with scroll distance: a dy of half the screen height gives
                // 0.5, and a full screen height gives 0. applyAlpha clamps values outside 0..1.
                final float alpha = 1f - (float) dy / (float) AppConstants.screenHeight;
                applyAlpha(dailyRemindContainer, alpha);
                applyAlpha(translucentView, alpha);
                applyAlpha(pagerIndicator, alpha);
                applyAlpha(slideUpEntryView, alpha);
                applyAlpha(settingView, alpha);
                applyAlpha(bottomGradientView, alpha);
            }
        });

        dailyRemindContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideSettingTip();
                lockScreenPage.hideTips();
                // Unlike the pager listener, this one hides the tips on every touch event, not
                // just ACTION_DOWN; returning false keeps the event flowing.
                return false;
            }
        });

        WallpaperManager manager = WallpaperManager.getInstance(this);
        try {
            Drawable wallpaperDrawable = manager.getDrawable();
            if (wallpaperDrawable != null) {
                // The cast assumes a BitmapDrawable; any other drawable type throws
                // ClassCastException, which the catch logs, and the background stays unset.
                Bitmap bitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                backgroundView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showSettingTipIfNeeded();
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private void hideSettingTip() {
        if (settingTipView.getVisibility() == View.VISIBLE) {
            settingTipView.setVisibility(View.GONE);
        }
    }

    private View createIndicatorDot(int index) {
        final int d = CommonUtils.dpToPx(this, 5.0F);
        CustomCircleView view = new CustomCircleView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d, d);
        params.leftMargin = CommonUtils.dpToPx(this, 5.0F);
        view.setLayoutParams(params);
        view.setRoundColor(getResources().getColor(R.color.color_9a9a9a));
        view.setAlpha(index == 0 ? 1.0f : 0.5f);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed2 = true;
        // Only the visible page is told it is visible, while onPause always notifies the panel,
        // whichever page is showing.
        if (viewPager.getCurrentItem() == 0) {
            lockScreenPage.onResume();
        } else if (viewPager.getCurrentItem() == 1) {
            dailyRemind.onPageVisible();
        }
    }

    /**
     * Shows the setting tip if needed.
     */
    private void showSettingTipIfNeeded() {
        // After the tip is made visible, setSettingTipShown(false) is stored. The tip hides again
        // on the next touch or on a settings click.
        if (!appConfig.isSettingTipShowable()) {
            return;
        }
        settingTipView.setVisibility(View.VISIBLE);
        appConfig.setSettingTipShown(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed2 = false;
        lockScreenPage.onPause();
    }

    @Override
    public void exitActivity() {
        // Marks the close as user-initiated before finishing, so onDestroy skips the relaunch; the
        // unlock and home/recent-apps paths come through here.
        userDismissed = true;
        super.exitActivity();
        overridePendingTransition(R.anim.alpha_show, R.anim.alpha_gone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeDialogReceiver);
        // Example: the activity is destroyed 1500 ms after onCreate while over the lock screen,
        // with no exit requested. It restarts with the extra set to false, so the new instance
        // skips FLAG_SHOW_WHEN_LOCKED, and its own onDestroy cannot relaunch again because
        // showWhenLocked is false.
        if (!userDismissed && showWhenLocked && System.currentTimeMillis() - startTime < 2000) {
            //非用户关闭且很快被销毁时重新打开，不再显示在锁屏之上
            startActivity(new Intent(getApplicationContext(), ChargingActivity.class)
                    .putExtra("isActivityShowWhenLocked", false)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (dailyRemind != null) {
            dailyRemind.onDestroy();
        }
        if (lockScreenPage != null) {
            lockScreenPage.onDestroy();
        }
    }

    /**
     * Empty body: the back key does nothing, so the screen closes only through unlock, the home
     * key or recent apps.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_view:
                EventReporter.report("click", -103L, 34, 1, "", "");
                // Passes true so the settings screen also shows over the keyguard and closes on
                // the home key.
                ChargeSettingActivity.start(this, true);
                hideSettingTip();
                break;
        }
    }

    private void applyAlpha(final View view, float alpha) {
        // Clamps to 0..1 because dy can exceed the screen height or be negative.
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }
        final int vid = view.getId();
        final Float oldAlpha = alphaCache.get(vid);
        // Compares the unboxed floats; an equal value skips setAlpha, which avoids repeated calls
        // during continuous scrolling.
        if (oldAlpha != null && oldAlpha == alpha) {
            return;
        }
        alphaCache.put(vid, alpha);
        view.setAlpha(alpha);
    }

    /**
     * Unlike ChargeSettingActivity's receiver, this one also exits on recent apps and ignores
     * showWhenLocked. A null reason returns early because a switch on a null String throws
     * NullPointerException.
     */
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {

        static final String REASON_KEY = "reason";
        static final String HOMEKEY_REASON = "homekey";
        static final String RECENTAPPS_REASON = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                return;
            }
            String reason = intent.getStringExtra(REASON_KEY);
            if (reason == null) {
                return;
            }
            switch (reason) {
                case HOMEKEY_REASON:
                case RECENTAPPS_REASON:
                    exitActivity();
                    break;
            }
        }
    };

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Both page views are created once in onCreate and reused, so instantiateItem adds the same
     * view object again. destroyItem must remove it first, since addView throws when the view
     * already has a parent.
     */
    class ChargingPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiatePage(container, position);
        }

        public View instantiatePage(ViewGroup container, int position) {
            View view;
            // Any position other than 0 maps to the list view; with getCount at 2 that can only be
            // position 1.
            if (position == 0) {
                view = lockScreenPage.getRootView();
            } else {
                view = dailyRemind.getView();
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == o;
        }
    }
}
