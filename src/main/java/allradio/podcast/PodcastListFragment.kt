/*
 * Shows the podcast list in a RecyclerView driven by PodcastViewModel's podcastList LiveData,
 * building a new PodcastListAdapter each time the list changes. The view model fetches data
 * automatically on first run and again on each swipe-to-refresh. While the fragment is resumed,
 * local search broadcasts replace the LiveData value with a filtered or full list from
 * PodcastStationCRUD, and the observer then shows it. When ads are enabled, a loaded native ad is
 * wrapped in a Podcast and placed at position 0 of the adapter's list.
 */
package allradio.podcast

import allradio.AdsTeller
import allradio.BroadcastUtils
import allradio.HomeActivityActivity
import allradio.NativeAdLoaderDispenser
import allradio.podcast.models.podcast.Podcast
import allradio.utility.SettingPref
import allradio.utility.database.crud.PodcastStationCRUD

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Nullable
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blumedialab.allradio.R
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PodcastListFragment : Fragment(), NativeAdLoaderDispenser.PublishAds, AdsTeller {

    /**
     * Chooses the notification in publishAd: true means slot 0 already held an ad, so only that
     * item changes; false means the list grew by one.
     */
    private var replacingAd = true
    /**
     * Gates loadNativeAd. It starts true so the first call builds a loader, and it is set false
     * once a load starts, so later calls do nothing unless it is reset.
     */
    private var failedToLoadAd = true
    private var adLoaderDispenser: NativeAdLoaderDispenser? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Assigned in onActivityCreated. SearchBroadcastListener reads it, which works because the
     * receiver is registered only later, in onResume.
     */
    private lateinit var viewModel: PodcastViewModel
    private var mAdapter: PodcastListAdapter? = null
    /**
     * Registered in onResume and unregistered in onPause, so searches only affect the list while
     * the fragment is resumed.
     */
    var searchBroadcastListener = SearchBroadcastListener()


    override fun onCreate(savedInstanceState: Bundle?) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        super.onCreate(savedInstanceState)
        if (HomeActivityActivity.showAds) {
            // The !! throws if context or resources are null. An ad is requested only when both
            // the global showAds flag and the native_ads resource are true.
            context?.resources?.getBoolean(R.bool.native_ads)!!.let {
                if (it) {
                    Log.d("klfjdlkfjdkl", "podcast 59")
                    loadNativeAd()
                }
            }

        }

    }

    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.podcast_fragment, container, false)

        // The cast requires the host to be HomeActivityActivity. Registering this fragment as its
        // AdsTeller lets the activity call toggleAds.
        val mainActivity = activity as HomeActivityActivity?
        mainActivity!!.setAdsTeller(this@PodcastListFragment)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(PodcastViewModel::class.java)

        // Comparing with false means a fetch starts automatically only while the first-download
        // flag reads false; otherwise the list relies on existing view model data or a manual
        // refresh.
        val updateData = SettingPref.hasFirstPodcastDownloadDone(context) == false

        if (updateData) {
            viewModel.fetchPodcastData(
                requireContext(),
                requireView().findViewById(R.id.swipeToRefreshListPodcastCategory)
            )
        }

        // Null values are ignored. Each new list gets a fresh adapter, so an ad inserted into the
        // previous adapter's mObjects is not carried over.
        viewModel.podcastList.observe(viewLifecycleOwner) {
            if (it != null) {
                mAdapter = PodcastListAdapter(context, it, mFirebaseAnalytics)
                val mRecyclerView: RecyclerView =
                    requireView().findViewById(R.id.recyclerViewPodcastCategory)
                mRecyclerView.adapter = mAdapter
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshListPodcastCategory)
            .setOnRefreshListener {
                viewModel.fetchPodcastData(
                    requireContext(),
                    requireView().findViewById(R.id.swipeToRefreshListPodcastCategory)
                )
            }
    }

    override fun onResume() {
        super.onResume()

        // Registers for exactly the two actions that onReceive handles; onReceive throws for any
        // other action, so both lists must stay in step.
        val iF = BroadcastUtils.buildIntentFilter(
            arrayListOf(
                "BROADCAST_SEARCH_CHAR_EMITTED",
                "BROADCAST_SEARCH_CHAR_REMOVED"
            )
        )

        val lbm = LocalBroadcastManager.getInstance(requireActivity())
        lbm.registerReceiver(searchBroadcastListener, iF)
    }

    override fun onPause() {
        val lbm = LocalBroadcastManager.getInstance(requireActivity())
        lbm.unregisterReceiver(searchBroadcastListener)
        super.onPause()
    }

    override fun onDestroy() {
        adLoaderDispenser?.destroyAds()
        super.onDestroy()
    }

    /**
     * Ad stuff
     */

    private fun loadNativeAd() {
        // Starts a load only when Play Services is available and no load has been started yet.
        if (HomeActivityActivity.isGooglePlayServicesAvailable) {
            if (failedToLoadAd) {
                adLoaderDispenser = NativeAdLoaderDispenser()

                var adLoader: AdLoader? = adLoaderDispenser!!.buildAdLoader(requireContext(), this@PodcastListFragment)
                // The flag is cleared before loadAd, so repeated calls from onCreate or toggleAds
                // skip building another loader.
                if (adLoader != null && !adLoader.isLoading) {
                    failedToLoadAd = false
                    adLoaderDispenser!!.loadAd(adLoader)
                }
            }
        }
    }

    /**
     * Callback with a loaded ad. For example, [ad, A, B] has slot 0 removed and the new ad
     * inserted, giving [newAd, A, B] with notifyItemChanged(0). [A, B] becomes [newAd, A, B] with
     * a full refresh. If there is no adapter or the list is empty, the ad is dropped.
     */
    override fun publishAd(ads: NativeAd) {
        val podcast = Podcast()
        podcast.ad = ads

        if (mAdapter != null) {
            if (mAdapter!!.itemCount > 0) {
                // The !! throws if item 0 is null.
                val podcast0 = mAdapter!!.getItem(0) as Podcast?
                if (podcast0!!.ad != null) {

                    replacingAd = true

                    //Remove ad
                    mAdapter!!.mObjects?.removeAt(0)
                } else {
                    replacingAd = false
                }
            }

        }

        if (mAdapter != null) {
            if (mAdapter!!.mObjects?.isNotEmpty() == true) {
                mAdapter!!.mObjects!!.add(0, podcast)
                // Adapter notifications are dispatched on the main dispatcher because RecyclerView
                // must be updated on the UI thread.
                CoroutineScope(Dispatchers.Main).launch {
                    if (replacingAd) {
                        mAdapter?.notifyItemChanged(0)
                    } else {
                        mAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Called by the activity. It uses the same gate as onCreate, and loadNativeAd still does
     * nothing once a load has started.
     */
    override fun toggleAds() {
        if (HomeActivityActivity.showAds) {
            context?.resources?.getBoolean(R.bool.native_ads)!!.let {
                if (it) {
                    Log.d("klfjdlkfjdkl", "podcast 176")
                    loadNativeAd()
                }
            }
        }
    }

    /**
     * Broadcasting stuff
     */

    inner class SearchBroadcastListener : BroadcastReceiver() {

        /**
         * For an emitted character, all stations are loaded and kept where name, category or pub
         * contains the extra, ignoring case; "rock" matches a category "Rock". The !! throws if
         * the extra is missing. A null result is ignored by the observer.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                "BROADCAST_SEARCH_CHAR_EMITTED" -> {
                    val emittedChar = intent.getStringExtra("ACTION_CHAR_EMISSION")
                    viewModel.podcastList.value =
                        PodcastStationCRUD.getAllStations("")
                            ?.filter { it.name.contains(emittedChar!!, true)
                                    || it.category.contains(emittedChar, true)
                                    || it.pub.contains(emittedChar, true) } as? ArrayList<Podcast>
                }
                "BROADCAST_SEARCH_CHAR_REMOVED" -> {
                    // Restores the full unfiltered list, whatever search text remains.
                    viewModel.podcastList.value =
                        PodcastStationCRUD.getAllStations("")
                }
                else -> throw IllegalStateException("Unexpected value: $action")
            }
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(): PodcastListFragment {
            return PodcastListFragment()
        }
    }
}
