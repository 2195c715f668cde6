/*
 * Produces HomeViewModel instances for Dagger from providers of ScanHistoryManager and
 * SessionManager. Building the factory only captures the providers. Both are resolved inside
 * get(), and the results go straight to newInstance(), which can also be called directly with
 * managers that are already built.
 */
package com.example.guundi.feature.home;

import com.example.guundi.core.data.local.manager.ScanHistoryManager;
import com.example.guundi.core.data.local.manager.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<ScanHistoryManager> scanHistoryManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public HomeViewModel_Factory(Provider<ScanHistoryManager> scanHistoryManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.scanHistoryManagerProvider = scanHistoryManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public HomeViewModel get() {
    // The scan history manager is resolved before the session manager, matching the HomeViewModel
    // constructor's parameter order; every call builds a new view model.
    return newInstance(scanHistoryManagerProvider.get(), sessionManagerProvider.get());
  }

  public static HomeViewModel_Factory create(
      Provider<ScanHistoryManager> scanHistoryManagerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new HomeViewModel_Factory(scanHistoryManagerProvider, sessionManagerProvider);
  }

  public static HomeViewModel newInstance(ScanHistoryManager scanHistoryManager,
      SessionManager sessionManager) {
    return new HomeViewModel(scanHistoryManager, sessionManager);
  }
}
