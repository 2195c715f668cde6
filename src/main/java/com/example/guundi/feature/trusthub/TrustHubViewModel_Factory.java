/*
 * Creates TrustHubViewModel instances from a GuundiApi provider and a SessionManager provider.
 * Both are resolved only inside get and handed to the constructor through newInstance.
 */
package com.example.guundi.feature.trusthub;

import com.example.guundi.core.data.local.manager.SessionManager;
import com.example.guundi.data.remote.GuundiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrustHubViewModel_Factory implements Factory<TrustHubViewModel> {
  private final Provider<GuundiApi> apiProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public TrustHubViewModel_Factory(Provider<GuundiApi> apiProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.apiProvider = apiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  /**
   * A new view model is built on every call. The two providers are read in constructor order, api
   * first.
   */
  @Override
  public TrustHubViewModel get() {
    return newInstance(apiProvider.get(), sessionManagerProvider.get());
  }

  public static TrustHubViewModel_Factory create(Provider<GuundiApi> apiProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new TrustHubViewModel_Factory(apiProvider, sessionManagerProvider);
  }

  /**
   * Lets a caller that already holds both dependencies construct the view model without providers.
   */
  public static TrustHubViewModel newInstance(GuundiApi api, SessionManager sessionManager) {
    return new TrustHubViewModel(api, sessionManager);
  }
}
