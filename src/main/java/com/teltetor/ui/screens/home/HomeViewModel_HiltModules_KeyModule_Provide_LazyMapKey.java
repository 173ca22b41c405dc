/*
 * Holds HomeViewModel's fully qualified name as the string key for its key-set entry.
 */
package com.teltetor.ui.screens.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.teltetor.ui.screens.home.HomeViewModel";
}
