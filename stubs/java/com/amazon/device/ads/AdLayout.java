// Stand-in for Amazon's Mobile Ads SDK banner: no ad service here; loadAd succeeds at once and
// shows a plain grey box with the word "Ad".
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdLayout extends TextView {
    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdTargetingOptions options) {
        setText("Ad");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setGravity(Gravity.CENTER);
    }

    public void destroy() {
    }
}
