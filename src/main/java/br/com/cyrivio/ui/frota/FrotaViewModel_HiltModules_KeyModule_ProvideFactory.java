package br.com.cyrivio.ui.frota;

import dagger.internal.Factory;

/**
 * Holds no state, so one shared instance serves every caller.
 */
public final class FrotaViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FrotaViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FrotaViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class creates INSTANCE on first use of create(), and JVM class initialisation makes
   * that thread-safe.
   */
  private static final class InstanceHolder {
    static final FrotaViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FrotaViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
