/*
 * Offers a static setup hook whose empty body ignores both its context and React instance manager.
 */
package com.weltemex;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {}
}
