/*
 * Hosts a BrokeNewsStatisticsFragment in the empty container layout and passes it the intent's
 * extras as arguments when there are any. It reports one page view with entry -5107 each time it
 * is created.
 */
package cn.ralvitor.ecalendar.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.lannenia.story.R;

public class BrokeNewsStatisticsActivity extends EFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        ViewGroup rootLayout = findViewById(R.id.fl_contain);
        applyFitsSystemWindows(rootLayout);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        android.support.v4.app.Fragment fragment;
        if (bundle != null)
            fragment = BrokeNewsStatisticsFragment.instantiate(this,
                    BrokeNewsStatisticsFragment.class.getName(), bundle);
        else
            fragment = BrokeNewsStatisticsFragment.instantiate(this,
                    BrokeNewsStatisticsFragment.class.getName());
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The fragment is added and committed only on a fresh start; on re-creation the restored
        // fragment stays and the new instance is dropped. It is tagged with
        // BrokeNewsDetailFragment's class name, so any lookup must use that tag.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.fl_contain, fragment, BrokeNewsDetailFragment.class.getName());
            fragmentTransaction.commit();
        }
        // This fires on every create, re-creations included, always with an empty label.
        EventReporter.report("page_view", -5107L, 35, 0, "", "");
    }
}
