/*
 * Shows one native ad from a third-party SDK as a card in the life feed. The constructor inflates
 * the card, and initViews sizes and styles its views once. bind stores the LifeEntryBean, tags the
 * ETADLayout with position info and asks the shared AdLoader to load an ad. The loader answers
 * through loadCallback, which writes the returned AdData into the bean's lifeCategory field and
 * calls updateAdView to fill the views and hand the layout back to the loader. A click on the
 * layout asks the loader to render that same AdData, and onRefresh re-registers loadCallback with
 * the loader.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LifeEntryBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class GdtAdCard implements LifeItemCallback {

    private Activity activity;
    private View cardView;
    private AdLoader adLoader;
    /**
     * The bean passed to the latest bind. loadCallback overwrites its lifeCategory, so the
     * caller's object is changed, and every other method reads the ad from here.
     */
    private LifeEntryBean adData;
    private TextView descView, titleView, downloadView, adTagView;
    private ETNetworkImageView coverImage, iconImage;
    private ETADLayout adLayout;
    private LinearLayout dividerLine;
    private View spaceDivider;
    /**
     * Two status bar heights plus 46dp, passed with screenHeight to AdLoader.bindLayout; set once
     * in initViews.
     */
    private int reservedWidth;
    private int screenHeight;
    private ImageView platformLogo;
    private boolean showDivider = false;

    public View getCardView() {
        return cardView;
    }

    /**
     * Inflating with a null parent means the card's root gets no layout params from a container.
     * initViews must run after inflation and after showDivider is set, since it reads both.
     */
    public GdtAdCard(Activity context, boolean showDivider) {
        this.activity = context;
        this.cardView = LayoutInflater.from(context).inflate(R.layout.life_guangdiantong_card, null);
        adLoader = AdLoader.getInstance(activity);
        this.showDivider = showDivider;
        initViews();
    }

    private void initViews() {
        // With a 72px status bar and 46dp at density 3 (138px), this is 72 + 72 + 138 = 282.
        reservedWidth = CommonUtils.getStatusBarHeight(activity) + CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 46f);
        screenHeight = AppConstants.screenHeight;
        adLayout = cardView.findViewById(R.id.relativeLayout1);
        descView = cardView.findViewById(R.id.textView_desc);
        adTagView = cardView.findViewById(R.id.tv_ad);
        downloadView = cardView.findViewById(R.id.textview_download);
        coverImage = cardView.findViewById(R.id.imageView1);
        iconImage = cardView.findViewById(R.id.imageView2);
        platformLogo = cardView.findViewById(R.id.img_gdt);
        iconImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        titleView = cardView.findViewById(R.id.textView_title);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)coverImage.getLayoutParams();
        // Cover width is three quarters of the screen width minus 30dp, and the height keeps a
        // 16:9 ratio. On a 1080px screen at density 3, (1080 - 90) * 0.75 = 742.5 rounds to 743,
        // and 743 * 9 / 16 truncates to 417.
        layoutParams.width =  Math.round((AppConstants.screenWidth - CommonUtils.dpToPx(activity,30f)) * (3 * 1f / 4));
        layoutParams.height = layoutParams.width * 9 / 16;
        coverImage.setLayoutParams(layoutParams);
        coverImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        coverImage.setImageRoundedPixel(CommonUtils.dpToPx(activity,6f));
        // Registers this card, as a LifeItemCallback, with the layout so the layout can call
        // onRefresh.
        adLayout.setOnDestroyListener(this);
        dividerLine = cardView.findViewById(R.id.line_divider);
        spaceDivider = cardView.findViewById(R.id.space_divider);
        // showDivider picks between the line divider and the blank spacer; exactly one of the two
        // is visible.
        if (showDivider){
            dividerLine.setVisibility(View.VISIBLE);
            spaceDivider.setVisibility(View.GONE);
        }else {
            dividerLine.setVisibility(View.GONE);
            spaceDivider.setVisibility(View.VISIBLE);
        }
        CommonUtils.setStrokedBackground(downloadView, 1, activity.getResources().getColor(R.color.color_d6d6d6), activity.getResources().getColor(R.color.color_d6d6d6), activity.getResources().getColor(R.color.white), activity.getResources().getColor(R.color.light_grey), CommonUtils.dpToPx(activity, 2f));
        downloadView.setText(R.string.app_download);
        downloadView.setTextColor(activity.getResources().getColor(R.color.color_9f9f9f));

        int radius = CommonUtils.dpToPx(ApplicationManager.appContext, 2f);
        CommonUtils.setCornerBackground(adTagView, 1, activity.getResources().getColor(R.color.color_d6d6d6), activity.getResources().getColor(R.color.color_d6d6d6), Color.WHITE, ApplicationManager.appContext.getResources().getColor(R.color.color_eeeeee), radius, radius, radius, radius);
    }

    /**
     * Reacts only when the view is adLayout, and renders whatever AdData the bean holds at click
     * time.
     */
    private View.OnClickListener onAdClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == adLayout) {
                adLoader.renderAd(adData.lifeCategory, adLayout);
            }
        }
    };

    /**
     * Only the AdData argument is used; it replaces the bound bean's lifeCategory before the views
     * are refreshed from it.
     */
    private AdLoader.AdListener loadCallback = new AdLoader.AdListener() {
        @Override
        public void onAdsLoaded(
                ArrayList<Life_ItemBean.AdInfo> adConfig, AdData adData) {
            GdtAdCard.this.adData.lifeCategory = adData;
            updateAdView();
        }
    };

    /**
     * Each call rebinds the click listener, replaces the bound bean and starts a new load. Any
     * exception is printed and leaves the card as it was.
     */
    public void bind(LifeEntryBean itemBean, int pageSrc, int position, String from) {
        try {
            adLayout.setOnClickListener(onAdClick);
            adData = itemBean;
            // When the bean already carries an ad, its SDK type is added to the from string before
            // that string goes into the position info.
            if (adData.lifeCategory != null) {
                from = CommonUtils.addSdkType(from, adData.lifeCategory.getThirdSdk());
            }
            // A pageSrc of -1 skips ad params and position info entirely. Values other than 0, 1,
            // 3, 4 and 5 set the ad params but no position info. The position is one-based in the
            // string, so pageSrc 1 at position 0 gives "-1.4.1".
            if (pageSrc != -1) {
                adLayout.setAdParams(itemBean.type, 7, 0);
                if (pageSrc == 1) {
                    adLayout.setPosInfo("", "-1.4." + (position + 1), from);
                } else if (pageSrc == 3) {
                    adLayout.setPosInfo("", "-31.3." + (position + 1), from);
                } else if (pageSrc == 0) {
                    adLayout.setPosInfo("", "-2." + (position + 1), from);
                } else if (pageSrc == 4) {
                    adLayout.setPosInfo("", "-101." + (position + 1), from);
                } else if (pageSrc == 5) {
                    adLayout.setPosInfo("", "-102." + (position + 1), from);
                }
            }

            // The request list has two entries with empty ids: the first takes its sdkType from
            // the bean's iconUrl field, and the second is fixed to "gdt". Both go to loadAd with
            // the count 3.
            ArrayList<Life_ItemBean.AdInfo> params = new ArrayList<>();
            Life_ItemBean.AdInfo p = new Life_ItemBean.AdInfo();
            p.sdkType = adData.iconUrl;
            p.id = "";
            params.add(p);
            Life_ItemBean.AdInfo p1 = new Life_ItemBean.AdInfo();
            p1.sdkType = "gdt";
            p1.id = "";
            params.add(p1);
            adLoader.loadAd(adData.lifeCategory, loadCallback, params, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A bean with no lifeCategory hides the layout, and any exception while filling the views
     * hides it too.
     */
    private void updateAdView() {
        try {
            if (adData.lifeCategory != null) {
                // The platform logo is shown only for "gdt" and "baidu" ads; any other SDK string
                // hides it.
                if (TextUtils.equals(adData.lifeCategory.getThirdSdk(), "gdt")){
                    platformLogo.setVisibility(View.VISIBLE);
                    platformLogo.setImageResource(R.drawable.gdt_logo);
                }else if (TextUtils.equals(adData.lifeCategory.getThirdSdk(), "baidu")){
                    platformLogo.setVisibility(View.VISIBLE);
                    platformLogo.setImageResource(R.drawable.baidu_logo);
                }else {
                    platformLogo.setVisibility(View.GONE);
                }
                adLayout.setVisibility(View.VISIBLE);
                final String coverUrl = adData.lifeCategory.getImgUrl();
                // The view's tag holds the URL of the last successful load, so the same URL is not
                // fetched again. A failed load clears the tag so the next update retries. A null
                // URL throws here, and the catch below hides the card.
                if (!coverUrl.equals(coverImage.getTag(R.id.et_network_image_view))) {
                    coverImage.loadImageWithListener(coverUrl, -1, new ETNetImageView.ImageLoadListener() {
                        @Override
                        public void onLoadSuccess(ETNetImageView view) {
                            coverImage.setTag(R.id.et_network_image_view, coverUrl);
                        }

                        @Override
                        public void onLoadFailed(ETNetImageView view, String tag) {
                            coverImage.setTag(R.id.et_network_image_view, null);
                        }
                    });
                }
                final String iconUrl = adData.lifeCategory.getIconUrl();
                if (!iconUrl.equals(iconImage.getTag(R.id.et_network_image_view))) {
                    // The icon passes a default drawable resource where the cover passes -1.
                    iconImage.loadImageWithListener(iconUrl, R.drawable.ic_img_default, new ETNetImageView.ImageLoadListener() {
                        @Override
                        public void onLoadSuccess(ETNetImageView view) {
                            iconImage.setTag(R.id.et_network_image_view, iconUrl);
                        }

                        @Override
                        public void onLoadFailed(ETNetImageView view, String tag) {
                            iconImage.setTag(R.id.et_network_image_view, null);
                        }
                    });
                }

                // The description falls back to the title when empty, so both text views may then
                // show the same string.
                if (TextUtils.isEmpty(adData.lifeCategory.getDesc())) {
                    descView.setText(adData.lifeCategory.getTitle());
                } else {
                    descView.setText(adData.lifeCategory.getDesc());
                }
                titleView.setText(adData.lifeCategory.getTitle());

                if (adData.lifeCategory.isApp()) {
                    downloadView.setVisibility(View.VISIBLE);
                } else {
                    downloadView.setVisibility(View.GONE);
                }
                adLoader.bindLayout(adData.lifeCategory, adLayout, reservedWidth, screenHeight);
            } else {
                adLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            adLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Re-registering loadCallback lets the results of later loads reach this card; the null checks
     * cover an unset loader or callback.
     */
    @Override
    public void onRefresh() {
        if (adLoader != null && loadCallback != null) {
            adLoader.setCallback(loadCallback);
        }
    }
}
