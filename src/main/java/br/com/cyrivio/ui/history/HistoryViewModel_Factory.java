/*
 * Produces HistoryViewModel instances from three providers holding a Context, a reading repository
 * and a data exporter, and hands each fetched value to the view model constructor. Get the factory
 * through a create overload, which accepts either Dagger or javax.inject providers, then call get
 * whenever a new view model is needed.
 */
package br.com.cyrivio.ui.history;

import android.content.Context;

import br.com.cyrivio.data.export.DataExporter;
import br.com.cyrivio.domain.repository.ReadingRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ReadingRepository> repositoryProvider;

  private final Provider<DataExporter> exporterProvider;

  public HistoryViewModel_Factory(Provider<Context> contextProvider,
      Provider<ReadingRepository> repositoryProvider, Provider<DataExporter> exporterProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.exporterProvider = exporterProvider;
  }

  @Override
  public HistoryViewModel get() {
    // Dependencies are fetched in constructor order on every call, so get builds a new
    // HistoryViewModel each time it runs.
    return newInstance(contextProvider.get(), repositoryProvider.get(), exporterProvider.get());
  }

  public static HistoryViewModel_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<ReadingRepository> repositoryProvider,
      javax.inject.Provider<DataExporter> exporterProvider) {
    // Each javax.inject provider is wrapped separately before the constructor stores it.
    return new HistoryViewModel_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(exporterProvider));
  }

  public static HistoryViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ReadingRepository> repositoryProvider, Provider<DataExporter> exporterProvider) {
    return new HistoryViewModel_Factory(contextProvider, repositoryProvider, exporterProvider);
  }

  /**
   * Direct construction path that takes ready dependencies instead of providers.
   */
  public static HistoryViewModel newInstance(Context context, ReadingRepository repository,
      DataExporter exporter) {
    return new HistoryViewModel(context, repository, exporter);
  }
}
