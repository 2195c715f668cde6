/*
 * Fills three package-visible fields of an existing FileMonitorService instead of constructing it.
 * injectMembers resolves each provider and hands the value to a static setter that assigns the
 * matching field. Because the setters are static, the same assignment can also be done with values
 * that are already resolved.
 */
package com.example.guundi.service;

import com.example.guundi.core.data.local.dao.MalwareDao;
import com.example.guundi.core.data.local.manager.SessionManager;
import com.example.guundi.data.remote.GuundiApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FileMonitorService_MembersInjector implements MembersInjector<FileMonitorService> {
  private final Provider<MalwareDao> malwareDaoProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<GuundiApi> guundiApiProvider;

  public FileMonitorService_MembersInjector(Provider<MalwareDao> malwareDaoProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<GuundiApi> guundiApiProvider) {
    this.malwareDaoProvider = malwareDaoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.guundiApiProvider = guundiApiProvider;
  }

  public static MembersInjector<FileMonitorService> create(
      Provider<MalwareDao> malwareDaoProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<GuundiApi> guundiApiProvider) {
    return new FileMonitorService_MembersInjector(malwareDaoProvider, sessionManagerProvider, guundiApiProvider);
  }

  /**
   * Fields are set one at a time in a fixed order: DAO, session manager, then API. If a provider
   * throws, the fields before it stay set and the later ones stay untouched.
   */
  @Override
  public void injectMembers(FileMonitorService instance) {
    injectMalwareDao(instance, malwareDaoProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectGuundiApi(instance, guundiApiProvider.get());
  }

  public static void injectMalwareDao(FileMonitorService instance, MalwareDao malwareDao) {
    instance.malwareDao = malwareDao;
  }

  public static void injectSessionManager(FileMonitorService instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectGuundiApi(FileMonitorService instance, GuundiApi guundiApi) {
    instance.guundiApi = guundiApi;
  }
}
