package br.com.cyrivio.ui.onibus;

public final class MotoristaViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal MotoristaViewModel's fully qualified name, because the lazy key is matched by this
   * string.
   */
  public static String lazyClassKeyName = "br.com.cyrivio.ui.onibus.MotoristaViewModel";

  static MotoristaViewModel keepFieldType;
}
