/*
 * Builds ScannerViewModel instances by holding one Provider per constructor dependency and asking
 * each for a value only when get is called. A request goes through get, which resolves all five
 * providers in constructor order. It then calls newInstance, which passes the resolved values
 * straight to the ScannerViewModel constructor. The factory keeps no state beyond the providers,
 * so every get call yields a new view model. Whether the dependencies themselves are shared
 * between view models depends on how their providers are bound.
 */
package com.example.guundi.feature.scanner;

import com.example.guundi.core.data.local.dao.MalwareDao;
import com.example.guundi.core.data.local.manager.ScanHistoryManager;
import com.example.guundi.core.util.ApkAnalyzer;
import com.example.guundi.core.util.AppScanner;
import com.example.guundi.data.remote.GuundiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScannerViewModel_Factory implements Factory<ScannerViewModel> {
  /**
   * Providers are stored rather than resolved here, so no dependency is created until a view model
   * is requested.
   */
  private final Provider<MalwareDao> malwareDaoProvider;

  private final Provider<ScanHistoryManager> scanHistoryManagerProvider;

  private final Provider<AppScanner> appScannerProvider;

  private final Provider<ApkAnalyzer> apkAnalyzerProvider;

  private final Provider<GuundiApi> guundiApiProvider;

  public ScannerViewModel_Factory(Provider<MalwareDao> malwareDaoProvider,
      Provider<ScanHistoryManager> scanHistoryManagerProvider,
      Provider<AppScanner> appScannerProvider, Provider<ApkAnalyzer> apkAnalyzerProvider,
      Provider<GuundiApi> guundiApiProvider) {
    this.malwareDaoProvider = malwareDaoProvider;
    this.scanHistoryManagerProvider = scanHistoryManagerProvider;
    this.appScannerProvider = appScannerProvider;
    this.apkAnalyzerProvider = apkAnalyzerProvider;
    this.guundiApiProvider = guundiApiProvider;
  }

  /**
   * Each call resolves all five providers again. The values must follow the ScannerViewModel
   * constructor order, because newInstance forwards them by position.
   */
  @Override
  public ScannerViewModel get() {
    return newInstance(malwareDaoProvider.get(), scanHistoryManagerProvider.get(), appScannerProvider.get(), apkAnalyzerProvider.get(), guundiApiProvider.get());
  }

  public static ScannerViewModel_Factory create(Provider<MalwareDao> malwareDaoProvider,
      Provider<ScanHistoryManager> scanHistoryManagerProvider,
      Provider<AppScanner> appScannerProvider, Provider<ApkAnalyzer> apkAnalyzerProvider,
      Provider<GuundiApi> guundiApiProvider) {
    return new ScannerViewModel_Factory(malwareDaoProvider, scanHistoryManagerProvider, appScannerProvider, apkAnalyzerProvider, guundiApiProvider);
  }

  /**
   * Static, so a caller holding already resolved values can build the view model without going
   * through the providers.
   */
  public static ScannerViewModel newInstance(MalwareDao malwareDao,
      ScanHistoryManager scanHistoryManager, AppScanner appScanner, ApkAnalyzer apkAnalyzer,
      GuundiApi guundiApi) {
    return new ScannerViewModel(malwareDao, scanHistoryManager, appScanner, apkAnalyzer, guundiApi);
  }
}
