/*
 * Creates PhotoViewModel from a SavedStateHandle and a PhotoRepository. create stores both
 * providers, and get resolves them and calls newInstance. newInstance can also build the view
 * model directly from ready values.
 */
package com.teltetor.ui.screens.photo;

import androidx.lifecycle.SavedStateHandle;

import com.teltetor.data.repository.PhotoRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PhotoViewModel_Factory implements Factory<PhotoViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<PhotoRepository> photoRepositoryProvider;

  private PhotoViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PhotoRepository> photoRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.photoRepositoryProvider = photoRepositoryProvider;
  }

  @Override
  public PhotoViewModel get() {
    // There is no caching: every get reads both providers and constructs a separate
    // PhotoViewModel, passing the SavedStateHandle first as newInstance expects.
    return newInstance(savedStateHandleProvider.get(), photoRepositoryProvider.get());
  }

  public static PhotoViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PhotoRepository> photoRepositoryProvider) {
    return new PhotoViewModel_Factory(savedStateHandleProvider, photoRepositoryProvider);
  }

  public static PhotoViewModel newInstance(SavedStateHandle savedStateHandle,
      PhotoRepository photoRepository) {
    return new PhotoViewModel(savedStateHandle, photoRepository);
  }
}
