package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.welsavia.channelone.tv1player.VitrinaTVPlayerApplication;

public class ConnectionCheckUtils {

  public enum Connections {
    WIFI("wifi"),
    CELL("cell"),
    UNKNOWN("unknown");

    private final String name;

    Connections(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Returns "wifi", "cell" or "unknown". It also returns "unknown" when there is no
   * ConnectivityManager.
   */
  public static String checkConnection() {
    Context context = VitrinaTVPlayerApplication.getInstance();
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean wifi = false;
    boolean cell = false;
    if (connectivityManager != null) {
      // A device without a mobile radio has no mobile NetworkInfo, which counts as not connected.
      // An exception in either lookup is logged. Flags not set before it stay false.
      try {
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        cell = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
      } catch (Exception e) {
        Loggi.e("Check connection error: ", e);
      }
    }
    // Wi-Fi wins when both networks are connected or connecting.
    if (wifi) {
      return Connections.WIFI.toString();
    } else if (cell) {
      return Connections.CELL.toString();
    }
    return Connections.UNKNOWN.toString();
  }
}
