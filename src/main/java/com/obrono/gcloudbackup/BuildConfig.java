package com.obrono.gcloudbackup;

/**
 * Build-time switches of the app (the build usually generates this class; this build has no such
 * step, so it is written here).
 */
public final class BuildConfig {
  /** The permission wizard shows the condensed, single-screen variant. */
  public static final boolean USE_CONDENSED_WIZARD = true;

  private BuildConfig() {
  }
}
