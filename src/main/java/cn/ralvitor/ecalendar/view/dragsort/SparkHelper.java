package cn.ralvitor.ecalendar.view.dragsort;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.image.ImageLoader;
import cn.lannenia.story.R;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Plays the atmosphere effects on a DivergeView: a like rising at each click, coins when a prize
 * is won, and the avatars of the people who joined in.
 */
public class SparkHelper {
    public static final int CLICK_EFFECT = 1;
    public static final int COIN_EFFECT = 2;
    private static final int COIN_COUNT = 5;
    private final Context context;
    private DivergeView divergeView;
    private Bitmap clickBitmap;
    private Bitmap coinBitmap;

    public SparkHelper(Context context) {
        this.context = context;
    }

    public void bindDivergeView(DivergeView divergeView) {
        this.divergeView = divergeView;
    }

    public void playEffect(int effect) {
        if (divergeView == null) {
            return;
        }
        if (effect == COIN_EFFECT) {
            if (coinBitmap == null) {
                coinBitmap = BitmapLoader.decodeResource(context, R.drawable.feed_detail_img_gold);
            }
            for (int i = 0; i < COIN_COUNT; i++) {
                divergeView.diverge(coinBitmap);
            }
        } else {
            if (clickBitmap == null) {
                clickBitmap = BitmapLoader.decodeResource(context, R.drawable.chat_zan_drawable);
            }
            divergeView.diverge(clickBitmap);
        }
    }

    /** Loads the avatar at the url and sends it up. */
    public void addAvatar(String url) {
        if (divergeView == null || TextUtils.isEmpty(url)) {
            return;
        }
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        ImageLoader.getInstance().loadBitmapSized(context, url, size, size, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (divergeView != null) {
                    divergeView.diverge(resource);
                }
            }
        });
    }
}
