/*
 * Builds PhotoRepository instances for the dependency graph from four providers: a Context, a
 * PhotoDescriptionDao, a LiteRtLmManager and a SettingsDataStore. create wraps the providers once.
 * Each later get pulls one value from every provider and hands them to newInstance, which calls
 * the constructor with the arguments in the same order.
 */
package com.teltetor.data.repository;

import android.content.Context;

import com.teltetor.data.local.LiteRtLmManager;
import com.teltetor.data.local.PhotoDescriptionDao;
import com.teltetor.data.local.SettingsDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PhotoRepository_Factory implements Factory<PhotoRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<PhotoDescriptionDao> daoProvider;

  private final Provider<LiteRtLmManager> liteRtLmManagerProvider;

  private final Provider<SettingsDataStore> settingsDataStoreProvider;

  /**
   * Private, so instances come only through create.
   */
  private PhotoRepository_Factory(Provider<Context> contextProvider,
      Provider<PhotoDescriptionDao> daoProvider,
      Provider<LiteRtLmManager> liteRtLmManagerProvider,
      Provider<SettingsDataStore> settingsDataStoreProvider) {
    this.contextProvider = contextProvider;
    this.daoProvider = daoProvider;
    this.liteRtLmManagerProvider = liteRtLmManagerProvider;
    this.settingsDataStoreProvider = settingsDataStoreProvider;
  }

  @Override
  public PhotoRepository get() {
    // Nothing is cached here: each get asks all four providers again, left to right, and passes
    // whatever they return straight into a new PhotoRepository.
    return newInstance(contextProvider.get(), daoProvider.get(), liteRtLmManagerProvider.get(), settingsDataStoreProvider.get());
  }

  public static PhotoRepository_Factory create(Provider<Context> contextProvider,
      Provider<PhotoDescriptionDao> daoProvider,
      Provider<LiteRtLmManager> liteRtLmManagerProvider,
      Provider<SettingsDataStore> settingsDataStoreProvider) {
    return new PhotoRepository_Factory(contextProvider, daoProvider, liteRtLmManagerProvider, settingsDataStoreProvider);
  }

  public static PhotoRepository newInstance(Context context, PhotoDescriptionDao dao,
      LiteRtLmManager liteRtLmManager, SettingsDataStore settingsDataStore) {
    return new PhotoRepository(context, dao, liteRtLmManager, settingsDataStore);
  }
}
