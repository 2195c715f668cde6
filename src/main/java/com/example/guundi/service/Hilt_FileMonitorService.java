/*
 * The superclass that Hilt's Gradle plugin would give FileMonitorService: when the system creates the
 * service, onCreate injects its fields through ServiceC before the subclass's own onCreate body.
 */
package com.example.guundi.service;

import android.app.Service;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_FileMonitorService extends Service implements GeneratedComponentManagerHolder {
  /**
   * Volatile, so a thread that reads a non-null manager outside the lock also sees it fully built.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes first, so the fields are set by the time a subclass's super.onCreate() call
    // returns; an override that skips that call leaves them unset.
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // Second check under the lock: a thread that waited here reuses the manager another thread
        // just built, so the instance keeps a single manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      // Set before injecting, so a repeated call to inject does nothing.
      injected = true;
      ((FileMonitorService_GeneratedInjector) this.generatedComponent()).injectFileMonitorService(UnsafeCasts.<FileMonitorService>unsafeCast(this));
    }
  }
}
