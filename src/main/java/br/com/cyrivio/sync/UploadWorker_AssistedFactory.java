/*
 * Declares the assisted factory that creates UploadWorker from a runtime Context and
 * WorkerParameters.
 */
package br.com.cyrivio.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface UploadWorker_AssistedFactory extends WorkerAssistedFactory<UploadWorker> {
}
