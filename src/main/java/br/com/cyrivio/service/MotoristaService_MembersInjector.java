/*
 * Sets the api, locationProvider and prefs fields of a MotoristaService from three providers
 * supplied at construction. injectMembers takes one value from each provider, in that order, and
 * hands it to the matching static setter, which writes the field directly. The setters also work
 * on their own, so a caller can replace one field without touching the others.
 */
package br.com.cyrivio.service;

import br.com.cyrivio.data.prefs.AppPreferences;
import br.com.cyrivio.data.remote.ApiClient;
import br.com.cyrivio.location.LocationProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MotoristaService_MembersInjector implements MembersInjector<MotoristaService> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<LocationProvider> locationProvider;

  private final Provider<AppPreferences> prefsProvider;

  public MotoristaService_MembersInjector(Provider<ApiClient> apiProvider,
      Provider<LocationProvider> locationProvider, Provider<AppPreferences> prefsProvider) {
    this.apiProvider = apiProvider;
    this.locationProvider = locationProvider;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Takes Dagger providers as they are. The javax.inject overload below wraps each one first and
   * then reaches the same constructor.
   */
  public static MembersInjector<MotoristaService> create(Provider<ApiClient> apiProvider,
      Provider<LocationProvider> locationProvider, Provider<AppPreferences> prefsProvider) {
    return new MotoristaService_MembersInjector(apiProvider, locationProvider, prefsProvider);
  }

  public static MembersInjector<MotoristaService> create(
      javax.inject.Provider<ApiClient> apiProvider,
      javax.inject.Provider<LocationProvider> locationProvider,
      javax.inject.Provider<AppPreferences> prefsProvider) {
    return new MotoristaService_MembersInjector(Providers.asDaggerProvider(apiProvider), Providers.asDaggerProvider(locationProvider), Providers.asDaggerProvider(prefsProvider));
  }

  @Override
  public void injectMembers(MotoristaService instance) {
    // Each provider is asked once per call, so two injected services share the same object only
    // when the provider returns a shared instance.
    injectApi(instance, apiProvider.get());
    injectLocationProvider(instance, locationProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectApi(MotoristaService instance, ApiClient api) {
    instance.api = api;
  }

  public static void injectLocationProvider(MotoristaService instance,
      LocationProvider locationProvider) {
    instance.locationProvider = locationProvider;
  }

  public static void injectPrefs(MotoristaService instance, AppPreferences prefs) {
    instance.prefs = prefs;
  }
}
