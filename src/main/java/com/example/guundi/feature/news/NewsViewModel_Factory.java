/*
 * Creates NewsViewModel instances for Dagger by resolving a GuundiApi provider inside get() and
 * passing the API to newInstance(), which is the direct constructor call.
 */
package com.example.guundi.feature.news;

import com.example.guundi.data.remote.GuundiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewsViewModel_Factory implements Factory<NewsViewModel> {
  private final Provider<GuundiApi> apiProvider;

  public NewsViewModel_Factory(Provider<GuundiApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public NewsViewModel get() {
    // Nothing is cached: each call resolves the provider and returns a new view model.
    return newInstance(apiProvider.get());
  }

  public static NewsViewModel_Factory create(Provider<GuundiApi> apiProvider) {
    return new NewsViewModel_Factory(apiProvider);
  }

  public static NewsViewModel newInstance(GuundiApi api) {
    return new NewsViewModel(api);
  }
}
