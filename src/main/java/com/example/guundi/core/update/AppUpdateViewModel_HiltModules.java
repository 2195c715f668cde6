/*
 * Adds AppUpdateViewModel to two class-keyed multibinding maps. BindsModule exposes the injected
 * AppUpdateViewModel under the ViewModel type, and KeyModule contributes a constant flag under the same
 * key.
 */
package com.example.guundi.core.update;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppUpdateViewModel_HiltModules {
  private AppUpdateViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(AppUpdateViewModel.class)
    public abstract ViewModel binds(AppUpdateViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(AppUpdateViewModel.class)
    public static boolean provide() {
      // Always true; the entry exists so that the key appears in the map.
      return true;
    }
  }
}
