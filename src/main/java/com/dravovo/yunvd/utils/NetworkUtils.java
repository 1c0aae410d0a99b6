/*
 * Turns an optional timeout in seconds into a connect timeout in milliseconds, and tests an
 * address string for the IPv4 loopback address.
 */
package com.dravovo.yunvd.utils;

public final class NetworkUtils {

    public static int computeTimeoutMillis(Integer timeoutS, boolean preRequest) {
        int timeoutSec = timeoutS != null ? timeoutS : 45;
        if (preRequest) {
            int clamped = Math.min(timeoutSec, 45);
            // Pre-requests get a short window, for example 10 s gives 800 + 250 = 1050 ms, while
            // 45 s gives 1925, capped at 1800.
            return Math.max(800, Math.min(1800, 800 + clamped * 25));
        }
        return Math.max(1000, Math.min(60000, timeoutSec * 1000));
    }

    public static boolean isLoopbackAddress(String address) {
        return address != null && address.contains("127.0.0.1");
    }
}
