/*
 * Renders an invite poster and saves it. Invite code, avatar, crew name, nickname and QR payload
 * are taken from an optional share bean, with each empty field falling back to user preferences or
 * a default. The avatar is then loaded asynchronously, and drawing runs from either the loader's
 * success or error callback, using a default avatar when none is available. ImageComposer layers
 * text, a QR code, an invite-code badge and the scaled avatar over an asset background. The result
 * is saved as a JPEG in the temp directory and reported through ScreenShot.SaveCallback.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.group.PoiInviteShareBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.BarcodeUtils;
import cn.ralvitor.ecalendar.common.ImageComposer;
import cn.ralvitor.ecalendar.common.ScreenShot;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.eloader.image.ImageLoader;
import cn.ralvitor.eloader.toolbox.Request;
import cn.ralvitor.eloader.toolbox.VolleyError;
import cn.lannenia.story.R;

import java.io.IOException;

public class ShareImageGenerator {

    /**
     * part may be null, and each of its fields falls back on its own when empty. For example, a
     * bean with only crew_name set still takes the invite code, avatar and nick from UserPrefs.
     * qrInfo falls back to an empty string.
     */
    public static void generateInviteShare(final Activity context,
                                           @Nullable PoiInviteShareBean.InviteShare part,
                                           final String defaultCrewName,
                                           final ScreenShot.SaveCallback callback) {
        try {
            UserPrefs userPrefs = UserPrefs.getInstance(context);
            final String inviteCode;
            final String avatar;
            final String crewName;
            final String nickname;
            final String qrInfo;
            if (part != null) {
                inviteCode = TextUtils.isEmpty(part.invite_code) ? userPrefs.getInviteCode() : part.invite_code;
                avatar = TextUtils.isEmpty(part.avatar) ? userPrefs.getUserLogo() : part.avatar;
                crewName = TextUtils.isEmpty(part.crew_name) ? defaultCrewName : part.crew_name;
                nickname = TextUtils.isEmpty(part.nick) ? userPrefs.getUserNick() : part.nick;
                qrInfo = TextUtils.isEmpty(part.qr_info) ? "" : part.qr_info;
            } else {
                inviteCode = userPrefs.getInviteCode();
                avatar = userPrefs.getUserLogo();
                crewName = defaultCrewName;
                nickname = userPrefs.getUserNick();
                qrInfo = "";
            }
            // The load is asynchronous, so drawing and saving happen later in the listener. The
            // 110 passed here matches the avatar width the drawing later scales to.
            ImageLoaderManager.getInstance(context).getLoader().loadImage(avatar, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer res, boolean isInCache) {
                    // A null bitmap is handled by drawInviteImage, which substitutes the default
                    // avatar.
                    Bitmap bmp = res.getBitmap();

                    drawInviteImage(context, bmp, inviteCode, nickname, qrInfo, crewName, callback);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    drawInviteImage(context, null, inviteCode, nickname, qrInfo, crewName, callback);
                }
            }, 110, Request.LoadResourceType.AUTO, false, true);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure before loading starts reports null to the callback, so the caller still
            // gets a result.
            callback.onSaved(null);
        }
    }

    private static void drawInviteImage(Activity context, Bitmap bmp, String inviteCode, String nickname, String qrInfo, String crewName, ScreenShot.SaveCallback callback) {
        try {
            Bitmap finalBmp = bmp == null ? ((BitmapDrawable) context.getResources().getDrawable(R.drawable.person_default)).getBitmap() : bmp;
            // The badge asset is used only for its size. The nine-patch resource is what gets
            // drawn, so it can stretch to fit longer invite codes.
            Bitmap background = BitmapFactory.decodeStream(context.getAssets().open("share_poi_team_invite.png"));
            Bitmap inviteCodeBackground = BitmapFactory.decodeStream(context.getAssets().open("share_poi_invite_code_bg.png"));
            NinePatchDrawable inviteCodeBgDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.share_poi_invite_code_bg);

            int startLeft = 90;
            // The widest the crew name may be drawn, 380 px.
            float crewTextWidth = 190f * 2;
            int bgHeight = 0;
            TextPaint paint = new TextPaint();
            ImageComposer composer = new ImageComposer();
            float fontSize = 44;
            paint.setTextSize(fontSize);

            String ellipsize = "...";
            int ellipsizeLength = ellipsize.length();
            int ellipsizeWidth = (int) paint.measureText(ellipsize, 0, ellipsizeLength);

            int crewNameLength = crewName.length();
            String finalCrewName = crewName;
            int crewNameWidth = (int) paint.measureText(crewName, 0, crewNameLength);
            // Characters are dropped only when the name overflows. They are removed from the end
            // until the remainder plus the width of "..." fits, and then the ellipsis is appended.
            // For example, with a name 400 wide and an ellipsis 30 wide, characters are cut until
            // the name is at most 350 wide.
            if (crewNameWidth > crewTextWidth) {
                while (crewNameWidth + ellipsizeWidth > crewTextWidth) {
                    finalCrewName = finalCrewName.substring(0, finalCrewName.length() - 1);
                    crewNameWidth = (int) paint.measureText(finalCrewName, 0, finalCrewName.length());
                }
                finalCrewName += ellipsize;
            }
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // One full line height, from font top to bottom. The crew name's baseline is placed
            // that far below y 360.
            int finalHeight = fontMetricsInt.bottom - fontMetricsInt.top;
            composer.addText(finalCrewName, 195, 360 + finalHeight, Color.WHITE, Typeface.DEFAULT_BOLD,
                    fontSize);

            fontSize = 34;
            paint.setTextSize(fontSize);
            String subTitle = "我的邻居们居然都在这里";
            int subTitleLength = subTitle.length();
            paint.measureText(subTitle, 0, subTitleLength);
            fontMetricsInt = paint.getFontMetricsInt();
            // The subtitle's baseline sits one of its own line heights plus 10 px below the crew
            // name's baseline.
            composer.addText(subTitle, 195, 360 + finalHeight + 10 + (fontMetricsInt.bottom - fontMetricsInt
                    .top), Color.WHITE, Typeface.DEFAULT_BOLD, fontSize);
            // A 130×130 QR code is placed at x 518, y 785, with its caption below at x 501, y 940.
            composer.addBitmap(createQrBitmap(qrInfo), 259 * 2, 785);
            composer.addText("长按识别二维码", 250 * 2 + 1, 470 * 2, Color.parseColor("#999999"), 22);

            fontSize = 36;
            paint.setTextSize(fontSize);
            int nicknameLength = nickname.length();
            String finalNickname = nickname;
            int nicknameWidth = (int) paint.measureText(nickname, 0, nicknameLength);
            // Uses the same end-trimming and ellipsis as the crew name, with a 400 px limit.
            if (nicknameWidth > 200 * 2) {
                while (nicknameWidth + ellipsizeWidth > 200 * 2) {
                    finalNickname = finalNickname.substring(0, finalNickname.length() - 1);
                    nicknameWidth = (int) paint.measureText(finalNickname, 0, finalNickname.length());
                }
                finalNickname += "...";
            }
            fontMetricsInt = paint.getFontMetricsInt();
            // finalHeight now holds the nickname's line height. The badge, the invite text and the
            // avatar are all positioned from 610 plus this value, so they follow the nickname
            // font.
            finalHeight = fontMetricsInt.bottom - fontMetricsInt.top;
            composer.addText(finalNickname, 232 , 610 + finalHeight, Color.parseColor("#333333"),
                    Typeface.DEFAULT_BOLD, fontSize);

            fontSize = 32;
            paint.setTextSize(fontSize);
            String finalInviteCode = "邀请码 " + inviteCode;
            int inviteLength = finalInviteCode.length();
            int inviteWidth = (int) paint.measureText(finalInviteCode, 0, inviteLength);
            // If the badge asset fails to decode, bgHeight stays 0 and no badge is drawn.
            if (null != inviteCodeBackground) {
                bgHeight = inviteCodeBackground.getHeight();
                int bgWidth = inviteCodeBackground.getWidth();
                // The badge starts at x 233, which is startLeft×2+53. It is as wide as the asset
                // unless the text plus 24 px of padding is wider. For example, text 300 wide on a
                // 280-wide asset gives a badge from 233 to 557.
                if (inviteWidth + 24 > bgWidth) {
                    inviteCodeBgDrawable.setBounds(startLeft * 2 + 53, finalHeight + 610 + 12, startLeft * 2 + 53 + inviteWidth + 24, finalHeight + 610 + 12 + bgHeight);
                } else {
                    inviteCodeBgDrawable.setBounds(startLeft * 2 + 53, finalHeight + 610 + 12, startLeft * 2 + 53 + bgWidth, finalHeight + 610 + 12 + bgHeight);
                }
                composer.addDrawable(inviteCodeBgDrawable);
            }
            fontMetricsInt = paint.getFontMetricsInt();
            int textHeight = fontMetricsInt.bottom - fontMetricsInt.top;
            // The baseline is the band top plus half the badge height plus half the text height,
            // minus the descent, which centers the text vertically in the badge.
            composer.addText(finalInviteCode, 245, finalHeight + 610 + 12 + (bgHeight / 2) +
                    (textHeight >> 1) - fontMetricsInt.descent, Color.WHITE, fontSize);

            // avatar is scaled to 110px and placed left of the invite code
            Matrix matrix = new Matrix();
            // The scale is taken from the width only, so the avatar keeps its aspect ratio. For
            // example, a 220 px wide avatar is scaled by 0.5. Its top sits 55 px, half the 110
            // box, above the badge top, and the Rect limits it to x 90 through 200.
            float scale = 110f / finalBmp.getWidth();
            matrix.postScale(scale, scale);
            matrix.postTranslate(90, finalHeight + 610 + 12 - 55);
            composer.addBitmap(finalBmp, matrix, true, new Rect(90, finalHeight + 610 + 12 - 55, 200,
                    finalHeight + 610 + 12 - 55 + 110));

            // The background asset is the base layer, and every added item is drawn over it.
            final Bitmap compose = composer.compose(background);
            // 保存到本地
            ScreenShot.saveBitmapWithCallback(compose, AppConstants.TEMP_DIR + "shot.jpg", 100, callback);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The QR code is always 130×130 px. An empty qrInfo is passed to BarcodeUtils unchanged.
     */
    private static Bitmap createQrBitmap(String qrInfo) {
        return BarcodeUtils.createQrCode(qrInfo, 130, 130);
    }
}
