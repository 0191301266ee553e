/*
 * Opens a news-detail screen that hosts a BrokeNewsDetailFragment, whose arguments are the
 * launching intent's extras, and reports analytics around it. On create it reports a page view;
 * the entry code is chosen from the news type, and the label is JSON holding the id and an
 * optional source. On each pause it looks the fragment up by its class-name tag, reads back its
 * stay duration and content, and passes them to setAnalyticsInfo. It also lets callers switch the
 * status bar between light and dark styling.
 */
package cn.ralvitor.ecalendar.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BrokeNewsDetailActivity extends EFragmentActivity {
    public static final String NEWS_ID_KEY = "news_id";
    public static final String NEWS_ORIGIN_UID_KEY = "news_origin_uid";
    public static final String NEWS_ORIGIN_KEY = "news_origin";
    public static final String NEWS_TYPE_KEY = "news_type";
    public static final String NEWS_FROM_KEY = "news_from";
    public static final String NEWS_PARENT_ID_KEY = "news_parent_id";

    /**
     * Each argument goes into an extra under its matching key, and onCreate hands the whole extras
     * bundle to the fragment, so these keys are what the fragment reads; ids are stored as long
     * and the other values as int, so readers must use the matching getter.
     */
    public static void open(Context context, long newsId, long origin_uid, int origin, int newsType, int newsFrom, long news_parent_id) {
        Intent intent = new Intent(context, BrokeNewsDetailActivity.class);
        intent.putExtra(NEWS_ID_KEY, newsId);
        intent.putExtra(NEWS_ORIGIN_KEY, origin);
        intent.putExtra(NEWS_ORIGIN_UID_KEY, origin_uid);
        intent.putExtra(NEWS_TYPE_KEY, newsType);
        intent.putExtra(NEWS_FROM_KEY, newsFrom);
        intent.putExtra(NEWS_PARENT_ID_KEY, news_parent_id);
        context.startActivity(intent);
    }

    @Override
    protected boolean shouldTrackUsage() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        android.support.v4.app.Fragment fragment;

        // Launches through open always carry extras; the null branch covers a launch without
        // extras and gives a fragment with no arguments.
        if (bundle != null)
            fragment = android.support.v4.app.Fragment.
                    instantiate(this, BrokeNewsDetailFragment.class.getName(), bundle);
        else
            fragment = android.support.v4.app.Fragment.
                    instantiate(this, BrokeNewsDetailFragment.class.getName());
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // On re-creation the framework restores the fragment already added under this tag, so
        // adding again would stack a second copy; the new instance then goes unused and an empty
        // transaction is committed.
        if (savedInstanceState == null)
            fragmentTransaction.add(R.id.fl_contain, fragment, BrokeNewsDetailFragment.class.getName());
        fragmentTransaction.commit();

        // A missing source reads as -1, which keeps source out of the label, and a missing type
        // reads as 2, which maps to entry -5106.
        int newsFrom = intent.getIntExtra(NEWS_FROM_KEY, -1);
        int newsType = intent.getIntExtra(NEWS_TYPE_KEY, 2);
        long id = intent.getLongExtra(NEWS_ID_KEY, 0);
        // 按新闻类型区分统计入口
        int entry = -5108;
        // Type 3 gives -5105, types 1 and 2 give -5106, and any other type keeps -5108;
        // reportStayStatistics uses the same mapping.
        if (newsType == 3) {
            entry = -5105;
        } else if (newsType == 2 || newsType == 1) {
            entry = -5106;
        }
        // With newsFrom 4 and id 99 the label becomes {"source":4,"id":99}; if a put throws, the
        // label stays empty.
        JSONObject jsonObject = new JSONObject();
        String label = "";
        try {
            if (newsFrom != -1) {
                jsonObject.put("source", newsFrom);
            }
            jsonObject.put("id", id);
            label = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("page_view", entry, 35, 0, "", label);
    }

    @Override
    protected void onPause() {
        // This runs on every pause, not only on finish, so a screen paused several times reports
        // several times.
        reportStayStatistics();
        super.onPause();
    }

    /**
     * Only type 3 gets a time label, and only for a nonzero duration, so a duration of 12 gives
     * {"time":12}. Every other type sends an empty label, and the fragment's content goes along as
     * the last argument.
     */
    private void reportStayStatistics() {
        Intent intent = getIntent();
        int newsType = intent.getIntExtra(NEWS_TYPE_KEY, 2);
        int entry;
        String label = "";
        if (newsType == 1 || newsType == 2) {
            entry = -5106;
        } else if (newsType == 3) {
            entry = -5105;
            int duration = getFragmentDuration();
            if (duration != 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("time", duration);
                    label = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            entry = -5108;
        }
        setAnalyticsInfo("", entry, 35, 0, "", label, getFragmentContent());
    }

    /**
     * A missing fragment and null or empty content both give "", so callers never receive null.
     */
    private String getFragmentContent() {
        String fragmentTag = BrokeNewsDetailFragment.class.getName();
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        String content = "";
        BrokeNewsDetailFragment fragment = (BrokeNewsDetailFragment) fm.findFragmentByTag(fragmentTag);
        if (fragment != null)
            content = fragment.getContentModel();
        if (TextUtils.isEmpty(content))
            content = "";
        return content;
    }

    /**
     * Returns 0 when no fragment is found under the tag, and reportStayStatistics treats 0 as
     * nothing to report.
     */
    private int getFragmentDuration() {
        String fragmentTag = BrokeNewsDetailFragment.class.getName();
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        int time = 0;
        BrokeNewsDetailFragment fragment = (BrokeNewsDetailFragment) fm.findFragmentByTag(fragmentTag);
        if (fragment != null)
            time = fragment.getStayDuration();
        return time;
    }

    /**
     * 设置状态栏为亮色模式,亮色模式仅在6.0以上系统生效
     *
     * @param lightStatusBar true 亮色模式,文字图标变黑色,反之变白色
     */
    public void setLightStatusBar(boolean lightStatusBar) {
        View decor = getWindow().getDecorView();
        // setSystemUiVisibility replaces the whole flag set, so the dark branch also clears a
        // light-status-bar flag set earlier. Below API 23 a light request changes nothing and
        // leaves the previous flags in place.
        if (lightStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    @Override
    public boolean useGestureView() {
        return false;
    }
}
