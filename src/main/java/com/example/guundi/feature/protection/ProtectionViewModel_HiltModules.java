/*
 * Puts ProtectionViewModel into Dagger's class-keyed maps twice under the same key: once as the
 * injected ViewModel through BindsModule, and once as a boolean flag through KeyModule.
 */
package com.example.guundi.feature.protection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProtectionViewModel_HiltModules {
  private ProtectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(ProtectionViewModel.class)
    public abstract ViewModel binds(ProtectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The key is kept as a class name string, so ProtectionViewModel need not be loaded just to
     * build the map.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(ProtectionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
