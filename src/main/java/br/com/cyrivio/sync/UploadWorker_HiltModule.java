/*
 * Registers the UploadWorker assisted factory in a string-keyed map under the worker's fully
 * qualified class name, so it can be looked up by that name.
 */
package br.com.cyrivio.sync;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface UploadWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("br.com.cyrivio.sync.UploadWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      UploadWorker_AssistedFactory factory);
}
