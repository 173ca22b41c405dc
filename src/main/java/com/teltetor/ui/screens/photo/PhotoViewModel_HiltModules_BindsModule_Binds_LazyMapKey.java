/*
 * Holds PhotoViewModel's fully qualified name, the string form of its lazy class key.
 */
package com.teltetor.ui.screens.photo;

public final class PhotoViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PhotoViewModel keepFieldType;

  public static String lazyClassKeyName = "com.teltetor.ui.screens.photo.PhotoViewModel";
}
