/*
 * Declares the hook a component uses to fill FileMonitorService's injected fields.
 */
package com.example.guundi.service;

public interface FileMonitorService_GeneratedInjector {
  void injectFileMonitorService(FileMonitorService fileMonitorService);
}
