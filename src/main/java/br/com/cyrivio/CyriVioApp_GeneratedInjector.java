/*
 * Declares the single callback that SingletonC implements to supply a CyriVioApp instance's
 * dependencies.
 */
package br.com.cyrivio;

public interface CyriVioApp_GeneratedInjector {
  void injectCyriVioApp(CyriVioApp cyriVioApp);
}
