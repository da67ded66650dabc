/*
 * Assigns a HiltWorkerFactory and an AppPreferences into a CyriVioApp instance, pulling each value
 * from its provider at the moment of injection.
 */
package br.com.cyrivio;

import androidx.hilt.work.HiltWorkerFactory;

import br.com.cyrivio.data.prefs.AppPreferences;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

/**
 * Fills CyriVioApp's workerFactory and prefs fields by direct assignment, so both fields
 * must stay non-private.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CyriVioApp_MembersInjector implements MembersInjector<CyriVioApp> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<AppPreferences> prefsProvider;

  public CyriVioApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<AppPreferences> prefsProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.prefsProvider = prefsProvider;
  }

  // Takes Dagger's own provider type directly.
  public static MembersInjector<CyriVioApp> create(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<AppPreferences> prefsProvider) {
    return new CyriVioApp_MembersInjector(workerFactoryProvider, prefsProvider);
  }

  // An overload for javax.inject providers; each one is wrapped as a Dagger provider so both paths
  // share one constructor.
  public static MembersInjector<CyriVioApp> create(
      javax.inject.Provider<HiltWorkerFactory> workerFactoryProvider,
      javax.inject.Provider<AppPreferences> prefsProvider) {
    return new CyriVioApp_MembersInjector(Providers.asDaggerProvider(workerFactoryProvider), Providers.asDaggerProvider(prefsProvider));
  }

  @Override
  public void injectMembers(CyriVioApp instance) {
    // Calls get() on each provider on every injection, so whether the same objects are reused
    // depends on the providers' own scoping. The worker factory is assigned before prefs.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  // Static so a caller holding an already-resolved value can assign it without building this
  // injector.
  public static void injectWorkerFactory(CyriVioApp instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectPrefs(CyriVioApp instance, AppPreferences prefs) {
    instance.prefs = prefs;
  }
}
