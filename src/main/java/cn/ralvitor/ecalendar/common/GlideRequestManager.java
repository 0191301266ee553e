/*
 * Makes every request this Glide manager hands out an ImageRequestBuilder and keeps the options it
 * stores as GlideOptions. The public load, as, download and asFile overloads call named helpers.
 * Those helpers, along with asBitmap, asGif, asDrawable and downloadOnly, call the RequestManager
 * implementation and cast its result, while asType builds the request itself. setRequestOptions
 * converts whatever options it receives before passing them to the base class.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Maps the base request manager's overrides onto named methods that return the typed
 * ImageRequestBuilder, so callers get ImageRequestBuilder without casting. Each override only forwards to
 * its named method.
 */
public class GlideRequestManager extends RequestManager {
	/**
	 * Each override keeps the base signature but narrows the return type to ImageRequestBuilder,
	 * which Java permits for overriding methods.
	 */
	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
		return loadBitmap(bitmap);
	}

	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
		return loadDrawable(drawable);
	}

	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> load(@Nullable Uri uri) {
		return loadUri(uri);
	}

	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> load(@Nullable File file) {
		return loadFile(file);
	}

	@Override
	@CheckResult
	@NonNull
	public <ResourceType> ImageRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
		return asType(resourceClass);
	}

	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
		return loadResourceId(resourceId);
	}

	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> load(@Nullable String string) {
		return loadString(string);
	}

	@Override
	@Deprecated
	@CheckResult
	public ImageRequestBuilder<Drawable> load(@Nullable URL url) {
		return loadUrl(url);
	}

	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> load(@Nullable byte[] bytes) {
		return loadBytes(bytes);
	}









	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<File> download(@Nullable Object object) {
		return downloadOnlyObject(object);
	}

	/**
	 * The helper names are crossed: this routes to applyDefaultOptions and
	 * super.applyDefaultRequestOptions, while setDefaultRequestOptions routes to applyOptions and
	 * super.setDefaultRequestOptions, so keep each pairing when editing.
	 */
	@Override
	@NonNull
	public GlideRequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
		return applyDefaultOptions(requestOptions);
	}

	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> load(@Nullable Object object) {
		return loadObject(object);
	}

	@Override
	@NonNull
	public GlideRequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
		return applyOptions(requestOptions);
	}

	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<File> asFile() {
		return downloadOnlyCached();
	}






	/**
	 * A plain RequestOptions is applied onto a fresh GlideOptions, so the base class always
	 * receives a GlideOptions, whichever kind the caller passed.
	 */
	@Override
	protected void setRequestOptions(@NonNull RequestOptions options) {
		if (options instanceof GlideOptions) {
			super.setRequestOptions(options);
		} else {
			super.setRequestOptions(new GlideOptions().apply(options));
		}
	}

	public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
			@NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@CheckResult
	@NonNull
	public <ResourceType> ImageRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
		// Builds the request from the inherited glide and context and this manager, so every request
		// this manager creates is a GlideRequest.
		return new ImageRequestBuilder<ResourceType>(glide, this, resourceClass, context);
	}

	@NonNull
	public GlideRequestManager applyOptions(@NonNull RequestOptions requestOptions) {
		// The cast holds only while super.setDefaultRequestOptions returns this instance, which is always a
		// GlideRequestManager.
		return ((GlideRequestManager) super.setDefaultRequestOptions(requestOptions));
	}

	@NonNull
	public GlideRequestManager applyDefaultOptions(@NonNull RequestOptions requestOptions) {
		// Uses the same cast assumption as applyOptions.
		return ((GlideRequestManager) super.applyDefaultRequestOptions(requestOptions));
	}

	/**
	 * The raw cast succeeds only if the inherited method built its request through this manager's
	 * as override, which returns asType's builder.
	 */
	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<Bitmap> asBitmap() {
		return (ImageRequestBuilder) super.asBitmap();
	}

	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<GifDrawable> asGif() {
		return (ImageRequestBuilder) super.asGif();
	}

	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> asDrawable() {
		return (ImageRequestBuilder) super.asDrawable();
	}

	/**
	 * Each loadX helper must call super.load rather than load, because the load overrides route
	 * back to these helpers and would otherwise recurse endlessly.
	 */
	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> loadBitmap(@Nullable Bitmap bitmap) {
		return (ImageRequestBuilder) super.load(bitmap);
	}

	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> loadDrawable(@Nullable Drawable drawable) {
		return (ImageRequestBuilder) super.load(drawable);
	}

	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> loadString(@Nullable String string) {
		return (ImageRequestBuilder) super.load(string);
	}

	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> loadUri(@Nullable Uri uri) {
		return (ImageRequestBuilder) super.load(uri);
	}

	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> loadFile(@Nullable File file) {
		return (ImageRequestBuilder) super.load(file);
	}

	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> loadResourceId(@DrawableRes @Nullable @RawRes Integer resourceId) {
		return (ImageRequestBuilder) super.load(resourceId);
	}

	@Deprecated
	@CheckResult
	public ImageRequestBuilder<Drawable> loadUrl(@Nullable URL url) {
		return (ImageRequestBuilder) super.load(url);
	}

	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> loadBytes(@Nullable byte[] bytes) {
		return (ImageRequestBuilder) super.load(bytes);
	}

	@CheckResult
	@NonNull
	public ImageRequestBuilder<Drawable> loadObject(@Nullable Object object) {
		return (ImageRequestBuilder) super.load(object);
	}

	/**
	 * This one overrides directly, with no named helper, and casts the base result like the
	 * others.
	 */
	@Override
	@CheckResult
	@NonNull
	public ImageRequestBuilder<File> downloadOnly() {
		return (ImageRequestBuilder) super.downloadOnly();
	}

	/**
	 * download(Object) routes here.
	 */
	@CheckResult
	@NonNull
	public ImageRequestBuilder<File> downloadOnlyObject(@Nullable Object object) {
		return (ImageRequestBuilder) super.download(object);
	}

	/**
	 * asFile routes here, and this calls super.asFile, so the helper's name differs from the
	 * method it serves.
	 */
	@CheckResult
	@NonNull
	public ImageRequestBuilder<File> downloadOnlyCached() {
		return (ImageRequestBuilder) super.asFile();
	}
}
