/*
 * Holds ModelConfigViewModel's fully qualified name as the string key for its key-set entry.
 */
package com.teltetor.ui.screens.modelconfig;

public final class ModelConfigViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ModelConfigViewModel keepFieldType;

  public static String lazyClassKeyName = "com.teltetor.ui.screens.modelconfig.ModelConfigViewModel";
}
