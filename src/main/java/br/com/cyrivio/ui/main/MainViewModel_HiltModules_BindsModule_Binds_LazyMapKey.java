package br.com.cyrivio.ui.main;

public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MainViewModel keepFieldType;

  /**
   * Must equal MainViewModel's fully qualified name; keepFieldType keeps the class present under
   * that name after shrinking.
   */
  public static String lazyClassKeyName = "br.com.cyrivio.ui.main.MainViewModel";
}
