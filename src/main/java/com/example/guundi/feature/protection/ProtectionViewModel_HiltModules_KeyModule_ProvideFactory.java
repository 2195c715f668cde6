/*
 * Exposes ProtectionViewModel_HiltModules.KeyModule.provide() as a Dagger Factory of Boolean
 * through one shared, stateless instance.
 */
package com.example.guundi.feature.protection;

import dagger.internal.Factory;

public final class ProtectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProtectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the same object, which the holder class creates lazily on first use.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProtectionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ProtectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProtectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
