/*
 * Keeps one process-wide floating exchange button as a system overlay window anchored top-right,
 * just under the title bar height. show() adds the view to the WindowManager and then repositions
 * it. It also shifts the icon half its width past the right edge, makes a tap open the exchange
 * screen and lets a vertical drag move the window; hide() removes it. isShowing makes repeated
 * show() or hide() calls harmless. The layoutParams object built in show() is the same one the
 * drag handler later mutates.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.tools.coin.GameCoinExchangeActivity;
import cn.lannenia.story.R;

public class ExchangeFloatWindow {

    private WindowManager windowManager;

    /**
     * Single instance, created lazily by getInstance with double-checked locking.
     */
    private static ExchangeFloatWindow instance;

    private View floatView;
    private ImageView exchangeIcon;
    private int titleBarHeight;

    private Context appContext;
    private WindowManager.LayoutParams layoutParams;
    /**
     * 记录悬浮窗是否在显示
     */
    private boolean isShowing;


    private ViewTreeObserver viewTreeObserver;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;


    private ExchangeFloatWindow(Context context) {
        appContext = context;
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        floatView = createFloatView();
        titleBarHeight = context.getResources().getDimensionPixelSize(R.dimen.titlebar_height);
    }

    public static ExchangeFloatWindow getInstance(Context context) {
        if (instance == null) {
            synchronized (ExchangeFloatWindow.class) {
                if (instance == null) {
                    // The application context is stored, so the singleton does not hold an
                    // activity.
                    instance = new ExchangeFloatWindow(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private View createFloatView() {
        View view = LayoutInflater.from(appContext).inflate(R.layout.layout_game_coin_exchange_float_view, null);
        exchangeIcon = view.findViewById(R.id.iv_exchange);
        return view;
    }


    public void show() {
        if (isShowing) {
            return;
        }
        if (floatView == null) {
            createFloatView();
        }

        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT, and both need the draw-over-other-apps permission.
        final int windowLayoutType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowLayoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams = new WindowManager.LayoutParams(windowLayoutType);
        // FLAG_NOT_FOCUSABLE leaves key input and focus with the window underneath; RGBA_8888
        // keeps the layout's transparent pixels transparent.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        isShowing = true;
        windowManager.addView(floatView, layoutParams);

        // 然后设置位置
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.y = titleBarHeight;
        layoutParams.x = 0;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        windowManager.updateViewLayout(floatView, layoutParams);


        viewTreeObserver =  exchangeIcon.getViewTreeObserver();
        if (preDrawListener == null) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Runs before every draw of the icon. Example: a 120px-wide icon gets
                    // rightMargin -60, so half of it hangs past the window's right edge. Returning
                    // true lets the frame draw.
                    int width = exchangeIcon.getMeasuredWidth();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) exchangeIcon.getLayoutParams();
                    params.rightMargin = -width/2;
                    exchangeIcon.setLayoutParams(params);
                    exchangeIcon.setVisibility(View.VISIBLE);
                    return true;
                }
            };

            viewTreeObserver.addOnPreDrawListener(preDrawListener);
        } else {
            viewTreeObserver.removeOnPreDrawListener(preDrawListener);
        }

        // Opens the exchange screen from the top activity when one is known, otherwise from the
        // application context.
        exchangeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = ApplicationManager.getInstance().getTopActivity();
                GameCoinExchangeActivity.openActivity(context == null ? ApplicationManager.appContext : context);
            }
        });

        exchangeIcon.setOnTouchListener(new View.OnTouchListener() {
             // Per-gesture drag state, reset on each ACTION_DOWN. touchSlop is the system distance
             // a finger must travel before movement counts as a drag.
             float touchDownY = 0;
             float layoutStartY = 0;
             boolean dragging = false;
             final int touchSlop = ViewConfiguration.get(appContext).getScaledTouchSlop();
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    touchDownY = event.getRawY();
                    layoutStartY = layoutParams.y;
                    dragging = false;
                }
                // Once the finger strays more than touchSlop from the down point, the whole
                // gesture stays a drag, so its release is turned into a cancel and no click fires.
                if (Math.abs(event.getRawY() - touchDownY) > touchSlop) {
                    dragging = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && dragging) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }

                // The drag follows the finger's raw offset from ACTION_DOWN. Returning false lets
                // the click listener fire for a tap; the release of a drag is turned into a cancel.
                layoutParams.y = (int) (layoutStartY + event.getRawY() - touchDownY);
                // 不准拖到标题栏区域遮挡标题栏，如果 <= titleBarHeight，不更新视图
                if (layoutParams.y > titleBarHeight) {
                    windowManager.updateViewLayout(floatView, layoutParams);
                }
                return false;
            }
         });
    }

    public void hide() {
        if (isShowing && floatView != null) {
            // Removes the view only while it is attached, and exceptions from removeView are
            // swallowed. isShowing is cleared in every case, so the next show() adds the view
            // again.
            if (ViewCompat.isAttachedToWindow(floatView) && windowManager != null) {
                try {
                    windowManager.removeView(floatView);
                } catch (Exception ignored) {}
            }
        }
        isShowing = false;
    }
}
