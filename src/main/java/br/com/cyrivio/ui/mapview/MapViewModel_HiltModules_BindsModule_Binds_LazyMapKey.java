package br.com.cyrivio.ui.mapview;

public final class MapViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal MapViewModel's fully qualified name, because the lazy key is matched by this
   * string.
   */
  public static String lazyClassKeyName = "br.com.cyrivio.ui.mapview.MapViewModel";

  /**
   * Typed reference that keeps shrinking from dropping the class behind the key.
   */
  static MapViewModel keepFieldType;
}
