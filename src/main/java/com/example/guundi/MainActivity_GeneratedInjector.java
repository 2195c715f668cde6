/*
 * Declares the single method through which ActivityC injects a MainActivity.
 */
package com.example.guundi;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
