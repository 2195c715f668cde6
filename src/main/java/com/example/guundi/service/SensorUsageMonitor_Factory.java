/*
 * Builds SensorUsageMonitor objects from a Context, a SessionManager and a FloatingOverlayManager,
 * all resolved from providers when get runs. The monitor receives its overlay manager through the
 * constructor. The services in this package receive theirs by field injection, and each path reads
 * from its own provider.
 */
package com.example.guundi.service;

import android.content.Context;

import com.example.guundi.core.data.local.manager.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SensorUsageMonitor_Factory implements Factory<SensorUsageMonitor> {
  private final Provider<Context> contextProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<FloatingOverlayManager> overlayManagerProvider;

  public SensorUsageMonitor_Factory(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<FloatingOverlayManager> overlayManagerProvider) {
    this.contextProvider = contextProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.overlayManagerProvider = overlayManagerProvider;
  }

  /**
   * Resolves context, session manager and overlay manager in that order, and builds a new monitor
   * on each call.
   */
  @Override
  public SensorUsageMonitor get() {
    return newInstance(contextProvider.get(), sessionManagerProvider.get(), overlayManagerProvider.get());
  }

  public static SensorUsageMonitor_Factory create(Provider<Context> contextProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<FloatingOverlayManager> overlayManagerProvider) {
    return new SensorUsageMonitor_Factory(contextProvider, sessionManagerProvider, overlayManagerProvider);
  }

  /**
   * Called with ready values, this skips the providers entirely. The argument order mirrors the
   * constructor.
   */
  public static SensorUsageMonitor newInstance(Context context, SessionManager sessionManager,
      FloatingOverlayManager overlayManager) {
    return new SensorUsageMonitor(context, sessionManager, overlayManager);
  }
}
