/*
 * Builds UploadWorker objects by pairing the Context and WorkerParameters supplied at run time
 * with a DAO, preferences and API client fetched from stored providers. Callers get a factory from
 * one of the create overloads, then call get once per worker.
 */
package br.com.cyrivio.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import br.com.cyrivio.data.local.dao.ComfortReadingDao;
import br.com.cyrivio.data.prefs.AppPreferences;
import br.com.cyrivio.data.remote.ApiClient;

import dagger.internal.Provider;
import dagger.internal.Providers;

public final class UploadWorker_Factory {
  private final Provider<ComfortReadingDao> daoProvider;

  private final Provider<AppPreferences> prefsProvider;

  private final Provider<ApiClient> apiProvider;

  public UploadWorker_Factory(Provider<ComfortReadingDao> daoProvider,
      Provider<AppPreferences> prefsProvider, Provider<ApiClient> apiProvider) {
    this.daoProvider = daoProvider;
    this.prefsProvider = prefsProvider;
    this.apiProvider = apiProvider;
  }

  /**
   * Each call asks every provider again, so whether the DAO, preferences or client are shared
   * between workers depends on how those providers are scoped.
   */
  public UploadWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, daoProvider.get(), prefsProvider.get(), apiProvider.get());
  }

  /**
   * Adapts javax.inject providers to Dagger's own Provider type before storing them.
   */
  public static UploadWorker_Factory create(javax.inject.Provider<ComfortReadingDao> daoProvider,
      javax.inject.Provider<AppPreferences> prefsProvider,
      javax.inject.Provider<ApiClient> apiProvider) {
    return new UploadWorker_Factory(Providers.asDaggerProvider(daoProvider), Providers.asDaggerProvider(prefsProvider), Providers.asDaggerProvider(apiProvider));
  }

  public static UploadWorker_Factory create(Provider<ComfortReadingDao> daoProvider,
      Provider<AppPreferences> prefsProvider, Provider<ApiClient> apiProvider) {
    return new UploadWorker_Factory(daoProvider, prefsProvider, apiProvider);
  }

  /**
   * Skips the providers entirely, and all five arguments go straight to the UploadWorker
   * constructor.
   */
  public static UploadWorker newInstance(Context appContext, WorkerParameters params,
      ComfortReadingDao dao, AppPreferences prefs, ApiClient api) {
    return new UploadWorker(appContext, params, dao, prefs, api);
  }
}
