// Stand-in for Amazon's Mobile Ads SDK: ad targeting options, none of which are set.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
