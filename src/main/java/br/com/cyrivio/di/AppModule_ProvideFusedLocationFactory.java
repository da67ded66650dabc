/*
 * Supplies the FusedLocationProviderClient binding. get pulls a Context from the held provider and
 * passes it to AppModule.INSTANCE.provideFusedLocation, so the module is asked for a client on
 * every call unless the graph scopes this factory.
 */
package br.com.cyrivio.di;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AppModule_ProvideFusedLocationFactory implements Factory<FusedLocationProviderClient> {
  private final Provider<Context> ctxProvider;

  public AppModule_ProvideFusedLocationFactory(Provider<Context> ctxProvider) {
    this.ctxProvider = ctxProvider;
  }

  @Override
  public FusedLocationProviderClient get() {
    return provideFusedLocation(ctxProvider.get());
  }

  public static AppModule_ProvideFusedLocationFactory create(javax.inject.Provider<Context> ctxProvider) {
    return new AppModule_ProvideFusedLocationFactory(Providers.asDaggerProvider(ctxProvider));
  }

  public static AppModule_ProvideFusedLocationFactory create(Provider<Context> ctxProvider) {
    return new AppModule_ProvideFusedLocationFactory(ctxProvider);
  }

  /**
   * Static entry point that works without a factory instance. checkNotNullFromProvides turns a
   * null from the module into an exception rather than passing it on to the consumer.
   */
  public static FusedLocationProviderClient provideFusedLocation(Context ctx) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFusedLocation(ctx));
  }
}
