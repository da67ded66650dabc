/*
 * Builds StatsViewModel instances for Dagger from a single ReadingRepository provider. The
 * provider is stored at construction and resolved only in get(), which hands the repository to
 * newInstance.
 */
package br.com.cyrivio.ui.stats;

import br.com.cyrivio.domain.repository.ReadingRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class StatsViewModel_Factory implements Factory<StatsViewModel> {
  private final Provider<ReadingRepository> repositoryProvider;

  public StatsViewModel_Factory(Provider<ReadingRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public StatsViewModel get() {
    // Each call resolves the repository provider again and returns a new StatsViewModel.
    return newInstance(repositoryProvider.get());
  }

  public static StatsViewModel_Factory create(
      javax.inject.Provider<ReadingRepository> repositoryProvider) {
    // The javax.inject provider is adapted with Providers.asDaggerProvider so both create
    // overloads use one constructor.
    return new StatsViewModel_Factory(Providers.asDaggerProvider(repositoryProvider));
  }

  public static StatsViewModel_Factory create(Provider<ReadingRepository> repositoryProvider) {
    return new StatsViewModel_Factory(repositoryProvider);
  }

  public static StatsViewModel newInstance(ReadingRepository repository) {
    return new StatsViewModel(repository);
  }
}
