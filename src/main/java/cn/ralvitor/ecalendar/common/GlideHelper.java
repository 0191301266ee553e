/*
 * Static facade over Glide's global entry points: cache-directory lookup, access to the singleton,
 * test-only install, replace and tear-down, and retrieval of request managers for each kind of
 * lifecycle owner. Every getRequests variant, and getApplicationRequests, casts Glide.with's
 * result to GlideRequestManager. The cast throws ClassCastException unless Glide is set up to
 * produce that subclass. The private constructor keeps all use static.
 */
package cn.ralvitor.ecalendar.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideHelper {

    private GlideHelper() {
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getPhotoCacheFile(@NonNull Context context, @NonNull String cacheName) {
        // Despite the method name, Glide returns a named subdirectory of the photo cache, not a
        // file.
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    @Deprecated
    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void setGlide(Glide glide) {
        // Replaces the process-wide Glide instance, so every later Glide.get or Glide.with sees
        // the supplied one.
        Glide.init(glide);
    }

    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void installGlide(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Builds the global instance from the given builder; it has to run before the first
        // Glide.get, or the default instance is used instead.
        Glide.init(context, builder);
    }

    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void resetGlide() {
        // Drops the global instance so the next Glide.get builds a fresh one.
        Glide.tearDown();
    }

    @NonNull
    public static GlideRequestManager getApplicationRequests(@NonNull Context context) {
        // Uses the application context so these requests follow the application's lifetime rather
        // than pausing with any one screen.
        return (GlideRequestManager) Glide.with(context.getApplicationContext());
    }

    @NonNull
    public static GlideRequestManager getRequests(@NonNull Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    @NonNull
    public static GlideRequestManager getRequests(@NonNull FragmentActivity fragmentActivity) {
        return (GlideRequestManager) Glide.with(fragmentActivity);
    }

    @NonNull
    public static GlideRequestManager getRequests(@NonNull Fragment fragment) {
        // Requests obtained here pause, resume and clear along with the support fragment's
        // lifecycle.
        return (GlideRequestManager) Glide.with(fragment);
    }

    @Deprecated
    @NonNull
    public static GlideRequestManager getRequests(@NonNull android.app.Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequestManager getRequests(@NonNull View view) {
        // Glide resolves the owning fragment or activity from the view's context and binds
        // requests to that lifecycle.
        return (GlideRequestManager) Glide.with(view);
    }
}
