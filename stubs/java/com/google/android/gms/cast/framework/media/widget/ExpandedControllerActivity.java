// Stand-in for the Google Cast framework's expanded controller screen: a plain AppCompatActivity
// (no Cast device to control here).
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {
}
