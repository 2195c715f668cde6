/*
 * Declares the hook a component uses to fill GuundiNotificationListener's injected fields.
 */
package com.example.guundi.service;

public interface GuundiNotificationListener_GeneratedInjector {
  void injectGuundiNotificationListener(GuundiNotificationListener guundiNotificationListener);
}
