/*
 * Completes an already created GuundiNotificationListener by writing four package-visible fields:
 * a URL analysis repository, an overlay manager, a message sanitizer and a session manager. Values
 * come from the providers only when injectMembers runs. Each value goes through its own static
 * setter, which callers can also use directly with values they already have. Code in the listener
 * that reads these fields finds them set only after injection has run.
 */
package com.example.guundi.service;

import com.example.guundi.core.data.local.manager.SessionManager;
import com.example.guundi.core.data.repository.UrlAnalysisRepository;
import com.example.guundi.core.util.MessageSanitizer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GuundiNotificationListener_MembersInjector implements MembersInjector<GuundiNotificationListener> {
  private final Provider<UrlAnalysisRepository> urlAnalysisRepositoryProvider;

  /**
   * Whether the listener gets the same overlay manager as the other services here depends on how
   * this provider is bound, not on this class.
   */
  private final Provider<FloatingOverlayManager> overlayManagerProvider;

  private final Provider<MessageSanitizer> sanitizerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public GuundiNotificationListener_MembersInjector(
      Provider<UrlAnalysisRepository> urlAnalysisRepositoryProvider,
      Provider<FloatingOverlayManager> overlayManagerProvider,
      Provider<MessageSanitizer> sanitizerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.urlAnalysisRepositoryProvider = urlAnalysisRepositoryProvider;
    this.overlayManagerProvider = overlayManagerProvider;
    this.sanitizerProvider = sanitizerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<GuundiNotificationListener> create(
      Provider<UrlAnalysisRepository> urlAnalysisRepositoryProvider,
      Provider<FloatingOverlayManager> overlayManagerProvider,
      Provider<MessageSanitizer> sanitizerProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new GuundiNotificationListener_MembersInjector(urlAnalysisRepositoryProvider, overlayManagerProvider, sanitizerProvider, sessionManagerProvider);
  }

  /**
   * The order is repository, overlay manager, sanitizer, then session manager. A failing provider
   * leaves only the earlier fields set.
   */
  @Override
  public void injectMembers(GuundiNotificationListener instance) {
    injectUrlAnalysisRepository(instance, urlAnalysisRepositoryProvider.get());
    injectOverlayManager(instance, overlayManagerProvider.get());
    injectSanitizer(instance, sanitizerProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  /**
   * This is a plain field assignment with no null check, so a null value just leaves the field
   * null.
   */
  public static void injectUrlAnalysisRepository(GuundiNotificationListener instance,
      UrlAnalysisRepository urlAnalysisRepository) {
    instance.urlAnalysisRepository = urlAnalysisRepository;
  }

  public static void injectOverlayManager(GuundiNotificationListener instance,
      FloatingOverlayManager overlayManager) {
    instance.overlayManager = overlayManager;
  }

  public static void injectSanitizer(GuundiNotificationListener instance,
      MessageSanitizer sanitizer) {
    instance.sanitizer = sanitizer;
  }

  public static void injectSessionManager(GuundiNotificationListener instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }
}
