/*
 * Base class for FrotaService that fills its @Inject fields from the service's Dagger component.
 * onCreate injects before LifecycleService.onCreate runs. inject(), generatedComponent() and
 * componentManager() all share one ServiceComponentManager, created on first use.
 */
package br.com.cyrivio.service;

import androidx.annotation.CallSuper;
import androidx.lifecycle.LifecycleService;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/** Hand-written equivalent of Hilt's generated service base class (here for a LifecycleService). */
public abstract class Hilt_FrotaService extends LifecycleService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;
  private final Object componentManagerLock = new Object();
  /**
   * Turns every inject() call after the first into a no-op.
   */
  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    // Fields are injected before the LifecycleService lifecycle starts, so the subclass's onCreate
    // code after super can use them.
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked: the volatile read skips locking once the manager exists, and the lock
    // ensures racing threads create only one.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((FrotaService_GeneratedInjector) this.generatedComponent()).injectFrotaService(UnsafeCasts.<FrotaService>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }
}
