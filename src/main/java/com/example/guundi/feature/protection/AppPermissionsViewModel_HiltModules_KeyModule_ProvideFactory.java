/*
 * Adapts AppPermissionsViewModel_HiltModules.KeyModule.provide() to Dagger's Factory interface.
 * create() always returns one shared instance, which is enough because the factory holds no state.
 */
package com.example.guundi.feature.protection;

import dagger.internal.Factory;

public final class AppPermissionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppPermissionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppPermissionsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on the first access to INSTANCE, which gives lazy, once-only
   * creation without explicit locking.
   */
  private static final class InstanceHolder {
    private static final AppPermissionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppPermissionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
