/*
 * Fills five package-visible fields of an existing WebProtectionService: the URL analysis
 * repository, browser detector, overlay manager, session manager and sensor usage monitor.
 * injectMembers resolves every provider at call time and passes each value to a static setter that
 * does a single field assignment. The sensor usage monitor is itself built from a context, a
 * session manager and an overlay manager, so resolving it can create further objects. The service
 * can then hold two overlay manager references, and whether they are the same object depends on
 * how the overlay manager is bound.
 */
package com.example.guundi.service;

import com.example.guundi.core.data.local.manager.SessionManager;
import com.example.guundi.core.data.repository.UrlAnalysisRepository;
import com.example.guundi.core.util.BrowserDetector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebProtectionService_MembersInjector implements MembersInjector<WebProtectionService> {
  private final Provider<UrlAnalysisRepository> urlAnalysisRepositoryProvider;

  private final Provider<BrowserDetector> browserDetectorProvider;

  private final Provider<FloatingOverlayManager> overlayManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * This provider is resolved last in injectMembers, after the overlay manager that the monitor
   * also depends on.
   */
  private final Provider<SensorUsageMonitor> sensorUsageMonitorProvider;

  public WebProtectionService_MembersInjector(
      Provider<UrlAnalysisRepository> urlAnalysisRepositoryProvider,
      Provider<BrowserDetector> browserDetectorProvider,
      Provider<FloatingOverlayManager> overlayManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SensorUsageMonitor> sensorUsageMonitorProvider) {
    this.urlAnalysisRepositoryProvider = urlAnalysisRepositoryProvider;
    this.browserDetectorProvider = browserDetectorProvider;
    this.overlayManagerProvider = overlayManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.sensorUsageMonitorProvider = sensorUsageMonitorProvider;
  }

  public static MembersInjector<WebProtectionService> create(
      Provider<UrlAnalysisRepository> urlAnalysisRepositoryProvider,
      Provider<BrowserDetector> browserDetectorProvider,
      Provider<FloatingOverlayManager> overlayManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SensorUsageMonitor> sensorUsageMonitorProvider) {
    return new WebProtectionService_MembersInjector(urlAnalysisRepositoryProvider, browserDetectorProvider, overlayManagerProvider, sessionManagerProvider, sensorUsageMonitorProvider);
  }

  /**
   * The five assignments happen in a fixed order. A provider that throws leaves the earlier fields
   * set and the later ones unassigned.
   */
  @Override
  public void injectMembers(WebProtectionService instance) {
    injectUrlAnalysisRepository(instance, urlAnalysisRepositoryProvider.get());
    injectBrowserDetector(instance, browserDetectorProvider.get());
    injectOverlayManager(instance, overlayManagerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectSensorUsageMonitor(instance, sensorUsageMonitorProvider.get());
  }

  public static void injectUrlAnalysisRepository(WebProtectionService instance,
      UrlAnalysisRepository urlAnalysisRepository) {
    instance.urlAnalysisRepository = urlAnalysisRepository;
  }

  public static void injectBrowserDetector(WebProtectionService instance,
      BrowserDetector browserDetector) {
    instance.browserDetector = browserDetector;
  }

  public static void injectOverlayManager(WebProtectionService instance,
      FloatingOverlayManager overlayManager) {
    instance.overlayManager = overlayManager;
  }

  public static void injectSessionManager(WebProtectionService instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  /**
   * Static, so the field can be set with an already built monitor without going through a
   * provider.
   */
  public static void injectSensorUsageMonitor(WebProtectionService instance,
      SensorUsageMonitor sensorUsageMonitor) {
    instance.sensorUsageMonitor = sensorUsageMonitor;
  }
}
