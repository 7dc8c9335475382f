/*
 * Declares one method that takes a GCloudApp to inject, returning nothing.
 */
package com.obrono.gcloudbackup;

public interface GCloudApp_GeneratedInjector {
  void injectGCloudApp(GCloudApp gCloudApp);
}
