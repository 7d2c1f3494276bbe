// Stand-in for Google's Mobile Ads SDK native ad options: holds the media aspect ratio it is given.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    private final int mediaAspectRatio;

    private NativeAdOptions(int mediaAspectRatio) {
        this.mediaAspectRatio = mediaAspectRatio;
    }

    public static class Builder {
        private int mediaAspectRatio;

        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            this.mediaAspectRatio = mediaAspectRatio;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(mediaAspectRatio);
        }
    }
}
