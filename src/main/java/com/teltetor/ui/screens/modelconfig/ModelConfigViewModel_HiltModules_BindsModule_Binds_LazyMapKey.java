/*
 * Holds ModelConfigViewModel's fully qualified name, the string form of the lazy class key on the
 * binds method.
 */
package com.teltetor.ui.screens.modelconfig;

public final class ModelConfigViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ModelConfigViewModel keepFieldType;

  public static String lazyClassKeyName = "com.teltetor.ui.screens.modelconfig.ModelConfigViewModel";
}
