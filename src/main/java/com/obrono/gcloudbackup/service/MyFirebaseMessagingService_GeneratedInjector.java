/*
 * Declares one method for filling a MyFirebaseMessagingService instance's injected dependencies.
 */
package com.obrono.gcloudbackup.service;

public interface MyFirebaseMessagingService_GeneratedInjector {
  void injectMyFirebaseMessagingService(
      MyFirebaseMessagingService myFirebaseMessagingService);
}
