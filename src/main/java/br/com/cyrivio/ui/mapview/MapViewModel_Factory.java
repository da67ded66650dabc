/*
 * Builds MapViewModel instances for Dagger from five providers: application context, API client,
 * reading repository, fused location client and preferences. The constructor only stores the
 * providers. Nothing is resolved until get(), which pulls one value from each provider and passes
 * them to newInstance in the MapViewModel constructor's order. The two create overloads differ
 * only in accepting javax.inject or Dagger providers; the javax.inject ones are wrapped first.
 */
package br.com.cyrivio.ui.mapview;

import android.content.Context;

import br.com.cyrivio.data.prefs.AppPreferences;
import br.com.cyrivio.data.remote.ApiClient;
import br.com.cyrivio.domain.repository.ReadingRepository;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MapViewModel_Factory implements Factory<MapViewModel> {
  /**
   * Each provider field is final and read only in get(), so no dependency is resolved when the
   * factory is built.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<ApiClient> apiProvider;

  private final Provider<ReadingRepository> repositoryProvider;

  private final Provider<FusedLocationProviderClient> fusedProvider;

  private final Provider<AppPreferences> prefsProvider;

  public MapViewModel_Factory(Provider<Context> appContextProvider,
      Provider<ApiClient> apiProvider, Provider<ReadingRepository> repositoryProvider,
      Provider<FusedLocationProviderClient> fusedProvider,
      Provider<AppPreferences> prefsProvider) {
    this.appContextProvider = appContextProvider;
    this.apiProvider = apiProvider;
    this.repositoryProvider = repositoryProvider;
    this.fusedProvider = fusedProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public MapViewModel get() {
    // Every call resolves all five providers again and constructs a new MapViewModel, so each
    // request yields a separate view model.
    return newInstance(appContextProvider.get(), apiProvider.get(), repositoryProvider.get(), fusedProvider.get(), prefsProvider.get());
  }

  public static MapViewModel_Factory create(
      javax.inject.Provider<Context> appContextProvider,
      javax.inject.Provider<ApiClient> apiProvider,
      javax.inject.Provider<ReadingRepository> repositoryProvider,
      javax.inject.Provider<FusedLocationProviderClient> fusedProvider,
      javax.inject.Provider<AppPreferences> prefsProvider) {
    // Providers.asDaggerProvider adapts each javax.inject provider, letting both overloads share
    // one constructor.
    return new MapViewModel_Factory(Providers.asDaggerProvider(appContextProvider), Providers.asDaggerProvider(apiProvider), Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(fusedProvider), Providers.asDaggerProvider(prefsProvider));
  }

  public static MapViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<ApiClient> apiProvider, Provider<ReadingRepository> repositoryProvider,
      Provider<FusedLocationProviderClient> fusedProvider,
      Provider<AppPreferences> prefsProvider) {
    return new MapViewModel_Factory(appContextProvider, apiProvider, repositoryProvider, fusedProvider, prefsProvider);
  }

  /**
   * Takes already-resolved dependencies, so a view model can be built directly without any
   * providers.
   */
  public static MapViewModel newInstance(Context appContext, ApiClient api,
      ReadingRepository repository, FusedLocationProviderClient fused, AppPreferences prefs) {
    return new MapViewModel(appContext, api, repository, fused, prefs);
  }
}
