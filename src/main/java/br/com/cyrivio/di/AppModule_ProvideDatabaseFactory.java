/*
 * Factory that a Dagger component calls to get AppDatabase. get() reads a Context from its
 * provider and passes it to the static provideDatabase. The static create overloads let callers
 * pass either provider type.
 */
package br.com.cyrivio.di;

import android.content.Context;

import br.com.cyrivio.data.local.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Hands the Context to AppModule.INSTANCE, which builds the Room database; the component keeps the
 * single instance because the binding is @Singleton.
 */
public final class AppModule_ProvideDatabaseFactory implements Factory<AppDatabase> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  /**
   * Adapts a javax.inject.Provider to Dagger's own Provider type before building the factory.
   */
  public static AppModule_ProvideDatabaseFactory create(javax.inject.Provider<Context> contextProvider) {
    return new AppModule_ProvideDatabaseFactory(Providers.asDaggerProvider(contextProvider));
  }

  public static AppModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideDatabaseFactory(contextProvider);
  }

  public static AppDatabase provideDatabase(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, since a
    // non-@Nullable @Provides method may not produce null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDatabase(context));
  }
}
