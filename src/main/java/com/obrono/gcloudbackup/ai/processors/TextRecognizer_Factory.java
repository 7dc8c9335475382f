/*
 * Supplies TextRecognizer objects. The stateless factory is shared through create(), and each
 * get() builds a new recognizer through newInstance and its no-argument constructor.
 */
package com.obrono.gcloudbackup.ai.processors;

import dagger.internal.Factory;

public final class TextRecognizer_Factory implements Factory<TextRecognizer> {
  @Override
  public TextRecognizer get() {
    return newInstance();
  }

  public static TextRecognizer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TextRecognizer newInstance() {
    return new TextRecognizer();
  }

  private static final class InstanceHolder {
    private static final TextRecognizer_Factory INSTANCE = new TextRecognizer_Factory();
  }
}
