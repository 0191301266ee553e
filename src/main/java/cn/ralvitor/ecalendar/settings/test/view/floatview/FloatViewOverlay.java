/*
 * Process-wide debug window that floats over other apps and lists the log lines passed to addLog.
 * One instance, built on the application context, owns a single inflated view, the log list and
 * its adapter; show adds that view to the WindowManager and hide removes it, both guarded by the
 * added flag so repeated calls do nothing. The window switches between a 30dp icon in the top
 * right corner and a full-width 250dp panel, and the collapsed flag keeps that choice across hide
 * and show. Each addLog marks the new entry as repeated or not against the last one, appends it,
 * notifies the adapter and scrolls to the end.
 */
package cn.ralvitor.ecalendar.settings.test.view.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.LinkedList;

import org.json.JSONObject;

/*
 * 用于显示日志的开发调试窗口
 */
public class FloatViewOverlay {
    private static FloatViewOverlay instance;
    private WindowManager windowManager;
    private View rootView;
    private boolean added = false;
    private ImageView switchView, clearView;
    private RecyclerView recyclerView;
    private Context context;
    private WindowManager.LayoutParams layoutParams;
    /**
     * True means the small icon; only the switch tap changes it, and show reads it to restore the
     * last state.
     */
    private boolean collapsed = true;       //展开收起
    private LinkedList<LogEntry> logs = new LinkedList<LogEntry>();
    private FloatViewAdapter adapter;

    private FloatViewOverlay(Context context){
        this.context = context;
        windowManager = (WindowManager)(context.getSystemService(Context.WINDOW_SERVICE));
        rootView = createView();
    }

    public static FloatViewOverlay getInstance(Context context){
        if(instance == null){
            synchronized (FloatViewOverlay.class){
                if(instance == null){
                    // Holding the application context means the singleton does not keep the
                    // caller's activity alive.
                    instance = new FloatViewOverlay(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private View createView(){
        // Inflated with no parent because this view becomes the root of its own window in show.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_float_view, null);
        recyclerView = view.findViewById(R.id.listView);
        switchView = view.findViewById(R.id.iv_tongji_switch);
        clearView = view.findViewById(R.id.iv_tongji_clear);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FloatViewAdapter(logs);
        recyclerView.setAdapter(adapter);
        return view;
    }

    public void show(){
        if(added){
            return;
        }
        // From Android O on, overlay windows use TYPE_APPLICATION_OVERLAY, and older versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE keeps key input going to the window underneath.
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams = new WindowManager.LayoutParams(type);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        // collapse and expand run only after addView because both call updateViewLayout, which
        // needs the view already attached.
        added = true;
        windowManager.addView(rootView, layoutParams);
        if(collapsed){
            collapse();
        }else {
            expand();
        }
        switchView.setImageResource(R.drawable.debug_black);
        // The switch decides from the list's visibility rather than from collapsed, then stores
        // the new state in collapsed.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recyclerView.getVisibility() == View.VISIBLE){
                    collapsed = true;
                    collapse();
                }else {
                    collapsed = false;
                    expand();
                }
            }
        });
        // Drags the window vertically: ACTION_DOWN records the finger's raw Y and the window's y,
        // and each event sets y to that start plus the finger's travel, so a window at y 180
        // dragged 50px down ends at 230. Returning false lets the click listener still receive
        // taps.
        switchView.setOnTouchListener(new View.OnTouchListener() {
            float startRawY = 0;
            float startViewY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    startRawY = event.getRawY();
                    startViewY = layoutParams.y;
                }
                layoutParams.y = (int)(startViewY + event.getRawY() - startRawY);
                windowManager.updateViewLayout(rootView, layoutParams);
                return false;
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears and shows the toast only when there is something to remove.
                if(logs.size() > 0){
                    logs.clear();
                    adapter.notifyDataSetChanged();
                    CommonUtils.showToastCompat(context,"清空已有日志");
                }
            }
        });
    }

    public void hide(){
        if(!added){
            return;
        }
        // Only the window goes away; the logs and the collapsed state stay, so the next show
        // restores both.
        windowManager.removeView(rootView);
        added = false;
    }

    /**
     * Full width, pinned to the top at 250dp high. The switch icon gets a 60dp top margin here and
     * 0 in collapse, while the window y is 0 here and 60dp there, so the icon stays at the same
     * height when toggled without dragging.
     */
    private void expand(){
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = CommonUtils.dpToPx(context, 250);
        layoutParams.y = 0;
        layoutParams.x = 0;
        layoutParams.gravity = Gravity.TOP;
        windowManager.updateViewLayout(rootView,layoutParams);

        switchView.setImageResource(R.drawable.debug_green);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.trans_black));
        recyclerView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams switchViewLayoutParams = (RelativeLayout.LayoutParams) switchView.getLayoutParams();
        switchViewLayoutParams.topMargin = CommonUtils.dpToPx(context, 60);
        switchView.setLayoutParams(switchViewLayoutParams);
    }

    private void collapse(){
        // 30dp square at the right edge, 60dp below the top, with the list hidden so only the
        // switch icon shows.
        layoutParams.width = CommonUtils.dpToPx(context, 30);
        layoutParams.height = CommonUtils.dpToPx(context, 30);
        layoutParams.y = CommonUtils.dpToPx(context, 60);
        layoutParams.x = 0;
        layoutParams.gravity = Gravity.TOP|Gravity.RIGHT;

        windowManager.updateViewLayout(rootView,layoutParams);
        switchView.setImageResource(R.drawable.debug_black);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.trans));
        recyclerView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams switchViewLayoutParams = (RelativeLayout.LayoutParams) switchView.getLayoutParams();
        switchViewLayoutParams.topMargin = 0;
        switchView.setLayoutParams(switchViewLayoutParams);
    }

    public void addLog(String tag, long cId, int md, String args){
        LogEntry entry = new LogEntry(tag, cId, md, args);
        // Must come before the add: isDuplicate compares against logs.getLast(), which at this
        // point is still the previous entry.
        entry.isDuplicate();
        logs.add(entry);
        adapter.notifyItemInserted(logs.size() - 1);
        // Posted so the scroll runs after the RecyclerView has handled the inserted row.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(logs.size() - 1);
            }
        });
    }

    public void addLog(String tag, JSONObject jsonObject){
        LogEntry entry = new LogEntry(tag, jsonObject);
        // Same order as the other addLog: flag against the previous last entry, then append,
        // notify and scroll.
        entry.isDuplicate();
        logs.add(entry);
        adapter.notifyItemInserted(logs.size() - 1);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(logs.size() - 1);
            }
        });
    }

    /**
     * Non-static inner class, so isDuplicate can read the overlay's logs list.
     */
    public class LogEntry {
        String tag;
        long cId = 0;
        int md = 0;
        String args;
        /**
         * Creation time in milliseconds; the shown code uses it only for the 1200ms repeat window.
         */
        long time = 0;
        boolean repeated = false;
        JSONObject jsonArgs;

        public LogEntry(String tag, long cId, int md, String args) {
            this.tag = tag;
            this.cId = cId;
            this.md = md;
            this.args = args;
            this.time = System.currentTimeMillis();
        }

        public LogEntry(String tag, JSONObject jsonObject) {
            this.tag = tag;
            this.time = System.currentTimeMillis();
            this.jsonArgs = jsonObject;
        }

        /**
         * Repeated means the same tag, args, cId and md as the last entry, created less than
         * 1200ms after it; jsonArgs is not part of the comparison. Last at 1000ms and this at
         * 2100ms gives 1100, so repeated; at 2300ms it gives 1300, so not. An empty list gives
         * false.
         */
        public boolean isDuplicate() {
            LogEntry last = null;
            if (logs != null && logs.size() > 0) {
                last = logs.getLast();
            }
            if (last == null) {
                repeated = false;
            } else if (sameText(last.tag, tag) && sameText(last.args, args) && last.cId == cId && last.md == md) {
                repeated = time - last.time < (long)1200;       //1200毫秒内的重复日志
            } else {
                repeated = false;
            }
            return repeated;
        }

        /**
         * Null-aware equality: two nulls match, while a null and a non-null do not.
         */
        public boolean sameText(String l, String r) {
            return (l == null) ? (r == null) : l.equals(r);
        }
    }
}
