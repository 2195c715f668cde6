/*
 * Registers AppPermissionsViewModel in two Dagger map multibindings keyed by its class.
 * BindsModule binds the injected view model as a ViewModel, and KeyModule binds a boolean flag
 * under the same key.
 */
package com.example.guundi.feature.protection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppPermissionsViewModel_HiltModules {
  private AppPermissionsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(AppPermissionsViewModel.class)
    public abstract ViewModel binds(AppPermissionsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(AppPermissionsViewModel.class)
    public static boolean provide() {
      // Always true; the key, not the value, carries the information.
      return true;
    }
  }
}
