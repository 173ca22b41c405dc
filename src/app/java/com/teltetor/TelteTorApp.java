package com.teltetor;

import android.app.Application;

import dagger.hilt.android.HiltAndroidApp;

/**
 * The application: the root of Hilt's components. Compiled on its own after the other classes, see
 * app/pom.xml.
 */
@HiltAndroidApp(Application.class)
public class TelteTorApp extends Hilt_TelteTorApp {
}
