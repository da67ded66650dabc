package br.com.cyrivio.ui.frota;

public final class FrotaViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FrotaViewModel keepFieldType;

  /**
   * Must equal FrotaViewModel's fully qualified name; keepFieldType keeps the class present under
   * that name after shrinking.
   */
  public static String lazyClassKeyName = "br.com.cyrivio.ui.frota.FrotaViewModel";
}
