/*
 * Declares the single callback that ActivityC implements to fill in a MainActivity's dependencies.
 */
package br.com.cyrivio;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
