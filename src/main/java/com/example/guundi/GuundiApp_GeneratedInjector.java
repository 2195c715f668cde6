/*
 * Declares the single method through which SingletonC injects the GuundiApp application object.
 */
package com.example.guundi;

public interface GuundiApp_GeneratedInjector {
  void injectGuundiApp(GuundiApp application);
}
