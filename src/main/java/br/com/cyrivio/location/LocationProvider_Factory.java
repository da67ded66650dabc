/*
 * Creates LocationProvider objects from two dependencies, a Context and a
 * FusedLocationProviderClient, each taken from its own provider. get resolves both on every call
 * and hands them to newInstance, which calls the constructor directly. The two create overloads
 * differ only in whether the providers must be wrapped first.
 */
package br.com.cyrivio.location;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class LocationProvider_Factory implements Factory<LocationProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<FusedLocationProviderClient> fusedLocationClientProvider;

  public LocationProvider_Factory(Provider<Context> contextProvider,
      Provider<FusedLocationProviderClient> fusedLocationClientProvider) {
    this.contextProvider = contextProvider;
    this.fusedLocationClientProvider = fusedLocationClientProvider;
  }

  @Override
  public LocationProvider get() {
    // The context provider is queried before the fused-client provider, which matches the
    // constructor's argument order.
    return newInstance(contextProvider.get(), fusedLocationClientProvider.get());
  }

  public static LocationProvider_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<FusedLocationProviderClient> fusedLocationClientProvider) {
    // Each javax.inject provider is adapted separately with Providers.asDaggerProvider before it
    // is stored.
    return new LocationProvider_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(fusedLocationClientProvider));
  }

  public static LocationProvider_Factory create(Provider<Context> contextProvider,
      Provider<FusedLocationProviderClient> fusedLocationClientProvider) {
    return new LocationProvider_Factory(contextProvider, fusedLocationClientProvider);
  }

  public static LocationProvider newInstance(Context context,
      FusedLocationProviderClient fusedLocationClient) {
    return new LocationProvider(context, fusedLocationClient);
  }
}
