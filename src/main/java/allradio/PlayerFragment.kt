/*
 * Runs the station player screen, which shows the title, an artist line, a play/pause button that
 * swaps with a spinner, album art, social links, and either a native ad or banner ads. A tap
 * either starts StreamerService or posts a PlayerEventPlayerToService, and the service answers
 * with PlayerEventServiceToPlayer events that onEvent turns into icon, spinner, metadata and
 * analytics changes. Connectivity changes reach update() through NetworkChangeReceiver's
 * observable and are passed to mHandler, while a local broadcast about cast state turns the local
 * controls on or off. The player views live in companion fields shared by every instance, so
 * onCreateView must bind them before onResume, onEvent, the handler or the receiver touch them.
 */
package allradio

import allradio.analytics.AnalyticsTrackers
import allradio.events.PlayerEventPlayerToService
import allradio.events.PlayerEventServiceToPlayer
import allradio.streamer.streamer.StreamerService
import allradio.utility.CommonUtility
import allradio.utility.database.crud.StationCRUD

import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.amazon.device.ads.AdLayout
import com.blumedialab.allradio.R
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe

import java.util.Observable
import java.util.Observer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Observer receives connectivity booleans, and PublishAds lets NativeAdLoaderDispenser hand back a
 * loaded native ad.
 */
class PlayerFragment : Fragment(), Observer, NativeAdLoaderDispenser.PublishAds {

    /**
     * Registered with LocalBroadcastManager in onCreate and removed in onDestroy, so it stays
     * active across onPause/onStop.
     */
    var homeBroadcastReceiver: PlayerFragmentBroadcastReceiver = PlayerFragmentBroadcastReceiver()
    private var playerNativeAdContainer: FrameLayout? = null

    private var btRemoveAds: Button? = null
    private var logo: ImageView? = null
    private var itemName: TextView? = null
    private var subItem: TextView? = null
    private var lltwitterLike: LinearLayout? = null
    private var llFacebookLike: LinearLayout? = null
    /**
     * A new receiver is built in every onResume and unregistered in onPause, so each registration
     * has one matching unregister.
     */
    var networkReceiver: NetworkChangeReceiver? = null

    var mTracker: Tracker? = null
    private var adLoaderDispenser: NativeAdLoaderDispenser? = null
    private var loader: AdLoader? = null

    var amazonAdView: AdLayout? = null
    var googleAdView: AdView? = null

    /**
     * Written only by update(). Until the observable reports true, a tap while stopped takes the
     * pause branch of the play/pause listener.
     */
    private var isOnline = false

    /**
     * Set in onAttach only when the host implements ActivityInteraction; both users check it for
     * null first.
     */
    private var activityInteraction: ActivityInteraction? = null


    interface ActivityInteraction {
        fun performClickOnRemoveAds()
        fun getRemoveAdsBtnVisibility(): Int
    }

    /**
     * Reacts to the cast-state broadcast. An enable value of true restores local controls, and
     * false stops local playback and shows the cast label.
     */
    inner class PlayerFragmentBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "sia.utility.BROADCAST_LOCAL_PLAYER_STATUS") {
                // Stored in a companion field, so the value outlives this fragment instance; a
                // missing extra counts as false.
                enable = intent.getBooleanExtra(KEY_ENABLE, false)
                if (enable) {
                    playPauseButton!!.visibility = View.VISIBLE
                    artist!!.text = ""
                } else {
                    // Local playback is stopped twice, once through a service intent and once
                    // through an EventBus stop event.
                    val stopIntent = Intent(this@PlayerFragment.context, StreamerService::class.java)
                    // The action is a fixed prefix plus the package name, the same pattern used
                    // for push_play in the tap handler.
                    stopIntent.action = "push_stop" + HomeActivityActivity.PACKAGE_NAME
                    requireContext().startService(stopIntent)
                    EventBus.getDefault().post(PlayerEventPlayerToService("stop"))
                    progress!!.visibility = View.GONE
                    playPauseButton!!.visibility = View.GONE
                    artist!!.text = getString(R.string.played_on_cast)
                }
            }
        }
    }

    /**
     * failedToLoadAd starts true and only this method sets it to false, so each fragment instance
     * starts at most one native ad request.
     */
    private fun loadNativeAd() {
        if (failedToLoadAd) {
            adLoaderDispenser = NativeAdLoaderDispenser()
            // buildAdLoader may return null, and then the flag stays true so a later call can try
            // again.
            loader = adLoaderDispenser!!.buildAdLoader(requireContext(), this)
            if (loader != null) {
                // A loader that is already loading is left alone, and the flag stays true.
                if (!loader!!.isLoading) {
                    failedToLoadAd = false
                    adLoaderDispenser!!.loadAd(loader!!)
                }
            }
        }
    }

    /**
     * Refreshes the title from the database, restores the EventBus registration that onStop
     * removed, syncs the button to the real streamer state and listens for connectivity.
     */
    override fun onResume() {
        super.onResume()
        HomeActivityActivity.title = StationCRUD.getStationNameForUrl(HomeActivityActivity.URL_NAME_IDENTIFIER, context)
        title!!.text = HomeActivityActivity.title
        // onCreate also registers, and greenrobot EventBus throws if a subscriber registers twice,
        // so the check is needed on the first resume.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Both branches hide the spinner and show the button. Only the icon differs: the pause
        // icon while streaming, the play icon otherwise.
        if (StreamerService.isStreamerPlaying()) {
            progress!!.visibility = View.GONE
            playPauseButton!!.visibility = View.VISIBLE
            playPauseButton!!.setImageDrawable(resources.getDrawable(R.drawable.ic_pause_w))
        } else {
            progress!!.visibility = View.GONE
            playPauseButton!!.visibility = View.VISIBLE
            playPauseButton!!.setImageDrawable(resources.getDrawable(R.drawable.ic_play_w))
        }
        networkReceiver = NetworkChangeReceiver()
        requireActivity().registerReceiver(
            networkReceiver, IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION
            )
        )
        // The observer is added here and removed in onPause, so update() only fires while the
        // fragment is resumed.
        NetworkChangeReceiver.getObservable().addObserver(this)

        // Runs last so an active cast session overrides the button visibility set above.
        handleLocalPlayerState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentFilter: IntentFilter = BroadcastUtils.buildIntentFilter(
            arrayListOf(
                "sia.utility.BROADCAST_LOCAL_PLAYER_STATUS"
            )
        )
        // Registered in onCreate rather than onResume, so cast-state changes are applied even
        // while the fragment is paused.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(homeBroadcastReceiver, intentFilter)

        // init Mobile Ads SDK
        MobileAds.initialize(
            requireContext()
        ) { }

        // Obtain the shared Tracker instance.
        mTracker = AnalyticsTrackers.getInstance()[AnalyticsTrackers.Target.APP]

        EventBus.getDefault().register(this)

        // Asks the host to cast only when a station is selected and its MRL differs from the last
        // URL sent to cast, ignoring case. Because the field starts as "not yet", the first
        // creation with a selected station always calls tryCast.
        if (HomeActivityActivity.rawSelectedStation != null) {
            if (!currentlyPlayedUrlOnCast.equals(HomeActivityActivity.MRL, ignoreCase = true)) {
                currentlyPlayedUrlOnCast = HomeActivityActivity.MRL
                HomeActivityActivity.tryCast(context)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs after onCreateView in the lifecycle, so btRemoveAds is already bound here.
        syncRemoveAdsButton()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume; calling this without that registration would
        // throw.
        requireActivity().unregisterReceiver(networkReceiver)
        NetworkChangeReceiver.getObservable().deleteObserver(this)
    }

    /**
     * Copies the host's visibility constant onto the button. It returns early with no host, and
     * btRemoveAds must already be bound.
     */
    fun syncRemoveAdsButton() {
        if (activityInteraction == null) return
        btRemoveAds!!.visibility = activityInteraction!!.getRemoveAdsBtnVisibility()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActivityInteraction) activityInteraction = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.player_view, container, false)
        playerNativeAdContainer = view.findViewById<View>(R.id.playerNativeAdContainer) as FrameLayout?
        amazonAdView = view.findViewById(R.id.player_amazon_adview) as AdLayout?
        googleAdView = view.findViewById(R.id.player_googleAdView) as AdView?
        adsLayout = view.findViewById<View>(R.id.ads_layout) as FrameLayout?
        btRemoveAds = view.findViewById(R.id.btRemoveAds) as Button?
        lltwitterLike = view.findViewById(R.id.lltwitterLike) as LinearLayout?
        llFacebookLike = view.findViewById(R.id.llFacebookLike) as LinearLayout?
        logo = view.findViewById(R.id.logo) as ImageView?
        itemName = view.findViewById(R.id.item_name) as TextView?
        subItem = view.findViewById(R.id.sub_item) as TextView?
        if (resources.getBoolean(R.bool.native_ads) && HomeActivityActivity.showAds) {
            Log.d("klfjdlkfjdkl", "player 190")
            loadNativeAd()
        } else {
            if (HomeActivityActivity.showAds) {
                Log.d("klfjdlkfjdkl", "player 194")
                CommonUtility.loadBannerAds(
                    amazonAdView, googleAdView, requireActivity().applicationContext
                )
            }
        }
        // An empty page id hides the Facebook entry. The listener below is still attached but
        // cannot be reached while hidden.
        if (resources.getString(R.string.facebook_page_id).equals("", ignoreCase = true)) {
            llFacebookLike?.visibility = View.GONE
        }
        llFacebookLike?.setOnClickListener {
            // The target is facebook_url, a slash, then the page id.
            val uriToOpen: String =
                (resources.getString(
                    R.string.facebook_url
                ) + "/"
                        + resources.getString(
                    R.string.facebook_page_id
                ))
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(uriToOpen)
            )
            startActivity(browserIntent)
        }
        if (resources.getString(R.string.twitter_uid).equals("", ignoreCase = true)) {
            lltwitterLike?.visibility = View.GONE
        }
        lltwitterLike?.setOnClickListener {
            val twitterUid: String = resources.getString(R.string.twitter_uid)
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://twitter.com/$twitterUid")
            )
            startActivity(browserIntent)
        }
        // In banner mode adsLayout is shown here. In native mode it stays as inflated until
        // publishAd makes it visible.
        if (!HomeActivityActivity.showAds) {
            Log.d("klfjdlkfjdkl", "player 221")
            amazonAdView?.visibility = View.GONE
            googleAdView?.visibility = View.GONE
            adsLayout?.visibility = View.GONE
        } else {
            amazonAdView?.visibility = View.VISIBLE
            googleAdView?.visibility = View.VISIBLE
            if (null != context) {
                if (!context!!.resources
                        .getBoolean(R.bool.native_ads)
                ) {
                    adsLayout?.visibility = View.VISIBLE
                }
            }
        }
        // These fields belong to the companion, so every onCreateView points them at this
        // instance's views.
        playPauseButton = view.findViewById<View>(R.id.play_pause_view) as ImageView?
        title = view.findViewById<View>(R.id.title) as TextView?
        progress = view.findViewById<View>(R.id.progress) as ProgressBar?
        artist = view.findViewById<View>(R.id.artist) as TextView?
        albumArt = view.findViewById<View>(R.id.album_art) as ImageView?
        title?.text = StationCRUD.getStationNameForUrl(
            HomeActivityActivity.URL_NAME_IDENTIFIER,
            context
        )
        artist?.text = StationCRUD.getStationCommentForUrl(
            HomeActivityActivity.URL_NAME_IDENTIFIER,
            context
        ) ?: ""
        // Clears the shared metadata so the first "meta" event compares against empty strings
        // instead of an earlier station's values.
        StreamerService.artist = ""
        StreamerService.album = ""
        // Loads the logo only when the shared partialLogoUrl is non-null, non-empty and not the
        // text "null" in any case; otherwise the layout's own image stays.
        if (partialLogoUrl != null && !partialLogoUrl.equals(
                "",
                ignoreCase = true
            ) && !partialLogoUrl.equals("null", ignoreCase = true)
        ) {
            Glide.with(requireContext())
                .load("http://radio-logos.example/logos/" + partialLogoUrl)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(albumArt!!)
        }
        playPauseButton?.setOnClickListener {
            // When StreamerService.checkIfForbidden returns true, the tap is ignored.
            if (StreamerService.checkIfForbidden(
                    context,
                    true
                )
            ) {
                return@setOnClickListener
            }
            // Starts playback only when nothing is streaming and the device was reported online.
            // Every other case, including stopped while offline, posts pause and marks the pause
            // as user-made.
            if (!StreamerService.isStreamerPlaying() && isOnline) {
                if (!isMyServiceRunning(
                        activity,
                        StreamerService::class.java
                    )
                ) {
                    // When the service is not running, a push_play intent starts it directly, and
                    // no spinner is shown here.
                    val serviceIntent: Intent = Intent(
                        requireActivity().applicationContext,
                        StreamerService::class.java
                    )
                    serviceIntent.action = "push_play" + HomeActivityActivity.PACKAGE_NAME
                    requireContext().startService(serviceIntent)
                    HomeActivityActivity.isPlayerPaused = false
                    pausedByUser = false
                } else {
                    EventBus.getDefault().post(PlayerEventPlayerToService(HomeActivityActivity.PACKAGE_NAME + "play"))
                    pausedByUser = false
                    // The spinner stays up until a buff_end or pause-related update from the
                    // service brings the button back.
                    progress?.visibility = View.VISIBLE
                    playPauseButton?.visibility = View.GONE
                }
            } else {
                EventBus.getDefault().post(PlayerEventPlayerToService(HomeActivityActivity.PACKAGE_NAME + "pause"))
                // Setting pausedByUser keeps mHandler from showing the spinner when connectivity
                // drops.
                pausedByUser = true
            }
        }
        handleLocalPlayerState()
        btRemoveAds?.setOnClickListener(View.OnClickListener { onRemoveAdsClick() })
        return view
    }

    private fun onRemoveAdsClick() {
        // Logs an exception with a stack trace instead of throwing when no host interface was
        // attached.
        if (activityInteraction != null) activityInteraction!!.performClickOnRemoveAds() else Log.e(
            TAG,
            "onRemoveAdsClick: ",
            Exception("Activity interaction is null, unable to invoke performClickOnRemoveAds()")
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        amazonAdView!!.destroy()
        // Unregister the local player status receiver.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(homeBroadcastReceiver)
    }

    @Subscribe
    fun onEvent(event: PlayerEventServiceToPlayer) {
        val message: String = event.message
        if (message.equals(HomeActivityActivity.PACKAGE_NAME + "play", ignoreCase = true)
            || message.equals(HomeActivityActivity.PACKAGE_NAME + "pause", ignoreCase = true)
        ) {
            // The hit is chosen from the streamer's state when the event arrives, not from the
            // message name.
            if (StreamerService.isStreamerPlaying()) {
                mTracker!!.send(HitBuilders.ScreenViewBuilder().build())
                mTracker!!.send(
                    HitBuilders.EventBuilder()
                        .setCategory("UI")
                        .setAction("Play Button")
                        .setLabel(HomeActivityActivity.PACKAGE_NAME + "play")
                        .build()
                )
            } else {
                mTracker!!.send(HitBuilders.ScreenViewBuilder().build())
                mTracker!!.send(
                    HitBuilders.EventBuilder()
                        .setCategory("UI")
                        .setAction("Stop Button")
                        .setLabel("Stop")
                        .build()
                )
            }
        } else if (event.message
                .equals("meta", ignoreCase = true) && HomeActivityActivity.updatingMetaData
        ) {
            // When both album and artist are set, the line becomes "artist - album" unless it
            // already contains both. For example, artist "A" and album "B" give "A - B".
            if (!StreamerService.album.equals("", ignoreCase = true) && !StreamerService.artist.equals(
                    "",
                    ignoreCase = true
                )
            ) {
                if (!(artist!!.text.toString()
                        .contains(StreamerService.album) && artist!!.text.toString()
                        .contains(StreamerService.artist))
                ) {
                    artist!!.text = StreamerService.artist + " - " + StreamerService.album
                    val string = artist!!.text.toString()
                    if (string != null) {
                        // If the trimmed text ends with a hyphen, every hyphen becomes a space.
                        // For example, "A - B-" becomes "A   B ".
                        if (string.trim { it <= ' ' }.endsWith("-")) {
                            artist!!.text = string.replace("-", " ")
                        }
                    }
                }
            } else {
                // When either field is empty, the line falls back to the station comment for MRL.
                // Because every string contains the empty string, an empty StreamerService.artist
                // leaves the text unchanged.
                val stationComment: String? = StationCRUD.getStationCommentForUrl(
                    HomeActivityActivity.MRL,
                    context
                )
                if (!artist!!.text.toString().contains(StreamerService.artist)) {
                    artist!!.text = stationComment
                }
                // The comment is stored as the artist, with null turned into an empty string, so
                // later meta events compare against it.
                StreamerService.artist = if (stationComment == null) "" else stationComment
            }
        }
        // A play message sets the play icon, and a pause message sets the pause icon.
        if (message.equals(HomeActivityActivity.PACKAGE_NAME + "play", ignoreCase = true)) {
            playPauseButton!!.setImageDrawable(resources.getDrawable(R.drawable.ic_play_w))
        } else if (message.equals(HomeActivityActivity.PACKAGE_NAME + "pause", ignoreCase = true)) {
            playPauseButton!!.setImageDrawable(resources.getDrawable(R.drawable.ic_pause_w))
        }
        // buff_start swaps the button for the spinner, and buff_end swaps them back.
        if (message.equals("buff_start", ignoreCase = true)) {
            playPauseButton!!.visibility = View.GONE
            progress!!.visibility = View.VISIBLE
        } else if (message.equals("buff_end", ignoreCase = true)) {
            playPauseButton!!.visibility = View.VISIBLE
            progress!!.visibility = View.GONE
        }
    }

    /**
     * An "offline" entry in the message data shows the spinner unless the user paused. Otherwise,
     * if the stream is playing, the button is restored. When offline after a user pause with
     * nothing playing, the views are left as they are.
     */
    var mHandler: Handler = Handler { msg ->
        val death_pill: String? = msg.data.getString("offline")
        if (death_pill != null && !pausedByUser) {
            progress!!.visibility = View.VISIBLE
            playPauseButton!!.visibility = View.GONE
        } else if (StreamerService.isStreamerPlaying()) {
            progress!!.visibility = View.GONE
            playPauseButton!!.visibility = View.VISIBLE
        }
        true
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the guarded registration in onResume, so no service events are handled while
        // stopped.
        EventBus.getDefault().unregister(this)
    }

    /**
     * The notification argument must be a Boolean. Only offline reaches the handler, while online
     * just records the flag.
     */
    override fun update(o: Observable, `object`: Any) {
        isOnline = (`object` as Boolean)
        if (!isOnline) {
            val msg: Message = mHandler.obtainMessage()
            // mHandler never reads what; it only checks the "offline" key in the bundle.
            msg.what = -1
            val death_pill: Bundle = Bundle()
            death_pill.putString("offline", "i am offline")
            msg.data = death_pill
            msg.sendToTarget()
        }
    }

    /**
     * While a cast session is active the local spinner and button are hidden under the cast label;
     * otherwise the artist line is cleared and the button shown.
     */
    private fun handleLocalPlayerState() {
        if (HomeActivityActivity.playingOnCast) {
            progress!!.visibility = View.GONE
            playPauseButton!!.visibility = View.GONE
            artist!!.text = getString(R.string.played_on_cast)
        } else {
            artist!!.text = ""
            playPauseButton!!.visibility = View.VISIBLE
        }
    }

    override fun publishAd(nativeAd: NativeAd) {
        // Runs on the main dispatcher so view changes happen on the main thread. adsLayout is
        // shown even if no context is left to inflate the ad.
        CoroutineScope(Dispatchers.Main).launch {
            adsLayout?.setVisibility(View.VISIBLE)
            val inflater: LayoutInflater? =
                context?.getSystemService(
                    "layout_inflater"
                ) as? LayoutInflater
            val adView: NativeAdView? = inflater?.inflate(
                R.layout.native_ad_player_item,
                null
            ) as? NativeAdView

            if (adView != null) {
                populateSimpleTemplateAdView(nativeAd, adView)
                // The container is cleared first so only the newest ad is shown.
                playerNativeAdContainer?.removeAllViews()
                playerNativeAdContainer?.addView(adView)
            }
        }
    }

    /**
     * Binds the headline, body and first image to views inside the ad layout and registers them
     * with NativeAdView. It reads images[0], so the ad must carry at least one image.
     */
    private fun populateSimpleTemplateAdView(
        ad: NativeAd?,
        adView: NativeAdView
    ) {
        val headline = adView.findViewById<TextView>(
            R.id.item_name
        )
        val description = adView.findViewById<TextView>(
            R.id.sub_item
        )
        adView.headlineView = headline
        headline.text = ad?.headline
        description.text = ad?.body
        adView.bodyView = description
        val logo = adView.findViewById<ImageView>(R.id.logo)
        logo.adjustViewBounds = true
        val images = ad!!.images
        val image = images[0]
        logo.setImageDrawable(image?.drawable)
        adView.imageView = logo
    }

    /**
     * Starts true so the first loadNativeAd call is allowed to run; only loadNativeAd changes it.
     */
    private var failedToLoadAd = true

    /**
     * Everything here is shared by all PlayerFragment instances, including the player views, so a
     * newer instance replaces the views an older one pointed at.
     */
    companion object {
        private const val TAG = "PlayerFragment"

        private const val PARTIAL_LOGO_URL: String = "partial_logo_url"

        @JvmField
        var PLAYER_STATE: Int = 0

        private var enable: Boolean = true

        /**
         * Holds the last MRL handed to cast; compared ignoring case in onCreate.
         */
        @JvmField
        var currentlyPlayedUrlOnCast: String = "not yet"
        @JvmField
        var pausedByUser: Boolean = false

        /**
         * Keeps the last MediaInfo built by toCastMediaMetadata.
         */
        private var mediadata: MediaInfo? = null

        private var title: TextView? = null
        private var playPauseButton: ImageView? = null
        private var artist: TextView? = null
        private var progress: ProgressBar? = null
        private var albumArt: ImageView? = null
        @JvmField
        var partialLogoUrl: String? = null
        @JvmField
        var KEY_ENABLE: String = "key_enable"

        private var adsLayout: FrameLayout? = null

        @JvmStatic
        fun newInstance(logoUrl: String?): PlayerFragment {
            val fragment = PlayerFragment()
            val args = Bundle()
            args.putString(PARTIAL_LOGO_URL, logoUrl)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun toCastMediaMetadata(mContext: Context): MediaInfo? {
            var mediaMetadata: MediaMetadata? = null
            if (HomeActivityActivity.rawSelectedStation != null) {
                mediaMetadata = getMediaMetadata(mContext)
            }
            if (mediaMetadata != null) {
                mediadata = MediaInfo.Builder(HomeActivityActivity.MRL)
                    .setContentType(findContentType())
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(mediaMetadata).build()
                return mediadata
            }
            return null
        }

        private fun getMediaMetadata(mContext: Context): MediaMetadata {
            // The title is the station name, and both subtitle and album title are the app name.
            val mediaMetadata: MediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
            mediaMetadata.putString(
                MediaMetadata.KEY_TITLE, HomeActivityActivity.rawSelectedStation.getName()
            )
            mediaMetadata.putString(
                MediaMetadata.KEY_SUBTITLE,
                mContext.getString(R.string.app_name)
            )
            mediaMetadata.putString(
                MediaMetadata.KEY_ALBUM_TITLE,
                mContext.getString(R.string.app_name)
            )
            // The full logo URL is placed in the path part of the URI through encodedPath.
            val image: WebImage = WebImage(Uri.Builder().encodedPath(getImageUrl(mContext)).build())
            // The station logo is added twice.
            mediaMetadata.addImage(image)
            mediaMetadata.addImage(image)
            return mediaMetadata
        }

        private fun findContentType(): String {
            // Falls back to audio/mpeg unless the current stream headers hold a non-null first
            // "Content-Type" value. For example, ["audio/aac"] gives "audio/aac", and a missing
            // key gives the default.
            var contentType: String = "audio/mpeg"
            if (HomeActivityActivity.currentStreamHeader != null
                && !HomeActivityActivity.currentStreamHeader.isEmpty()
            ) {
                val listOfTypes = HomeActivityActivity.currentStreamHeader.get("Content-Type")
                if (listOfTypes != null && listOfTypes.isNotEmpty() && listOfTypes[0] != null) {
                    contentType = listOfTypes[0]
                }
            }
            return contentType
        }

        private fun getImageUrl(mContext: Context?): String {
            // The result is a fixed logo prefix plus the selected station's logo value.
            return "http://radio-logos.example/logos/" + HomeActivityActivity.rawSelectedStation
                .getLogo()
        }


        //check if service running:
        @JvmStatic
        fun isMyServiceRunning(activity: Activity?, serviceClass: Class<*>): Boolean {
            // Scans running services and matches by fully qualified class name.
            val manager: ActivityManager =
                activity?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (serviceClass.getName() == service.service.className) {
                    return true
                }
            }
            return false
        }
    }
}
