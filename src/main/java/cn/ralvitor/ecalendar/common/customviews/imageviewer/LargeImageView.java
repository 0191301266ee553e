package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.image.ImageLoader;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * Shows a large (typically long) image at the view's width, scrolling vertically. The image file
 * is fetched, then decoded through an ImageSource's region decoder at the smallest reduction that
 * still fills the width.
 */
public class LargeImageView extends ScrollView {
    private final ImageView imageView;

    public interface LoadListener {
        void onLoaded(LargeImageView view);

        void onError(LargeImageView view, String url);
    }

    public LargeImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The width the image is shown at: the view's, else the screen's. */
    public int getViewWidth() {
        int width = getWidth();
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    public void loadImageWithListener(final String url, int placeholderResId, final LoadListener listener) {
        if (placeholderResId > 0) {
            imageView.setImageResource(placeholderResId);
        }
        ImageLoader.getInstance().loadFile(getContext(), url, new SimpleTarget<File>() {
            @Override
            public void onResourceReady(@NonNull final File resource, @Nullable Transition<? super File> transition) {
                final int width = getViewWidth();
                ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = decode(new FileImageSource(resource), width);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap == null) {
                                    if (listener != null) {
                                        listener.onError(LargeImageView.this, url);
                                    }
                                    return;
                                }
                                imageView.setImageBitmap(bitmap);
                                if (listener != null) {
                                    listener.onLoaded(LargeImageView.this);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (listener != null) {
                    listener.onError(LargeImageView.this, url);
                }
            }
        });
    }

    private static Bitmap decode(ImageSource source, int width) {
        try {
            int[] size = source.getImageSize();
            int sample = 1;
            while (size[0] / (sample * 2) >= width) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            BitmapRegionDecoder decoder = source.createRegionDecoder();
            try {
                return decoder.decodeRegion(new Rect(0, 0, size[0], size[1]), options);
            } finally {
                decoder.recycle();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
