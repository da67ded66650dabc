/*
 * Supplies FrotaViewModel instances by taking a Context, preferences and API client from three
 * stored providers and passing them to the view model's constructor. A create overload wraps
 * javax.inject providers first if needed, and get then builds a fresh instance on every call.
 */
package br.com.cyrivio.ui.frota;

import android.content.Context;

import br.com.cyrivio.data.prefs.AppPreferences;
import br.com.cyrivio.data.remote.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class FrotaViewModel_Factory implements Factory<FrotaViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AppPreferences> prefsProvider;

  private final Provider<ApiClient> apiProvider;

  public FrotaViewModel_Factory(Provider<Context> contextProvider,
      Provider<AppPreferences> prefsProvider, Provider<ApiClient> apiProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public FrotaViewModel get() {
    // Nothing is cached here, so every get call constructs a new FrotaViewModel and fetches each
    // dependency from its provider in argument order.
    return newInstance(contextProvider.get(), prefsProvider.get(), apiProvider.get());
  }

  public static FrotaViewModel_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AppPreferences> prefsProvider,
      javax.inject.Provider<ApiClient> apiProvider) {
    return new FrotaViewModel_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(prefsProvider), Providers.asDaggerProvider(apiProvider));
  }

  public static FrotaViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AppPreferences> prefsProvider, Provider<ApiClient> apiProvider) {
    return new FrotaViewModel_Factory(contextProvider, prefsProvider, apiProvider);
  }

  /**
   * Bypasses the providers, so the caller must supply all three dependencies itself.
   */
  public static FrotaViewModel newInstance(Context context, AppPreferences prefs, ApiClient api) {
    return new FrotaViewModel(context, prefs, api);
  }
}
