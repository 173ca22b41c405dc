/*
 * Creates HomeViewModel from a PhotoRepository and a SettingsDataStore supplied by providers.
 * create stores the two providers, and each get resolves both and passes them to newInstance.
 * newInstance invokes the constructor directly and can also be called without providers.
 */
package com.teltetor.ui.screens.home;

import com.teltetor.data.local.SettingsDataStore;
import com.teltetor.data.repository.PhotoRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<SettingsDataStore> settingsDataStoreProvider;

  private HomeViewModel_Factory(Provider<PhotoRepository> photoRepositoryProvider,
      Provider<SettingsDataStore> settingsDataStoreProvider) {
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.settingsDataStoreProvider = settingsDataStoreProvider;
  }

  @Override
  public HomeViewModel get() {
    // Both providers are queried on every call and no instance is kept, so each get yields a
    // separate HomeViewModel.
    return newInstance(photoRepositoryProvider.get(), settingsDataStoreProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<PhotoRepository> photoRepositoryProvider,
      Provider<SettingsDataStore> settingsDataStoreProvider) {
    return new HomeViewModel_Factory(photoRepositoryProvider, settingsDataStoreProvider);
  }

  public static HomeViewModel newInstance(PhotoRepository photoRepository,
      SettingsDataStore settingsDataStore) {
    return new HomeViewModel(photoRepository, settingsDataStore);
  }
}
