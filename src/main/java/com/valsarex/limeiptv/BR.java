/*
 * Integer ids for data-binding properties; 0 stands for all properties.
 */
package com.valsarex.limeiptv;

public class BR {
  public static final int _all = 0;

  public static final int textRes = 1;
}
