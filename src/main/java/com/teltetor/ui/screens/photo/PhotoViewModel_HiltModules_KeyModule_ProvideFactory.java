/*
 * Supplies KeyModule.provide's constant true as a Boolean through the Factory interface, using one
 * shared instance.
 */
package com.teltetor.ui.screens.photo;

import dagger.internal.Factory;

public final class PhotoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PhotoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PhotoViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Created on the first call to create, when the JVM initializes this holder class.
   */
  private static final class InstanceHolder {
    static final PhotoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PhotoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
