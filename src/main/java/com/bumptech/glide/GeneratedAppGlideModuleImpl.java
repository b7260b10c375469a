package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import app.util.GlideRequests;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, in the place and under the name where Glide looks for the module its
 * annotation processor would generate (Glide loads this class by name when it starts). It makes
 * every request manager Glide hands out an {@link GlideRequests}, the app's generated API (see
 * app.util.GlideUtils), so {@code (GlideRequests) Glide.with(..)} holds. Everything else stays at
 * Glide's defaults; no library modules are excluded.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

  public GeneratedAppGlideModuleImpl(Context context) {
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @NonNull
  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return (glide, lifecycle, treeNode, context) -> new GlideRequests(glide, lifecycle, treeNode, context);
  }
}
