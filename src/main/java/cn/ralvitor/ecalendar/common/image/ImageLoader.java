/*
 * Singleton that loads images through Glide, using GlideHelper's application-level requests, after
 * checking that the context is still alive. loadImage turns an int code into a placeholder. It
 * sends urls ending in .gif through a GifDrawable request and other urls through a Drawable
 * request. It reports results to an optional listener and renders into targets that ask for
 * original-size images. The other loaders pass bitmaps, downloaded files or any model straight to
 * a Glide target or an ImageView, skipping null and blank input.
 */
package cn.ralvitor.ecalendar.common.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.GlideHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETNetImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * @Description 图片加载器
 */
public class ImageLoader extends cn.ralvitor.eloader.image.ImageLoader {

    private ImageLoader() {

        // During holder initialisation INSTANCE is still null, so the first construction passes.
        // Any later construction, for example another new ImageLoader() in this class, throws
        // IllegalStateException.
        if (InstanceHolder.INSTANCE != null) {
            throw new IllegalStateException();
        }
    }

    public static ImageLoader getInstance() {
        return ImageLoader.InstanceHolder.INSTANCE;
    }

    public static void trimMemory(Context context) {
        // Calls onLowMemory on the Glide instance for this context, which clears its memory
        // caches.
        GlideHelper.getGlide(context).onLowMemory();
    }

    public void loadImage(
            final Context context, String url, int placeholderIndex, final ImageView view, final ETNetImageView.ImageLoadListener listener) {

        // Returns without loading and without calling the listener when the context is no longer
        // alive.
        if (!CommonUtils.isContextAlive(context)) {
            return;
        }

        // A null or empty url becomes "", so the toLowerCase call below never sees null.
        if (TextUtils.isEmpty(url))
            url = "";

        Drawable placeholder = null;
        // placeholderIndex codes work as follows: -1 is the default image, -2 is the next rotating
        // colour, -3 and 0 mean none, and any other value is treated as a drawable resource id.
        // The same drawable serves as both placeholder and error image.
        if (placeholderIndex == -1) {
            placeholder = ApplicationManager.appContext.getResources().getDrawable(cn.lannenia.story.R.drawable.ic_img_default);
        }
        else if (placeholderIndex == -2) {
            placeholder = ColorPlaceholder.nextPlaceholder();
        }
        else if (placeholderIndex == -3 || placeholderIndex == 0) {
            // no placeholder
        }
        else {
            try {
                placeholder = ApplicationManager.appContext.getResources().getDrawable(placeholderIndex);
            }
            catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        // The suffix check ignores case, so "a.GIF" takes the gif path. A url with a query after
        // the suffix, such as "a.gif?x=1", takes the static path.
        if (url.toLowerCase().endsWith(".gif")) {
            RequestBuilder<GifDrawable> builder = GlideHelper.getApplicationRequests(context).asGif().load(url);
            if (placeholder != null) {
                builder = builder.placeholder(placeholder).error(placeholder);

            }
            // DiskCacheStrategy.ALL is passed only on the gif path; the static-image path below keeps the builder's
            // default strategy.
            builder.diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<GifDrawable>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    // The listener is told only when the view is an ETNetworkImageView and Glide
                    // supplied an exception. Returning false lets Glide still apply the error
                    // drawable.
                    if (listener != null && view instanceof ETNetworkImageView && exception != null) {
                        listener.onLoadFailed((ETNetworkImageView) view, exception.getMessage());
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    // This callback sets the drawable and notifies the listener. Returning false
                    // then lets the target set the same drawable as well.
                    if (listener != null && view instanceof ETNetworkImageView) {
                        view.setImageDrawable(resource);
                        listener.onLoadSuccess((ETNetworkImageView) view);
                    }
                    return false;
                }
            }).into(new ResourceTarget(view));
        }
        else {
            RequestBuilder<Drawable> builder = GlideHelper.getApplicationRequests(context).load(url);
            // Cross-fade is added only for ETNetImageView views that report isAnimationShow().
            if (view instanceof ETNetImageView && ((ETNetImageView) view).isAnimationShow()) {
                builder = builder.transition(DrawableTransitionOptions.withCrossFade());
            }
            if (placeholder != null) {
                builder = builder.placeholder(placeholder).error(placeholder);
            }
            builder.listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (listener != null && view instanceof ETNetworkImageView && exception != null) {
                        listener.onLoadFailed((ETNetworkImageView) view, exception.getMessage());
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (listener != null && view instanceof ETNetworkImageView) {
                        view.setImageDrawable(resource);
                        listener.onLoadSuccess((ETNetworkImageView) view);
                    }
                    return false;
                }
            }).into(new DrawableTarget(view));

        }
    }

    public void loadBitmap(Context context, String url, Target<Bitmap> target) {
        // A dead context, a null target, or a null, empty or whitespace-only url ends the call
        // silently; the target then gets no callback.
        if (!CommonUtils.isContextAlive(context) || target == null || url == null || TextUtils.isEmpty(url.trim())) {
            return;
        }
        GlideHelper.getApplicationRequests(context).asBitmap().load(url).into(target);
    }

    public void loadBitmapSized(Context context, String url, int width, int height, Target<Bitmap> target) {
        if (!CommonUtils.isContextAlive(context) || target == null || url == null || TextUtils.isEmpty(url.trim())) {
            return;
        }
        // override makes Glide decode at width by height instead of the target's own size.
        GlideHelper.getApplicationRequests(context).asBitmap().load(url).override(width, height).into(target);
    }

    public void loadFile(Context context, String url, Target<File> target) {
        if (!CommonUtils.isContextAlive(context) || target == null || url == null || TextUtils.isEmpty(url.trim())) {
            return;
        }
        // downloadOnly hands the target the downloaded source file rather than a decoded image.
        GlideHelper.getApplicationRequests(context).downloadOnly().load(url).into(target);
    }

    public void loadRounded(Context context, Object model, final ImageView imageView, final int radius) {
        // model can be any type Glide accepts, and a null model or view skips the load.
        // DiskCacheStrategy.RESOURCE caches the decoded resource rather than the source data.
        if (!CommonUtils.isContextAlive(context) || imageView == null || model == null) {
            return;
        }
        GlideHelper.getApplicationRequests(context)
                .load(model)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The value is applied only to a gif, as its loop count, and only when it
                        // is positive; 0 or less leaves it unchanged.
                        if (resource instanceof GifDrawable && radius > 0) {
                            ((GifDrawable) resource).setLoopCount(radius);
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);
    }

    /**
     * Gif target used by loadImage's gif path.
     */
    class ResourceTarget extends ImageViewTarget<GifDrawable>
            implements Target<GifDrawable> {

        public ResourceTarget(ImageView view) {
            super(view);
        }

        @Override
        protected void setResource(@Nullable GifDrawable resource) {
            // A null resource is ignored here, so this method never clears the view.
            if (resource != null)
                ResourceTarget.this.view.setImageDrawable(resource);
        }

        @Override
        public void getSize(@NonNull SizeReadyCallback cb) {
            super.getSize(cb);
            // After the normal size lookup, this also reports Integer.MIN_VALUE. That value is
            // Glide's Target.SIZE_ORIGINAL, so the image loads at full size rather than at the
            // view's measured size.
            cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

    }

    /**
     * Drawable target for the static path of loadImage, with the same original-size override as
     * ResourceTarget.
     */
    class DrawableTarget extends DrawableImageViewTarget {
        public DrawableTarget(ImageView view) {
            super(view);
        }

        @Override
        public void getSize(@NonNull SizeReadyCallback cb) {
            super.getSize(cb);
            cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
    }

    /**
     * Bitmap image-view target with the same original-size override.
     */
    class ThumbnailTarget extends BitmapImageViewTarget {

        public ThumbnailTarget(ImageView view) {
            super(view);
        }

        @Override
        public void getSize(@NonNull SizeReadyCallback cb) {
            super.getSize(cb);
            cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance() call through class initialisation, so it is built
         * once.
         */
        private static ImageLoader INSTANCE = new ImageLoader();
    }

}
