/*
 * Exposes the ModelConfigViewModel key-set entry as a Factory of Boolean. get returns the result
 * of KeyModule.provide boxed to Boolean, and create hands out one shared factory.
 */
package com.teltetor.ui.screens.modelconfig;

import dagger.internal.Factory;

public final class ModelConfigViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ModelConfigViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ModelConfigViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The single factory is built when create first touches this holder, relying on JVM class
   * initialization.
   */
  private static final class InstanceHolder {
    static final ModelConfigViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ModelConfigViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
