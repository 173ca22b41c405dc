/*
 * Registers PhotoViewModel with Hilt. BindsModule binds it into the ViewModel map of the ViewModel
 * component, and KeyModule contributes its class to the key set of the activity-retained
 * component, both keyed through LazyClassKey.
 */
package com.teltetor.ui.screens.photo;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PhotoViewModel_HiltModules {
  private PhotoViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(PhotoViewModel.class)
    public abstract ViewModel binds(PhotoViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(PhotoViewModel.class)
    public static boolean provide() {
      // A constant true; the entry's key, PhotoViewModel, carries the meaning.
      return true;
    }
  }
}
