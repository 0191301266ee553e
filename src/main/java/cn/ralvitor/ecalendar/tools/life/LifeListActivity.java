/*
 * Hosts a FishPoolMainFragment with two pages, focus at index 0 and find at index 1, under a
 * custom tab header with a link to the user profile. The intent's firstShowPos, 1 by default,
 * picks the starting page and is passed to the fragment. Page changes come back through the
 * fragment's listener, which restyles the tab labels and enables the swipe gesture only on page 0.
 * Two dots mark new messages, checked on every resume, and a state the fragment reports, and their
 * color follows the current theme.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.fishpool.FishPoolMainFragment;
import cn.lannenia.story.R;

public class LifeListActivity extends EFragmentActivity implements View.OnClickListener{

    private RelativeLayout focusTab,findTab;
    private TextView findText;
	private TextView focusText;
    private ImageView findIcon,focusIcon;
    private FishPoolMainFragment fishPoolFragment;
	private RelativeLayout rootLayout;
	private RelativeLayout myPostTab;
	private ETIconButtonTextView myPostText;
	private CustomCircleView postPoint;
	/**
	 * Starting page index. It stays 1 when the intent or its extras are missing.
	 */
	private int firstShowPos = 1;
	private CustomCircleView focusPoint;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
            	firstShowPos = bundle.getInt("firstShowPos", 1);
            }
        }
        setContentView(R.layout.activity_life_list);
		initViews();
        // The swipe gesture is on only when starting on page 0; after that, onPageIndexChanged
        // keeps it in step.
        setGestureEnabled(firstShowPos != 0 ? false : true);
    }

    private void initViews(){
    	applyGroupTheme((RelativeLayout) findViewById(R.id.rl_root));
		ETIconButtonTextView btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		CommonUtils.applyIconButtonStyle(btnBack, LifeListActivity.this);

    	focusTab = findViewById(R.id.rl_focus);
    	focusTab.setOnClickListener(this);
    	findTab = findViewById(R.id.rl_find);
		findTab.setOnClickListener(this);
		focusText = findViewById(R.id.tv_focus);
		findText = findViewById(R.id.tv_find);
		focusIcon = findViewById(R.id.iv_focus);
		findIcon = findViewById(R.id.iv_find);
		focusPoint = findViewById(R.id.ccv_focus_point);
		myPostTab = findViewById(R.id.rl_my_post);
		myPostTab.setOnClickListener(this);
		myPostText = findViewById(R.id.tv_my_post);
		postPoint = findViewById(R.id.ccv_post_point);
        rootLayout = findViewById(R.id.rl_life_list);
		applyGroupTheme(rootLayout);
    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	fishPoolFragment = FishPoolMainFragment.newInstance(firstShowPos, 1);
    	fishPoolFragment.setTabListener(new FishPoolMainFragment.FishPoolListener() {
			@Override
			public void onPageIndexChanged(int pos) {
				// Page 0 enables the gesture; any other page disables it and is styled as the find
				// tab.
				setGestureEnabled(pos == 0);
				updateTabs(pos);
			}

			@Override
			public void onTabVisibilityChanged(boolean hasPoint) {
				focusPoint.setVisibility(hasPoint ? View.VISIBLE : View.GONE);
			}
		});
    	// Placed into rl_life_list, the same layout that receives the theme just above.
    	transaction.replace(R.id.rl_life_list, fishPoolFragment);
		transaction.addToBackStack(null);
		// Committed with allowed state loss, so the commit does not throw if state was already
		// saved.
		transaction.commitAllowingStateLoss();
		updatePointColor();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key to exitActivity and consumes it, so the default back handling does
        // not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
	protected void onBeforeExit() {
    	super.onBeforeExit();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    @Override
    protected void onResume() {
    	super.onResume();
		// Checked on each resume, so the dot updates after returning from the profile screen.
		if (AppPreferences.getInstance(this).hasNewMsg())
			postPoint.setVisibility(View.VISIBLE);
		else
			postPoint.setVisibility(View.GONE);
    }
	private void updatePointColor() {
    	// The theme name is lowercased before comparison. One named theme gets a fixed blue dot
    	// color; every other theme uses AppConstants.ALERT_COLOR.
    	if (LocationHelper.getInstance(this).getThemeName().toLowerCase().equals("bg_yanzhi_default")) {
			postPoint.setRoundColor(getResources().getColor(R.color.color_7FAEF8));
			focusPoint.setRoundColor(getResources().getColor(R.color.color_7FAEF8));
		} else {
			postPoint.setRoundColor(AppConstants.ALERT_COLOR);
			focusPoint.setRoundColor(AppConstants.ALERT_COLOR);
		}
	}

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
        // The header only asks the fragment to switch pages; restyling happens when the fragment
        // calls onPageIndexChanged.
        case R.id.rl_focus:
        	fishPoolFragment.selectTab(0);
            break;
        case R.id.rl_find:
        	fishPoolFragment.selectTab(1);
            break;
		case R.id.rl_my_post:
			startActivity(new Intent(LifeListActivity.this, UserProfileActivity.class));
			EventReporter.report("click", -101L, 7, 0, "", "");
			break;
		case R.id.btn_back:
			this.finish();
			break;
        }
    }
    
    /**
     * The selected tab gets dark text at 19dip with its icon; the other gets light text at 16dip
     * with its icon hidden.
     */
    private void updateTabs(int pos) {
        if(pos != 0){
        	focusText.setTextColor(getResources().getColor(R.color.color_c1c1c1));
        	focusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        	focusIcon.setVisibility(View.GONE);
        	findText.setTextColor(getResources().getColor(R.color.color_494949));
        	findText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
        	findIcon.setVisibility(View.VISIBLE);

        }else{
        	focusText.setTextColor(getResources().getColor(R.color.color_494949));
        	focusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
        	focusIcon.setVisibility(View.VISIBLE);
        	findText.setTextColor(getResources().getColor(R.color.color_c1c1c1));
        	findText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        	findIcon.setVisibility(View.GONE);
        }
    }
}
