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
import cn.ralvitor.ecalendar.common.ImageRequestBuilder;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETNetImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.request.a.e;
import com.bumptech.glide.request.a.m;
import com.bumptech.glide.request.a.n;
import com.bumptech.glide.request.f;

import java.io.File;

/**
 * @Description 图片加载器
 */
public class ImageLoader extends cn.ralvitor.eloader.image.ImageLoader {

    /**
     * The singleton check throws if the constructor is called again once INSTANCE exists.
     */
    private ImageLoader() {

        if (InstanceHolder.INSTANCE != null) {
            throw new IllegalStateException();
        }
    }

    public static ImageLoader getInstance() {
        return ImageLoader.InstanceHolder.INSTANCE;
    }

    /**
     * Delegates to Glide's low-memory handling to release cached images.
     */
    public static void trimMemory(Context context) {
        GlideHelper.getGlide(context).onLowMemory();
    }

    /**
     * placeholderIndex: -1 default image, -2 rotating color, -3 or 0 none, any other value a
     * drawable resource id.
     */
    public void loadImage(
            final Context context, String url, int placeholderIndex, final ImageView view, final ETNetImageView.ImageLoadListener listener) {

        // Skips loading when the context is no longer alive.
        if (!CommonUtils.isContextAlive(context)) {
            return;
        }

        // A null or empty url is replaced with "" so toLowerCase below cannot throw; Glide then
        // reports the load as failed.
        if (TextUtils.isEmpty(url))
            url = "";

        Drawable placeholder = null;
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
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        // The ".gif" check ignores case, so "A.GIF" also takes the animated path.
        if (url.toLowerCase().endsWith(".gif")) {
            ImageRequestBuilder<com.bumptech.glide.load.resource.d.c> builder = GlideHelper.getApplicationRequests(context).b().a(url);
            if (placeholder != null) {
                builder = builder.a(placeholder).c(placeholder);

            }
            // h.a is passed only on the gif path; the static-image path below keeps the builder's
            // default strategy.
            builder.a(h.a).a(new f<com.bumptech.glide.load.resource.d.c>() {

                @Override
                public boolean a(@Nullable GlideException exception, Object model, n<com.bumptech.glide.load.resource.d.c> target, boolean isFirstResource) {
                    // The listener is called only for ETNetworkImageView targets; for plain
                    // ImageViews it is ignored.
                    if (listener != null && view instanceof ETNetworkImageView && exception != null) {
                        listener.onLoadFailed((ETNetworkImageView) view, exception.getMessage());
                    }
                    // Returning false lets Glide continue its normal handling, such as showing the
                    // error placeholder.
                    return false;
                }

                @Override
                public boolean a(com.bumptech.glide.load.resource.d.c resource, Object model, n<com.bumptech.glide.load.resource.d.c> target, DataSource dataSource, boolean isFirstResource) {
                    if (listener != null && view instanceof ETNetworkImageView) {
                        // The image is set here as well as by the target, because the listener
                        // expects it to be visible already.
                        view.setImageDrawable(resource);
                        listener.onLoadSuccess((ETNetworkImageView) view);
                    }
                    return false;
                }
            }).a(new ResourceTarget(view));
        }
        else {
            ImageRequestBuilder<Drawable> builder = GlideHelper.getApplicationRequests(context).a(url);
            if (placeholder != null) {
                builder = builder.a(placeholder).c(placeholder);
            }
            builder.a(new f<Drawable>() {

                @Override
                public boolean a(@Nullable GlideException exception, Object model, n<Drawable> target, boolean isFirstResource) {
                    if (listener != null && view instanceof ETNetworkImageView && exception != null) {
                        listener.onLoadFailed((ETNetworkImageView) view, exception.getMessage());
                    }
                    return false;
                }

                @Override
                public boolean a(Drawable resource, Object model, n<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (listener != null && view instanceof ETNetworkImageView) {
                        view.setImageDrawable(resource);
                        listener.onLoadSuccess((ETNetworkImageView) view);
                    }
                    return false;
                }
            }).a(new DrawableTarget(view));

        }
    }

    public void loadBitmap(Context context, String url, n<Bitmap> target) {
        // A null, empty or whitespace-only url, or a null target, makes the call return without
        // loading.
        if (!CommonUtils.isContextAlive(context) || target == null || url == null || TextUtils.isEmpty(url.trim())) {
            return;
        }
        GlideHelper.getApplicationRequests(context).a().a(url).a(target);
    }

    public void loadBitmapSized(Context context, String url, int width, int height, n<Bitmap> target) {
        if (!CommonUtils.isContextAlive(context) || target == null || url == null || TextUtils.isEmpty(url.trim())) {
            return;
        }
        // width and height fix the decoded size instead of the target's own measured size.
        GlideHelper.getApplicationRequests(context).a().a(url).a(width, height).a(target);
    }

    public void loadFile(Context context, String url, n<File> target) {
        if (!CommonUtils.isContextAlive(context) || target == null || url == null || TextUtils.isEmpty(url.trim())) {
            return;
        }
        GlideHelper.getApplicationRequests(context).e().a(url).a(target);
    }

    public void loadRounded(Context context, Object model, final ImageView imageView, final int radius) {
        if (!CommonUtils.isContextAlive(context) || imageView == null || model == null) {
            return;
        }
        GlideHelper.getApplicationRequests(context)
                .a(model)
                .a(new f<Drawable>() {

                    @Override
                    public boolean a(Drawable resource, Object model, n<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The radius is applied only to the resource type that has a.(radius) and
                        // only when radius is positive; 0 or less leaves it unchanged.
                        if (resource instanceof com.bumptech.glide.load.resource.d.c && radius > 0) {
                            ((com.bumptech.glide.load.resource.d.c) resource).a(radius);
                        }
                        return false;
                    }

                    @Override
                    public boolean a(@Nullable GlideException e, Object model, n<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .a(h.d)
                .a(imageView);
    }

    class ResourceTarget extends com.bumptech.glide.request.a.h<com.bumptech.glide.load.resource.d.c>
            implements n<com.bumptech.glide.load.resource.d.c> {

        public ResourceTarget(ImageView view) {
            super(view);
        }

        @Override
        protected void a(@Nullable com.bumptech.glide.load.resource.d.c resource) {
            if (resource != null)
                ((ImageView) ResourceTarget.this.b).setImageDrawable(resource);
        }

        @Override
        public void a(@NonNull m cb) {
            super.a(cb);
            // Reporting Integer.MIN_VALUE for both sizes asks Glide for the original image size
            // instead of the view's size.
            cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

    }

    /**
     * Same original-size request as ResourceTarget, for static Drawables.
     */
    class DrawableTarget extends e {
        public DrawableTarget(ImageView view) {
            super(view);
        }

        @Override
        public void a(@NonNull m cb) {
            super.a(cb);
            cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
    }

    /**
     * Same original-size request; this class is not used by any method here.
     */
    class ThumbnailTarget extends com.bumptech.glide.request.a.c {

        public ThumbnailTarget(ImageView view) {
            super(view);
        }

        @Override
        public void a(@NonNull m cb) {
            super.a(cb);
            cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
    }

    private static class InstanceHolder {
        private static ImageLoader INSTANCE = new ImageLoader();
    }

}
