// Stand-in for Amazon's Mobile Ads SDK registration: remembers the app key, which no service reads.
package com.amazon.device.ads;

public class AdRegistration {
    private static String appKey;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
