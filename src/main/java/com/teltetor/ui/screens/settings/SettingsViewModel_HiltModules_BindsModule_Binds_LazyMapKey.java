/*
 * Holds the class-name string that stands in for the SettingsViewModel lazy key in the BindsModule
 * map entry.
 */
package com.teltetor.ui.screens.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.teltetor.ui.screens.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType = null;
}
