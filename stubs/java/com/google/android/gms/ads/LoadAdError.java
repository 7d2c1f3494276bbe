// Stand-in for Google's Mobile Ads SDK: the error a failed load would report (loads here never fail).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
