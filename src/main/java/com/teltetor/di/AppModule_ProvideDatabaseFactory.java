/*
 * Dagger factory for the database binding. get reads a Context from its provider and passes it to
 * the static provideDatabase. That method calls AppModule's provideDatabase and rejects a null
 * result through checkNotNullFromProvides. create is the only way to build an instance, since the
 * constructor is private.
 */
package com.teltetor.di;

import android.content.Context;

import com.teltetor.data.local.TelteTorDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies the Room database from the application context. The component scopes it as a singleton.
 */
public final class AppModule_ProvideDatabaseFactory implements Factory<TelteTorDatabase> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TelteTorDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static AppModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideDatabaseFactory(contextProvider);
  }

  public static TelteTorDatabase provideDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDatabase(context));
  }
}
