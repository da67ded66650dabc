/*
 * Supplies the ComfortReadingDao binding by fetching an AppDatabase from the held provider and
 * handing it to AppModule.INSTANCE.provideDao. get repeats both steps on every call.
 */
package br.com.cyrivio.di;

import br.com.cyrivio.data.local.AppDatabase;
import br.com.cyrivio.data.local.dao.ComfortReadingDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AppModule_ProvideDaoFactory implements Factory<ComfortReadingDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ComfortReadingDao get() {
    return provideDao(dbProvider.get());
  }

  /**
   * Wraps a javax.inject provider in Dagger's provider type, so both create overloads reach the
   * same constructor.
   */
  public static AppModule_ProvideDaoFactory create(javax.inject.Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideDaoFactory(Providers.asDaggerProvider(dbProvider));
  }

  public static AppModule_ProvideDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideDaoFactory(dbProvider);
  }

  public static ComfortReadingDao provideDao(AppDatabase db) {
    // If the module method returns null, checkNotNullFromProvides throws instead of letting null
    // reach the caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDao(db));
  }
}
