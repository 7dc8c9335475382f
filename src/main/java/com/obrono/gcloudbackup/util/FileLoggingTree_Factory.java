/*
 * Builds FileLoggingTree objects around a LogHelper supplied by the stored Provider, read at each
 * get() and forwarded to the constructor through newInstance.
 */
package com.obrono.gcloudbackup.util;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileLoggingTree_Factory implements Factory<FileLoggingTree> {
  private final Provider<LogHelper> logHelperProvider;

  public FileLoggingTree_Factory(Provider<LogHelper> logHelperProvider) {
    this.logHelperProvider = logHelperProvider;
  }

  @Override
  public FileLoggingTree get() {
    // Each call creates a new tree, and trees share a LogHelper only if its Provider returns the
    // same one.
    return newInstance(logHelperProvider.get());
  }

  public static FileLoggingTree_Factory create(Provider<LogHelper> logHelperProvider) {
    return new FileLoggingTree_Factory(logHelperProvider);
  }

  public static FileLoggingTree newInstance(LogHelper logHelper) {
    return new FileLoggingTree(logHelper);
  }
}
