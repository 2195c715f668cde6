/*
 * Declares the hook a component uses to fill WebProtectionService's injected fields.
 */
package com.example.guundi.service;

public interface WebProtectionService_GeneratedInjector {
  void injectWebProtectionService(WebProtectionService webProtectionService);
}
