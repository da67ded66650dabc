/*
 * Creates MainViewModel instances by taking a Context, a reading repository, app preferences and a
 * pothole camera from four stored providers and passing them to the view model constructor. A
 * create overload builds the factory and converts javax.inject providers when needed, and get
 * assembles a fresh instance on each call.
 */
package br.com.cyrivio.ui.main;

import android.content.Context;

import br.com.cyrivio.camera.PotholeCamera;
import br.com.cyrivio.data.prefs.AppPreferences;
import br.com.cyrivio.domain.repository.ReadingRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ReadingRepository> repositoryProvider;

  private final Provider<AppPreferences> prefsProvider;

  private final Provider<PotholeCamera> cameraProvider;

  /**
   * Providers are stored but not resolved, so no dependency is created until get runs.
   */
  public MainViewModel_Factory(Provider<Context> contextProvider,
      Provider<ReadingRepository> repositoryProvider, Provider<AppPreferences> prefsProvider,
      Provider<PotholeCamera> cameraProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
    this.cameraProvider = cameraProvider;
  }

  @Override
  public MainViewModel get() {
    // Fetches all four dependencies in the order newInstance expects, every time get is called.
    return newInstance(contextProvider.get(), repositoryProvider.get(), prefsProvider.get(), cameraProvider.get());
  }

  public static MainViewModel_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<ReadingRepository> repositoryProvider,
      javax.inject.Provider<AppPreferences> prefsProvider,
      javax.inject.Provider<PotholeCamera> cameraProvider) {
    // Wraps each of the four javax.inject providers so the stored fields all have Dagger's
    // Provider type.
    return new MainViewModel_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(prefsProvider), Providers.asDaggerProvider(cameraProvider));
  }

  public static MainViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ReadingRepository> repositoryProvider, Provider<AppPreferences> prefsProvider,
      Provider<PotholeCamera> cameraProvider) {
    return new MainViewModel_Factory(contextProvider, repositoryProvider, prefsProvider, cameraProvider);
  }

  /**
   * Bypasses the providers, and the caller passes all four dependencies directly.
   */
  public static MainViewModel newInstance(Context context, ReadingRepository repository,
      AppPreferences prefs, PotholeCamera camera) {
    return new MainViewModel(context, repository, prefs, camera);
  }
}
