/*
 * Walks every network interface and each of its addresses in the order the system lists them, and
 * returns the text form of the first IPv4 address that is not loopback.
 */
package app.cast.core.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 本机网络地址
 */
public class NetUtils {

    /** 本机第一个非回环的IPv4地址，没有时为127.0.0.1 */
    public static String getLocalIpAddress() {
        try {
            // Any exception while listing, such as a SocketException, is printed, the loops end
            // and the loopback default is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped, so a device with only those gets
                    // 127.0.0.1.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
