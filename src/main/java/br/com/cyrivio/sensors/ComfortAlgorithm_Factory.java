/*
 * Hands out new ComfortAlgorithm objects, which need no dependencies. create always returns one
 * shared factory, held in a nested class that is loaded on first use.
 */
package br.com.cyrivio.sensors;

import dagger.internal.Factory;

public final class ComfortAlgorithm_Factory implements Factory<ComfortAlgorithm> {
  @Override
  public ComfortAlgorithm get() {
    return newInstance();
  }

  public static ComfortAlgorithm_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ComfortAlgorithm newInstance() {
    return new ComfortAlgorithm();
  }

  /**
   * Class initialization builds INSTANCE once, the first time create reaches it.
   */
  private static final class InstanceHolder {
    static final ComfortAlgorithm_Factory INSTANCE = new ComfortAlgorithm_Factory();
  }
}
