/*
 * Supplies app-wide bindings: one Room database file named cyrivio.db and one fused location
 * client, both built on the application context. It also provides the reading DAO taken from that
 * database.
 */
package br.com.cyrivio.di

import android.content.Context
import androidx.room.Room
import br.com.cyrivio.data.local.AppDatabase
import br.com.cyrivio.data.local.dao.ComfortReadingDao
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** Hilt module for the Room database and the fused location client. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "cyrivio.db").build()

    /**
     * Not scoped: each injection calls comfortReadingDao() again, but always on the single
     * AppDatabase.
     */
    @Provides
    fun provideDao(db: AppDatabase): ComfortReadingDao = db.comfortReadingDao()

    @Provides
    @Singleton
    fun provideFusedLocation(@ApplicationContext ctx: Context): FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(ctx)
}
