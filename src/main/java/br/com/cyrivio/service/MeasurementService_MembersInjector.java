/*
 * Populates six fields of a MeasurementService: sensor collector, location provider, comfort
 * algorithm, reading repository, preferences and camera, each from a provider captured at
 * construction. injectMembers resolves each provider once and passes the value to a static
 * per-field setter, which assigns it directly to the service. Because the assignment is direct,
 * those fields must be visible in this package, and injection replaces whatever they held. The
 * static setters also let a caller set a single field without building an injector.
 */
package br.com.cyrivio.service;

import br.com.cyrivio.camera.PotholeCamera;
import br.com.cyrivio.data.prefs.AppPreferences;
import br.com.cyrivio.domain.repository.ReadingRepository;
import br.com.cyrivio.location.LocationProvider;
import br.com.cyrivio.sensors.ComfortAlgorithm;
import br.com.cyrivio.sensors.SensorDataCollector;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MeasurementService_MembersInjector implements MembersInjector<MeasurementService> {
  /**
   * There is one provider per injected field. Each is stored unchanged and is only queried when
   * injectMembers runs.
   */
  private final Provider<SensorDataCollector> sensorCollectorProvider;

  private final Provider<LocationProvider> locationProvider;

  private final Provider<ComfortAlgorithm> algorithmProvider;

  private final Provider<ReadingRepository> repositoryProvider;

  private final Provider<AppPreferences> prefsProvider;

  private final Provider<PotholeCamera> cameraProvider;

  public MeasurementService_MembersInjector(Provider<SensorDataCollector> sensorCollectorProvider,
      Provider<LocationProvider> locationProvider, Provider<ComfortAlgorithm> algorithmProvider,
      Provider<ReadingRepository> repositoryProvider, Provider<AppPreferences> prefsProvider,
      Provider<PotholeCamera> cameraProvider) {
    this.sensorCollectorProvider = sensorCollectorProvider;
    this.locationProvider = locationProvider;
    this.algorithmProvider = algorithmProvider;
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
    this.cameraProvider = cameraProvider;
  }

  public static MembersInjector<MeasurementService> create(
      Provider<SensorDataCollector> sensorCollectorProvider,
      Provider<LocationProvider> locationProvider, Provider<ComfortAlgorithm> algorithmProvider,
      Provider<ReadingRepository> repositoryProvider, Provider<AppPreferences> prefsProvider,
      Provider<PotholeCamera> cameraProvider) {
    return new MeasurementService_MembersInjector(sensorCollectorProvider, locationProvider, algorithmProvider, repositoryProvider, prefsProvider, cameraProvider);
  }

  /**
   * Overload for javax.inject providers. Each of the six is adapted with
   * Providers.asDaggerProvider, in the same argument order as the constructor.
   */
  public static MembersInjector<MeasurementService> create(
      javax.inject.Provider<SensorDataCollector> sensorCollectorProvider,
      javax.inject.Provider<LocationProvider> locationProvider,
      javax.inject.Provider<ComfortAlgorithm> algorithmProvider,
      javax.inject.Provider<ReadingRepository> repositoryProvider,
      javax.inject.Provider<AppPreferences> prefsProvider,
      javax.inject.Provider<PotholeCamera> cameraProvider) {
    return new MeasurementService_MembersInjector(Providers.asDaggerProvider(sensorCollectorProvider), Providers.asDaggerProvider(locationProvider), Providers.asDaggerProvider(algorithmProvider), Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(prefsProvider), Providers.asDaggerProvider(cameraProvider));
  }

  /**
   * Providers are resolved in the listed order. If one throws, fields set earlier stay assigned
   * and the later ones are left untouched.
   */
  @Override
  public void injectMembers(MeasurementService instance) {
    injectSensorCollector(instance, sensorCollectorProvider.get());
    injectLocationProvider(instance, locationProvider.get());
    injectAlgorithm(instance, algorithmProvider.get());
    // The repository is requested as the ReadingRepository interface, so the object placed here
    // depends on how the graph binds that type.
    injectRepository(instance, repositoryProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectCamera(instance, cameraProvider.get());
  }

  public static void injectSensorCollector(MeasurementService instance,
      SensorDataCollector sensorCollector) {
    instance.sensorCollector = sensorCollector;
  }

  public static void injectLocationProvider(MeasurementService instance,
      LocationProvider locationProvider) {
    instance.locationProvider = locationProvider;
  }

  public static void injectAlgorithm(MeasurementService instance, ComfortAlgorithm algorithm) {
    instance.algorithm = algorithm;
  }

  public static void injectRepository(MeasurementService instance, ReadingRepository repository) {
    instance.repository = repository;
  }

  public static void injectPrefs(MeasurementService instance, AppPreferences prefs) {
    instance.prefs = prefs;
  }

  /**
   * Like the other setters, this writes the argument without checks, so a null camera is stored as
   * null.
   */
  public static void injectCamera(MeasurementService instance, PotholeCamera camera) {
    instance.camera = camera;
  }
}
