/*
 * Wraps KeyModule.provide as a Dagger factory for PhotoViewerViewModel's key-set entry, which
 * always yields true.
 */
package com.obrono.gcloudbackup.presentation.photoviewer;

import dagger.internal.Factory;

public final class PhotoViewerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PhotoViewerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory is stateless, so every caller shares the single instance in the lazily loaded
    // nested holder.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PhotoViewerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PhotoViewerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PhotoViewerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
