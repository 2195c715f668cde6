/*
 * Supplies ChatViewModel instances to Dagger by holding providers for GuundiApi and ChatDao and
 * resolving them only when get() runs. create() just stores the providers, and newInstance() is
 * the plain constructor call, usable without any provider.
 */
package com.example.guundi.feature.chat;

import com.example.guundi.core.data.local.dao.ChatDao;
import com.example.guundi.data.remote.GuundiApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<GuundiApi> guundiApiProvider;

  private final Provider<ChatDao> chatDaoProvider;

  public ChatViewModel_Factory(Provider<GuundiApi> guundiApiProvider,
      Provider<ChatDao> chatDaoProvider) {
    this.guundiApiProvider = guundiApiProvider;
    this.chatDaoProvider = chatDaoProvider;
  }

  @Override
  public ChatViewModel get() {
    // Both providers are resolved on every call, so each get() yields a distinct ChatViewModel.
    return newInstance(guundiApiProvider.get(), chatDaoProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<GuundiApi> guundiApiProvider,
      Provider<ChatDao> chatDaoProvider) {
    return new ChatViewModel_Factory(guundiApiProvider, chatDaoProvider);
  }

  public static ChatViewModel newInstance(GuundiApi guundiApi, ChatDao chatDao) {
    return new ChatViewModel(guundiApi, chatDao);
  }
}
