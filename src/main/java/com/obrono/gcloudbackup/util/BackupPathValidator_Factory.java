/*
 * Builds BackupPathValidator objects that depend only on a FirebaseService, which get() reads from
 * the stored Provider and passes to the constructor through newInstance.
 */
package com.obrono.gcloudbackup.util;

import com.obrono.gcloudbackup.data.remote.FirebaseService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupPathValidator_Factory implements Factory<BackupPathValidator> {
  private final Provider<FirebaseService> firebaseServiceProvider;

  public BackupPathValidator_Factory(Provider<FirebaseService> firebaseServiceProvider) {
    this.firebaseServiceProvider = firebaseServiceProvider;
  }

  @Override
  public BackupPathValidator get() {
    // The FirebaseService is resolved at each call, so a validator gets whatever instance that
    // Provider supplies at that moment; no validator is kept.
    return newInstance(firebaseServiceProvider.get());
  }

  public static BackupPathValidator_Factory create(
      Provider<FirebaseService> firebaseServiceProvider) {
    return new BackupPathValidator_Factory(firebaseServiceProvider);
  }

  public static BackupPathValidator newInstance(FirebaseService firebaseService) {
    return new BackupPathValidator(firebaseService);
  }
}
