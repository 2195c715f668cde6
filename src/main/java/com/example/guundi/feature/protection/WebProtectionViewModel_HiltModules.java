/*
 * Registers WebProtectionViewModel in two Dagger map multibindings under its class key.
 * BindsModule binds the injected instance as a ViewModel, and KeyModule binds a constant boolean
 * flag.
 */
package com.example.guundi.feature.protection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WebProtectionViewModel_HiltModules {
  private WebProtectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(WebProtectionViewModel.class)
    public abstract ViewModel binds(WebProtectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(WebProtectionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
