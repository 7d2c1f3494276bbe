/*
 * Acts as the launch screen that decides where the app goes next and makes sure category and
 * station data exist before it does. onCreate copies notification extras into the string fields,
 * and handleFireBase writes the first non-empty one into SettingPref before each navigation. If
 * the streamer is already playing it goes straight to the home screen; otherwise it syncs data
 * from the network or from bundled raw XML and opens Launcher after a delay. lIntent and
 * waitingForPermission are shared between onCreate's delayed runnables, DownloadTask and the
 * permission callbacks. The network receiver and observer are attached in onResume and removed in
 * onPause, so they live only while the screen is visible.
 */
package allradio.splash

import allradio.HomeActivityActivity
import allradio.Launcher
import allradio.NetworkChangeReceiver
import allradio.ParallelSyncExecutor
import allradio.streamer.streamer.StreamerService
import allradio.utility.CommonUtility
import allradio.utility.HTTP.NetworkUtility
import allradio.utility.SettingPref
import allradio.utility.database.crud.CategoryCRUD
import allradio.utility.database.crud.StationCRUD
import allradio.utility.database.utils.AllRadioDatabaseManager
import allradio.utility.xml.BMLXmlParser

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.blumedialab.allradio.R

import java.io.IOException
import java.util.Observable
import java.util.Observer
import java.util.concurrent.ExecutionException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.xmlpull.v1.XmlPullParserException

class SplashAgain : AppCompatActivity(), Observer {
    /**
     * Overwritten with each Boolean the network observable pushes through update.
     */
    private var isOnline = false
    /**
     * Set by isPermissionGranted so that the 3-second runnable in onCreate does not navigate while
     * a permission request is pending, leaving navigation to onRequestPermissionsResult.
     */
    private var waitingForPermission = false
    var networkReceiver: NetworkChangeReceiver? = null
    protected override fun onResume() {
        super.onResume()
        networkReceiver = NetworkChangeReceiver()
        registerReceiver(
            networkReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
        // Registration here must stay paired with the removal in onPause, which unregisters the
        // same receiver instance.
        NetworkChangeReceiver.getObservable().addObserver(this)
    }

    override fun onPause() {
        super.onPause()
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on onResume having run first.
        unregisterReceiver(networkReceiver)
        NetworkChangeReceiver.getObservable().deleteObserver(this)
    }

    /**
     * Notification extras read in onCreate; each stays null when the activity starts without them.
     */
    var genre: String? = null
    var stream: String? = null
    var other: String? = null
    var version: String? = null
    var removeads: String? = null
    var latest: String? = null
    var podcasts: String? = null
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity_splash_again)
        val b = intent.extras
        if (b != null) {
            genre = b.getString("genre")
            podcasts = b.getString("podcasts")
            stream = b.getString("stream")
            other = b.getString("other")
            version = b.getString("version")
            removeads = b.getString("removeads")
            latest = b.getString("latest")
        }
        // Called before any sync starts so notification choices are saved even if navigation
        // happens through another path; each navigation path calls it again.
        handleFireBase()

        //get package
        SettingPref.setPackageName(applicationContext.packageName, applicationContext)

        //init db
        AllRadioDatabaseManager.manager(applicationContext)
        // While audio is playing, the data sync is skipped and the existing home screen is brought
        // forward.
        if (StreamerService.isStreamerPlaying()) {
            val intent: Intent = Intent(this@SplashAgain, HomeActivityActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            finish()
        } else {
            // Because && binds tighter than ||, this means downloaded and ((genre and stream both
            // null) or other, version or removeads null); for example, extras holding only stream
            // leave other null, so this branch runs, while extras with stream, other, version and
            // removeads all set fall through to a full re-download.
            if (SettingPref.getXmlDownlaoded(applicationContext) && (genre == null && stream == null || other == null || version == null || removeads == null)) {
                // The background refresh is optional here; the delayed launch below runs whether
                // or not it starts.
                if (CommonUtility.isNetworkAvailable(applicationContext)) {
                    DownloadTask().execute()
                }
                // Fires after 3000 ms. DownloadTask may also navigate, so both paths can race;
                // onPostExecute checks isFinishing to avoid opening a second screen after this one
                // has left.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        if (!waitingForPermission) {
                            lIntent = Intent(this@SplashAgain, Launcher::class.java)
                            lIntent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(lIntent)
                            finish()
                        }
                    }
                }, 3000 /*3 sec*/)
            } else {
                if (CommonUtility.isNetworkAvailable(applicationContext)) {
                    CoroutineScope(Dispatchers.IO).launch {
                        val asyncTask = async {
                            // Index 0 is the category feed and index 1 is the station feed, so the
                            // array needs at least two entries.
                            val urls: Array<String> =
                                CommonUtility.getUrlsBasedOnPackageName(
                                    SettingPref.getPackageName(
                                        applicationContext
                                    )
                                )
                            // Parse and I/O errors are only logged, so a failed download still
                            // counts as done and the app proceeds with whatever the database
                            // already holds.
                            try {
                                CategoryCRUD.insertElseUpdateRadio(
                                    applicationContext,
                                    NetworkUtility.loadXmlFromNetworkForCategory(
                                        applicationContext,
                                        urls[0]
                                    )
                                )
                                StationCRUD.insertElseUpdate(
                                    applicationContext,
                                    NetworkUtility.loadXmlFromNetworkForFullStationListing(
                                        applicationContext,
                                        urls[1]
                                    )
                                )
                            } catch (e: XmlPullParserException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            // Always true, so the await below always leads to navigation.
                            return@async true
                        }
                        if (asyncTask.await()) {
                            // Navigation is moved back to the main thread from the IO dispatcher.
                            withContext(Dispatchers.Main) {
                                handleFireBase()
                                lIntent = Intent(this@SplashAgain, Launcher::class.java)
                                lIntent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                startActivity(lIntent)
                                // Marking the download done makes the next launch take the faster
                                // 3-second branch above.
                                SettingPref.setXmlDownlaoded(true, applicationContext)
                                finish()
                            }
                        }
                    }
                } else {
                    // Offline first run: data are seeded from bundled raw XML on the main thread.
                    // The downloaded flag is not set here, so a later launch with network still
                    // takes the download branch.
                    val xmlParser: BMLXmlParser = BMLXmlParser()
                    try {
                        CategoryCRUD.insertElseUpdateRadio(applicationContext,
                            xmlParser.parseCategory(getResources().openRawResource(R.raw.catagory_xml))
                        )
                        StationCRUD.insertElseUpdate(applicationContext,
                            xmlParser.parseStations(getResources().openRawResource(R.raw.station_xml))
                        )
                    } catch (e: XmlPullParserException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // A 9000 ms wait; unlike the 3-second runnable, it does not check
                    // waitingForPermission.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            handleFireBase()
                            lIntent = Intent(this@SplashAgain, Launcher::class.java)
                            lIntent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(lIntent)
                            finish()
                        }
                    }, 9000 /*9 sec*/)
                }
            }
        }
    }

    /**
     * Refreshes both feeds in the background for an app that has already downloaded once, then
     * picks the next screen on the main thread.
     */
    inner class DownloadTask : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void): String {
            // Stays FAILED if sync throws, which sends onPostExecute into its no-navigation
            // branch.
            var result: String = "FAILED"
            val urls: Array<String> = CommonUtility.getUrlsBasedOnPackageName(
                SettingPref.getPackageName(applicationContext)
            )
            // Both downloads are queued first and then run together by sync(). Categories use
            // urls[0] and stations urls[1], so the URL array needs at least two entries.
            ParallelSyncExecutor.getInstance()
                .preSync(applicationContext, urls[0], true) // Download categories
            ParallelSyncExecutor.getInstance()
                .preSync(applicationContext, urls[1], false) // Download stations
            try {
                result = ParallelSyncExecutor.getInstance().sync()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            }
            return result
        }

        override fun onPostExecute(result: String) {
            // The saved notification choice is reapplied before deciding where to go.
            handleFireBase()
            // The comparison ignores case. On failure nothing opens here, and the delayed runnable
            // from onCreate remains the way out of the splash.
            if (result.equals("FAILED", ignoreCase = true)) {
                SettingPref.getXmlDownlaoded(applicationContext)
            } else if (SettingPref.getXmlDownlaoded(applicationContext)) {
                // If the permission is missing, this returns false after requesting it, and
                // onRequestPermissionsResult opens the home screen instead. Nothing opens once the
                // delayed runnable in onCreate has already left the splash.
                if (!isFinishing && isPermissionGranted()) {
                    val intent: Intent =
                        Intent(this@SplashAgain, HomeActivityActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                    finish()
                }
            } else {
                // First successful download: the flag is set before Launcher opens, so later
                // launches see it.
                SettingPref.setXmlDownlaoded(true, applicationContext)
                lIntent = Intent(this@SplashAgain, Launcher::class.java)
                lIntent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(lIntent)
                finish()
            }
        }
    }

    /**
     * Holds the most recent Launcher intent built by any of the navigation paths.
     */
    protected var lIntent: Intent? = null

    /**
     * The cast throws ClassCastException if the observable ever sends a non-Boolean value.
     */
    override fun update(observable: Observable, data: Any) {
        isOnline = data as Boolean
    }

    /**
     * Returns true at once when coarse location is already granted; otherwise it starts the system
     * request and returns false. In both cases it sets waitingForPermission, which blocks the
     * 3-second runnable from navigating.
     */
    fun isPermissionGranted(): Boolean {
        var permissionGranted = true
        waitingForPermission = true

        //Getting location permission
        val permissionCheck: Int = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionGranted = false
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                MY_PERMISSIONS_REQUEST_READ_GPS
            )
        }
        return permissionGranted
    }

    /**
     * Opens the home screen for this request code whether the user granted or denied, since
     * grantResults is not inspected.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_GPS) {
            val intent: Intent = Intent(this@SplashAgain, HomeActivityActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            finish()
        }
    }

    /**
     * Only the first non-empty extra is stored, checked in the order genre, stream, other,
     * version, removeads, latest, podcasts; for example, genre "" with stream "42" stores only the
     * stream id. Every branch marks a radio tab selection except podcasts, which sets it to false.
     */
    fun handleFireBase() {
        // Logs the remove-ads id that is stored before this call can change it.
        Log.i("METHOD_CALLED", SettingPref.getStartFromNotifRemoveAdsId(applicationContext))
        if (intent != null) {
            // equals with ignoreCase against "" is only an emptiness check here; casing cannot
            // matter for an empty string.
            if (genre != null && !genre.equals("", ignoreCase = true)) {
                SettingPref.setPrefStation(genre, applicationContext)
                SettingPref.setSelectedStationLogoUrl(genre, applicationContext)
                SettingPref.setFromNotif(true, applicationContext)
                SettingPref.setHasRadioTabSelection(true,applicationContext)
            } else if (stream != null && !stream.equals("", ignoreCase = true)) {
                SettingPref.setStartFromNotifStationId(stream, applicationContext)
                SettingPref.setHasRadioTabSelection(true,applicationContext)
            } else if (other != null && !other.equals("", ignoreCase = true)) {
                SettingPref.setStartFromNotifIncomingPackage(other, applicationContext)
                SettingPref.setHasRadioTabSelection(true,applicationContext)
            } else if (version != null && !version.equals("", ignoreCase = true)) {
                SettingPref.setStartFromNotifUpdatedVersion(version, applicationContext)
                SettingPref.setHasRadioTabSelection(true,applicationContext)
            } else if (removeads != null && !removeads.equals("", ignoreCase = true)) {
                Log.i("TEST", SettingPref.getStartFromNotifRemoveAdsId(applicationContext));
                SettingPref.setStartFromNotifRemoveAdsId(removeads, applicationContext)
                SettingPref.setHasRadioTabSelection(true,applicationContext)
            } else if (latest != null && !latest.equals("", ignoreCase = true)) {
                SettingPref.shouldPlayLastStation(true, applicationContext)
                SettingPref.setHasRadioTabSelection(true,applicationContext)
            } else if (podcasts != null && !podcasts.equals("", ignoreCase = true)) {
                SettingPref.shouldShowPodcastList(true, applicationContext)
                SettingPref.setHasRadioTabSelection(false,applicationContext)
            }
        }
    }

    companion object {
        /**
         * Request code used in requestPermissions and matched in onRequestPermissionsResult; both
         * must keep the same value.
         */
        private const val MY_PERMISSIONS_REQUEST_READ_GPS = 1235
    }
}
