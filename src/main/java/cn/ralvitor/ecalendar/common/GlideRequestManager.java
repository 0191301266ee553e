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

import com.bumptech.glide.load.resource.d.c;

import java.io.File;
import java.net.URL;

/**
 * Maps the base request manager's short-named overrides onto named methods that return the typed
 * GlideRequest, so callers get GlideRequest without casting. Each short override only forwards to
 * its named method.
 */
public class GlideRequestManager extends com.bumptech.glide.l {
	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k b(@Nullable Bitmap bitmap) {
		return loadBitmap(bitmap);
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k b(@Nullable Drawable drawable) {
		return loadDrawable(drawable);
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k b(@Nullable Uri uri) {
		return loadUri(uri);
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k b(@Nullable File file) {
		return loadFile(file);
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k b(@NonNull Class resourceClass) {
		return asType(resourceClass);
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k b(@DrawableRes @Nullable @RawRes Integer resourceId) {
		return loadResourceId(resourceId);
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k b(@Nullable String string) {
		return loadString(string);
	}

	@Override
	@Deprecated
	@CheckResult
	public com.bumptech.glide.k b(@Nullable URL url) {
		return loadUrl(url);
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k b(@Nullable byte[] bytes) {
		return loadBytes(bytes);
	}

	/**
	 * These overrides return Object but forward to the same typed loaders, so every load path
	 * still yields a GlideRequest.
	 */
	@Override
	@CheckResult
	@NonNull
	public Object c(@Nullable Bitmap bitmap) {
		return loadBitmap(bitmap);
	}

	@Override
	@CheckResult
	@NonNull
	public Object c(@Nullable Uri uri) {
		return loadUri(uri);
	}

	@Override
	@CheckResult
	@NonNull
	public Object c(@Nullable File file) {
		return loadFile(file);
	}

	@Override
	@CheckResult
	@NonNull
	public Object c(@DrawableRes @Nullable @RawRes Integer resourceId) {
		return loadResourceId(resourceId);
	}

	@Override
	@CheckResult
	@NonNull
	public Object c(@Nullable Object object) {
		return loadObject(object);
	}

	@Override
	@CheckResult
	@NonNull
	public Object c(@Nullable String string) {
		return loadString(string);
	}

	@Override
	@Deprecated
	@CheckResult
	public Object c(@Nullable URL url) {
		return loadUrl(url);
	}

	@Override
	@CheckResult
	@NonNull
	public Object c(@Nullable byte[] bytes) {
		return loadBytes(bytes);
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k d(@Nullable Object object) {
		return downloadOnlyObject(object);
	}

	/**
	 * Returns this manager through applyDefaultOptions; the cast there depends on the superclass
	 * returning this instance.
	 */
	@Override
	@NonNull
	public com.bumptech.glide.l d(@NonNull com.bumptech.glide.request.g requestOptions) {
		return applyDefaultOptions(requestOptions);
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k e(@Nullable Object object) {
		return loadObject(object);
	}

	@Override
	@NonNull
	public com.bumptech.glide.l e(@NonNull com.bumptech.glide.request.g requestOptions) {
		return applyOptions(requestOptions);
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k f() {
		return downloadOnlyCached();
	}

	@Override
	@CheckResult
	@NonNull
	public Object f(@Nullable Drawable drawable) {
		return loadDrawable(drawable);
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k g() {
		return downloadOnly();
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k h() {
		return asDrawable();
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k i() {
		return asGif();
	}

	@Override
	@CheckResult
	@NonNull
	public com.bumptech.glide.k j() {
		return asBitmap();
	}

	/**
	 * Options that are not already GlideOptions are copied into a new GlideOptions first, so the
	 * stored options are always GlideOptions whatever type the caller passed.
	 */
	@Override
	protected void c(@NonNull com.bumptech.glide.request.g options) {
		if (options instanceof GlideOptions) {
			super.c(options);
		} else {
			super.c(new GlideOptions().a(options));
		}
	}

	public GlideRequestManager(@NonNull com.bumptech.glide.f glide, @NonNull com.bumptech.glide.manager.h lifecycle,
			@NonNull com.bumptech.glide.manager.m treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@CheckResult
	@NonNull
	public <ResourceType> GlideRequest<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
		// Builds the request from the inherited fields a and b and this manager, so every request
		// this manager creates is a GlideRequest.
		return new GlideRequest<ResourceType>(a, this, resourceClass, b);
	}

	@NonNull
	public GlideRequestManager applyOptions(@NonNull com.bumptech.glide.request.g requestOptions) {
		// The cast holds only while super.e returns this instance, which is always a
		// GlideRequestManager.
		return ((GlideRequestManager) super.e(requestOptions));
	}

	@NonNull
	public GlideRequestManager applyDefaultOptions(@NonNull com.bumptech.glide.request.g requestOptions) {
		return ((GlideRequestManager) super.d(requestOptions));
	}

	/**
	 * The typed methods cast the superclass result to GlideRequest; the cast holds because every
	 * request here is built by asType.
	 */
	@CheckResult
	@NonNull
	public GlideRequest<Bitmap> asBitmap() {
		return (GlideRequest) super.j();
	}

	@CheckResult
	@NonNull
	public GlideRequest<c> asGif() {
		return (GlideRequest) super.i();
	}

	@CheckResult
	@NonNull
	public GlideRequest<Drawable> asDrawable() {
		return (GlideRequest) super.h();
	}

	@CheckResult
	@NonNull
	public GlideRequest<Drawable> loadBitmap(@Nullable Bitmap bitmap) {
		return (GlideRequest) super.b(bitmap);
	}

	@CheckResult
	@NonNull
	public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
		return (GlideRequest) super.b(drawable);
	}

	@CheckResult
	@NonNull
	public GlideRequest<Drawable> loadString(@Nullable String string) {
		return (GlideRequest) super.b(string);
	}

	@CheckResult
	@NonNull
	public GlideRequest<Drawable> loadUri(@Nullable Uri uri) {
		return (GlideRequest) super.b(uri);
	}

	@CheckResult
	@NonNull
	public GlideRequest<Drawable> loadFile(@Nullable File file) {
		return (GlideRequest) super.b(file);
	}

	@CheckResult
	@NonNull
	public GlideRequest<Drawable> loadResourceId(@DrawableRes @Nullable @RawRes Integer resourceId) {
		return (GlideRequest) super.b(resourceId);
	}

	/**
	 * Deprecated to match the overridden URL loader.
	 */
	@Deprecated
	@CheckResult
	public GlideRequest<Drawable> loadUrl(@Nullable URL url) {
		return (GlideRequest) super.b(url);
	}

	@CheckResult
	@NonNull
	public GlideRequest<Drawable> loadBytes(@Nullable byte[] bytes) {
		return (GlideRequest) super.b(bytes);
	}

	@CheckResult
	@NonNull
	public GlideRequest<Drawable> loadObject(@Nullable Object object) {
		return (GlideRequest) super.e(object);
	}

	@CheckResult
	@NonNull
	public GlideRequest<File> downloadOnly() {
		return (GlideRequest) super.g();
	}

	@CheckResult
	@NonNull
	public GlideRequest<File> downloadOnlyObject(@Nullable Object object) {
		return (GlideRequest) super.d(object);
	}

	@CheckResult
	@NonNull
	public GlideRequest<File> downloadOnlyCached() {
		return (GlideRequest) super.f();
	}
}
