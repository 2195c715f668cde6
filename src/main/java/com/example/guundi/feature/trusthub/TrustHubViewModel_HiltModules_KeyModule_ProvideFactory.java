/*
 * Exposes KeyModule.provide as a Factory<Boolean>, so every get returns the true from
 * TrustHubViewModel_HiltModules.KeyModule, boxed.
 */
package com.example.guundi.feature.trusthub;

import dagger.internal.Factory;

public final class TrustHubViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TrustHubViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TrustHubViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The single shared instance is created when this holder class is first initialized, on the
   * first create call, and is reused after that.
   */
  private static final class InstanceHolder {
    private static final TrustHubViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TrustHubViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
