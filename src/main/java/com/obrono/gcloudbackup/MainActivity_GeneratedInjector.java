/*
 * Declares one method that takes a MainActivity to inject, returning nothing.
 */
package com.obrono.gcloudbackup;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
