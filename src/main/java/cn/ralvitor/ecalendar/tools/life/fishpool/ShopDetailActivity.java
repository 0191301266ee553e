/*
 * Shows one shop's detail screen and the list of posts made at that shop. After login, start()
 * opens it with a store id, and onCreate binds the views, shows the loading state and requests the
 * shop detail. A successful detail response fills the header and then starts paged post loading.
 * Each page is added to a shared posts list that is handed whole to the embedded
 * DetailBaseFragment. The fragment's load-more callback asks for the next page, and loadingMore
 * and page carry that paging state between requests and their callbacks.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.bean.gson.SearchShopWrapper;
import cn.ralvitor.ecalendar.bean.gson.ShopDetailResponse;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.image.ImageLoader;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.PhoneCallDialog;
import cn.ralvitor.ecalendar.manager.BitmapUtil;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItem;
import cn.ralvitor.ecalendar.tools.map.GeoPoint;
import cn.ralvitor.ecalendar.tools.map.MapSelectDialog;
import cn.ralvitor.ecalendar.tools.map.MapsUtil;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShopDetailActivity extends EFragmentActivity {

	public static final String SHOP_INDEX_EXTRA = "shop_index";
	public static final String SHOP_CONTENT_EXTRA = "shop_content";

	/**
	 * Read from the "store_id" extra and sent as the id in both the detail and post requests.
	 */
	private String storeId;

	private View titleLayout;
	private AppBarLayout appBarLayout;
	private TextView shopNameText;
	private TextView shopTagText;
	private TextView addressText;
	private TextView distanceText;
	private ImageView backButton;
	private ETNetworkImageView shopIconView;
	private ImageView shopBgView;
	private TextView titleText;
	private LoadingView loadingView;
	private View shopInfoLayout;
	private View signShopLayout;
	private LinearLayout addressLayout;

	private DetailBaseFragment detailFragment;


	/**
	 * Set when a post request starts and cleared in either callback, so onLoadMore starts no
	 * second request while one is running.
	 */
	private boolean loadingMore = false;
	/**
	 * Last requested post page, starting at 1; onLoadMore raises it before a request and failed
	 * requests lower it again, never below 1.
	 */
	private int page = 1;
	/**
	 * Every post loaded so far in page order; the fragment is always given this whole list, and
	 * removals are mirrored here by index.
	 */
	private ArrayList<FishPoolItem> posts = new ArrayList<>();

	/**
	 * Null until a detail response binds it; the phone, map and sign-in click handlers do nothing
	 * useful while it is null.
	 */
	private SearchShopWrapper.ShopData shopData;

	// 数据埋点
	private String fromSource="";

	// 商家打卡按钮是否可见
	private boolean canSign = true;


	/**
	 * Opens the screen only for a logged-in user; otherwise an Activity context is sent to the
	 * login screen and any other context just gets a toast.
	 */
	public static void start(Context context, String storeId, String from) {
		if (LoginHelper.isLoggedIn(context)) {
			Intent intent = new Intent(context, ShopDetailActivity.class);
			intent.putExtra("store_id", storeId);
			intent.putExtra("from", from);
			context.startActivity(intent);
		}
		else {
			if (context instanceof Activity) {
				RegistAndLoginActivity.openLoginActivity(((Activity) context), context.getString(R.string.please_login));
			}
			else {
				CommonUtils.showToast(context.getString(R.string.please_login));
			}
		}
	}

	/**
	 * The extras must be read before loadShopDetail uses storeId, and views must be bound in setUp
	 * before the loading state or touch forwarding use them.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shop_detail);
		readIntentExtras();
		setUp();
		showLoadingState();
		loadShopDetail();
		setupTouchForwarding();
	}

	@Override protected void onResume() {
		super.onResume();
		// Sent on every resume, not only the first, with the source wrapped by buildFromJson.
		EventReporter.report("page_view", -93L,7, 0, "", buildFromJson());
	}

	private void readIntentExtras() {
		storeId = getIntent().getStringExtra("store_id");
		// May be null if the extra is missing; buildFromJson treats null and empty alike.
		fromSource = getIntent().getStringExtra("from");
	}

	private void bindViews(){
		titleLayout = findViewById(R.id.layout_title);
		appBarLayout = findViewById(R.id.appbar_layout);
		shopNameText = findViewById(R.id.tv_shop_name);
		shopTagText = findViewById(R.id.tv_shop_tag);
		addressText = findViewById(R.id.tv_address);
		distanceText = findViewById(R.id.tv_distance);
		backButton = findViewById(R.id.iv_back);
		shopIconView = findViewById(R.id.iv_shop_icon);
		shopBgView = findViewById(R.id.iv_shop_bg);
		titleText = findViewById(R.id.tv_title);
		loadingView = findViewById(R.id.loadingView);
		shopInfoLayout = findViewById(R.id.layout_shop_info);
		signShopLayout = findViewById(R.id.ll_to_sign_shop);
		addressLayout = findViewById(R.id.ll_address);
	}

	private void setListeners(){
		findViewById(R.id.ll_to_sign_shop).setOnClickListener((view) -> {
			if (shopData != null) {
				// 商家打卡入口
				PostNavigator.startPostWithShop(this,shopData,"shop");
			}
			EventReporter.report("view",-932L,7, 0, "", "");
		});
		// An empty or missing phone list shows a toast instead of the dialog; otherwise the dialog
		// gets the whole list.
		findViewById(R.id.iv_phone).setOnClickListener((view) -> {
			EventReporter.report("click", -930L, 7, 0, "", "");
			if (shopData != null) {
				if (shopData.tel == null || shopData.tel.size() == 0) {
					CommonUtils.showToast("该商户暂时没有联系方式");
					return;
				}
				PhoneCallDialog phoneDialog = new PhoneCallDialog(this);
				phoneDialog.setPhoneNumbers(shopData.tel);
				phoneDialog.setOnCallClickListener((v) -> {
					// 对话框内点击触发事件埋点
					EventReporter.report("click", -9300L, 7, 0, "", "");
				});
				phoneDialog.show();
				EventReporter.report("view", -9300L, 7, 0, "", "");
			}
		});
		backButton.setOnClickListener((view) -> finish());

		final int targetColor = ActivityCompat.getColor(this, R.color.color_333333);
		final int minOffset = CommonUtils.dpToPx(this, 120.0F);
		// The offset i runs from 0 to minus the total scroll range as the header collapses.
		appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> {
			int scrollRange = appBarLayout.getTotalScrollRange();
			// Past 80% of minOffset the back icon turns dark and the title shows, e.g. past 288px
			// when minOffset is 360px.
			if (Math.abs(i) > minOffset * 0.8f) {
				backButton.setImageResource(R.drawable.icon_back_black2);
				titleText.setVisibility(View.VISIBLE);
			}
			else {
				backButton.setImageResource(R.drawable.icon_back_white2);
				titleText.setVisibility(View.GONE);
			}
			// Alpha rises from 0 to 1 over the last minOffset pixels of collapse. With scrollRange
			// 500 and minOffset 360, |i| = 140 gives 0, |i| = 320 gives 0.5 and |i| = 500 gives 1;
			// the checks below clamp earlier offsets to 0.
			float alpha = 1f - (scrollRange - Math.abs(i)) * 1f / (float) minOffset;
			if (alpha > 1) {
				alpha = 1f;
			}
			if (alpha <= 0) {
				alpha = 0f;
			}
			titleText.setTextColor(ColorUtils.setAlphaComponent(targetColor, (int) (255 * alpha)));
			titleLayout.setBackgroundColor(ColorUtils.setAlphaComponent(Color.WHITE, (int) (255 * alpha)));
		});
		// Retry from the error view repeats the whole detail request, which on success loads posts
		// again.
		loadingView.setClicklistener(() -> loadShopDetail());

		addressLayout.setOnClickListener(view -> {
			EventReporter.report("click", -931L, 7, 0, "", "");
			// No installed map app ends here with a toast, before the shop's location is checked.
			List<MapsUtil.MapApp> availableMaps = MapsUtil.getInstalledMapApps(activity);
			if (availableMaps == null || availableMaps.size() == 0) {
				CommonUtils.showToast("检测到您未安装地图软件");
				return;
			}
			if (shopData == null || shopData.loc == null) {
				return;
			}
			// Only a location with exactly two entries is used: index 0 is read as longitude and
			// index 1 as latitude.
			if (shopData.loc.size() != 2){
				return;
			}
			double latitude = CommonUtils.parseDoubleSafe(shopData.loc.get(1));
			double longitude = CommonUtils.parseDoubleSafe(shopData.loc.get(0));
			MapSelectDialog mapSelectDialog = new MapSelectDialog(this);
			// The distance string is parsed and truncated to whole units for the dialog.
			mapSelectDialog.setSelectedDistance((int) CommonUtils.parseDoubleSafe(shopData.distance));
			mapSelectDialog.setDestination(new GeoPoint(latitude,longitude),shopData.name);
			mapSelectDialog.show();
		});
	}

	private void setUp(){
		bindViews();
		setListeners();
		// On Lollipop and later the title bar is padded by the status bar height so its content
		// sits below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int statusBarHeight = CommonUtils.getStatusBarHeight(this);
			titleLayout.setPadding(0, statusBarHeight, 0, 0);
		}
		// A recreated screen finds the fragment restored with its state and adds no second one.
		detailFragment = (DetailBaseFragment) getSupportFragmentManager().findFragmentById(R.id.layout_content);
		if (detailFragment == null) {
			detailFragment = DetailBaseFragment.newInstance("shop");
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.layout_content, detailFragment);
			ft.commitAllowingStateLoss();
		}
		// Pull-to-refresh is turned off, which is why onRefresh below is empty.
		detailFragment.setPullEnabled(false);
		detailFragment.setListener(new DetailBaseFragment.Listener() {
			@Override
			protected void onItemRemoved(int index) {
				// Keeps posts the same length as the fragment's list; an index outside the list is
				// ignored.
				try {
					if (index >= 0 && index < posts.size()) {
						posts.remove(index);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				if (!loadingMore) {
					// The field is raised before the call, so a failed page is undone in
					// loadPosts' callbacks.
					loadPosts(++page);
				}
			}
		});
		// canSign must be set before setSignVisible, which the state methods below call
		// repeatedly.
		canSign = PostNavigator.isPostShopEntranceVisible(this);
		setSignVisible(true);
	}

	private void loadShopDetail(){
		HashMap<String, String> params = new HashMap<>();
		params.put("id", storeId);
		// The common parameters go in before signing, and app_sign is added last because it is
		// computed over every other entry.
		CommonParams.appendCommonParams(ApplicationManager.appContext,params);
		params.put("app_sign", CommonUtils.signParamsMap(params));
		NetRequestHelper.getObject("", activity, "https://task.example/task/api/coin/auth/shops/detail", params, ShopDetailResponse.class,
				new NetRequestHelper.NetCallback<ShopDetailResponse> (){
					@Override
					public void onError(VolleyError error){
						showErrorState();
						CommonUtils.showToastCompat(activity, error.getMessage());
					}
					@Override
					public void onSuccess(ShopDetailResponse response){
						// Any status other than 1000, or no response, counts as failure and shows
						// the retry view.
						if(response == null || response.status != 1000){
							showErrorState();
							return;
						}
						bindShop(response.data);
						reportViewEvents();
						// Posts are requested only after a successful detail call, starting from
						// the current page.
						loadPosts(page);
					}
				});
	}

	private void bindShop(SearchShopWrapper.ShopData data){
		// A null shop leaves the header as it was and shopData still null.
		if (data == null) {
			return;
		}
		shopData = data;
		shopNameText.setText(data.name);
		titleText.setText(data.name);
		titleText.setVisibility(View.GONE);
		// The district and type are joined with no separator.
		shopTagText.setText(String.format(Locale.getDefault(), "%s%s", data.adname, data.type));
		String distance = formatDistance(data.distance);
		if (TextUtils.isEmpty(distance)) {
			distanceText.setText("");
			distanceText.setVisibility(View.GONE);
		}
		else {
			distanceText.setVisibility(View.VISIBLE);
			distanceText.setText(distance);
		}
		String imageUrl = "";
		// Only the first photo is used; with none, the default image is shown.
		if (data.photos != null && data.photos.size() != 0) {
			imageUrl = data.photos.get(0).url;
		}
		loadShopImage(imageUrl);
		addressText.setText(data.address);
	}

	private void loadShopImage(String imageUrl){
		if (TextUtils.isEmpty(imageUrl)) {
			showDefaultImage();
		}
		else {
			ImageLoader.getInstance().loadBitmap(this, imageUrl, new SimpleTarget<Bitmap>() {
				@Override public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
					shopIconView.setImageBitmap(bitmap);
					try {
						// The background is a blurred centre strip of the same image the icon
						// shows; a failed blur keeps the old background.
						Bitmap blurredBitmap = BitmapUtil.blur(cropCenter(bitmap), 18, false);
						if (blurredBitmap != null) {
							shopBgView.setImageBitmap(blurredBitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override public void onLoadFailed(@Nullable Drawable errorDrawable) {
					showDefaultImage();
				}
			});
		}
	}

	private void showDefaultImage() {
		shopIconView.setImageResource(R.drawable.life_img_store_default);
		try {
			// The default drawable is decoded separately so it can be cropped and blurred like a
			// loaded image.
			Bitmap originBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.life_img_store_default);
			Bitmap blurredBitmap = BitmapUtil.blur(cropCenter(originBitmap), 18, false);
			if (blurredBitmap != null) {
				shopBgView.setImageBitmap(blurredBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadPosts(int page){
		loadingMore = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("store_id", storeId);
		// The parameter page shadows the field here; the callbacks below reach the field through
		// ShopDetailActivity.this.
		params.put("page", page + "");
		CommonParams.appendCommonParams(ApplicationManager.appContext,params);
		params.put("app_sign", CommonUtils.signParamsMap(params));
		NetRequestHelper.getObject(null, activity, "https://client.example/app/api/store/posts", params, CommunityFeedResultBean.class, new NetRequestHelper.NetCallback<CommunityFeedResultBean>() {
			@Override
			public void onSuccess(CommunityFeedResultBean result) {
				super.onSuccess(result);
				showContent();
				loadingMore = false;
				if (result.status == 1000 && result.data != null) {
					// New items are appended, and has_next tells the fragment whether more pages
					// exist.
					posts.addAll(result.data.content);
					detailFragment.showItems(posts, result.data.has_next);
					showContent();
				} else {
					// A rejected page is undone so the next load-more asks for it again; page 1 is
					// never lowered.
					if (ShopDetailActivity.this.page > 1) {
						ShopDetailActivity.this.page--;
					}
					if (TextUtils.isEmpty(result.desc)) {
						CommonUtils.showResToastCompat(activity, R.string.server_error);
					} else {
						CommonUtils.showToastCompat(activity, result.desc);
					}
				}
				// With nothing loaded at all, the empty view replaces the list whatever the
				// outcome.
				if (posts.size() == 0) {
					showEmptyState();
				}
			}

			@Override
			public void onError(VolleyError e) {
				loadingMore = false;
				if (ShopDetailActivity.this.page > 1) {
					ShopDetailActivity.this.page--;
				}
				CommonUtils.showResToastCompat(activity, R.string.server_error);
				if (posts.size() == 0) {
					showEmptyState();
				}
			}
		});
	}

	/**
	 * Returns text for a distance in metres. "850" gives "距您步行850m" using the raw string; "1234"
	 * gives 1.234 km, which the 0.## pattern turns into "距您步行1.23km". Empty, zero, negative or
	 * unparsable input gives "", which hides the distance text.
	 */
	public String formatDistance(String distance) {
		if (TextUtils.isEmpty(distance)) {
			return "";
		}
		String formattedDistance = "";
		try {
			float distanceF = Float.parseFloat(distance);
			if (distanceF <= 0) {
				formattedDistance = "";
			}
			else if (distanceF <= 1000) {
				formattedDistance = String.format(Locale.getDefault(), "距您步行%sm", distance);
			}
			else {
				float kmDistance = 1.0f * distanceF / 1000;
				DecimalFormat decimalFormat = new DecimalFormat("0.##");
				formattedDistance = String.format(Locale.getDefault(), "距您步行%skm", decimalFormat.format(kmDistance));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return formattedDistance;
	}

	private void showLoadingState() {
		loadingView.showLoading();
	}

	/**
	 * The error view is stretched to fill the screen, and the shop header and sign-in entry are
	 * hidden behind it.
	 */
	private void showErrorState() {
		ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		loadingView.setLayoutParams(layoutParams);
		loadingView.showError();
		shopInfoLayout.setVisibility(View.GONE);
		setSignVisible(false);
	}

	/**
	 * Unlike the error state, the header stays visible and the empty view only takes the header's
	 * height below it.
	 */
	private void showEmptyState() {
		ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		int headerHeight = appBarLayout.getTotalScrollRange();
		if (headerHeight <= 0) {
			// Before the app bar is laid out its scroll range is 0. Half of AppConstants.screenHeight is
			// used instead so the empty view still has a height.
			headerHeight = AppConstants.screenHeight / 2;
		}
		layoutParams.height = headerHeight;
		loadingView.setLayoutParams(layoutParams);
		loadingView.setEmptyText("暂无打卡记录");
		loadingView.showEmpty();
		shopInfoLayout.setVisibility(View.VISIBLE);
		setSignVisible(true);
	}

	private void showContent() {
		loadingView.hideLoading();
		shopInfoLayout.setVisibility(View.VISIBLE);
		setSignVisible(true);
	}

	/**
	 * Shows the entry only when the switch read into canSign allows it and the caller asks for it.
	 */
	private void setSignVisible(boolean visible) {
		// 入口开关打开且当前状态允许时才显示
		if (canSign && visible) {
			signShopLayout.setVisibility(View.VISIBLE);
		}
		else {
			signShopLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Lets the list behind the empty view still scroll: taps become clicks on the empty view, and
	 * other events go on to the fragment's RecyclerView.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setupTouchForwarding() {
		View emptyView = loadingView.findViewById(R.id.rl_empty);
		GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				emptyView.performClick();
				return true;
			}
		});
		emptyView.setOnTouchListener((v, event) -> {
			boolean consumed = gestureDetector.onTouchEvent(event);
			if (!consumed) {
				forwardTouchToList(event);
			}
			// Always returns true, so the empty view keeps receiving the whole gesture even when
			// its events are forwarded.
			return true;
		});
	}

	private void forwardTouchToList(MotionEvent event) {
		// The fragment's view may not exist yet, and then the event is dropped.
		if (detailFragment != null && detailFragment.getView() != null) {
			RecyclerView recycleView = detailFragment.getView().findViewById(R.id.recycler_view);
			if (recycleView != null) {
				recycleView.dispatchTouchEvent(event);
			}
		}
	}

	/**
	 * Keeps the middle 55% of the width at full height. A 1000px-wide bitmap gives a 550px strip
	 * starting at x = 225. If cropping throws, for example when the strip would be 0px wide, the
	 * original bitmap is returned.
	 */
	private Bitmap cropCenter(Bitmap bitmap) {
		try {
			int width = bitmap.getWidth();
			float ratio = 0.55f;
			int targetWidth = (int) (ratio * width);
			int deltaWidth = (width - targetWidth) / 2;
			return Bitmap.createBitmap(bitmap, deltaWidth, 0, targetWidth, bitmap.getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns "" when there is no source, otherwise a JSON object holding only "from".
	 */
	private String buildFromJson() {
		if (TextUtils.isEmpty(fromSource)) {
			return "";
		}
		org.json.JSONObject json = new org.json.JSONObject();
		try {
			json.put("from", fromSource);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Sent once each time the shop detail loads successfully.
	 */
	private void reportViewEvents() {
		EventReporter.report("view", -930L,7, 0, "", "");
		EventReporter.report("view", -931L,7, 0, "", "");
		EventReporter.report("view", -932L,7, 0, "", "");
	}
}
