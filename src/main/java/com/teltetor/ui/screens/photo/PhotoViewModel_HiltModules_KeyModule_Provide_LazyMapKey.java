/*
 * Holds PhotoViewModel's fully qualified name as the string key of its key-set entry.
 */
package com.teltetor.ui.screens.photo;

public final class PhotoViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PhotoViewModel keepFieldType;

  public static String lazyClassKeyName = "com.teltetor.ui.screens.photo.PhotoViewModel";
}
