/*
 * Holds two Hilt modules that together register FrotaViewModel: one binds it into the ViewModel
 * map, and the other adds its class key to the key set.
 */
package br.com.cyrivio.ui.frota;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FrotaViewModel_HiltModules {
  private FrotaViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FrotaViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FrotaViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the presence of the key matters, and the returned value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(FrotaViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
