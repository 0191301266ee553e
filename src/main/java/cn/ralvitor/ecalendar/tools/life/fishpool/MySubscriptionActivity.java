/*
 * Lists the topic circles followed by the user whose key arrives in the launch intent.
 * ThemeListRequest is given cycleData, and the listener reads results from that same instance,
 * which CycleAdapter also holds, so later loads only need notifyDataSetChanged. The first load and
 * pull-to-refresh both go through loadData; the loading view then shows content, an empty state or
 * an error. Tapping a row opens LifeCycleDetailsActivity for that circle.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.CycleListResponseBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.net.ThemeListRequest;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class MySubscriptionActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils
		.MessageCallback {


	/**
	 * Intent extra for the user key; when absent, userKey stays "".
	 */
	public static final String EXTRA_USER_KEY = "UserKey";

	private Activity activity;
	private PullToRefreshRelativeLayout refreshLayout;
	private LoadingView loadingView;
	private ETListView listView;
	private TextView titleView;
	private ETIconButtonTextView backButton;
	private CycleAdapter adapter;
	/**
	 * A single instance shared by the request and the adapter; it is never replaced, so both
	 * always see the same list.
	 */
	private CycleListResponseBean cycleData = new CycleListResponseBean();
	private String userKey = "";
	private ThemeListRequest presenter;

	public static void open( Activity activity, String userKey, int requestCode ) {
		Intent i = new Intent(activity, MySubscriptionActivity.class);
		i.putExtra(EXTRA_USER_KEY, userKey);
		activity.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_cycle_list);
		activity = this;

		// Order matters: the extras supply userKey, the views must exist before the listener
		// touches them, and the presenter must exist before loadData dereferences it.
		readIntentExtras();
		initViews();
		initPresenter();

		loadingView.showLoading();
		loadData();
	}

	private void readIntentExtras() {
		if (getIntent().hasExtra(EXTRA_USER_KEY)) {
			userKey = getIntent().getStringExtra(EXTRA_USER_KEY);
		}
	}

	private void initViews() {
		RelativeLayout containerView = findViewById(R.id.rl_root);
		applyGroupTheme(containerView);

		titleView = findViewById(R.id.tv_title);
		titleView.setText("话题");

		backButton = findViewById(R.id.tv_back);
		CommonUtils.applyIconButtonStyle(backButton, this);
		backButton.setOnClickListener(this);
		CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.tv_title), this);

		listView = findViewById(R.id.lv_content);
		TextView headerView = new TextView(this);
		// A 1-pixel header row; ListView wraps the adapter, so the adapter's own positions exclude
		// it.
		headerView.setHeight(1);
		listView.addHeaderView(headerView);
		loadingView = findViewById(R.id.loading);
		refreshLayout = containerView.findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
	 loadData();
			}

			@Override
			public void onPullCancelled() {

			}
		});
		refreshLayout.setListView(listView);
	}

	private void loadData() {
		presenter.loadFollowed(false, userKey);
	}

	private void initPresenter() {
		presenter = new ThemeListRequest(activity, cycleData);
		presenter.setListener(new RequestCollector.ExtendedListener() {
			@Override
			public void onProgress(Object responseInfo) {
			}

			@Override
			public void onRetry(Object data) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess( Object response ) {
				if (cycleData.data.isEmpty()) {
					refreshList();
					if (cycleData.data.size() == 0) {
						loadingView.showEmpty();
					}
					return;
				}
				refreshList();
				loadingView.hideLoading();
			}

			@Override
			public void onError(Object response) {
				refreshList();
				if (cycleData.data.size() == 0) {
					CommonUtils.showResToastCompat(activity, R.string.net_error);
					loadingView.showError();
				}
			}

			@Override
			public void onCancel( Object response ) {

			}
		});
	}

	/**
	 * resetPosition ends any pull gesture. The adapter is created on the first response and only
	 * notified after that.
	 */
	private void refreshList() {
		refreshLayout.resetPosition();
		if (adapter == null) {
			adapter = new CycleAdapter(cycleData);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick( View view ) {
		if (view == backButton) {
			exitActivity();
		}
	}

	@Override
	public void onMessage( Message msg ) {

	}

	/**
	 * 圈子列表适配器
	 */
	private class CycleAdapter extends BaseAdapter {
		private CycleListResponseBean data;

		CycleAdapter(CycleListResponseBean data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// Guards a null holder only; data.data is assumed non-null.
			return data == null ? 0 : data.data.size();
		}

		@Override
		public Object getItem( int index ) {
			return data.data.get(index);
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			View v;
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the view tag, so the lookups and
			// rounding setup run once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				v = LayoutInflater.from(activity)
						.inflate(R.layout.adapter_hot_cycle_item, null);
				holder.coverImage = v.findViewById(R.id.iv_cover);
				holder.titleText = v.findViewById(R.id.tv_title);
				holder.countText = v.findViewById(R.id.tv_count);
				holder.coverImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
				holder.coverImage.setImageRoundedPixel(CommonUtils.dpToPx(activity, 2.0F));
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}

			final CycleItemBean item = (CycleItemBean) getItem(position);
			holder.coverImage.loadImage(item.image.url, -1);
			holder.titleText.setText(item.name);
			// Post count followed by the "帖子" suffix.
			holder.countText.setText(item.post_count + "帖子");
			// Set on every bind so a recycled row opens its current item; entrance 0 and empty
			// city key and name are fixed extras.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					Intent intent = new Intent(MySubscriptionActivity.this, LifeCycleDetailsActivity.class);
					intent.putExtra("is_city_circle", item.is_city_circle);
					intent.putExtra("circle_id", item.id);
					intent.putExtra("circle_name", item.name);
					intent.putExtra("entrance", 0);
					intent.putExtra("cityKey", "");
					intent.putExtra("cityName", "");
					startActivity(intent);
				}
			});
			return v;
		}

		class ViewHolder {
			ETNetworkImageView coverImage;
			TextView titleText;
			TextView countText;
		}
	}
}
