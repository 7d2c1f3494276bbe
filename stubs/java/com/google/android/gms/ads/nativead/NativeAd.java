// Stand-in for Google's Mobile Ads SDK native ad: a plain placeholder with a headline, a body and
// one solid-colour image.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final String headline;
    private final String body;
    private final List<Image> images;

    /**
     * The library's NativeAd is abstract and comes only from a loader; this stub is built
     * directly.
     */
    public NativeAd(String headline, String body, Drawable image) {
        this.headline = headline;
        this.body = body;
        this.images = Collections.singletonList(new Image(image));
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Empty here, while the library's destroy releases the ad.
     */
    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static class Image {
        private final Drawable drawable;

        private Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
