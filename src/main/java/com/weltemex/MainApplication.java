/*
 * Registers a pinned OkHttp client factory with React Native's provider at startup, before the
 * Flipper setup call runs.
 */
package com.weltemex;

import android.app.Application;

import com.facebook.react.modules.network.OkHttpClientProvider;

public class MainApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    // React Native's networking module takes its client from the pinned factory.
    OkHttpClientProvider.setOkHttpClientFactory(new SSLPinnerFactory());
    ReactNativeFlipper.initializeFlipper(this, null);
  }
}
