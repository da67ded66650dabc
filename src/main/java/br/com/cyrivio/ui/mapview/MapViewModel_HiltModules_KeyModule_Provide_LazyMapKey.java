package br.com.cyrivio.ui.mapview;

public final class MapViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal MapViewModel's fully qualified name, because the lazy key is matched by this
   * string.
   */
  public static String lazyClassKeyName = "br.com.cyrivio.ui.mapview.MapViewModel";

  static MapViewModel keepFieldType;
}
