package com.teltetor.ui.screens.modelconfig;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds two modules keyed by ModelConfigViewModel. The private constructor blocks instances.
 */
public final class ModelConfigViewModel_HiltModules {
  private ModelConfigViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds ModelConfigViewModel to the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ModelConfigViewModel.class)
    public abstract ViewModel binds(ModelConfigViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Puts the same class key in a boolean map. Its value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ModelConfigViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
