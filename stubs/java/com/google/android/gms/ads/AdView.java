// Stand-in for Google's Mobile Ads SDK banner: no ad service here; loadAd succeeds at once and
// shows a plain grey box with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setGravity(Gravity.CENTER);
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
