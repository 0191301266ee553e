/*
 * Shows GoldSignStatisticsFragment inside an empty container layout and reports a page-view event
 * on each resume. The fragment is added only on a fresh start, because after recreation the
 * fragment manager restores it and adding it again would stack a duplicate. The commit also goes
 * through after state has been saved.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.lannenia.story.R;

public class GoldSignStatisticsActivity extends EFragmentActivity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);
		applyGroupTheme((ViewGroup) findViewById(R.id.fl_contain));
		if (savedInstanceState == null) {
			GoldSignStatisticsFragment fragment = GoldSignStatisticsFragment.newInstance();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.fl_contain, fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	@Override protected void onResume() {
		super.onResume();
		EventReporter.report("page_view",-1116L,35,0,"","");
	}
}
