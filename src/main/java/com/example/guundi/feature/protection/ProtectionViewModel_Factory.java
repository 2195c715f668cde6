/*
 * Supplies ProtectionViewModel instances to Dagger from providers of SessionManager and Context.
 * The constructor or create() captures the providers, and they are resolved only inside get(),
 * which passes the results to newInstance(). newInstance() can also be called directly with
 * ready-made arguments.
 */
package com.example.guundi.feature.protection;

import android.content.Context;

import com.example.guundi.core.data.local.manager.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProtectionViewModel_Factory implements Factory<ProtectionViewModel> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Context> contextProvider;

  public ProtectionViewModel_Factory(Provider<SessionManager> sessionManagerProvider,
      Provider<Context> contextProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ProtectionViewModel get() {
    // Resolves both dependencies on each call and returns a new ProtectionViewModel.
    return newInstance(sessionManagerProvider.get(), contextProvider.get());
  }

  public static ProtectionViewModel_Factory create(
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    return new ProtectionViewModel_Factory(sessionManagerProvider, contextProvider);
  }

  public static ProtectionViewModel newInstance(SessionManager sessionManager, Context context) {
    return new ProtectionViewModel(sessionManager, context);
  }
}
