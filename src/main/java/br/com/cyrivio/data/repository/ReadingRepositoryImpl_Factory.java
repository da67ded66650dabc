/*
 * Builds ReadingRepositoryImpl instances for the dependency graph. get asks the held provider for
 * a ComfortReadingDao on every call and passes it to newInstance, so each call yields a new
 * repository.
 */
package br.com.cyrivio.data.repository;

import br.com.cyrivio.data.local.dao.ComfortReadingDao;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ReadingRepositoryImpl_Factory implements Factory<ReadingRepositoryImpl> {
  private final Provider<ComfortReadingDao> daoProvider;

  public ReadingRepositoryImpl_Factory(Provider<ComfortReadingDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public ReadingRepositoryImpl get() {
    // No caching happens here, so whether repositories share one DAO depends on what the supplied
    // provider returns.
    return newInstance(daoProvider.get());
  }

  public static ReadingRepositoryImpl_Factory create(
      javax.inject.Provider<ComfortReadingDao> daoProvider) {
    return new ReadingRepositoryImpl_Factory(Providers.asDaggerProvider(daoProvider));
  }

  public static ReadingRepositoryImpl_Factory create(Provider<ComfortReadingDao> daoProvider) {
    return new ReadingRepositoryImpl_Factory(daoProvider);
  }

  public static ReadingRepositoryImpl newInstance(ComfortReadingDao dao) {
    return new ReadingRepositoryImpl(dao);
  }
}
