/*
 * Classifies the device through the application's shared instance. isTablet reads a boolean
 * resource, and isTv reports true for any device without the touchscreen feature.
 */
package ru.welsavia.channelone.tv1player.util;

import android.content.pm.PackageManager;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.VitrinaTVPlayerApplication;

public class DeviceChecker {

  public static boolean isTablet() {
    VitrinaTVPlayerApplication application = VitrinaTVPlayerApplication.getInstance();
    return application.getResources().getBoolean(R.bool.is_tablet);
  }

  public static boolean isTv() {
    VitrinaTVPlayerApplication application = VitrinaTVPlayerApplication.getInstance();
    return !application.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
  }
}
