/*
 * Static helpers shared across the app: a connectivity check, a lookup from a package name to its
 * pair of feed URLs, and banner-ad loading. The choice of ad network lives in the shared static
 * flag showGoogleAds. whichAdServiceToUse sets it from the ad-service name stored through
 * SettingPref, and loadBannerAds reads it, so whichAdServiceToUse must run first or the starting
 * value of true applies. Google banner state is tracked in the static isAddLoaded field on
 * HomeActivityActivity, which loadBannerAds and its listener callbacks set and clear.
 */
package allradio.utility;

import allradio.HomeActivityActivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.blumedialab.allradio.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class CommonUtility {

    /**
     * Shared, mutable switch between Google and Amazon banners; it starts true, so Google is used
     * until whichAdServiceToUse has read the stored setting.
     */
    public static boolean showGoogleAds = true;

    public static boolean isNetworkAvailable(Context context) {
        // The cast assumes the Context supplies a ConnectivityManager for CONNECTIVITY_SERVICE.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void whichAdServiceToUse(Context context) {
        // Case is ignored, so "GOOGLE" also selects Google, and any other stored name selects
        // Amazon. A preference that was never set reads back as "google".
        if (SettingPref.getAdServiceName(context).equalsIgnoreCase("google")) {
            showGoogleAds = true;
        } else {
            showGoogleAds = false;
        }
    }

    /**
     * Returns a two-element array: index 0 holds the categories feed URL and index 1 the station
     * list URL. Package names are compared without case. An unknown name yields two empty strings
     * rather than null, and a null packageName throws when equalsIgnoreCase is called on it.
     */
    public static String[] getUrlsBasedOnPackageName(String packageName) {
        String[] urls = new String[2];

        if (packageName.equalsIgnoreCase("com.blumedialab.valentineradio")) {
            urls[0] = ServerEndPointConstants.VALENTINE_URL;
            urls[1] = ServerEndPointConstants.VALENTINE_STATION_URL;
        } else if (packageName.equalsIgnoreCase("com.blumedialab.countryradio")) {
            urls[0] = ServerEndPointConstants.CMR_URL;
            urls[1] = ServerEndPointConstants.CMR_STATION_URL;
        } else if (packageName.equalsIgnoreCase("com.blumedialabs.indianradio")) {
            urls[0] = ServerEndPointConstants.INDIAN_URL;
            urls[1] = ServerEndPointConstants.INDIAN_STATION_URL;
        } else if (packageName.equalsIgnoreCase("com.blumedialab.christmasradio")) {
            urls[0] = ServerEndPointConstants.XMR_URL;
            urls[1] = ServerEndPointConstants.XMR_STATION_URL;
        } else if (packageName.equalsIgnoreCase("com.blumedialab.chinaradio")) {
            urls[0] = ServerEndPointConstants.CHINA_RADIO_URL;
            urls[1] = ServerEndPointConstants.CHINA_STATION_URL;
        } else if (packageName.equalsIgnoreCase("com.blumedialab.brasilradio")) {
            urls[0] = ServerEndPointConstants.BRAZIL_RADIO_URL;
            urls[1] = ServerEndPointConstants.BRAZIL_STATION_URL;
        } else if (packageName.equalsIgnoreCase("com.example.debugfirebase")) {
            urls[0] = ServerEndPointConstants.CMR_URL;
            urls[1] = ServerEndPointConstants.CMR_STATION_URL;
        } else {
            urls[0] = "";
            urls[1] = "";
        }

        return urls;
    }

    //AdStatus helps to track the ad loading status.
    public static void loadBannerAds(AdLayout headerAmazonAdView, AdView googleAdView, Context context) {
        // Only the view for the chosen network is used, so the other view argument is ignored on
        // this call.
        if (showGoogleAds) {
            //Google
            AdRequest googleAdRequest = new AdRequest.Builder().build();
            // The flag is reset before the listener is attached, so the check before loadAd below
            // always passes on this call.
            HomeActivityActivity.isAddLoaded = false;

            // setAdListener replaces any listener set by an earlier call. The callbacks below keep
            // isAddLoaded in step with what the view holds.
            googleAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    HomeActivityActivity.isAddLoaded = true;
                    Log.d("AdStatus", "Ad successfully loaded.");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    HomeActivityActivity.isAddLoaded = false;
                    Log.d("AdStatus", "Ad failed to load: " + loadAdError.getMessage());

                    // Retry loading the ad after a delay
                    googleAdView.postDelayed(() -> {
                        // A retry posted on the view fires 3000 ms after a failure and reuses the
                        // same request. If that load fails too, this callback runs again, so
                        // retries repeat every 3 seconds until a load succeeds or the flag turns
                        // true.
                        if (!HomeActivityActivity.isAddLoaded) { // Avoid retrying if already loaded
                            googleAdView.loadAd(googleAdRequest);
                            Log.d("AdStatus", "Retrying ad load...");
                        }
                    }, 3000);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Clearing the flag lets the next loadBannerAds call or a pending retry
                    // request a fresh ad.
                    HomeActivityActivity.isAddLoaded = false;
                    Log.d("AdStatus", "Ad closed. Ready to load a new ad.");
                }
            });

            // Load the ad only if it isn't already loaded
            if (!HomeActivityActivity.isAddLoaded) {
                googleAdView.loadAd(googleAdRequest);
            }

        } else {
            // The Amazon key is read from the amazon_app_key string resource and set again before
            // each load, and default targeting options are used.
            AdRegistration.setAppKey(context.getResources().getString(R.string.amazon_app_key));
            AdTargetingOptions adOptions = new AdTargetingOptions();
            headerAmazonAdView.loadAd(adOptions);
        }
    }

}
