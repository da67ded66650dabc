/*
 * Builds a SensorDataCollector from a Context. get reads the held Context provider each time and
 * passes the value to newInstance, so every call yields a separate collector.
 */
package br.com.cyrivio.sensors;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SensorDataCollector_Factory implements Factory<SensorDataCollector> {
  private final Provider<Context> contextProvider;

  public SensorDataCollector_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SensorDataCollector get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Adapts a javax.inject provider with Providers.asDaggerProvider, then follows the same path as
   * the other create overload.
   */
  public static SensorDataCollector_Factory create(
      javax.inject.Provider<Context> contextProvider) {
    return new SensorDataCollector_Factory(Providers.asDaggerProvider(contextProvider));
  }

  public static SensorDataCollector_Factory create(Provider<Context> contextProvider) {
    return new SensorDataCollector_Factory(contextProvider);
  }

  public static SensorDataCollector newInstance(Context context) {
    return new SensorDataCollector(context);
  }
}
