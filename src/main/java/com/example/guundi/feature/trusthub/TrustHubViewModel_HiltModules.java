/*
 * Connects TrustHubViewModel to Hilt's view model lookup through two Dagger modules keyed by the
 * same class: BindsModule maps the key to the view model binding, and KeyModule maps it to true.
 * The private constructors keep the holder class and both modules from being instantiated, so they
 * are used only through their annotations and static method.
 */
package com.example.guundi.feature.trusthub;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TrustHubViewModel_HiltModules {
  private TrustHubViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(TrustHubViewModel.class)
    public abstract ViewModel binds(TrustHubViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(TrustHubViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
