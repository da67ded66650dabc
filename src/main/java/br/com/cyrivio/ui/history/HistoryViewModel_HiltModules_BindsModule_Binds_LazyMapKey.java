package br.com.cyrivio.ui.history;

public final class HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static HistoryViewModel keepFieldType;

  /**
   * Must equal HistoryViewModel's fully qualified name; keepFieldType keeps the class present
   * under that name after shrinking.
   */
  public static String lazyClassKeyName = "br.com.cyrivio.ui.history.HistoryViewModel";
}
