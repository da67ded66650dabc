/*
 * Declares how a component injects a MotoristaService's fields.
 */
package br.com.cyrivio.service;

public interface MotoristaService_GeneratedInjector {
  void injectMotoristaService(MotoristaService motoristaService);
}
