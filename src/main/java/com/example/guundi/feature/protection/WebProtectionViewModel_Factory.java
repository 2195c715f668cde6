/*
 * Builds WebProtectionViewModel instances for Dagger from providers of BrowserDetector and
 * UrlAnalysisRepository. create() and the constructor only keep the providers, so neither
 * dependency is resolved until get() runs. get() then forwards both to newInstance(), the only
 * call to the view model constructor, which code that already holds the dependencies can call
 * directly.
 */
package com.example.guundi.feature.protection;

import com.example.guundi.core.data.repository.UrlAnalysisRepository;
import com.example.guundi.core.util.BrowserDetector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebProtectionViewModel_Factory implements Factory<WebProtectionViewModel> {
  private final Provider<BrowserDetector> browserDetectorProvider;

  private final Provider<UrlAnalysisRepository> urlAnalysisRepositoryProvider;

  public WebProtectionViewModel_Factory(Provider<BrowserDetector> browserDetectorProvider,
      Provider<UrlAnalysisRepository> urlAnalysisRepositoryProvider) {
    this.browserDetectorProvider = browserDetectorProvider;
    this.urlAnalysisRepositoryProvider = urlAnalysisRepositoryProvider;
  }

  @Override
  public WebProtectionViewModel get() {
    // The browser detector comes first and the repository second; each call yields a new view
    // model.
    return newInstance(browserDetectorProvider.get(), urlAnalysisRepositoryProvider.get());
  }

  public static WebProtectionViewModel_Factory create(
      Provider<BrowserDetector> browserDetectorProvider,
      Provider<UrlAnalysisRepository> urlAnalysisRepositoryProvider) {
    return new WebProtectionViewModel_Factory(browserDetectorProvider, urlAnalysisRepositoryProvider);
  }

  public static WebProtectionViewModel newInstance(BrowserDetector browserDetector,
      UrlAnalysisRepository urlAnalysisRepository) {
    return new WebProtectionViewModel(browserDetector, urlAnalysisRepository);
  }
}
