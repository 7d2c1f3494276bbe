/*
 * Loads native ads into a list and hands them out one at a time on a fixed period. buildAdLoader
 * returns a loader only when the native_ads resource and HomeActivityActivity.showAds are both
 * true, and it records the fragment as the receiver. Each ad the loader delivers is appended to
 * receivedAdList, and the first delivery starts a Timer. DispenseAdsTimer then publishes the ad at
 * index ODOMETER every minute, cycling through indexes 0 to 4. Callers build the loader first and
 * then pass it to loadAd.
 */
package allradio

import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import com.blumedialab.allradio.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAd
import java.util.Timer
import java.util.TimerTask

class NativeAdLoaderDispenser {
    private val NUMBER_OF_ADS_TO_LOAD = 5
    private val AD_DISPENSE_PERIOD_IN_MILLIS = 60000L
    var receivedAdList: ArrayList<NativeAd> = ArrayList()
    /**
     * Index of the next ad the timer publishes; it runs from 0 to 4 and then wraps back to 0.
     */
    var ODOMETER = 0

    interface PublishAds {
        fun publishAd(ads: NativeAd)
    }

    var adPublisher: PublishAds? = null
    internal var timer: Timer? = null
    fun buildAdLoader(context: Context, fragment: Fragment): AdLoader? {
        return if (context.resources
                .getBoolean(R.bool.native_ads) && HomeActivityActivity.showAds
        ) {
            Log.d("klfjdlkfjdkl", "NativeAdLoaderDispenser 72")
            // The fragment must implement PublishAds, or this cast throws ClassCastException.
            adPublisher = fragment as PublishAds
            ODOMETER = 0
            AdLoader.Builder(context, context.getString(R.string.native_ads_id))
                .forNativeAd { nativeAd ->
                    if (receivedAdList.size == 6) {
                        destroyAds()
                        receivedAdList.clear()
                    }
                    receivedAdList.add(nativeAd)
                    // Only the first delivery creates the timer. A delay of 0 publishes at once,
                    // and after that the timer fires every 60000 ms.
                    if (timer == null) {
                        timer = Timer()
                        timer!!.schedule(
                            DispenseAdsTimer(),
                            0,  /*millisecond*/
                            AD_DISPENSE_PERIOD_IN_MILLIS
                        )
                    }
                }
                .withAdListener(object : AdListener() {
                    // Failures are ignored: nothing is added to the list and no timer is started.
                    override fun onAdFailedToLoad(adError: LoadAdError) {}
                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .setMediaAspectRatio(4)
                        .build()
                )
                .build()
        } else {
            null
        }
    }

    fun loadAd(adLoader: AdLoader) {
        adLoader.loadAds(AdRequest.Builder().build(), NUMBER_OF_ADS_TO_LOAD)
    }

    /**
     * Releases each held ad but leaves it in the list, so callers clear the list afterwards.
     */
    fun destroyAds() {
        if (receivedAdList != null && !receivedAdList.isEmpty()) {
            for (ad in receivedAdList) {
                ad.destroy()
            }
        }
    }

    inner class DispenseAdsTimer : TimerTask() {
        /**
         * This runs on the Timer's own background thread, not the main thread, so publishAd is
         * called from that thread.
         */
        override fun run() {
            when (ODOMETER) {
                // When the ad at an index is missing, nothing is published on that tick, and the
                // increment below turns -1 into 0. For example, with two ads the ticks publish ad
                // 0, then ad 1, then nothing at index 2, then ad 0 again.
                0 -> {
                    if (receivedAdList.size > 0 && receivedAdList[0] != null) {
                        if (adPublisher != null) {
                            adPublisher!!.publishAd(receivedAdList[0])
                        }
                    } else {
                        ODOMETER = -1
                    }
                }
                1 -> {
                    if (receivedAdList.size > 1 && receivedAdList[1] != null) {
                        if (adPublisher != null) {
                            adPublisher!!.publishAd(receivedAdList[1])
                        }
                    } else {
                        ODOMETER = -1
                    }
                }
                2 -> {
                    if (receivedAdList.size > 2 && receivedAdList[2] != null) {
                        if (adPublisher != null) {
                            adPublisher!!.publishAd(receivedAdList[2])
                        }
                    } else {
                        ODOMETER = -1
                    }
                }
                3 -> {
                    if (receivedAdList.size > 3 && receivedAdList[3] != null) {
                        if (adPublisher != null) {
                            adPublisher!!.publishAd(receivedAdList[3])
                        }
                    } else {
                        ODOMETER = -1
                    }
                }
                4 -> {
                    // The reset comes before publishing, so the next tick starts at 0 whether or
                    // not ad 4 exists.
                    ODOMETER = -1
                    if (receivedAdList.size > 4 && receivedAdList[4] != null) {
                        if (adPublisher != null) {
                            adPublisher!!.publishAd(receivedAdList[4])
                        }
                    }
                }
            }
            // This runs after every branch, so each reset to -1 above starts the next tick at ad 0.
            ODOMETER++
        }
    }
}
