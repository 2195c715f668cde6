/*
 * Creates HistoryViewModel instances for Dagger from a single ScanHistoryManager provider. The
 * constructor or create() stores the provider, and it is consulted only inside get(), which
 * forwards the result to newInstance().
 */
package com.example.guundi.feature.history;

import com.example.guundi.core.data.local.manager.ScanHistoryManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<ScanHistoryManager> scanHistoryManagerProvider;

  public HistoryViewModel_Factory(Provider<ScanHistoryManager> scanHistoryManagerProvider) {
    this.scanHistoryManagerProvider = scanHistoryManagerProvider;
  }

  @Override
  public HistoryViewModel get() {
    // Returns a new HistoryViewModel on each call and asks the provider once per call.
    return newInstance(scanHistoryManagerProvider.get());
  }

  public static HistoryViewModel_Factory create(
      Provider<ScanHistoryManager> scanHistoryManagerProvider) {
    return new HistoryViewModel_Factory(scanHistoryManagerProvider);
  }

  public static HistoryViewModel newInstance(ScanHistoryManager scanHistoryManager) {
    return new HistoryViewModel(scanHistoryManager);
  }
}
