// Stand-in for Google's Mobile Ads SDK native ad loader: no ad service here; loadAds hands the
// requested number of plain placeholder NativeAds to the forNativeAd listener at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    /**
     * Always false in this stub, while the library's loader reports true during a pending request.
     */
    public boolean isLoading() {
        return false;
    }

    /**
     * Calls the listener synchronously, count times, with placeholder ads; the library fetches up
     * to count ads asynchronously.
     */
    public void loadAds(AdRequest request, int count) {
        for (int i = 1; i <= count; i++) {
            NativeAd ad = new NativeAd("Ad " + i, "Placeholder ad", new ColorDrawable(Color.LTGRAY));
            if (nativeAdListener != null) {
                nativeAdListener.onNativeAdLoaded(ad);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.nativeAdOptions = options;
            return this;
        }

        /**
         * Only the native-ad listener is kept, so the AdListener and options are never used,
         * unlike the library.
         */
        public AdLoader build() {
            return new AdLoader(nativeAdListener);
        }
    }
}
