/*
 * Builds and binds one card in the life feed, showing either a plain content item or a third-party
 * ad fetched through AdLoader. The constructor picks a layout file by layoutStyle, and initViews
 * then finds the child views, sets text colours and sizes the main image to a 16:9 or 16:7 box.
 * bindItem passes the item to bindItemToView. For actionType "gdt", that method asks AdLoader for
 * an ad, or uses an already bid ad, and fills the card in bindGdtItem, either at once or when
 * onAdsLoaded delivers the ad; other items go straight to bindNormalItem. onClick routes each
 * click by comparing the clicked view with the card's own child views. The item field is state
 * shared by all of these: binding replaces it, and the click handlers and ad callbacks read it.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.BitmapUtil;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.AdDataImpl;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.eventbus.event.CancelEvent;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LifeAdViewHolder extends LifeBaseItem implements View.OnClickListener, AdLoader.AdListener, LifeItemCallback {
	protected View rootView;
	protected View contentView;
	protected ETNetworkImageView imageView;
	protected ETADLayout adLayout;
	protected TextView titleView;
	protected Life_ItemBean item;
	protected LinearLayout bottomLayout;
	protected ImageView delImage;
	protected TextView fromView;
	/**
	 * Image shape mode: 0 gives a 16:9 box with center-crop, 1 gives a 16:7 box with fit-center
	 * plus a blurred background; any other value keeps the size from the layout file.
	 */
	private int imageStyle;
	protected RelativeLayout deleteLayout;
	protected TextView subtitleView;
	protected TextView countView;
	protected TextView subjectView;
	/**
	 * Chooses the layout file, text colours, dislike behaviour and ad viewport bounds; only 0 to 6
	 * inflate a layout, so other values leave rootView null before initViews reads it.
	 */
	private int layoutStyle;
	private LinearLayout chatRoomTagLayout;
	protected TextView chatRoomTagView;
	private LinearLayout downloadLayout;
	protected TextView chatRoomEnterTagView;
	/**
	 * Stays null until the first "gdt" bind fetches it, which is why onClick and onRefresh check
	 * it first.
	 */
	protected AdLoader adManager;
	private RelativeLayout.LayoutParams ratio16x9LayoutParams;
	private RelativeLayout.LayoutParams ratio16x7LayoutParams;
	/**
	 * Screen width minus 30dp; if 30dp is 90px on a 1080px screen, this gives 990, so the 16:9 box
	 * is 990x556 and the 16:7 box is 990x433 after integer division.
	 */
	private int imageWidth;
	/**
	 * Built on first use in showDownloadDialog and reused after that.
	 */
	protected NoticeDialog downloadDialog;
	protected ETNetworkImageView gdtImageView;
	private LinearLayout rootLayout;

	public LifeAdViewHolder(Activity activity, int imageStyle) {
		// Uses layoutStyle 0: the big picture layout with headline colours.
		this(activity, imageStyle, 0);
	}

	public LifeAdViewHolder(Activity activity, int imageStyle, int layoutStyle) {
		super(activity);
		this.imageStyle = imageStyle;
		this.layoutStyle = layoutStyle;
		if (layoutStyle == 0 || layoutStyle == 2 || layoutStyle == 3 || layoutStyle == 4 || layoutStyle == 5
				|| layoutStyle == 6) {
			rootView = inflater.inflate(R.layout.life_big_picture_style_t, null);
		} else if (layoutStyle == 1) {
			rootView = inflater.inflate(R.layout.life_timeline_big_ad_style_1, null);
		}
		// Must be set before initViews, which builds both ratio layout params from it.
		imageWidth = AppConstants.screenWidth - CommonUtils.dpToPx(this.activity, 30.0F);
		initViews();
	}

	public ETADLayout getAdLayout() {
		return adLayout;
	}

	protected void initViews() {
		rootLayout = rootView.findViewById(R.id.ll_root);
		chatRoomTagLayout = rootView.findViewById(R.id.ll_chat_room_tag);
		chatRoomTagView = rootView.findViewById(R.id.tv_chat_room_tag);
		chatRoomEnterTagView = rootView.findViewById(R.id.tv_chat_room_enter_tag);
		preferencesLayout = rootView.findViewById(R.id.ll_preferences);
		lastReadLayout = rootView.findViewById(R.id.ll_last_read);
		lastTimeView = rootView.findViewById(R.id.tv_last_time);
		adLayout = rootView.findViewById(R.id.layout);
		titleView = rootView.findViewById(R.id.tv_title);
		imageView = rootView.findViewById(R.id.imageView);
		// The hook gets the image view right after lookup, before its layout params are replaced
		// below.
		onAdImageBound(imageView);
		subtitleView = rootView.findViewById(R.id.tv_subtitle);
		subjectView = rootView.findViewById(R.id.tv_subject);
		fromView = rootView.findViewById(R.id.tv_from);
		countView = rootView.findViewById(R.id.tv_count);
		downloadLayout = rootView.findViewById(R.id.ll_download);
		deleteLayout = rootView.findViewById(R.id.rl_del);
		bottomLayout = rootView.findViewById(R.id.ll_bottom);
		delImage = rootView.findViewById(R.id.img_del);
		gdtImageView = rootView.findViewById(R.id.img_gdt);
		// Style 1 keeps the colours from its own layout file, and style 3 also resets the title
		// colour on every bind.
		if (layoutStyle == 0 || layoutStyle == 3 || layoutStyle == 5 || layoutStyle == 6) {
			titleView.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
			countView.setTextColor(activity.getResources().getColor(R.color.color_acacac));
			fromView.setTextColor(activity.getResources().getColor(R.color.color_acacac));
		} else if (layoutStyle == 2) {
			titleView.setTextColor(activity.getResources().getColor(R.color.color_D2D2D3));
			countView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
			fromView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
		} else if (layoutStyle == 4) {
			titleView.setTextColor(activity.getResources().getColor(R.color.white));
			countView.setTextColor(activity.getResources().getColor(R.color.white_70));
			fromView.setTextColor(activity.getResources().getColor(R.color.white_70));
		}

		int height16x9 = imageWidth * 9 / 16;
		ratio16x9LayoutParams = new RelativeLayout.LayoutParams(imageWidth, height16x9);
		int height16x7 = imageWidth * 7 / 16;
		ratio16x7LayoutParams = new RelativeLayout.LayoutParams(imageWidth, height16x7);
		if (imageStyle == 0) {
			imageView.setLayoutParams(ratio16x9LayoutParams);
		} else if (imageStyle == 1) {
			imageView.setLayoutParams(ratio16x7LayoutParams);
		}
		adLayout.setOnDestroyListener(this);
		deleteLayout.setOnClickListener(this);
		// These views exist only in some layouts, so they get listeners only when found.
		if (lastReadLayout != null) {
			lastReadLayout.setOnClickListener(this);
		}
		if (preferencesLayout != null) {
			preferencesLayout.setOnClickListener(this);
		}
	}

	/**
	 * Builds sdkType in steps: it adds first_request_type from item.adSource, then an online flag
	 * when chatRoomTag is set, then the extra's third SDK. If no item is bound yet, sdkType
	 * reaches adLayout unchanged.
	 */
	public void loadAd(String pos, String adId, String sdkType) {

		if (item != null) {
			sdkType = CommonUtils.putJsonField(sdkType, "first_request_type", item.adSource);
		}
		if (item != null && !TextUtils.isEmpty(item.chatRoomTag)) {
			sdkType = CommonUtils.addOnlineFlag(sdkType, item.chatRoomTag);
		}
		if (item != null && item.extra != null) {
			adLayout.setPosInfo(pos, adId, CommonUtils.addSdkType(sdkType, item.extra.getThirdSdk()));
		} else {
			adLayout.setPosInfo(pos, adId, sdkType);
		}
	}

	public void setPvAddType(int pvAddType) {
		adLayout.setItemPvAddType(pvAddType);
	}

	public void setNeedStatistics(boolean needStatistics) {
		adLayout.setIsNeedTongji(needStatistics);
	}

	public void loadAdById(int pos, String id) {
		adLayout.setCardParams(pos, id);
	}

	/**
	 * Uses ll_root as the content view when the layout has one, otherwise the ad layout itself.
	 */
	public void bindItem(Life_ItemBean item, int position, int adPos) {
		if (rootLayout == null) {
			bindItemToView(item, position, adPos, adLayout);
		} else {
			bindItemToView(item, position, adPos, rootLayout);
		}
	}

	public void bindItemToView(Life_ItemBean item, int position, int adPos, View rootLayout) {
		adLayout.setOnClickListener(this);
		// contentView is the view that bindNormalItem and bindGdtItem show or hide.
		contentView = rootLayout;
		this.position = position;
		gdtImageView.setVisibility(View.GONE);
		if (layoutStyle == 3) {
			// Views are reused, so the default colour is restored before the read check below
			// greys the title again.
			titleView.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
		}
		// In style 3, a non-ad item already marked with cacheItem in onClick shows a grey title.
		if (!item.actionType.equals("gdt") && layoutStyle == 3 && hasCachedItem(item.itemId + "")) {
			titleView.setTextColor(activity.getResources().getColor(R.color.color_919191));
		}
		if (lastReadLayout != null && lastTimeView != null) {
			lastTimeView.setText(formatTimeAgo(item.readTime) + activity.getString(R.string.str_last_read_time));
			lastReadLayout.setVisibility(item.hasTag ? View.VISIBLE : View.GONE);
		}

		if (preferencesLayout != null) {
			if (item.hasPraise) {
				preferencesLayout.setVisibility(View.VISIBLE);
				EventReporter.report("view", -2050L, 28, 0, "", "");
			} else {
				preferencesLayout.setVisibility(View.GONE);
			}
		}
		imageView.setIsRecyclerView(isRecyclerView);

		// Rebinding the same ad item only reloads or rebinds the ad; the early return skips ad
		// params, subtitle and tags, which stay from the first bind.
		if (this.item == item && item.actionType.equals("gdt")) {
			if (adManager == null) {
				adManager = AdLoader.getInstance(activity);
			}
			if (item.bidAd == null) {
				adManager.loadAd(this.item.extra, this, item.adList, this.mapLayoutType(layoutStyle));
			} else {
				bindGdtItem();
			}
			return;
		}
		this.item = item;
		adLayout.setAdParams(item.itemId, adPos, item.isAnchor);
		adLayout.setReportUrls(item.thirdStatsView, item.thirdStatsClick);
		// closeEnable 0 hides the close button but keeps its space, since INVISIBLE still takes
		// part in layout.
		deleteLayout.setVisibility(this.item.closeEnable == 0 ? View.INVISIBLE : View.VISIBLE);
		if (item.actionType.equals("gdt")) {
			if (adManager == null) {
				adManager = AdLoader.getInstance(activity);
			}
			if (item.bidAd == null) {
				adManager.loadAd(this.item.extra, this, item.adList, this.mapLayoutType(layoutStyle));
			} else {
				bindGdtItem();
			}

		} else {
			bindNormalItem();
		}
		if (!TextUtils.isEmpty(item.subTitle)) {
			// A subtitle of one or two characters goes to subtitleView; anything longer, for
			// example a five-character label, replaces the count in countView.
			if (item.subTitle.length() <= 2) {
				subtitleView.setVisibility(View.VISIBLE);
				countView.setVisibility(View.GONE);
				subtitleView.setText(item.subTitle);
			} else {
				subtitleView.setVisibility(View.GONE);
				countView.setVisibility(View.VISIBLE);
				countView.setText(item.subTitle);
			}
		} else if (item.showNum > 0) {
			subtitleView.setVisibility(View.GONE);
			countView.setVisibility(View.VISIBLE);
			countView.setText(activity.getString(R.string.str_tag_see_num,
					CommonUtils.formatWan((long) item.showNum)));
		} else {
			subtitleView.setVisibility(View.GONE);
			countView.setVisibility(View.GONE);
		}
		// Reset on every bind because the holder is reused; after this at most one of chat room
		// tag, recommend tag, subject label or join count is shown.
		chatRoomTagLayout.setVisibility(View.GONE);
		chatRoomEnterTagView.setVisibility(View.GONE);
		subjectView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(item.chatRoomTag)) {
			chatRoomTagLayout.setVisibility(View.VISIBLE);
			chatRoomTagView.setText(activity.getResources().getString(R.string.chat_room_num_hint,
					item.chatRoomTag));
			countView.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(item.subjectName)) {
			if (TextUtils.isEmpty(item.rcmdTagText)) {
				subjectView.setVisibility(View.GONE);
				showJoinCount(item);
			} else {
				subjectView.setVisibility(View.VISIBLE);
				subjectView.setText(item.rcmdTagText);
				// rcmdTagColor is expected as hex digits without '#', so "FF6600" becomes
				// "#FF6600".
				int color = Color.parseColor('#' + item.rcmdTagColor);
				subjectView.setTextColor(color);
			}
		} else {
			subjectView.setText(R.string.subject);
			subjectView.setVisibility(View.VISIBLE);
			subjectView.setTextColor(activity.getResources().getColor(R.color.color_fa4e00));
		}
	}

	/**
	 * Fills the card from the item's own fields and shows only the first image; an empty title
	 * becomes INVISIBLE so the row keeps its height.
	 */
	private void bindNormalItem() {
		contentView.setVisibility(View.VISIBLE);
		if (item.isDownload == 1) {
			downloadLayout.setVisibility(View.VISIBLE);
		} else {
			downloadLayout.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(item.title)) {
			titleView.setVisibility(View.INVISIBLE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(item.title);
		}

		if (item.imgs != null && item.imgs.size() > 0) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String url = item.imgs.get(0);
			imageView.loadImage(url, -1);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(item.sourceName)) {
			// Removes the 8-character limit that bindGdtItem may have left on this reused view.
			fromView.setFilters(new InputFilter[] {});
			fromView.setVisibility(View.VISIBLE);
			fromView.setText(item.sourceName);
		} else {
			fromView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the joined count with a fixed suffix in place of the view count; it returns early when
	 * the count is empty or the views are missing.
	 */
	private void showJoinCount(Life_ItemBean item) {
		if (item == null || TextUtils.isEmpty(item.chatRoomJoined) || chatRoomEnterTagView == null
				|| countView == null) {
			return;
		}
		chatRoomEnterTagView.setText(item.chatRoomJoined + "人参与");
		chatRoomEnterTagView.setVisibility(View.VISIBLE);
		countView.setVisibility(View.GONE);
	}

	/**
	 * A bid ad is wrapped as the item's extra and takes the place of any earlier one. Without an
	 * extra, the whole content view is hidden. Any exception is printed, and the card stays as far
	 * as it got.
	 */
	protected void bindGdtItem() {
		try {

			if (item.bidAd != null) {
				item.extra = new AdDataImpl(item.bidAd);
			}

			if (item.extra != null) {
				// Styles 1 and 3 bound the ad by the main screen's bottom bar and content heights;
				// the others use a 46dp bar plus the status bar as the top, and the full screen
				// height.
				if (layoutStyle == 1 || layoutStyle == 3) {
					adManager.bindLayout(item.extra, adLayout, MainActivity.bottomBarHeight,
							MainActivity.contentHeight);
				} else {
					adManager.bindLayout(item.extra, adLayout, CommonUtils.dpToPx(activity, 46.0F)
							+ CommonUtils.getStatusBarHeight(activity), AppConstants.screenHeight);
				}

				// "xcenter" ads are drawn like normal items, from the item's own title, images and
				// source.
				if (TextUtils.equals(item.extra.getThirdSdk(), "xcenter")) {
					bindNormalItem();
					return;
				}
				contentView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				// The description is preferred as the headline; the title is used only when the
				// description is empty.
				if (TextUtils.isEmpty(item.extra.getDesc())) {
					titleView.setText(item.extra.getTitle());
				} else {
					titleView.setText(item.extra.getDesc());
				}

				loadAdLogo(gdtImageView, item);
				imageView.setVisibility(View.VISIBLE);
				if (imageStyle == 0) {
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else if (imageStyle == 1) {
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				String url = item.extra.getImgUrl();
				imageView.loadImageWithListener(url, -1, new ETNetImageView.ImageLoadListener() {

					@Override
					public void onLoadSuccess(ETNetImageView loadedView) {
						try {
							if (imageStyle == 1) {
								// a blurred copy of the picture fills the space around the fit-center image
								Bitmap bitmap = LifeAdViewHolder.this.imageView.getImageBitmap();
								bitmap = BitmapUtil.scale(bitmap, 10);
								bitmap = BitmapUtil.blur(bitmap, 8, true);
								// setBackground exists from API 16, so API 16 and below take the
								// older setBackgroundDrawable path.
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
									LifeAdViewHolder.this.imageView.setBackground(new BitmapDrawable(bitmap));
								} else {
									LifeAdViewHolder.this.imageView
											.setBackgroundDrawable(new BitmapDrawable(bitmap));
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoadFailed(ETNetImageView mImageView, String imageUrl) {
						// A failed image keeps its space but shows nothing.
						LifeAdViewHolder.this.imageView.setVisibility(View.INVISIBLE);
					}
				});
				if (item.extra.isApp()) {
					downloadLayout.setVisibility(View.VISIBLE);
				} else {
					downloadLayout.setVisibility(View.GONE);
				}
				// The ad title is repeated as the source line, cut to 8 characters.
				fromView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
				fromView.setVisibility(View.VISIBLE);
				fromView.setText(item.extra.getTitle());
			} else {
				contentView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Ad clicks render the ad, record the show limit from preferences and request the next ad,
		// so the card refills through onAdsLoaded. Other clicks mark the item read and open it; a
		// download item on a network other than WIFI asks first. reportTagClick runs in both
		// cases.
		if (v == adLayout) {
			if (item.actionType.equals("gdt")) {
				if (adManager != null) {
					if (item.extra != null) {
						adManager.renderAd(item.extra, adLayout);
						item.extra.showCount = AppPreferences.getInstance(activity).getOneAdShowTimes();
						adManager.loadAd(item.extra, this, item.adList, this.mapLayoutType(layoutStyle));
					}
				}
			} else {
				if (layoutStyle == 3) {
					titleView.setTextColor(activity.getResources().getColor(R.color.color_919191));
				}
				cacheItem(item.itemId + "");
				if (item.isDownload == 1) {
					if (CommonUtils.getNetworkType(activity).equals("WIFI")) {
						AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
						adLayout.openItem(item, adClickListener);
					} else {
						showDownloadDialog();
					}
				} else {
					AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
					adLayout.openItem(item, adClickListener);
				}
			}
			reportTagClick();
		} else if (v == deleteLayout) {
			// Style 1 reports the close and dislikes at once; the other styles let the user choose
			// in a popup.
			if (layoutStyle == 1) {
				EventReporter.report("close", item.itemId, 1, 0, "-3.2", "");
				postDislike(item.itemId);
			} else {
				showDislikePopup(deleteLayout, item.itemId, item.sourceName, item.tags);
			}
		} else if (v == lastReadLayout) {
			sendRefresh();
		} else if (v == preferencesLayout) {
			openSettings();
		}
	}

	/**
	 * The positive button reads the item field when clicked, so it opens whatever item is bound at
	 * that moment.
	 */
	protected void showDownloadDialog() {
		if (downloadDialog == null) {
			downloadDialog = new NoticeDialog(activity);
			downloadDialog.setTitle(R.string.notice2);
			downloadDialog.setMessage(R.string.str_downlod_dialog_msg);
			downloadDialog.setPositiveButton(activity.getString(R.string.str_downlod), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsUtils.reportFeedInfinite(activity, "read", "postClick");
					adLayout.openItem(item, adClickListener);
				}
			});
			downloadDialog.setNegativeButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downloadDialog.dismiss();
				}
			});
		}
		downloadDialog.show();
	}

	public View getRootView() {
		return rootView;
	}

	@Override
	public void onRefresh() {
		if (adManager != null) {
			adManager.setCallback(this);
		}
	}

	@Override
	public void onAdsLoaded(ArrayList<Life_ItemBean.AdInfo> adList, AdData data) {
		if (item != null) {
			if (data != null) {
				if (layoutStyle == 1) {
					CancelEvent cancelEvent = new CancelEvent();
					EventBus.getDefault().post(cancelEvent);
				}
			}
			item.extra = data;
			item.adList = adList;
			bindGdtItem();
		}
	}

	@Override
	public void release() {
		try {
			imageView.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostClick() {
		if (layoutStyle == 3) {
			EventReporter.report("close", item.itemId, 25, 0, adLayout.getPos(), "");
		}
	}

}
