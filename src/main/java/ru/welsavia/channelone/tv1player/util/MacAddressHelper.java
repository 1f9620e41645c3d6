/*
 * Process-wide holder for the wlan0 interface's hardware address, created on the first getInstance
 * through double-checked locking. The address stays empty until setupMacAddressString runs; that
 * method walks the network interfaces, formats the wlan0 bytes as colon-separated hex pairs and
 * stores the result.
 */
package ru.welsavia.channelone.tv1player.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Lazy singleton holding the device's Wi-Fi MAC address; "" until found or when it can't be read.
 */
public class MacAddressHelper {
    /**
     * volatile lets the unsynchronised first read in getInstance see a fully built instance.
     */
    private static volatile MacAddressHelper instance;
    private String macAddress = "";

    public static MacAddressHelper getInstance() {
        MacAddressHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (MacAddressHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MacAddressHelper();
                }
            }
        }
        return localInstance;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setupMacAddressString() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // The name is compared ignoring case; every other interface is skipped.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] bytes = networkInterface.getHardwareAddress();
                // A wlan0 without a readable address ends the scan and leaves the previous value.
                if (bytes == null) return;
                StringBuilder builder = new StringBuilder();
                for (byte b : bytes) {
                    if (builder.length() > 0) builder.append(':');
                    // Each byte becomes two upper-case hex digits, so six bytes give a
                    // 17-character string such as 0A:1B:2C:3D:4E:5F.
                    builder.append(String.format("%02X", b));
                }
                macAddress = builder.toString();
            }
        } catch (Exception e) {
            // Any failure, e.g. a SecurityException or no interface list, is only logged and
            // leaves the address unchanged.
            Loggi.e("MacAddressHelper", e.toString());
        }
    }
}
