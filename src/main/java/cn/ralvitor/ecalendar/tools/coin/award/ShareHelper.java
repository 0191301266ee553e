/*
 * Builds share texts and share images for the invite and income flows. Each build prefers the
 * first entry of an ad list from the ad manager under "normal_share" or "income_share", and
 * otherwise falls back to built-in text, the default download link and bundled asset images. The
 * text builders append the user's invite code when one is set, then a marker line and the link.
 * The image builders load the ad's banner sized to 750, draw the invite code (and, for income, the
 * amount) with ImageComposer, and save the result to the same shot.jpg in TEMP_DIR. Invite images
 * report through ScreenShot.SaveCallback, while income images are saved without a callback.
 */
package cn.ralvitor.ecalendar.tools.coin.award;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListParser;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ImageComposer;
import cn.ralvitor.ecalendar.common.ScreenShot;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.eloader.image.ImageLoader.ImageContainer;
import cn.ralvitor.eloader.image.ImageLoader.ImageListener;
import cn.ralvitor.eloader.toolbox.Request;
import cn.ralvitor.eloader.toolbox.VolleyError;
import cn.fenvilix.sdk.PeacockManager;

import java.io.IOException;

public class ShareHelper {
    /**
     * The fallback link, used when the ad list gives no clickUrl.
     */
    private static String shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=cn.lannenia.story";
    // Placeholder in the configured share text that is replaced with the income
    private static String TOTAL_PLACEHOLDER = "<total>";


    /**
     * The ad's title and click URL are taken independently, so an ad with only a title still uses
     * the default link. The output is the title, then an optional invite-code phrase, a newline,
     * the marker line, another newline and the URL.
     */
    public static String buildShareText(Context context) {
        StringBuilder sbText = new StringBuilder();
        String title = "";
        String url = "";
        PeacockManager pm = PeacockManager.getInstance(context, AppConstants.EXIT_PAGE_DIR);
        AppPreferences info = AppPreferences.getInstance(context);
        // Only the first ad in the parsed list is read. An empty or unparsable list leaves both
        // title and url empty, which triggers the defaults below.
        String ad = pm.getCommonADJSONData(context, 61, "normal_share");//广告位的数字
        if (!TextUtils.isEmpty(ad)) {
            AdListParser adlist = AdListParser.parse(ad, info);
            if (adlist != null) {
                if (adlist.ads.size() > 0) {
                    AdDex24Bean ado = adlist.ads.get(0);
                    if (ado != null) {
                        if (!TextUtils.isEmpty(ado.title)) {
                            title = ado.title;
                        }

                        if (!(TextUtils.isEmpty(ado.clickUrl))) {
                            url = ado.clickUrl;
                        }

                    }
                }
            }
        }

        if (TextUtils.isEmpty(title)) title = "看看文章就能赚钱，真的可以提现成功，你也来试试吧！";
        if (TextUtils.isEmpty(url)) url = shareUrl;

        sbText.append(title);

        UserPrefs user = UserPrefs.getInstance(context);
        if (!TextUtils.isEmpty(user.getInviteCode())) {
            sbText.append("下载填写我的邀请码：").append(user.getInviteCode());
        }

        sbText.append("\n")
                .append("↓↓点击这里赚钱↓↓")
                .append("\n")
                .append(url);

        return sbText.toString();
    }

    /**
     * Same layout as buildShareText, but it reads the "income_share" slot. income goes into the
     * default title, or replaces every <total> in an ad title. Example: income "3.5" with an ad
     * title "earned <total>" becomes "earned 3.5"; an ad title without <total> is used unchanged.
     */
    public static String buildIncomeShareText(Context context, String income) {
        StringBuilder sbText = new StringBuilder();
        String title = "";
        String url = "";
        PeacockManager pm = PeacockManager.getInstance(context, AppConstants.EXIT_PAGE_DIR);
        AppPreferences info = AppPreferences.getInstance(context);
        String ad = pm.getCommonADJSONData(context, 61, "income_share");//广告位的数字
        if (!TextUtils.isEmpty(ad)) {
            AdListParser adlist = AdListParser.parse(ad, info);
            if (adlist != null) {
                if (adlist.ads.size() > 0) {
                    AdDex24Bean ado = adlist.ads.get(0);
                    if (ado != null) {
                        if (!TextUtils.isEmpty(ado.title)) {
                            title = ado.title;
                        }

                        if (!(TextUtils.isEmpty(ado.clickUrl))) {
                            url = ado.clickUrl;
                        }

                    }
                }
            }
        }

        if (TextUtils.isEmpty(title)) {
            title = "今天有点无聊，躺着刷了会八卦文章，居然赚了" + income + "块钱，推荐给你。";
        } else {
            title = title.replace(TOTAL_PLACEHOLDER, income);
        }

        if (TextUtils.isEmpty(url)) url = shareUrl;

        sbText.append(title);

        UserPrefs user = UserPrefs.getInstance(context);
        if (!TextUtils.isEmpty(user.getInviteCode())) {
            sbText.append("下载填写我的邀请码：").append(user.getInviteCode());
        }

        sbText.append("\n")
                .append("↓↓点击这里赚钱↓↓")
                .append("\n")
                .append(url);

        return sbText.toString();
    }


    /**
     * Delivers the composed invite image through the callback. On a synchronous exception the
     * callback gets null. A failed image load also gives the callback null.
     */
    public static void shareInviteImage(final Activity activity, final ScreenShot.SaveCallback callback) {
        try {
            String banner = "";
            PeacockManager pm = PeacockManager.getInstance(activity, AppConstants.EXIT_PAGE_DIR);
            AppPreferences info = AppPreferences.getInstance(activity);
            String ad = pm.getCommonADJSONData(activity, 61, "normal_share");//广告位的数字
            if (!TextUtils.isEmpty(ad)) {
                AdListParser adlist = AdListParser.parse(ad, info);
                if (adlist != null) {
                    if (adlist.ads.size() > 0) {
                        AdDex24Bean ado = adlist.ads.get(0);
                        if (ado != null) {
                            if (!(TextUtils.isEmpty(ado.banner))) {
                                banner = ado.banner;
                            }
                        }
                    }
                }
            }

            // Read once before loading starts, so the async callback draws the code as it was at
            // call time.
            final String inviteCode = UserPrefs.getInstance(activity).getInviteCode();

            final ImageLoaderManager loaderManager = ImageLoaderManager.getInstance(activity);
            // A blank banner skips the network and draws on the bundled invite asset at once;
            // otherwise drawing happens later, in the loader's onResponse.
            if (TextUtils.isEmpty(banner)) {
                drawInviteImage(null, activity, inviteCode, callback);
            } else {
                String imageUrl = loaderManager.buildSizedUrl(banner, 750);
                loaderManager
                        .getImageLoader()
                        .loadImage(imageUrl, new ImageListener() {
                                    @Override
                                    public void onResponse(ImageContainer imageInfo, boolean isImmediate) {
                                        // A null bitmap here makes drawInviteImage fall back to
                                        // the bundled invite asset.
                                        drawInviteImage(imageInfo.getBitmap(), activity, inviteCode, callback);
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (callback != null) {
                                            callback.onSaved(null);
                                        }
                                    }
                                },
                                750, Request.LoadResourceType.AUTO,
                                false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onSaved(null);
        }
    }

    /**
     * Centers the invite code horizontally at y 750 in white. The font size is 100, or 72 for
     * codes longer than 8 characters. Example: a 9-character code is measured at 72, and left =
     * (bitmap width − measured width) / 2. The result is written at quality 100 to shot.jpg in
     * TEMP_DIR and reported through the callback.
     */
    private static void drawInviteImage(Bitmap bmpBg, Activity activity, String inviteCode, ScreenShot.SaveCallback callback) {
        if (bmpBg == null) {
            try {
                bmpBg = BitmapFactory.decodeStream(activity.getAssets().open("share_invite_code.jpg"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int fontSize = 100;
        if (inviteCode.length() > 8) fontSize = 72;

        TextPaint tp = new TextPaint();
        tp.setTextSize(fontSize);
        int textWidth = (int) tp.measureText(inviteCode, 0, inviteCode.length());
        int left = (bmpBg.getWidth() - textWidth) / 2;

        Bitmap bmp = new ImageComposer().addText(inviteCode, left, 750, Color.WHITE, fontSize).compose(bmpBg);

        ScreenShot.saveBitmapWithCallback(bmp, AppConstants.TEMP_DIR + "shot.jpg", 100, callback);
    }


    /**
     * Unlike the invite flow, this uses requestImage and falls back to the bundled income asset
     * when the loaded bitmap is null. Load errors are ignored, so a failed download produces no
     * image and no notification.
     */
    public static void shareIncomeImage(Activity activity, String income) {
        try {
            String banner = "";
            PeacockManager pm = PeacockManager.getInstance(activity, AppConstants.EXIT_PAGE_DIR);
            AppPreferences info = AppPreferences.getInstance(activity);
            String ad = pm.getCommonADJSONData(activity, 61, "income_share");//广告位的数字
            if (!TextUtils.isEmpty(ad)) {
                AdListParser adlist = AdListParser.parse(ad, info);
                if (adlist != null) {
                    if (adlist.ads.size() > 0) {
                        AdDex24Bean ado = adlist.ads.get(0);
                        if (ado != null) {
                            if (!(TextUtils.isEmpty(ado.banner))) {
                                banner = ado.banner;
                            }
                        }
                    }
                }
            }

            ImageLoaderManager loaderManager = ImageLoaderManager.getInstance(activity);
            if (TextUtils.isEmpty(banner)) {
                Bitmap bmpBg = null;
                try {
                    bmpBg = BitmapFactory.decodeStream(activity.getAssets().open("share_income.jpg"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                drawIncomeImage(activity, bmpBg, income);
            } else {
                String imageUrl = loaderManager.buildSizedUrl(banner, 750);
                loaderManager
                        .getImageLoader()
                        .requestImage(imageUrl, new ImageListener() {
                                    @Override
                                    public void onResponse(ImageContainer imageInfo, boolean isImmediate) {
                                        Bitmap bmp = imageInfo.getBitmap();
                                        if (bmp == null) {
                                            try {
                                                bmp = BitmapFactory.decodeStream(activity.getAssets().open("share_income.jpg"));
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        drawIncomeImage(activity, bmp, income);
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                },
                                750, Request.LoadResourceType.AUTO,
                                false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws two text items on one composer: the income, whose right edge sits 156 px from the
     * bitmap's right edge at y 440, and the invite code, centered at y 750 as in drawInviteImage.
     * Empty income becomes "0.00", and the 元 suffix is added before measuring.
     */
    private static void drawIncomeImage(Activity activity, Bitmap bmpBg, String income) {
        ImageComposer imageComposer = new ImageComposer();

        /** 显示收益 begin */
        if (TextUtils.isEmpty(income)) income = "0.00";
        income += "元";

        // The font shrinks as the suffixed length grows: up to 7 characters use 70, 8 or 9 use 60,
        // and more than 9 use 50. Example: "12.34元" has 6 characters and gets 70, while "1234.56元"
        // has 8 and gets 60.
        int fontSize = 70;
        if (income.length() > 9) {
            fontSize = 50;
        } else if (income.length() > 7) {
            fontSize = 60;
        }

        TextPaint tp = new TextPaint();
        tp.setTextSize(fontSize);
        float textWidth = tp.measureText(income);

        // Subtracting the measured width makes the text end at a fixed margin whatever its length.
        imageComposer.addText(income, bmpBg.getWidth() - 156 - textWidth, 440, Color.parseColor("#FFF808"), fontSize);
        /** 显示收益 end */

        /** 显示邀请码 begin */
        String inviteCode = UserPrefs.getInstance(activity).getInviteCode();
        // When there is no invite code, only the income is drawn.
        if (!TextUtils.isEmpty(inviteCode)) {
            fontSize = 100;
            if (inviteCode.length() > 8) fontSize = 72;
            // The same TextPaint is reused, so its size is reset before measuring the code.
            tp.setTextSize(fontSize);
            float itemWidth = tp.measureText(inviteCode);
            float left = (bmpBg.getWidth() - itemWidth) / 2.0F;
            imageComposer.addText(inviteCode, left, 750, Color.WHITE, fontSize);
        }
        /** 显示邀请码 end */

        Bitmap bmp = imageComposer.compose(bmpBg);

        // Writes to the same file path as the invite flow, without a callback.
        ScreenShot.saveBitmapWithQuality(bmp, AppConstants.TEMP_DIR + "shot.jpg", 100);
    }

}
