/*
 * Thin static wrappers over Glide's entry points: cache directory lookup, test-only setup and
 * teardown of the shared Glide singleton, and request managers for each kind of host, cast to
 * GlideRequests.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideUtils {

    @NonNull
    public static Glide getRetriever(@NonNull Context context) {
        return Glide.get(context);
    }

    @Nullable
    public static File getCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getCacheSubDir(@NonNull Context context, @NonNull String dirName) {
        return Glide.getPhotoCacheDir(context, dirName);
    }

    /**
     * Replaces the process-wide Glide instance with one built from the builder; tearDown clears it
     * again between tests.
     */
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void initialize(@NonNull Context context, @NonNull GlideBuilder builder) {
        Glide.init(context, builder);
    }

    @Deprecated
    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void setInstance(Glide glide) {
        Glide.init(glide);
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void tearDown() {
        Glide.tearDown();
    }

    /**
     * Glide.with ties requests to the host's lifecycle, so loads pause and are cleared along with
     * it. The cast succeeds only when the returned manager is a GlideRequests; otherwise it throws
     * ClassCastException.
     */
    @NonNull
    public static GlideRequests getRequestManager(@NonNull
                                                  Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @Deprecated
    @NonNull
    public static GlideRequests getRequestManager(@NonNull
                                                  Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * With an application context the requests follow the application's lifetime rather than any
     * one screen's.
     */
    @NonNull
    public static GlideRequests getRequestManager(@NonNull
                                                  Context context) {
        return (GlideRequests) Glide.with(context);
    }

    /**
     * Glide looks up the fragment or activity that holds the view and uses its lifecycle.
     */
    @NonNull
    public static GlideRequests getRequestManager(@NonNull
                                                  View view) {
        return (GlideRequests) Glide.with(view);
    }

    @NonNull
    public static GlideRequests getRequestManager(@NonNull
                                                  androidx.fragment.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests getRequestManager(@NonNull
                                                  FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
