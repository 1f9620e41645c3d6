package ru.welsavia.channelone.tv1player.trackerRuntime;

/**
 * Each constant carries the short code that toString returns; RtTracker sends it as the dv= value.
 */
public enum DeviceType {

  MOBILE("mob"),//Android телефон или Iphone
  DESCTOP("desk"),// ПК или ноутбук
  SMART_TV("stb");//Android TV, PS4, и тд

  private final String text;

  DeviceType(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }
}
