/*
 * Hilt module in the singleton component. It supplies one shared OkHttpClient and one Room
 * database named teltetor.db. The DAO has no scope of its own, so it is taken from that single
 * database on each request.
 */
package com.teltetor.di

import android.content.Context
import androidx.room.Room
import com.teltetor.data.local.PhotoDescriptionDao
import com.teltetor.data.local.TelteTorDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient()

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): TelteTorDatabase =
        Room.databaseBuilder(context, TelteTorDatabase::class.java, "teltetor.db").build()

    @Provides
    fun providePhotoDescriptionDao(db: TelteTorDatabase): PhotoDescriptionDao = db.photoDescriptionDao()
}
