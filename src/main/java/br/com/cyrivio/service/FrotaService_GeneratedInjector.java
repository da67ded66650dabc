/*
 * Declares the hook through which a component injects a FrotaService's fields.
 */
package br.com.cyrivio.service;

public interface FrotaService_GeneratedInjector {
  void injectFrotaService(FrotaService frotaService);
}
