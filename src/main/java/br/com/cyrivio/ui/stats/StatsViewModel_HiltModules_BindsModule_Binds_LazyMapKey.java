package br.com.cyrivio.ui.stats;

public final class StatsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal StatsViewModel's fully qualified name, because the lazy key is matched by this
   * string.
   */
  public static String lazyClassKeyName = "br.com.cyrivio.ui.stats.StatsViewModel";

  static StatsViewModel keepFieldType;
}
