/*
 * Declares how a component injects a MeasurementService's fields.
 */
package br.com.cyrivio.service;

public interface MeasurementService_GeneratedInjector {
  void injectMeasurementService(MeasurementService measurementService);
}
