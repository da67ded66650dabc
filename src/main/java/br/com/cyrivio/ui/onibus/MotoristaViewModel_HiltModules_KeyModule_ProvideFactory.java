package br.com.cyrivio.ui.onibus;

import dagger.internal.Factory;

/**
 * Supplies the constant key flag. A single stateless instance is shared by every caller.
 */
public final class MotoristaViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MotoristaViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MotoristaViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creation until create() first runs, and class initialization makes that
   * thread-safe.
   */
  private static final class InstanceHolder {
    static final MotoristaViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MotoristaViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
