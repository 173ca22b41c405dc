/*
 * Obtains the PhotoDescriptionDao from a TelteTorDatabase by delegating to AppModule's
 * providePhotoDescriptionDao. get first resolves the database provider, then passes the database
 * to the static method, which can also be called directly with a database in hand.
 */
package com.teltetor.di;

import com.teltetor.data.local.PhotoDescriptionDao;
import com.teltetor.data.local.TelteTorDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvidePhotoDescriptionDaoFactory implements Factory<PhotoDescriptionDao> {
  private final Provider<TelteTorDatabase> dbProvider;

  private AppModule_ProvidePhotoDescriptionDaoFactory(Provider<TelteTorDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PhotoDescriptionDao get() {
    return providePhotoDescriptionDao(dbProvider.get());
  }

  public static AppModule_ProvidePhotoDescriptionDaoFactory create(
      Provider<TelteTorDatabase> dbProvider) {
    return new AppModule_ProvidePhotoDescriptionDaoFactory(dbProvider);
  }

  public static PhotoDescriptionDao providePhotoDescriptionDao(TelteTorDatabase db) {
    // A null DAO from the module fails here with an exception, so consumers never receive null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePhotoDescriptionDao(db));
  }
}
