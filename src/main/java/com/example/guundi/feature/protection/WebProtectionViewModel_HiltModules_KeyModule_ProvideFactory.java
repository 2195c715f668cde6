/*
 * Presents WebProtectionViewModel_HiltModules.KeyModule.provide() as a Dagger Factory of Boolean.
 * create() hands out one shared instance, since the factory holds no state.
 */
package com.example.guundi.feature.protection;

import dagger.internal.Factory;

public final class WebProtectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the always-true primitive result for Factory<Boolean>.
    return provide();
  }

  public static WebProtectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WebProtectionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final WebProtectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WebProtectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
