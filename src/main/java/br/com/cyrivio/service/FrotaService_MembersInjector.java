/*
 * Fills the api, locationProvider and prefs fields of an existing FrotaService from three held
 * providers. injectMembers pulls one value from each provider and writes it through the matching
 * static setter, and each setter can also be called alone to set one field. The fields are
 * assigned directly, so they must be non-private and visible in this package.
 */
package br.com.cyrivio.service;

import br.com.cyrivio.data.prefs.AppPreferences;
import br.com.cyrivio.data.remote.ApiClient;
import br.com.cyrivio.location.LocationProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class FrotaService_MembersInjector implements MembersInjector<FrotaService> {
  private final Provider<ApiClient> apiProvider;

  private final Provider<LocationProvider> locationProvider;

  private final Provider<AppPreferences> prefsProvider;

  public FrotaService_MembersInjector(Provider<ApiClient> apiProvider,
      Provider<LocationProvider> locationProvider, Provider<AppPreferences> prefsProvider) {
    this.apiProvider = apiProvider;
    this.locationProvider = locationProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<FrotaService> create(Provider<ApiClient> apiProvider,
      Provider<LocationProvider> locationProvider, Provider<AppPreferences> prefsProvider) {
    return new FrotaService_MembersInjector(apiProvider, locationProvider, prefsProvider);
  }

  public static MembersInjector<FrotaService> create(
      javax.inject.Provider<ApiClient> apiProvider,
      javax.inject.Provider<LocationProvider> locationProvider,
      javax.inject.Provider<AppPreferences> prefsProvider) {
    return new FrotaService_MembersInjector(Providers.asDaggerProvider(apiProvider), Providers.asDaggerProvider(locationProvider), Providers.asDaggerProvider(prefsProvider));
  }

  @Override
  public void injectMembers(FrotaService instance) {
    // Fields are set in the order api, location, prefs. Each provider is queried once per
    // injectMembers call, so an unscoped provider gives each service its own objects.
    injectApi(instance, apiProvider.get());
    injectLocationProvider(instance, locationProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  /**
   * Overwrites any value already in the field, and passing null stores null.
   */
  public static void injectApi(FrotaService instance, ApiClient api) {
    instance.api = api;
  }

  public static void injectLocationProvider(FrotaService instance,
      LocationProvider locationProvider) {
    instance.locationProvider = locationProvider;
  }

  public static void injectPrefs(FrotaService instance, AppPreferences prefs) {
    instance.prefs = prefs;
  }
}
