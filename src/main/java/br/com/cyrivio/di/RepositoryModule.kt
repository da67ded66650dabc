/*
 * Binds the two domain interfaces to concrete classes. Any injection of ReadingRepository or
 * DetectionModel in the app-wide component receives the implementation named in each method.
 */
package br.com.cyrivio.di

import br.com.cyrivio.data.repository.ReadingRepositoryImpl
import br.com.cyrivio.domain.repository.ReadingRepository
import br.com.cyrivio.urbanvision.DetectionModel
import br.com.cyrivio.urbanvision.HeuristicPotholeModel
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt module for domain-layer bindings.
 *
 * - [ReadingRepository] → [ReadingRepositoryImpl]
 * - [DetectionModel]    → [HeuristicPotholeModel]
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindReadingRepository(impl: ReadingRepositoryImpl): ReadingRepository

    /**
     * Also scoped, so all callers share one HeuristicPotholeModel.
     */
    @Binds
    @Singleton
    abstract fun bindDetectionModel(impl: HeuristicPotholeModel): DetectionModel
}
