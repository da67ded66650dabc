package br.com.cyrivio.ui.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal SettingsViewModel's fully qualified name, because the lazy key is matched by this
   * string.
   */
  public static String lazyClassKeyName = "br.com.cyrivio.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
