package com.obrono.gcloudbackup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hand-written Hilt base class (no Hilt Gradle plugin here): the @AndroidEntryPoint receiver
 * extends it, and its fields are injected on the first onReceive.
 */
public abstract class Hilt_EnhancedBackupAlarmReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  protected void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((EnhancedBackupAlarmReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectEnhancedBackupAlarmReceiver(UnsafeCasts.<EnhancedBackupAlarmReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }
}
