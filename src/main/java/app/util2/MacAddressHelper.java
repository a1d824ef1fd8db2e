/*
 * Reads the device MAC address as a string, picking a source by Android API level: the wifi
 * manager below 23, the first line of a file on 23, and a named network interface's hardware
 * address from 24 up. getDeviceMacAddress is the entry point. Each of the three readers returns
 * null rather than throwing when its source fails, and the chosen result is also dropped when it
 * matches a decoded pattern.
 */
package app.util2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.StringDecoder;

public class MacAddressHelper {
    public static String getInterfaceMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the first interface whose name matches the decoded name, ignoring case, is
                // read; if none matches, the loop ends and null is returned.
                if (nif.getName().equalsIgnoreCase(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte is formatted on its own with the decoded format string, so a
                        // six-byte address yields six appended pieces.
                        res1.append(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), new Object[]{Byte.valueOf(b)}));
                    }
                    // Drop the trailing separator
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDeviceMacAddress(Context context) {
        try {
            String str = null;
            int sysVer = Build.VERSION.SDK_INT;
            // Each API level range needs a different way to read the MAC address
            if (sysVer < 23) {
                str = getWifiMacAddress(context);
            } else if (sysVer >= 23 && sysVer < 24) {
                str = readMacAddressFile();
            } else if (sysVer >= 24) {
                str = getInterfaceMacAddress();
            }
            if (str != null) {
                // If only the decoded value is left after the decoded regex is stripped, the
                // address counts as unavailable and null is returned.
                if (str.replaceAll(StringDecoder.decode(new byte[]{}, new byte[]{}), "").equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    str = null;
                }
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String readMacAddressFile() {
        try {
            // Only the first line is read. An empty file gives null from readLine, and a missing
            // or unreadable file gives null through the catch.
            return new BufferedReader(new FileReader(new File(StringDecoder.decode(new byte[]{}, new byte[]{})))).readLine();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getWifiMacAddress(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (wifi == null) {
            return null;
        }
        WifiInfo info = null;
        // A failure inside getConnectionInfo is swallowed, leaving info null so the check below
        // returns null.
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
        }
        if (info == null) {
            return null;
        }
        String mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            // Locale.ENGLISH keeps the uppercase mapping independent of the device locale. Null or
            // empty values are returned unchanged.
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }
}
