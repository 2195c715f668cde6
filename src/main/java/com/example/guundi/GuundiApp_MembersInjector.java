/*
 * Fills GuundiApp's workerFactory field. injectMembers takes one HiltWorkerFactory from the
 * provider on each call and passes it to the static injectWorkerFactory, which only assigns the
 * field and can also be called directly.
 */
package com.example.guundi;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GuundiApp_MembersInjector implements MembersInjector<GuundiApp> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public GuundiApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<GuundiApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new GuundiApp_MembersInjector(workerFactoryProvider);
  }

  @Override
  public void injectMembers(GuundiApp instance) {
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(GuundiApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
