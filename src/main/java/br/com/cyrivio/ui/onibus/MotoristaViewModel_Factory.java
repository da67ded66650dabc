/*
 * Builds MotoristaViewModel instances for Dagger from providers of a context, preferences and an
 * API client. The constructor only stores the providers, and get() resolves each one and forwards
 * the values to newInstance. The create overload that takes javax.inject providers wraps them
 * first, while the other passes Dagger providers through unchanged.
 */
package br.com.cyrivio.ui.onibus;

import android.content.Context;

import br.com.cyrivio.data.prefs.AppPreferences;
import br.com.cyrivio.data.remote.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MotoristaViewModel_Factory implements Factory<MotoristaViewModel> {
  /**
   * Providers are kept unresolved until get(), so building the factory has no side effects on its
   * dependencies.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AppPreferences> prefsProvider;

  private final Provider<ApiClient> apiProvider;

  public MotoristaViewModel_Factory(Provider<Context> contextProvider,
      Provider<AppPreferences> prefsProvider, Provider<ApiClient> apiProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public MotoristaViewModel get() {
    // Every call resolves all three providers and builds a new MotoristaViewModel. Arguments
    // follow the constructor's order: context, prefs, api.
    return newInstance(contextProvider.get(), prefsProvider.get(), apiProvider.get());
  }

  public static MotoristaViewModel_Factory create(
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AppPreferences> prefsProvider,
      javax.inject.Provider<ApiClient> apiProvider) {
    // Each javax.inject provider is adapted with Providers.asDaggerProvider before reaching the
    // shared constructor.
    return new MotoristaViewModel_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(prefsProvider), Providers.asDaggerProvider(apiProvider));
  }

  public static MotoristaViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AppPreferences> prefsProvider, Provider<ApiClient> apiProvider) {
    return new MotoristaViewModel_Factory(contextProvider, prefsProvider, apiProvider);
  }

  public static MotoristaViewModel newInstance(Context context, AppPreferences prefs,
      ApiClient api) {
    return new MotoristaViewModel(context, prefs, api);
  }
}
