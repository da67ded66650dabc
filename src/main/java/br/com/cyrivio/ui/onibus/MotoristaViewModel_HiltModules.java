/*
 * Registers MotoristaViewModel with Hilt's view-model map. BindsModule exposes the instance as a
 * ViewModel under a lazy class key. KeyModule puts a true value under that same key into the key
 * set that lists the view models Hilt may create.
 */
package br.com.cyrivio.ui.onibus;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MotoristaViewModel_HiltModules {
  private MotoristaViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MotoristaViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MotoristaViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MotoristaViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
