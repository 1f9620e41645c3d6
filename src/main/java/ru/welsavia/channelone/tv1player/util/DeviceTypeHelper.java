/*
 * Holds one shared device-type code for the process. setupDeviceTypeString sets the code of the
 * ANDROID constant, "3", and getDeviceType returns null until it has been called.
 */
package ru.welsavia.channelone.tv1player.util;

public class DeviceTypeHelper {
  private static volatile DeviceTypeHelper instance;
  private String type = null;

  public DeviceTypeHelper() {

  }

  public static DeviceTypeHelper getInstance() {
    DeviceTypeHelper localInstance = instance;
    if (localInstance == null) {
      synchronized (DeviceTypeHelper.class) {
        localInstance = instance;
        if (localInstance == null) {
          instance = localInstance = new DeviceTypeHelper();
        }
      }
    }
    return localInstance;
  }

  public String getDeviceType() {
    return type;
  }

  public void setupDeviceTypeString() {
    // Once set, the value is never replaced, so calling setup again has no effect.
    if (type == null) {
      type = DEVICE_TYPE.ANDROID.toString();
    }
  }

  /**
   * Each constant stands for its code string through toString; only ANDROID is used in this class.
   */
  private enum DEVICE_TYPE {
    UNDEFINED("0"),
    IOS("2"),
    ANDROID("3"),
    OTHER("7");

    private final String text;

    DEVICE_TYPE(String text) {
      this.text = text;
    }

    @Override
    public String toString() {
      return text;
    }
  }
}
