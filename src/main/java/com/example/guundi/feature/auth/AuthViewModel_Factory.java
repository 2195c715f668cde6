/*
 * Builds AuthViewModel instances for Dagger. It holds one provider per constructor argument, and
 * get() pulls a SessionManager, a GuundiApi and a Context from them and passes them to
 * newInstance(). create() only wraps the providers, so no dependency is looked up until get() is
 * called.
 */
package com.example.guundi.feature.auth;

import android.content.Context;

import com.example.guundi.core.data.local.manager.SessionManager;
import com.example.guundi.data.remote.GuundiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<GuundiApi> apiProvider;

  private final Provider<Context> contextProvider;

  public AuthViewModel_Factory(Provider<SessionManager> sessionManagerProvider,
      Provider<GuundiApi> apiProvider, Provider<Context> contextProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthViewModel get() {
    // Each call resolves all three providers again and returns a new AuthViewModel; the argument
    // order must match the AuthViewModel constructor.
    return newInstance(sessionManagerProvider.get(), apiProvider.get(), contextProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<SessionManager> sessionManagerProvider,
      Provider<GuundiApi> apiProvider, Provider<Context> contextProvider) {
    return new AuthViewModel_Factory(sessionManagerProvider, apiProvider, contextProvider);
  }

  public static AuthViewModel newInstance(SessionManager sessionManager, GuundiApi api,
      Context context) {
    return new AuthViewModel(sessionManager, api, context);
  }
}
