/*
 * Builds AppPermissionsViewModel instances for Dagger from three providers: a
 * SensitivePermissionScanner, a SessionManager and a Context. The constructor and create() only
 * store the providers. get() resolves all three and hands them to newInstance(), the single place
 * that calls the view model constructor. A change to that constructor's parameters must be
 * mirrored in the fields, get(), create() and newInstance().
 */
package com.example.guundi.feature.protection;

import android.content.Context;

import com.example.guundi.core.data.local.manager.SessionManager;
import com.example.guundi.core.util.SensitivePermissionScanner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppPermissionsViewModel_Factory implements Factory<AppPermissionsViewModel> {
  private final Provider<SensitivePermissionScanner> scannerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<Context> contextProvider;

  public AppPermissionsViewModel_Factory(
      Provider<SensitivePermissionScanner> scannerProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    this.scannerProvider = scannerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppPermissionsViewModel get() {
    // The argument order is scanner, session manager, context; each call yields a new instance.
    return newInstance(scannerProvider.get(), sessionManagerProvider.get(), contextProvider.get());
  }

  public static AppPermissionsViewModel_Factory create(
      Provider<SensitivePermissionScanner> scannerProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<Context> contextProvider) {
    return new AppPermissionsViewModel_Factory(scannerProvider, sessionManagerProvider, contextProvider);
  }

  public static AppPermissionsViewModel newInstance(SensitivePermissionScanner scanner,
      SessionManager sessionManager, Context context) {
    return new AppPermissionsViewModel(scanner, sessionManager, context);
  }
}
