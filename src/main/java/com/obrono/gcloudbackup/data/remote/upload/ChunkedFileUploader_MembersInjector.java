/*
 * Sets the directS3Uploader field of an existing ChunkedFileUploader. injectMembers takes the
 * value from the stored provider, while the static injectDirectS3Uploader takes it as an argument.
 */
package com.obrono.gcloudbackup.data.remote.upload;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChunkedFileUploader_MembersInjector implements MembersInjector<ChunkedFileUploader> {
  private final Provider<DirectS3Uploader> directS3UploaderProvider;

  public ChunkedFileUploader_MembersInjector(Provider<DirectS3Uploader> directS3UploaderProvider) {
    this.directS3UploaderProvider = directS3UploaderProvider;
  }

  public static MembersInjector<ChunkedFileUploader> create(
      Provider<DirectS3Uploader> directS3UploaderProvider) {
    return new ChunkedFileUploader_MembersInjector(directS3UploaderProvider);
  }

  @Override
  public void injectMembers(ChunkedFileUploader instance) {
    injectDirectS3Uploader(instance, directS3UploaderProvider.get());
  }

  public static void injectDirectS3Uploader(ChunkedFileUploader instance,
      DirectS3Uploader directS3Uploader) {
    // This is a direct field write, so the field must stay visible within this package. It
    // replaces any value already present.
    instance.directS3Uploader = directS3Uploader;
  }
}
