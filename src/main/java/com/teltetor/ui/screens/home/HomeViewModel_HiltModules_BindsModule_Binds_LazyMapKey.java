/*
 * Holds HomeViewModel's fully qualified name, the string form of its lazy class key.
 */
package com.teltetor.ui.screens.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.teltetor.ui.screens.home.HomeViewModel";
}
