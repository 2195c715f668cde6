/*
 * Produces FloatingOverlayManager objects from a Context and a SessionManager. Both are taken from
 * providers at the moment get is called and passed on through newInstance. Nothing is cached here,
 * so each get call constructs a new manager.
 */
package com.example.guundi.service;

import android.content.Context;

import com.example.guundi.core.data.local.manager.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FloatingOverlayManager_Factory implements Factory<FloatingOverlayManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public FloatingOverlayManager_Factory(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.contextProvider = contextProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * The context is resolved first, matching the constructor's parameter order.
   */
  @Override
  public FloatingOverlayManager get() {
    return newInstance(contextProvider.get(), sessionManagerProvider.get());
  }

  public static FloatingOverlayManager_Factory create(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new FloatingOverlayManager_Factory(contextProvider, sessionManagerProvider);
  }

  public static FloatingOverlayManager newInstance(Context context, SessionManager sessionManager) {
    return new FloatingOverlayManager(context, sessionManager);
  }
}
