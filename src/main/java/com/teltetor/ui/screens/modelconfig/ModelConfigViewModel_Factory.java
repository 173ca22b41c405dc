/*
 * Creates ModelConfigViewModel from a Context, a SettingsDataStore and a LiteRtLmManager. create
 * captures the three providers. Each get resolves them in declaration order and hands the values
 * to newInstance, which passes them unchanged to the constructor.
 */
package com.teltetor.ui.screens.modelconfig;

import android.content.Context;

import com.teltetor.data.local.LiteRtLmManager;
import com.teltetor.data.local.SettingsDataStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ModelConfigViewModel_Factory implements Factory<ModelConfigViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsDataStore> settingsDataStoreProvider;

  private final Provider<LiteRtLmManager> liteRtLmManagerProvider;

  /**
   * Private, so that instances come from create.
   */
  private ModelConfigViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsDataStore> settingsDataStoreProvider,
      Provider<LiteRtLmManager> liteRtLmManagerProvider) {
    this.contextProvider = contextProvider;
    this.settingsDataStoreProvider = settingsDataStoreProvider;
    this.liteRtLmManagerProvider = liteRtLmManagerProvider;
  }

  @Override
  public ModelConfigViewModel get() {
    // Each call queries all three providers again and builds a new ModelConfigViewModel. The
    // argument order here must match newInstance's parameter order: context, settings store, then
    // manager.
    return newInstance(contextProvider.get(), settingsDataStoreProvider.get(), liteRtLmManagerProvider.get());
  }

  public static ModelConfigViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsDataStore> settingsDataStoreProvider,
      Provider<LiteRtLmManager> liteRtLmManagerProvider) {
    return new ModelConfigViewModel_Factory(contextProvider, settingsDataStoreProvider, liteRtLmManagerProvider);
  }

  public static ModelConfigViewModel newInstance(Context context,
      SettingsDataStore settingsDataStore, LiteRtLmManager liteRtLmManager) {
    return new ModelConfigViewModel(context, settingsDataStore, liteRtLmManager);
  }
}
