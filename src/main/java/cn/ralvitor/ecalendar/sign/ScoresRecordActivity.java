/*
 * Shows the user's credit history as a paged list, with the current total in a list header.
 * Loading goes through CheckinManager callbacks, which never touch views directly. Each callback
 * packs its result into a Message for MessageHandler, and the handler updates records, the adapter
 * and the loading views. A first load replaces the list and sets the score, and scrolling to the
 * end appends older pages. Between pages, the handler moves scoreLoader.timestamp to the oldest
 * createTime seen, so the next loadHistory continues from there.
 */
package cn.ralvitor.ecalendar.sign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.ViewHolder;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class ScoresRecordActivity extends EWrapper{
	
	
	/**
	 * Backing list for RecordAdapter; it is only changed inside MessageHandler and then followed
	 * by notifyDataSetChanged.
	 */
	private List<RecordBean> records;
	private RecordAdapter adapter;
	private ListView listView;
	private ViewGroup rootLayout;
	private View headerView;
	private TextView scoreText;
	private LoadingView loadingView;
	private LoadingViewBottom footerView;
	
	private CheckinManager scoreLoader;
	private MessageHandler handler = new MessageHandler();
	/**
	 * Index just past the last visible row, header and footer included, updated on every scroll.
	 */
	private int scrollEnd = 0;
	/**
	 * Blocks a second page request while one is in flight.
	 */
	private boolean loadingMore = false;
	/**
	 * Written on the loader callback and only read when MSG_UPDATE_SCORE is handled.
	 */
	private int currentScore = 0;
	
	private RelativeLayout circlesLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coins_record);
		setupBackButton(true);
	
		initViews();
	}
	
	
	private void initViews(){
		rootLayout = findViewById(R.id.ll_root);
		applyGroupTheme(rootLayout);
		headerView = LayoutInflater.from(this).inflate(R.layout.score_record_head, null);
		circlesLayout = headerView.findViewById(R.id.rl_circles);
		
		scoreText = headerView.findViewById(R.id.tv_now_scores);
		records = new ArrayList<RecordBean>();
		listView = findViewById(R.id.listview_coins_record);
		// The score header must be added before setAdapter, which is why the adapter is created
		// later in this method.
		listView.addHeaderView(headerView);
		loadingView = findViewById(R.id.lv_loading_view);
		loadingView.setVisibility(View.VISIBLE);
		footerView = new LoadingViewBottom(this);
		// The footer stays in the list but shows no spinner until a page load starts.
		footerView.setLoadingVisible(View.GONE);
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the footer jumps back to the first row, the header.
				listView.setSelectionFromTop(0, 0);
			}
		});
		listView.addFooterView(footerView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A page loads only when scrolling stops with scrollEnd at or beyond the record
				// count, so when the last records or the footer are on screen.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollEnd >= records.size() && !loadingMore){//没有数据了加载中没显示
					loadingMore = true;
					footerView.setLoadingVisible(View.VISIBLE);
					scoreLoader.loadHistory(new CheckinManager.HistoryCallback() {
						
						@Override
						public boolean onHistory(List<RecordBean> todays, boolean wholeDay) {
							Message msg = handler.obtainMessage(MessageHandler.MSG_APPEND);
							msg.obj = todays;
							// arg1 is 1 when the batch is not a whole day; the handler then uses
							// it to move the loader's timestamp.
							msg.arg1 = wholeDay ? 0 : 1;
							handler.sendMessage(msg);
							// Cleared on success or a failed load; after "history isOver" further
							// scroll loads stay blocked.
							loadingMore = false;
							return false;
						}
						
						@Override
						public void onError(String error) {
							if(TextUtils.equals(error, "history isOver")){
								handler.sendEmptyMessage(MessageHandler.MSG_NO_MORE);
							}else{
								handler.sendEmptyMessage(MessageHandler.MSG_LOAD_FAILED);
								loadingMore = false;
							}
						}
					});
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 12 and visibleItemCount 8 give scrollEnd 20, so a stop
				// with 20 or fewer records triggers a load.
				scrollEnd = firstVisibleItem + visibleItemCount;
				
			}
		});
		adapter = new RecordAdapter();
		listView.setAdapter(adapter);
		scoreLoader = CheckinManager.getInstance(this);
		
		// Reset paging state before the first load, because the handler reads and overwrites
		// scoreLoader.timestamp for later pages.
		scoreLoader.setTimestamp(0L);
		scoreLoader.setHistoryOver(false);
		scoreLoader.loadHistory(new CheckinManager.HistoryCallback() {
			
			
			@Override
			public boolean onHistory(List<RecordBean> todays, boolean wholeDay) {
				Message msg = handler.obtainMessage(MessageHandler.MSG_REFRESH);
				msg.obj = todays;
				msg.arg1 = wholeDay ? 0 : 1;
				handler.sendMessage(msg);
				
				// Score is taken from totalCredits of the first record only; an empty or null
				// first batch leaves the header text unchanged.
				if(todays != null && todays.size() > 0){
					currentScore  = todays.get(0).totalCredits;
					Message msgScore = handler.obtainMessage(MessageHandler.MSG_UPDATE_SCORE);
					msgScore.arg1 = wholeDay ? 0 : 1;
					handler.sendMessage(msgScore);
				}
				
				return true;
			}
			
			@Override
			public void onError(String error) {

				handler.sendEmptyMessage(MessageHandler.MSG_LOAD_FAILED);
			}
		});
		
		
		
		View creditRule = findViewById(R.id.tv_score_rule);
		creditRule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent service = new Intent();
				service.putExtra("webTitle", getString(R.string.credit_rule));
				service.putExtra("webUrl", "http://www.calendar.example/s_html/lz_credits/lz_credits.html");
				service.setClass(ScoresRecordActivity.this, WebViewActivity.class);
				startActivity(service);
				AnalyticsUtils.reportPoints(ScoresRecordActivity.this, "records", "rulesClick");
			}
		});
		
		CommonUtils.applyIconButtonStyle((ETIconButtonTextView) findViewById(R.id.button_back), this);
		CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.tv_title), this);
		CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.tv_score_rule), this);
	}
	
	
	
	/**
	 * Pulse for the header circles: it scales from 0.8 to 1.15 about the centre in 300 ms, then
	 * the end listener settles back to 1.0 in 200 ms.
	 */
	private void animateCircles(){
		ScaleAnimation scale = new ScaleAnimation(0.8f, 1.15f, 0.8f, 1.15f, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(300);
		scale.setFillAfter(true);
		scale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Starting this second animation replaces the first, so its fillAfter state at
				// 1.15 does not persist.
				ScaleAnimation sp = new ScaleAnimation(1.15f, 1f, 1.15f, 1f, 
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				sp.setDuration(200);
				circlesLayout.startAnimation(sp);
				
			}
		});
		circlesLayout.startAnimation(scale);
	}
	
	/**
	 * Created with the activity, so its messages run on that thread's looper; this is how loader
	 * results reach the views safely.
	 */
	class MessageHandler extends Handler{
		static final int MSG_APPEND = 0;
		static final int MSG_REFRESH = 1;
		static final int MSG_LOAD_FAILED = 2;
		static final int MSG_ANIMATE = 3;
		static final int MSG_NO_MORE = 4;
		static final int MSG_UPDATE_SCORE = 5;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<RecordBean> result = null;
			switch (msg.what) {
				case MSG_APPEND:
					result = (List<RecordBean>) msg.obj;
					records.addAll(result);
					adapter.notifyDataSetChanged();
					break;
				case MSG_REFRESH:
					result = (List<RecordBean>) msg.obj;
					records.clear();
					records.addAll(result);
					adapter.notifyDataSetChanged();
					loadingView.setVisibility(View.GONE);
					break;
				case MSG_UPDATE_SCORE:
					scoreText.setText(currentScore+"");
					if(msg.arg1 == 1){
						// The pulse is queued as its own message and runs only for a partial-day
						// batch (arg1 1).
						handler.sendEmptyMessage(MSG_ANIMATE);
					}
					break;
				case MSG_ANIMATE:
					animateCircles();
					break;
				case MSG_LOAD_FAILED:
					CommonUtils.showToastCompat(ScoresRecordActivity.this, getString(R.string.load_failed));
					loadingView.setVisibility(View.GONE);
					footerView.setLoadingVisible(View.GONE);
					break;
				case MSG_NO_MORE:
					CommonUtils.showToastCompat(ScoresRecordActivity.this, getString(R.string.no_more_data));
					loadingView.setVisibility(View.GONE);
					footerView.setLoadingVisible(View.GONE);
					break;
				default:
					break;
			}
			
			// For a partial-day batch, the loader's timestamp becomes the smallest createTime seen
			// so far. Example: timestamp 0 and times 500, 300, 400 give 500 (since it was 0), then
			// 300, and 400 leaves it at 300. MSG_UPDATE_SCORE and failure messages carry no list,
			// so result stays null and this is skipped.
			if(result != null && msg.arg1 == 1){//判定是否完成整天，以决定timestamp值的取值范围
				for(int i =0; i < result.size(); i++){
					if(result.get(i).createTime < scoreLoader.timestamp || scoreLoader.timestamp == 0L){
						scoreLoader.timestamp = result.get(i).createTime;
					}
				}
				// Clearing the loader's list is harmless because addAll already copied its
				// elements into records.
				result.clear();
			}
		}
		
	}
	
	class RecordAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.obtain(ScoresRecordActivity.this, convertView, R.layout.signing_record_item);
			RecordBean cvo = (RecordBean) getItem(position);
			// The date header is shown on the first row and wherever the date differs from the
			// previous row. Example: dates A, A, B show headers on rows 0 and 2 only.
			if(position == 0){
				cvo.checked = true;
			}else if(position >= 1){
				cvo.checked = !TextUtils.equals(((RecordBean)getItem(position-1)).createDate, cvo.createDate);
			}
			
			TextView day = holder.findViewById(R.id.textview_date);
			day.setText(cvo.createDate);
			day.setVisibility(cvo.checked ? View.VISIBLE : View.GONE);
			holder.findViewById(R.id.view_line1).setVisibility(cvo.checked ? View.VISIBLE : View.GONE);
			
			TextView title = holder.findViewById(R.id.textview_rulename);
			title.setText(cvo.ruleName);
			TextView credit = holder.findViewById(R.id.textview_credits);
			ImageView icon = holder.findViewById(R.id.iv_credits);
			// Zero counts as a gain; only negative credits use the gray colour and the lose icon.
			if(cvo.credits >= 0){
				credit.setTextColor(getResources().getColor(R.color.color_theme));
				credit.setText(getString(R.string.sign_coins_increase, cvo.credits));
				icon.setImageResource(R.drawable.icon_get_credits);
			}else{
				credit.setTextColor(getResources().getColor(R.color.gray3));
				credit.setText(getString(R.string.sign_coins_increase2, cvo.credits));
				icon.setImageResource(R.drawable.icon_lose_credits);
			}
			
			return holder.getRootView();
		}
		
	}
	
}
