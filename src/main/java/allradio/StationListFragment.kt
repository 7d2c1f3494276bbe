/*
 * Shows radio stations from StationCRUD as a list or grid, and builds a fresh RecyclerView adapter
 * whenever the layout, the search text or the downloaded data change. Tapping a station resolves
 * its stream address on a worker thread behind a cancellable progress dialog, stores the result in
 * HomeActivityActivity statics and SettingPref, and passes it to the host through
 * OnFragmentInteractionListener. Swipe-to-refresh runs StationDownload, which merges fresh XML
 * into the database and reloads the list when it finishes. Search text arrives through local
 * broadcasts that are received only between onResume and onPause. Banner ads sit above the list,
 * and native ads are inserted at row 0. The RecyclerView, scroll position and search text live in
 * the companion object, so every instance shares them.
 */
package allradio

import allradio.analytics.AnalyticsTrackers
import allradio.events.PlayerEventPlayerToService
import allradio.events.PlayerEventServiceToPlayer
import allradio.streamer.parser.UrlParser
import allradio.streamer.streamer.StreamerService
import allradio.utility.CommonUtility
import allradio.utility.HTTP.NetworkUtility
import allradio.utility.SettingPref
import allradio.utility.database.crud.StationCRUD
import allradio.utility.models.StationModel

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.amazon.device.ads.AdLayout
import com.blumedialab.allradio.R
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.analytics.HitBuilders
import com.google.firebase.analytics.FirebaseAnalytics

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe

import java.io.IOException
import java.util.ArrayList

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.xmlpull.v1.XmlPullParserException

class StationListFragment : Fragment(), OnStationClicked, AdsTeller,
    NativeAdLoaderDispenser.PublishAds {
    /**
     * Set in onCreate, so logging a search before onCreate has run would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Comes from the arguments written by newInstance; it stays null when no arguments were given
     * and is passed on as is to StationCRUD.
     */
    private var category: String? = null
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Assigned only in onAttach(Activity) and read with !! by the floating button, so the host
     * must implement OnGenreChoosed.
     */
    private var mPodcastListener: ChooseLanguageFragment.OnGenreChoosed? = null

    private var mAdapter: StationListAdapter? = null

    /**
     * Non-null only while a refresh is running; onPostExecute clears it and onDestroy cancels it.
     */
    var mDownloadXmlTask: StationDownload? = null

    /**
     * The unfiltered list for the current category, which is shown again when the search is
     * cleared or the layout is toggled with no search active.
     */
    var stationModels: ArrayList<StationModel>? = null
    private var refreshControl: SwipeRefreshLayout? = null
    var urlFinderThread: Thread? = null
    var progressDialog: ProgressDialog? = null
    var mCursor: Cursor? = null

    private var adLoaderDispenser: NativeAdLoaderDispenser? = null
    private var replacingAd: Boolean = true
    /**
     * Starts true so that the first loadNativeAd call builds a loader; it is cleared as soon as a
     * load starts, so later calls do nothing until something sets it back.
     */
    private var failedToLoadAd: Boolean = true

    var googleAdView: AdView? = null

    var adController: FrameLayout? = null
    var amazonAdView: AdLayout? = null

    /**
     * Reloads the category stored in SettingPref, not the category argument, and always binds a
     * non-search adapter, which replaces any search results on screen.
     */
    fun updateListView() {
        Log.d("kdljflkdjfkldj", "UpdatedList call")
        val prefStation = SettingPref.getPrefStation(requireActivity().applicationContext)
        Log.d("kdljflkdjfkldj", "UpdatedList call 2")
        stationModels = StationCRUD.getNumberOfStationPerCategoryAsList(prefStation)
        Log.d("kdljflkdjfkldj", "UpdatedList call size: " + (stationModels?.size ?: 0))
        setStationListAdapter(stationModels, SettingPref.getUseLinear(context), false, "")
        Log.d("kdljflkdjfkldj", "UpdatedList call 4")
    }

    /**
     * Overwrites the preferred category with "All Stations" as a side effect, so later calls to
     * updateListView and StationDownload reloads also use it.
     */
    fun refreshCursorForAllStationWhenNoneInCategory(): Cursor {
        SettingPref.setPrefStation("All Stations", context)
        return StationCRUD.getNumberOfStationPerCategory("All Stations")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.layout_menu, menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Without this, the host never calls onCreateOptionsMenu or onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true)

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(requireContext()) { }

        // The nullable cast gives null when there is no activity, but throws ClassCastException
        // when the activity does not implement the listener.
        this.mListener = activity as OnFragmentInteractionListener?
        if (arguments != null) {
            category = requireArguments().getString(CATEGORY)
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity())


        // The list is loaded before any view exists; onResume binds it to the RecyclerView.
        stationModels = StationCRUD.getNumberOfStationPerCategoryAsList(category)

    }

    /**
     * The dispenser gets this fragment as its PublishAds receiver, so ads that load come back
     * through publishAd; no new load starts while the loader reports that it is already loading.
     */
    private fun loadNativeAd() {
        if (failedToLoadAd) {
            adLoaderDispenser = NativeAdLoaderDispenser()
            val adLoader = adLoaderDispenser!!.buildAdLoader(requireContext(), this)
            adLoader?.apply {

                if (!isLoading) {
                    failedToLoadAd = false
                    adLoaderDispenser?.loadAd(this)
                }
            }
        }
    }
    /**
     * AndroidX Fragment.onAttach(Context) calls onAttach(Activity) when the host is an activity,
     * so the listeners are set during the super call, before the ad service is chosen.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        CommonUtility.whichAdServiceToUse(requireActivity().applicationContext)
    }

    /**
     * The layout item flips the stored linear flag and sets the icon for the other layout. The
     * list is then rebuilt: an empty search text shows the unfiltered list, and any other text
     * re-runs the filter so search results survive the toggle.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.layout -> {
                val isLinearLayout = SettingPref.getUseLinear(context)
                if (isLinearLayout) {
                    SettingPref.setUseLinear(false, context)
                    item.setIcon(R.drawable.ic_list_black_24dp)
                } else {
                    SettingPref.setUseLinear(true, context)
                    item.setIcon(R.drawable.ic_grid_on_black_24dp)
                }

                if (searchCharSequece.equals("")) {
                    setStationListAdapter(
                        stationModels,
                        SettingPref.getUseLinear(context),
                        false,
                        ""
                    )
                } else {
                    setupWithSearchSequence(requireContext())
                }
                return true
            }
            else -> {
                // Any other item only refreshes the menu and falls through to the default
                // handling.
                requireActivity().invalidateOptionsMenu()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.station_list_fragment_list, container, false)

        amazonAdView = view.findViewById<View>(R.id.amazon_adview) as AdLayout
        googleAdView = view.findViewById<View>(R.id.googleAdView) as AdView
        adController = view.findViewById<View>(R.id.frameLayout2) as FrameLayout
        // Banner ads are used only when ads are on and the native_ads resource is false. Even then
        // all three views start hidden, and toggleAds makes them visible later.
        if (HomeActivityActivity.showAds && !(context?.resources?.getBoolean(R.bool.native_ads)!!)
        ) {
            amazonAdView!!.visibility = View.GONE
            googleAdView!!.visibility = View.GONE
            adController!!.visibility = View.GONE
            CommonUtility.loadBannerAds(
                amazonAdView,
                googleAdView,
                requireActivity().applicationContext
            )
        } else {
            amazonAdView!!.visibility = View.GONE
            googleAdView!!.visibility = View.GONE
            adController!!.visibility = View.GONE
            Log.d("klfjdlkfjdkl", "station 190")
        }
        // The button opens the "Podcasts" genre through the host, with an empty first argument and
        // every flag false.
        view.findViewById<View>(R.id.fab).setOnClickListener {
            mPodcastListener!!.onGenreChoosedInDrawer("", "Podcasts", false, false, false)
        }

        // The button shows only when the show_podcast string resource reads "true", in any letter
        // case.
        if (getString(R.string.show_podcast).equals("true", true)) {
            view.findViewById<View>(R.id.fab).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.fab).visibility = View.GONE
        }
        refreshControl = view.findViewById<View>(R.id.refresh_control) as SwipeRefreshLayout

        // Writes the shared companion reference; onDestroyView clears it only while it still
        // points at this view's list.
        mRecyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView


        // Pulling down starts typeDownload. The spinner stops in onPostExecute, or at once when
        // there is no network.
        refreshControl!!.setOnRefreshListener { typeDownload() }

        (activity as HomeActivityActivity).setAdsTeller(this)


        return view
    }

    /**
     * A new adapter and layout manager are built on every call instead of updating the old ones.
     * Phones always get 3 grid columns, and tablets read numberOfColoumns; for example, a phone in
     * grid mode gets GridLayoutManager(context, 3). It needs mRecyclerView to be set by
     * onCreateView and a non-null list.
     */
    private fun setStationListAdapter(
        stationModels: ArrayList<StationModel>?, isLinearLayout: Boolean,
        searchedList: Boolean,
        searchString: String
    ) {
        // When there is no activity, isTablet is treated as false and the phone column count is
        // used.
        val isTablet = this.activity?.resources?.getBoolean(R.bool.isTablet) ?: false
        val numberOfCoulumns: Int
        if (isTablet) {
            numberOfCoulumns =
                this.activity?.resources?.getInteger(R.integer.numberOfColoumns)!!
        } else {
            numberOfCoulumns = 3
        }


        if (isLinearLayout) {
            mRecyclerView!!.layoutManager = LinearLayoutManager(context)
        } else {
            mRecyclerView!!.layoutManager = GridLayoutManager(
                context,
                numberOfCoulumns
            )
        }

        mAdapter = StationListAdapter(
            stationModels!!,
            this,
            requireContext(),
            searchedList,
            searchString,
            isLinearLayout
        )
        mRecyclerView!!.adapter = mAdapter
    }

    override fun onResume() {
        super.onResume()
        // The check stops a second registration when onResume runs again after onPause, because
        // unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        updateListViewScrollState()
        // Each resume shows the unfiltered list even though searchCharSequece keeps its last
        // value.
        setStationListAdapter(stationModels, SettingPref.getUseLinear(context), false, "")
        val filters = arrayListOf<String>()
        filters.add(BROADCAST_SEARCH_CHAR_EMITTED)
        filters.add(BROADCAST_SEARCH_CHAR_REMOVED)
        // Registering here and unregistering in onPause means search broadcasts reach only a
        // resumed fragment.
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(searchBroadcastListener, BroadcastUtils.buildIntentFilter(filters))
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(searchBroadcastListener)
        // Scrolls the shared list back to the position stored when a station was last tapped.
        updateListViewScrollState()
        super.onPause()
    }

    /**
     * Downloads from the second entry of the URL array built from the stored package name, so that
     * array must hold at least two entries. When offline it shows a toast and stops the spinner,
     * and no task is created.
     */
    private fun typeDownload() {
        if (CommonUtility.isNetworkAvailable(requireActivity().applicationContext)) {
            mDownloadXmlTask = StationDownload()
            val urls: Array<String> = CommonUtility.getUrlsBasedOnPackageName(
                SettingPref.getPackageName(requireActivity().applicationContext)
            )!!

            mDownloadXmlTask!!.execute(urls[1])
        } else {
            Toast.makeText(
                requireActivity().applicationContext,
                "Check your internet connection", Toast.LENGTH_SHORT
            ).show()
            refreshControl!!.isRefreshing = false
        }
    }

    /**
     * The host must implement both OnFragmentInteractionListener and OnGenreChoosed; if either
     * cast fails, attaching fails with ClassCastException.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            mListener = activity as OnFragmentInteractionListener
            mPodcastListener = activity as ChooseLanguageFragment.OnGenreChoosed
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement OnFragmentInteractionListener")
        }

    }


    override fun onDetach() {
        super.onDetach()
        // Only mListener is cleared, and the station worker reaches it through ?. when reporting a
        // failed lookup.
        mListener = null
    }

    override fun onDestroyView() {
        // The shared list reference is dropped with this view, unless a newer view holds it.
        if (mRecyclerView === view?.findViewById<View>(R.id.recyclerView)) mRecyclerView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        adLoaderDispenser?.destroyAds()
        // Needs onCreateView to have run, since amazonAdView is assigned only there.
        amazonAdView!!.destroy()
        // A refresh still running is cancelled, so its onPostExecute, which needs an attached
        // fragment, is skipped.
        mDownloadXmlTask?.cancel(false)

        // Pairs with the registration in onResume, so the bus drops its reference to the fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * The tap position is saved for scroll restoring, current playback is stopped, and the stream
     * address is resolved off the main thread. The service stop intent is sent only while
     * streaming with a non-empty MRL. The "stop" bus event is posted on every tap.
     */
    override fun onStationClicked(
        position: Int,
        url: String,
        logoUrl: String,
        stationName: String
    ) {

        scrollPosition = position

        progressDialog = ProgressDialog(activity)
        val urls = arrayOfNulls<String>(2)
        urls[0] = url
        // The logo address is handed to PlayerFragment through its static field before playback
        // starts.
        PlayerFragment.partialLogoUrl = logoUrl

        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)
            .send(
                HitBuilders.EventBuilder()
                    .setCategory("Station")
                    .setAction(stationName)
                    .set("Station Name ", stationName)
                    .setLabel("MANUALLY " + HomeActivityActivity.MRL)
                    .build()
            )
        // Stored before the lookup, so it holds the tapped URL even when the lookup fails.
        HomeActivityActivity.URL_NAME_IDENTIFIER = urls[0]

        if (StreamerService.isStreamerPlaying()
            && HomeActivityActivity.MRL != null
            && !HomeActivityActivity.MRL!!.equals("", true)
        ) {
            val stopIntent = Intent(requireActivity().applicationContext, StreamerService::class.java)
            // The action string is suffixed with PACKAGE_NAME, so StreamerService must match this
            // combined action.
            stopIntent.action = "push_stop" + HomeActivityActivity.PACKAGE_NAME
            requireActivity().startService(stopIntent)
            HomeActivityActivity.isPlayerPaused = false
            HomeActivityActivity.updatingMetaData = false

        }
        EventBus.getDefault().post(PlayerEventPlayerToService("stop"))
        progressDialog!!.setCancelable(true)
        progressDialog!!.isIndeterminate = false
        progressDialog!!.setMessage("Hang on! Playing your station!")
        progressDialog!!.show()

        // Reset on every tap, so a cancel on an earlier dialog does not suppress this lookup.
        playAfterLookup = true

        // Cancelling the dialog interrupts the lookup and clears playAfterLookup. The worker then
        // drops its result instead of dismissing the dialog or starting playback.
        this.progressDialog!!.setOnCancelListener { dialog ->
            if (this.urlFinderThread != null) {
                this.urlFinderThread!!.interrupt()
            }
            this.playAfterLookup = false
        }

        // Lookup results: "Shoutcast" makes MRL the tapped URL itself; any other non-empty value
        // except "URL_REDIRECT" becomes MRL; null, "" or "URL_REDIRECT" become "Station not
        // working". For example, "URL_REDIRECT" leaves MRL as it was and sends the failure text to
        // the host.
        this.urlFinderThread = Thread {
            var stationIdentifier: String?
            stationIdentifier = UrlParser().parseUrl(urls[0], context)
            if (stationIdentifier != null && stationIdentifier.equals("Shoutcast", true)) {
                HomeActivityActivity.MRL = urls[0]
            } else if (stationIdentifier != null && !stationIdentifier.equals("", true) && !stationIdentifier.equals(
                    "URL_REDIRECT",
                    true
                )
            ) {

                HomeActivityActivity.MRL = stationIdentifier
            } else stationIdentifier = "Station not working"

            // playAfterLookup is read after the blocking parse, so a cancel during the parse still
            // suppresses the result.
            if (playAfterLookup) {
                progressDialog!!.dismiss()

                // The failure text serves both as a marker and as the message the host receives.
                if (stationIdentifier!!.equals("Station not working", true)) {
                    mListener?.onStationListInteraction(stationIdentifier)
                } else {
                    // Only a successful lookup saves the MRL and the logo URL in preferences. The
                    // host then receives the identifier, which is "Shoutcast" in that case, while
                    // MRL holds the tapped URL.
                    SettingPref.setSelectedStationMrl(
                        HomeActivityActivity.MRL,
                        activity?.applicationContext
                    )
                    SettingPref.setSelectedStationLogoUrl(
                        logoUrl,
                        activity?.applicationContext
                    )

                    mListener!!.onStationListInteraction(stationIdentifier)

                    progressDialog!!.dismiss()
                }
            }

        }
        if (!this.urlFinderThread!!.isInterrupted) {
            this.urlFinderThread!!.start()
        }
    }

    /**
     * Logs a "Search" event whose item name joins the two texts with a slash, for example
     * "jazz/Jazz FM".
     */
    override fun onSearchedStationClicked(
        stationName: String,
        searchString: String
    ) {
        val bundle = Bundle()
        bundle.putString(
            FirebaseAnalytics.Param.ITEM_NAME,
            searchString + "/" + stationName
        )
        mFirebaseAnalytics.logEvent("Search", bundle)
    }

    /**
     * Called by the host through AdsTeller and uses the same condition as onCreateView. Ads start
     * loading at once, while the Google view and its container appear 3000 ms later on the main
     * looper; the Amazon view stays as loadBannerAds leaves it.
     */
    override fun toggleAds() {
        if (HomeActivityActivity.showAds && !(context?.resources?.getBoolean(R.bool.native_ads)!!)
        ) {
            Log.d("klfjdlkfjdkl", "station 433")

            Handler(Looper.getMainLooper()).postDelayed({
                googleAdView!!.visibility = View.VISIBLE
                adController!!.visibility = View.VISIBLE
            }, 3000)
            CommonUtility.loadBannerAds(
                amazonAdView,
                googleAdView,
                requireActivity().applicationContext
            )
        } else {

            Log.d("klfjdlkfjdkl", "else station 433")

            amazonAdView!!.visibility = View.GONE
            googleAdView!!.visibility = View.GONE
            adController!!.visibility = View.GONE
        }

    }

    /**
     * Written by the click handler and the dialog's cancel listener on the main thread, and read
     * by the lookup thread after parsing.
     */
    var playAfterLookup: Boolean = true


    @Subscribe
    fun onEvent(event: PlayerEventServiceToPlayer?) {
    }

    /**
     * The host receives either the resolved identifier or the text "Station not working".
     */
    interface OnFragmentInteractionListener {
        fun onStationListInteraction(id: String)
    }


    /**
     * As an inner class it reads and writes the fragment's fields directly. doInBackground reduces
     * the outcome to one of four strings, and only "xml Downloaded" makes onPostExecute reload the
     * list.
     */
    inner class StationDownload : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg urls: String): String {
            var xmlDone: String
            try {
                val xmlStream = NetworkUtility.loadXmlFromNetworkForFullStationListing(context, urls[0])
                val status = StationCRUD.insertElseUpdate(context, xmlStream)
                // insertElseUpdate must return "DONE", in any letter case, for the download to
                // count as successful; any other status is reported as "Server error".
                xmlDone = if (status.equals("DONE", ignoreCase = true)) {
                    "xml Downloaded"
                } else {
                    "Server error"
                }
            } catch (e: IOException) {
                xmlDone = "Connection Error"
            } catch (e: XmlPullParserException) {
                xmlDone = "Malformed XML"
            }

            return xmlDone
        }

        /**
         * On success it reloads the preferred category from SettingPref and binds an unfiltered
         * adapter. The task reference and the refresh spinner are cleared on every result.
         */
        override fun onPostExecute(result: String) {

            if (result.equals("xml Downloaded", ignoreCase = true)) {

                stationModels = StationCRUD.getNumberOfStationPerCategoryAsList(
                    SettingPref.getPrefStation(
                        activity
                    )
                )

                setStationListAdapter(
                    stationModels,
                    SettingPref.getUseLinear(context),
                    false,
                    ""
                )
            }
            mDownloadXmlTask!!.cancel(true)
            mDownloadXmlTask = null

            refreshControl!!.isRefreshing = false

        }

    }

    /**
     * This state outlives any single fragment and is shared by all instances.
     */
    companion object {
        /**
         * Set when a station is tapped and 0 until then; updateListViewScrollState scrolls back to
         * it.
         */
        var scrollPosition = 0

        @JvmStatic
        fun updateListViewScrollState() {
            // Does nothing when no list or layout manager is attached.
            if (mRecyclerView != null && mRecyclerView!!.layoutManager != null) {

                mRecyclerView!!.layoutManager!!.scrollToPosition(scrollPosition)

            }
        }

        @JvmStatic
        var mRecyclerView: RecyclerView? = null

        private const val CATEGORY = "category"

        /**
         * An empty string means no filter is active. SearchBroadcastListener sets it, and
         * onOptionsItemSelected reads it.
         */
        var searchCharSequece: String? = ""
        /**
         * The intent extra key that carries the search text in BROADCAST_SEARCH_CHAR_EMITTED.
         */
        const val ACTION_CHAR_EMISSION = "ACTION_CHAR_EMISSION"
        const val BROADCAST_SEARCH_CHAR_EMITTED = "BROADCAST_SEARCH_CHAR_EMITTED"
        const val BROADCAST_SEARCH_CHAR_REMOVED = "BROADCAST_SEARCH_CHAR_REMOVED"

        /**
         * The category is kept in the arguments so that it survives recreation; onCreate reads it
         * back.
         */
        fun newInstance(category: String?): StationListFragment {
            val fragment = StationListFragment()
            val args = Bundle()
            args.putString(CATEGORY, category)
            fragment.arguments = args
            return fragment
        }
    }


    // Shows all stations whose name, category, country, genre, culture or location match the search text.
    private fun setupWithSearchSequence(context: Context) {
        // Searches every station, whatever the current category, using case-insensitive substring
        // matches; for example, "jaz" matches a genre_category of "Jazz". When loc is null the
        // last test repeats the country test, so such rows match on their other fields only.
        val allStation = StationCRUD.getNumberOfStationPerCategoryAsList("All Stations")
        val list = allStation?.filter { model ->
            model.name.contains(
                searchCharSequece!!,
                true
            )
                    || model.category.contains(
                searchCharSequece!!,
                true
            ) || model.country.contains(
                searchCharSequece!!,
                true
            ) || model.genre_category.contains(
                searchCharSequece!!,
                true
            ) || model.country_culture.contains(
                searchCharSequece!!,
                true
            ) || if (model.loc != null) model.loc.contains(
                searchCharSequece!!,
                true
            ) else model.country.contains(
                searchCharSequece!!,
                true
            )

        }
        // Kotlin's filter builds its result in an ArrayList, so this cast succeeds; it gives null
        // only when allStation is null.
        setStationListAdapter(
            list as? ArrayList<StationModel>,
            SettingPref.getUseLinear(context),
            true,
            searchCharSequece!!
        )

    }

    /**
     * An emitted character stores the text and filters the list; a removal clears the text and
     * restores the unfiltered list. Any other action throws IllegalStateException.
     */
    inner class SearchBroadcastListener : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BROADCAST_SEARCH_CHAR_EMITTED -> {
                    searchCharSequece = intent.getStringExtra(ACTION_CHAR_EMISSION)
                    setupWithSearchSequence(
                        context
                    )
                }
                BROADCAST_SEARCH_CHAR_REMOVED -> {
                    searchCharSequece = ""
                    setStationListAdapter(
                        stationModels,
                        SettingPref.getUseLinear(context),
                        false,
                        ""
                    )
                }
                else -> {
                    throw  IllegalStateException("Unexpected value: ${intent.action}")
                }
            }
        }
    }

    /**
     * One instance per fragment, so the unregister call in onPause removes the same receiver that
     * onResume registered.
     */
    var searchBroadcastListener: SearchBroadcastListener = SearchBroadcastListener()

    /**
     * Ads are used only when the adapter already has rows. Each ad is wrapped in a StationModel
     * that holds only the ad. For example, [A, B] becomes [ad1, A, B] with a full refresh, and a
     * second ad turns [ad1, A, B] into [ad2, A, B] with a row-0 change.
     */
    override fun publishAd(ads: NativeAd) {
        if (mAdapter != null) {
            val length = mAdapter!!.itemCount
            if (length > 0) {
                val stationModel = StationModel()
                stationModel.ad = ads

                // The list may only change, and RecyclerView be notified, on the main thread, so
                // this runs on the Main dispatcher whichever thread delivered the ad. An in-place
                // swap needs only notifyItemChanged(0); an insertion moves every row, so the whole
                // set is refreshed.
                CoroutineScope(Dispatchers.Main).launch {
                    // Row 0 is checked on the main thread at insertion time, so an ad that is
                    // already there is replaced instead of stacked.
                    replacingAd = (mAdapter!!.getItem(0) as StationModel).ad != null

                    if (replacingAd) {
                        mAdapter?.mObjects?.removeAt(0)
                    }
                    mAdapter?.mObjects?.add(0, stationModel)
                    if (replacingAd) {
                        mAdapter?.notifyItemChanged(0)
                    } else {
                        mAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
