// Stand-in for Google's Mobile Ads SDK: the (empty) result of initialising the ads service.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
