/*
 * Runs the app's home screen: a pager whose first page lists radio stations or podcasts and whose
 * optional second page is the player, with a navigation drawer, a search box, interstitial ads, a
 * remove-ads in-app purchase and cast support around it. At startup it syncs station data in the
 * background. It may then start a station named by a notification or the last played one: the
 * stream address is resolved on a worker thread, saved as MRL and in SettingPref, and playback
 * starts by sending a "push_play" action plus the package name to StreamerService. Static fields
 * such as NUM_PAGES, MRL, isPlayerPaused, showAds and playingOnCast are shared with the fragments
 * and the service, and every pager rebuild reads NUM_PAGES for its page count. Billing runs as a
 * chain: build the client, connect, query the product, then read the purchase history; that
 * history decides whether ads are on and whether an expired purchase is consumed.
 */
package allradio;

import allradio.adapter.LanguageConfirmationFragmentAdapter;
import allradio.analytics.AnalyticsTrackers;
import allradio.events.PlayerEventPlayerToService;
import allradio.events.PlayerEventServiceToPlayer;
import allradio.firebase.MessageGenreNotification;
import allradio.podcast.PodcastListFragment;
import allradio.streamer.parser.UrlParser;
import allradio.streamer.streamer.StreamerService;
import allradio.utility.CommonUtility;
import allradio.utility.HTTP.NetworkUtility;
import allradio.utility.SettingPref;
import allradio.utility.database.crud.CategoryCRUD;
import allradio.utility.database.crud.StationCRUD;
import allradio.utility.database.utils.AllRadioDatabaseManager;
import allradio.utility.models.StationModel;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.blumedialab.allradio.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the callback target for the station list, the player, the language chooser and the
 * drawer, so those fragments drive navigation and playback through this activity.
 */
public class HomeActivityActivity extends AppCompatActivity
        implements StationListFragment.OnFragmentInteractionListener, AdapterView.OnItemClickListener, PlayerFragment.ActivityInteraction, ChooseLanguageFragment.OnGenreChoosed, DrawerFragment.PodcastClick {

    public static final String PLAY_STORE_PARTIAL_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Only request code that onRequestPermissionsResult reacts to.
     */
    private static final int REQUEST_PERMISSION = 0;
    /**
     * The three IAB_BASE values are compared with the R.string.iab_base resource to choose which
     * Calendar field the remove-ads period is counted in.
     */
    private static final String IAB_BASE_MINUTE = "MINUTE";
    private static final String IAB_BASE_MONTH = "MONTH";

    private static final String IAB_BASE_YEAR = "YEAR";

    private static String PARTIAL_LOGO_URL;
    public static Map<String, List<String>> currentStreamHeader = new HashMap<>();
    public static boolean URL_STREAM_TYPE;
    public static TextView titleView;
    /**
     * Resolved stream address of the selected station. An empty value means nothing to play, and
     * the play paths test it with equalsIgnoreCase, so they expect it to be set, either by
     * startStation, by DownloadTask or by the pager's player page.
     */
    public static String MRL;
    /**
     * Holds the unresolved station address that was handed to startStation.
     */
    public static String URL_NAME_IDENTIFIER;
    /**
     * Cleared when startStation stops a running stream.
     */
    public static boolean updatingMetaData;
    /**
     * Together with the streamer state and MRL, decides whether a play request starts
     * StreamerService or only posts a stop event.
     */
    public static boolean isPlayerPaused = false;
    public static boolean isAddLoaded = false;
    /**
     * Genre title shown in the toolbar; every assignment here is also saved with
     * SettingPref.setGenerTitle.
     */
    public static String homeTitle = "";
    /**
     * Suffix of the "push_play" and "push_stop" service actions; set in onCreate before any
     * service action is built from it.
     */
    public static String PACKAGE_NAME;
    public static String title;
    /**
     * True while ads are active. setRemoveAdsButtonEnabled flips it, and station selection only
     * shows an interstitial when it is true.
     */
    public static boolean showAds = true;
    /**
     * Tracks whether playback was handed to a cast device; the session callbacks and
     * tryCast/stopCast keep it updated.
     */
    public static boolean playingOnCast;
    /**
     * Intent action that opens the player page; handled in goToPlayerViewOnShowPlayerAction.
     */
    public static final String ACTION_SHOW_PLAYER = "com.blumedialab.ShowPlayer";
    /**
     * Page count returned by the pager adapter: 1 means the list only, 2 means list plus player.
     * It is static, so it outlives an activity instance, and it only takes effect when the adapter
     * is rebuilt or notified. For example, after a station starts it is 2, and the next onResume
     * rebuilds the pager and jumps to page 1.
     */
    private static int NUM_PAGES = 1;

    private static int adShown = 0;

    public static StationModel rawSelectedStation;

    private static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static SwipeRefreshLayout drawerRefresh;
    /**
     * Result of the Play services check made in onCreate, kept static for other classes to read.
     */
    public static boolean isGooglePlayServicesAvailable = true;
    Toolbar toolbar;
    private DrawerLayout drawer;
    Intent intent = new Intent();
    /**
     * Registered in onCreate for the local actions "CAT", "STA" and "ERR", and unregistered in
     * onDestroy.
     */
    GenricBroadcast genricBroadcast = new GenricBroadcast();
    /**
     * Null until an ad has loaded, and set back to null after a dismissal or a failed load, so a
     * null value means station selection goes straight to the player.
     */
    InterstitialAd mInterstitialAd;
    Fragment playerFrag;
    /**
     * Full station list download; the task clears this reference itself in onPostExecute.
     */
    StationDownload mDownloadXmlTask;
    CategoryDownload mCategoryDownload;
    /**
     * Worker thread from the latest startStation call; the progress dialog's cancel listener
     * interrupts it.
     */
    Thread urlFinderThread = null;
    /**
     * Set to false when the user cancels the "playing your station" dialog. The resolver thread
     * checks it before acting on its result, so a cancelled lookup never starts playback.
     */
    boolean playAfterLookup = true;
    FullScreenContentCallback fullScreenContentCallback;
    Tracker mTracker;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private ActionBarDrawerToggle toggle;
    private TextView versionLabel;
    private View header;
    private CursorAdapter mAdapter;
    private ProgressDialog myLoadingDialog;
    private FrameLayout statiionList;
    private LinearLayout playerViewAnchor;
    private EqualizerView equalizer;
    /**
     * False when a station is started automatically (last played or from a notification), and also
     * once ads turn out to be removed. While false, station selection skips the interstitial
     * branch entirely.
     */
    private boolean launchIntersitials = true;
    private View closeButton;
    private String category = "";
    private CoordinatorLayout root;
    private FrameLayout player;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;
    private AbsListView mListView;
    private SearchView _searchView;
    private TextView textViewRemoveAds;
    private TextView tvDaysRemaining;
    private BillingClient mBillingClient;
    /**
     * Result of the product query; startPurchaseFlow buys the first entry, so it must be filled
     * before a purchase can start.
     */
    private List<SkuDetails> skuDetails;
    /**
     * Shared listener that setRemoveAdsButtonEnabled attaches to or removes from the remove-ads
     * text.
     */
    private final View.OnClickListener invokeStartPurchaseFlow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startPurchaseFlow();
        }
    };

    /**
     * Player page fragment, captured by the pager's getItem, so that ad-state changes can call
     * syncRemoveAdsButton on it.
     */
    private PlayerFragment playerFragment;
    /**
     * Receiver of toggleAds after each ad-state change; only the last one set is kept.
     */
    private AdsTeller adsTeller;
    private CastContext mCastContext;
    private CastSession mCastSession;
    private SessionManager mSessionManager;
    /**
     * Registered on the cast session manager in onCreate and removed in onDestroy.
     */
    private final SessionManagerListener mSessionManagerListener =
            new SessionManagerListenerImpl();

    /**
     * Hands playback over to a connected cast session. It loads the media built by
     * PlayerFragment.toCastMediaMetadata with autoplay from position 0, stops the local stream
     * through EventBus, broadcasts that local player controls are disabled, calls
     * StreamerService.cancel and sets playingOnCast. With no connected session it only clears
     * playingOnCast. Any exception is printed and ignored.
     */
    public static void tryCast(Context context) {

        try {
            SessionManager mSessionManager = CastContext.getSharedInstance(context).getSessionManager();
            CastSession mCastSession = mSessionManager.getCurrentCastSession();
            if (mSessionManager.getCurrentCastSession() != null && mSessionManager.getCurrentCastSession().isConnected()) {
                mSessionManager.getCurrentCastSession().getActiveInputState();
                MediaInfo mediaInfo = PlayerFragment.toCastMediaMetadata(context);
                // With no media info, for example when nothing is selected, the local stream is
                // left as it is and playingOnCast keeps its previous value.
                if (mediaInfo != null) {
                    if (mCastSession == null) {
                        mCastSession = mSessionManager.getCurrentCastSession();
                    }
                    if (mCastSession != null) {
                        // The second argument starts playback as soon as the media loads; the
                        // third is the start position in milliseconds.
                        mCastSession.getRemoteMediaClient().load(mediaInfo, true, 0);
                    }
                    // Stops the local stream so the phone and the cast device don't both play.
                    EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
                    Intent intent = new Intent("sia.utility.BROADCAST_LOCAL_PLAYER_STATUS");
                    intent.putExtra(PlayerFragment.KEY_ENABLE, false);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    StreamerService.cancel(context);
                    playingOnCast = true;
                }
            } else {
                playingOnCast = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends the current cast session, asking the receiver to stop casting, then stops the remote
     * media client and clears playingOnCast. Unlike tryCast, nothing here is wrapped in a try
     * block.
     */
    public static void stopCast(Context context) {
        SessionManager mSessionManager = CastContext.getSharedInstance(context).getSessionManager();
        CastSession mCastSession = mSessionManager.getCurrentCastSession();
        if (mSessionManager.getCurrentCastSession() != null && mSessionManager.getCurrentCastSession().isConnected()) {
            mSessionManager.getCurrentCastSession().getActiveInputState();
            mSessionManager.endCurrentSession(true);
            if (mCastSession != null) {
                mCastSession.getRemoteMediaClient().stop();
                playingOnCast = false;
            }
        } else {
            playingOnCast = false;
        }

    }

    /**
     * Whole days from d1 to d2. TimeUnit.convert truncates toward zero, so 36 hours gives 1, and
     * −36 hours (d2 before d1) gives −1.
     */
    public static long getDifferenceDays(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        return diffDays;
    }

    private void showalertDialog() {
        PermissionDialogFragment.newInstance().show(getSupportFragmentManager(), "PermissionDialogFragment");
    }

    /**
     * Dismisses the loading dialog before the window goes away. If nothing is streaming, it asks
     * the service to stop. It always unregisters from EventBus, the local broadcast and the cast
     * session manager, and calls StreamerService.cancel.
     */
    @Override
    protected void onDestroy() {

        if (myLoadingDialog != null && myLoadingDialog.isShowing()) {
            myLoadingDialog.dismiss();
        }
        super.onDestroy();
        if (!StreamerService.isStreamerPlaying()) {
            Intent intent = new Intent(HomeActivityActivity.this, StreamerService.class);
            // The action must carry the package suffix for the service to treat it as a stop
            // request; any other suffix is a different action string.
            intent.setAction("push_stop" + HomeActivityActivity.PACKAGE_NAME);
            startService(intent);
            finish();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        StreamerService.cancel(getApplicationContext());
        LocalBroadcastManager.getInstance(this).unregisterReceiver(genricBroadcast);
        if (mSessionManager != null) {
            mSessionManager.removeSessionManagerListener(mSessionManagerListener);
        }
    }

    /**
     * A "finish" message from the service sets NUM_PAGES back to one and clears the paused flag.
     * The pager only drops the player page the next time it is rebuilt or notified.
     */
    @Subscribe
    public void onEvent(PlayerEventServiceToPlayer event) {
        if (event.message.equalsIgnoreCase("finish")) {
            NUM_PAGES = 1;
            isPlayerPaused = false;
        }


    }

    /**
     * Returns true when coarse location is still not granted, which is the case where onCreate
     * shows the permission dialog.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Restores the search hint for the active tab and reconnects billing. If the player page was
     * active, it rebuilds the pager on that page. It registers for EventBus events and sends a
     * foreground analytics event.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SettingPref.getHasRadioTabSelection(getApplicationContext())) {
            _searchView.setQueryHint(getString(R.string.hint_search_all_stations));
            Log.d("kljdfkldjdfd", "onResume: 1");
        } else {
            _searchView.setQueryHint(getString(R.string.hint_search_all_podcast));
            Log.d("kljdfkldjdfd", "onResume: 2");
        }

        // A fresh client is built and connected because onStop ended the previous connection.
        purchaseUpdatedListner();
        billingConnectionListener();

        if (NUM_PAGES == 2) {
            // Clearing the adapter first makes the pager drop its current fragments, so the new
            // adapter's getItem creates fresh ones.
            mPager.setAdapter(null);
            mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
            mPager.setCurrentItem(1);
        }
        // greenrobot EventBus throws if the same subscriber registers twice, so the check allows
        // onResume to run repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UI")
                .setAction("Application Will Enter Foreground")
                .setLabel("Foreground")
                .build());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Ends the billing connection only if it was established; onResume builds and connects a new
     * client.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * setIntent comes first so that getIntent inside the following handlers sees the new extras
     * instead of the launch intent. The podcast download flag is then reset.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleFireBaseEventsInBackgroundAndForeGround();
        goToPlayerViewOnShowPlayerAction(intent);
        SettingPref.setHasFirstPodcastDownloadDone(false, getApplicationContext());
    }

    /**
     * Handles work requested by a push notification, either through intent extras or through
     * values saved in SettingPref. Only the first matching branch runs, in this order: podcasts,
     * remove ads, station notification, play a station, app update, other app. Each branch clears
     * its extra or stored value so the same request is not handled again.
     */
    private void handleFireBaseEventsInBackgroundAndForeGround() {
        // Views are looked up again because this also runs from onNewIntent.
        initViews();

        MessageGenreNotification.cancel(getApplicationContext());
        Log.i("START_FLOW_CONTAINS", SettingPref.getStartFromNotifRemoveAdsId(getApplicationContext()));

        if (getIntent().hasExtra("podcasts") || SettingPref.getShouldShowPodcastList(getApplicationContext())) {
            // The extra and the stored flag are cleared before switching, so returning to the
            // activity does not reopen the podcast list.
            getIntent().removeExtra("podcasts");
            SettingPref.shouldShowPodcastList(false, getApplicationContext());
            onGenreChoosedInDrawer("", "Podcasts", false, true, false);
        } else if (getIntent().hasExtra("removeads") || !SettingPref.getStartFromNotifRemoveAdsId(getApplicationContext()).equalsIgnoreCase("")) {
            // startPurchaseFlow only logs when the product details have not arrived yet. During
            // onCreate those details are still being fetched asynchronously.
            startPurchaseFlow();

            getIntent().removeExtra("removeads");
            SettingPref.setStartFromNotifRemoveAdsId("", getApplicationContext());

        } else if (SettingPref.getFromNotifStation(getApplicationContext())) {
            SettingPref.setFromNotif(false, getApplicationContext());
            // The toolbar title is taken from the category of the stored station; DownloadTask
            // then syncs and plays the station named in the notification.
            homeTitle = CategoryCRUD.getCategoryNameRadio(SettingPref.getPrefStation(getApplicationContext()));
            if (homeTitle != null && !homeTitle.equalsIgnoreCase("")) {
                SettingPref.setGenerTitle(homeTitle, getApplicationContext());
                titleView.setText(homeTitle);
            }
            new DownloadTask().execute();


        } else if (getIntent().hasExtra("playFromFireBase") || !SettingPref.getStartFromNotifStationId(getApplicationContext()).isEmpty() || SettingPref.getShouldPlayLastStation(getApplicationContext())) {

            new DownloadTask().execute();

        } else if (getIntent().hasExtra("versionFromFireBase") || !SettingPref.getStartFromNotifUpdatedVersion(getApplicationContext()).equalsIgnoreCase("0")) {

            if (!SettingPref.getStartFromNotifUpdatedVersion(getApplicationContext()).equalsIgnoreCase("0")) {
                double installedAppVersionCode = 0;
                try {
                    // The integer version code is widened to a double so it can be compared with
                    // the parsed string. For example, installed 41 and stored "42" gives 41.0 <
                    // 42.0, and the dialog is shown.
                    installedAppVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                    double updatedVersionCode = 0;
                    // An empty stored value leaves the target at 0, so the comparison fails and
                    // the "latest version" toast is shown.
                    if (!SettingPref.getStartFromNotifUpdatedVersion(getApplicationContext()).equalsIgnoreCase("")) {
                        updatedVersionCode = Double.valueOf(SettingPref.getStartFromNotifUpdatedVersion(getApplicationContext()));
                    }
                    if (installedAppVersionCode < updatedVersionCode) {

                        new AlertDialog.Builder(HomeActivityActivity.this)
                                .setTitle("Update Available")
                                .setMessage("We have a newer version avaible, please update your app.")
                                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String appPackageName = getPackageName();
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_PARTIAL_URL + appPackageName)));
                                        }
                                    }
                                })
                                .setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        // Marks the update as handled once the dialog has been shown.
                        SettingPref.setStartFromNotifUpdatedVersion("0", getApplicationContext());

                    } else {
                        Toast.makeText(HomeActivityActivity.this, "Congrats, you have the latest version of this app.", Toast.LENGTH_LONG).show();
                    }

                } catch (PackageManager.NameNotFoundException e) {
                }
            }

        } else if ((getIntent().hasExtra("packageFromFireBase") || !SettingPref.getStartFromNotifIncomingPackage(getApplicationContext()).equalsIgnoreCase(""))
                && !SettingPref.getStartFromNotifIncomingPackage(getApplicationContext()).equalsIgnoreCase("")) {

            final String appName = SettingPref.getStartFromNotifIncomingPackage(getApplicationContext());
            new AlertDialog.Builder(HomeActivityActivity.this)
                    .setTitle("More apps.")
                    .setMessage("View our other app on Google Play?")
                    .setPositiveButton("View", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + appName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            // Cleared right after the dialog is shown, so it appears once per notification.
            SettingPref.setStartFromNotifIncomingPackage("", getApplicationContext());
        }
    }

    /**
     * Opens the player page for ACTION_SHOW_PLAYER intents. It is skipped while a station
     * notification is pending, because DownloadTask handles that launch and calls this again
     * afterwards.
     */
    private void goToPlayerViewOnShowPlayerAction(Intent intent) {
        if (intent != null &&
                !SettingPref.getFromNotifStation(getApplicationContext())) {
            if (intent.getAction() != null
                    && intent.getAction().equals(ACTION_SHOW_PLAYER)) {
                // Only when a page count is set: the pager is switched to two pages and rebuilt so
                // the player page exists before it is selected.
                if (NUM_PAGES != 0) {
                    NUM_PAGES = 2;
                    mPager.setAdapter(null);
                    mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
                    mPager.setAdapter(mPagerAdapter);
                    mPager.setCurrentItem(1);
                }
            }
        }
    }


    /**
     * Applies the ad state. When enabled is true, ads are on and the remove-ads button is offered;
     * when false, ads are off and the remaining-time text replaces the button. The UI work goes
     * through runOnUiThread, which runs it at once on the UI thread and otherwise queues it. The
     * adsTeller call below runs on the caller's thread.
     */
    private void setRemoveAdsButtonEnabled(final Boolean enabled, String removeAdsDaysRemaining) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (playerFragment != null) {
                    playerFragment.syncRemoveAdsButton();
                }
                // A null text clears the label, for example at startup before billing answers.
                tvDaysRemaining.setText(removeAdsDaysRemaining != null ? removeAdsDaysRemaining : "");

                Log.d("dlkjflkdjfkjkllkd", "Enabled: " + String.valueOf(enabled));
                if (enabled) {
                    showAds = true;
                    textViewRemoveAds.setEnabled(true);
                    textViewRemoveAds.setVisibility(View.VISIBLE);
                    tvDaysRemaining.setVisibility(View.GONE);
                    textViewRemoveAds.setOnClickListener(invokeStartPurchaseFlow);
                } else {
                    showAds = false;
                    textViewRemoveAds.setEnabled(false);
                    textViewRemoveAds.setVisibility(View.GONE);
                    textViewRemoveAds.setOnClickListener(null);
                    tvDaysRemaining.setVisibility(View.VISIBLE);

                }

            }
        });

        if (adsTeller != null) {
            adsTeller.toggleAds();
        }
    }

    /**
     * Maps the iab_base resource to the Calendar field used for the purchase period, e.g. "MONTH"
     * becomes Calendar.MONTH. Any other value throws IllegalArgumentException, which reaches the
     * days/hours calculations and the purchase-history loop.
     */
    private int getCalendarKeyBasedOnIabBase() {
        switch (getString(R.string.iab_base)) {
            case IAB_BASE_YEAR:
                return Calendar.YEAR;
            case IAB_BASE_MONTH:
                return Calendar.MONTH;
            case IAB_BASE_MINUTE:
                return Calendar.MINUTE;
            default:
                throw new IllegalArgumentException("Invalid IAB_BASE");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_);
        // Stored in a static field so other classes can check Play services without a context.
        isGooglePlayServicesAvailable = isGooglePlayServicesAvailable(this);

        SettingPref.setHasFirstPodcastDownloadDone(false, getApplicationContext());

        initViews();
        textViewRemoveAds = (TextView) findViewById(R.id.textViewRemoveAds);
        tvDaysRemaining = (TextView) findViewById(R.id.tvDaysRemaining);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The token callback only logs success or failure; the token itself is not used here.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Dashboard", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        Log.d("FCM TOKEN GENERATED", "token received");
                    }
                });


        setUpGoogleAds();
        // Starts with ads off and the button hidden until billing answers. The history query or
        // the setup-failure branch turns ads back on.
        setRemoveAdsButtonEnabled(false, null);
        purchaseUpdatedListner();
        billingConnectionListener();

        // Local actions handled by GenricBroadcast; StationDownload sends "ERR", and the receiver
        // must be registered before that task starts.
        ArrayList<String> filters = new ArrayList<>();
        filters.add("CAT");
        filters.add("STA");
        filters.add("ERR");

        IntentFilter intentFilter = BroadcastUtils.buildIntentFilter(filters);

        LocalBroadcastManager.getInstance(this).
                registerReceiver(genricBroadcast,
                        intentFilter);

        // Set before the notification handling just below, because the service actions built later
        // append it.
        PACKAGE_NAME = getApplicationContext().getPackageName();
        handleFireBaseEventsInBackgroundAndForeGround();

        // The completion listener is empty; nothing here waits for ad initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        if (CommonUtility.isNetworkAvailable(this.getApplicationContext())) {

            // StationDownload fetches the full station listing from the second URL for this
            // package, while DownloadTask syncs with the first.
            mDownloadXmlTask = new StationDownload();
            String[] urls = CommonUtility.getUrlsBasedOnPackageName(SettingPref.getPackageName(getApplicationContext()));
            mDownloadXmlTask.execute(urls[1]);
            // handleFireBaseEventsInBackgroundAndForeGround may have started the sync already.
            if (myLoadingDialog == null) {
                new DownloadTask().execute();
            }

        } else {
            Toast.makeText(this.getApplicationContext(), "Check your internet connection", Toast.LENGTH_SHORT).show();
        }


        // A new activity starts with the list page only, whatever a previous instance left in the
        // static. The show-player handling below can raise it again.
        NUM_PAGES = 1;

        // Tracker setup failures are ignored; the tracker is then read from AnalyticsTrackers
        // either way.
        try {
            AnalyticsTrackers.initialize(this.getApplicationContext());
        } catch (Exception e) {
        }

        mTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);

        // Header row for the "All Stations" drawer entry; it must exist before
        // setUpNavigationDrawerAndToolbar writes into it.
        header = getLayoutInflater().inflate(R.layout.language_confirmation_fragment_list_item, null);


        setUpNavigationDrawerAndToolbar();


        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        // getCount reads NUM_PAGES, so this adapter shows one page here unless something already
        // set two.
        mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    StationListFragment.updateListViewScrollState();
                    playerViewAnchor.setVisibility(View.VISIBLE);
                    titleView.setText(SettingPref.getGenerTitle(getApplicationContext()));
                } else {

                    titleView.setText(getResources().getString(R.string.app_name));
                    playerViewAnchor.setVisibility(View.GONE);
                }

                // With two pages, a 400 ms decelerating value from 0 to 1 (or back) is fed into
                // the drawer toggle's slide offset, which morphs the toolbar icon to the arrow on
                // the player page and back on the list.
                if (NUM_PAGES == 2) {

                    ValueAnimator anim;
                    if (position == 0) {
                        anim = ValueAnimator.ofFloat(1, 0);
                    } else {
                        anim = ValueAnimator.ofFloat(0, 1);
                    }

                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float slideOffset = (Float) animation.getAnimatedValue();
                            toggle.onDrawerSlide(drawer, slideOffset);
                        }
                    });
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setDuration(400);
                    anim.start();
                }


                // Screen name and a "Swiped to PlayerView" event are sent on every page change,
                // including the change back to the list.
                if (position == 0) {
                    mTracker.setScreenName("List View");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                } else {

                    mTracker.setScreenName("Player View");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("PlayerView")
                        .setAction("Swiped to PlayerView")
                        .build());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setPakageinformationOnVersionlabel();

        // The now-playing bar jumps to the player page. ViewPager limits the index to the page
        // count, so with one page this stays on the list.
        playerViewAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPager.setCurrentItem(1);
            }
        });


        // Handles ACTION_SHOW_PLAYER in the launch intent; onNewIntent covers later ones.
        goToPlayerViewOnShowPlayerAction(getIntent());

        if (checkPermission()) {
            showalertDialog();
        }

        // Cast setup failures are printed and leave mSessionManager null; the play paths in
        // onStationListInteraction test for that.
        try {
            mCastContext = CastContext.getSharedInstance(this.getApplicationContext());
            mSessionManager = CastContext.getSharedInstance(this.getApplicationContext()).getSessionManager();
            mSessionManager.addSessionManagerListener(mSessionManagerListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        _searchView = (SearchView) findViewById(R.id._searchView);
        // Each text change is broadcast to the list fragments: non-empty text sends the whole
        // query as ACTION_CHAR_EMISSION, and empty text sends the removal action. Returning true
        // marks the change as handled. Submit returns false, leaving it to SearchView.
        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                if (s != null && s.length() > 0) {//character emitted
                    Intent intent = new Intent("BROADCAST_SEARCH_CHAR_EMITTED");
                    intent.putExtra("ACTION_CHAR_EMISSION", s);
                    LocalBroadcastManager.getInstance(HomeActivityActivity.this).sendBroadcast(intent);
                } else {//char removed
                    Intent intent = new Intent("BROADCAST_SEARCH_CHAR_REMOVED");
                    LocalBroadcastManager.getInstance(HomeActivityActivity.this).sendBroadcast(intent);
                }

                return true;
            }
        });
        closeButton = _searchView.findViewById(R.id.search_close_btn);
        // Replaces the close button's default handling. It clears the stored search in
        // StationListFragment, collapses the view and broadcasts the removal so the list resets.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StationListFragment.Companion.setSearchCharSequece("");

                _searchView.setIconified(true);
                Intent intent = new Intent("BROADCAST_SEARCH_CHAR_REMOVED");
                LocalBroadcastManager.getInstance(HomeActivityActivity.this).sendBroadcast(intent);

            }
        });

        // The title follows the active tab: genre name for radio, "Podcasts" otherwise.
        if (SettingPref.getHasRadioTabSelection(getApplicationContext())) {
            titleView.setText(SettingPref.getGenerTitle(getApplicationContext()));
        } else {
            titleView.setText("Podcasts");
        }

    }

    /**
     * Shows the installed version name with a "v " prefix, e.g. "v 3.2". Lookup errors are printed
     * and leave the label unchanged.
     */
    private void setPakageinformationOnVersionlabel() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            versionLabel.setText("v " + versionName);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks the views up again and restarts the equalizer animation. Called from onCreate, after
     * every sync and on new intents.
     */
    public void initViews() {
        mPager = (ViewPager) findViewById(R.id.pager);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        versionLabel = (TextView) findViewById(R.id.version_label);
        root = (CoordinatorLayout) findViewById(R.id.root);
        statiionList = (FrameLayout) findViewById(R.id.container);
        playerViewAnchor = (LinearLayout) findViewById(R.id.now_playing_label);
        equalizer = (EqualizerView) findViewById(R.id.equalizer_view);
        _searchView = (SearchView) findViewById(R.id._searchView);
        closeButton = _searchView.findViewById(R.id.search_close_btn);
        equalizer.animateBars();
    }

    /**
     * Only loads an interstitial. It is called again when the purchase history shows no purchase
     * or an expired one was consumed.
     */
    public void setUpGoogleAds() {

        requestNewInterstitial();
    }


    /**
     * Reads the category cursor between opening and closing the database manager. It fills the
     * header with "All Stations" and the total station count (empty filter), then sets up the
     * drawer toggle and the toolbar as the action bar.
     */
    public void setUpNavigationDrawerAndToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        AllRadioDatabaseManager.manager(this.getApplicationContext()).open();
        Cursor c = CategoryCRUD.getAllCategoriesRadio();

        AllRadioDatabaseManager.manager(this.getApplicationContext()).close();

        ((TextView) header.findViewById(R.id.item_name)).setText("All Stations");
        header.findViewById(R.id.item_name).setTag("All Stations");


        ((TextView) header.findViewById(R.id.sub_item)).setText("Stations " + StationCRUD.getStationsCount(""));

        mAdapter = new LanguageConfirmationFragmentAdapter(this.getApplicationContext(), c, true);
        // syncState aligns the toggle icon with the drawer's current open/closed state.
        toggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        toggle.syncState();

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);

    }

    /**
     * The tag of the tapped drawer row is the category key saved as the selected station filter,
     * and its visible text becomes the title. Page 0 is selected, then notifyDataSetChanged makes
     * getItemPosition refresh the station list in place.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String btn_tag = view.findViewById(R.id.item_name).getTag().toString();

        mPager.setCurrentItem(0);
        SettingPref.setPrefStation(btn_tag, getApplicationContext());
        mPagerAdapter.notifyDataSetChanged();


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        String label = ((TextView) view.findViewById(R.id.item_name)).getText().toString();
        homeTitle = label;
        titleView.setText(label);
        SettingPref.setGenerTitle(homeTitle, getApplicationContext());
        mTracker.setScreenName("NavigationDrawer~ Genre selected " + btn_tag);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Genre")
                .setAction("Selection")
                .setLabel("NavigationDrawer")
                .build());

    }

    /**
     * Back closes an open drawer first. On the list page it finishes normally; on the player page
     * it steps back to the list.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.global, menu);
        // Adds the cast button to the toolbar menu.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {

            // The toolbar icon acts as "back" on the player page and opens the drawer on the list
            // page. Other items return false so the system or fragments can handle them.
            case android.R.id.home:
                if (mPager.getCurrentItem() == 1) {
                    mPager.setCurrentItem(0);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
                return true;

            default:
                break;
        }

        return false;
    }

    /**
     * Empty and without the super call, so nothing is written to the bundle and a recreated
     * activity builds its pages from scratch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Sends a background analytics event when the user leaves through home or a similar action.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UI")
                .setAction("Application Did Enter Background")
                .setLabel("Background")
                .build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        switch (requestCode) {
            // Only a granted result shows a message; a denial is silently ignored.
            case REQUEST_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Thank You.", Toast.LENGTH_SHORT).show();

                }
                return;
            }

        }

    }

    /**
     * Loads one interstitial for the unit id in R.string.google_ad_id. On success the ad and its
     * full-screen callbacks are stored; on failure the field is cleared so station selection skips
     * the ad. Dismissing an ad does the work that the no-ad path does directly: it opens the
     * player page and starts the stream.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        InterstitialAd.load(this,getString(R.string.google_ad_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback = new FullScreenContentCallback() {


                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        super.onAdDismissedFullScreenContent();
                        // A shown ad can't be shown again: the next tap waits for a new one.
                        mInterstitialAd = null;
                        // Preloads the next ad so it is ready for the next station selection.
                        requestNewInterstitial();
                        // Switches to two pages and rebuilds the pager so the player page can be
                        // shown.
                        NUM_PAGES = 2;
                        mPager.setAdapter(null);
                        mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
                        mPager.setAdapter(mPagerAdapter);
                        mPager.setCurrentItem(1);
                        isPlayerPaused = false;
                        // Starts the service only when nothing is streaming and a resolved address
                        // exists. The stop event is posted first so the service starts from a
                        // stopped state.
                        if (!StreamerService.isStreamerPlaying()
                                && isPlayerPaused == false && !MRL.equalsIgnoreCase("")) {
                            EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
                            Intent intent = new Intent(HomeActivityActivity.this, StreamerService.class);
                            intent.setAction("push_play" + HomeActivityActivity.PACKAGE_NAME);
                            startService(intent);
                            isPlayerPaused = false;
                        } else if (!StreamerService.isStreamerPlaying()
                                && !MRL.equalsIgnoreCase("")) {
                            EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdClicked() {
                        // Called when ad is clicked.
                        super.onAdClicked();
                    }
                });
                Log.i("TAG", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.i("TAG", loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Reacts to a station choice. The argument is either a status, "Station not working" or "acc",
     * or the resolved address/type from the list or from startStation's worker thread; that is why
     * each branch posts its work with runOnUiThread. Status values show a toast and fall back to
     * the list only. Otherwise, when an ad is loaded and allowed, it is shown and the dismissal
     * callback opens the player; in every other case the player page opens and the stream starts
     * here.
     */
    @Override
    public void onStationListInteraction(String stationClicked) {
        if (stationClicked.equalsIgnoreCase("Station not working")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HomeActivityActivity.this.getApplicationContext(), "Station temporarily not working", Toast.LENGTH_SHORT).show();
                    NUM_PAGES = 1;
                    // The pager is rebuilt with one page, which removes a stale player page.
                    mPager.setAdapter(null);
                    mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
                    mPager.setAdapter(mPagerAdapter);
                    mPager.setCurrentItem(0);
                }
            });
        } else if (stationClicked.equalsIgnoreCase("acc")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HomeActivityActivity.this.getApplicationContext(), "AAC streams are not supported yet", Toast.LENGTH_SHORT).show();
                    NUM_PAGES = 1;
                    mPager.setAdapter(null);
                    mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
                    mPager.setAdapter(mPagerAdapter);
                    mPager.setCurrentItem(0);
                }
            });
        } else {
            // Any value other than the two status strings lands here and is kept as
            // PARTIAL_LOGO_URL.
            PARTIAL_LOGO_URL = stationClicked;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayerFragment.PLAYER_STATE = 1;

                    if (mInterstitialAd != null && launchIntersitials) {

                        // Ads removed: interstitials are turned off for the rest of this activity,
                        // so later selections take the plain branch below even if showAds becomes
                        // true again.
                        if(showAds) {
                            Log.d("klfjdlkfjdkl", "HOme 1153");

                            mInterstitialAd.show(HomeActivityActivity.this);
                            launchIntersitials = true;
                        } else {

                            launchIntersitials = false;

                            NUM_PAGES = 2;

                            mPager.setAdapter(null);

                            mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());

                            mPager.setAdapter(mPagerAdapter);

                            mPager.setCurrentItem(1);
                            // Plays only when nothing is streaming, the player isn't paused and an
                            // address exists. With a stream already running, the player page is
                            // simply shown.
                            if (!StreamerService.isStreamerPlaying()
                                    && isPlayerPaused == false && !MRL.equalsIgnoreCase("")) {

                                Bundle params = new Bundle();
                                params.putString(FirebaseAnalytics.Param.ITEM_ID, "Selected Station");
                                params.putString(FirebaseAnalytics.Param.ITEM_NAME, MRL);
                                // Logs the selection to Firebase with the resolved address as the
                                // item name.
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                                EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
                                Intent intent = new Intent(getApplicationContext(), StreamerService.class);
                                intent.setAction("push_play" + HomeActivityActivity.PACKAGE_NAME);

                                // Local playback starts only without a connected cast session,
                                // which includes having no session manager at all. While casting,
                                // local play stays off.
                                if (mSessionManager == null || mSessionManager.getCurrentCastSession() == null
                                        || (mSessionManager.getCurrentCastSession() != null
                                        && !mSessionManager.getCurrentCastSession().isConnected())) {
                                    startService(intent);
                                }
                                isPlayerPaused = false;
                            } else if (!StreamerService.isStreamerPlaying()
                                    && !MRL.equalsIgnoreCase("")) {
                                EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
                            }

                        }
                    } else {

                        NUM_PAGES = 2;

                        mPager.setAdapter(null);

                        mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());

                        mPager.setAdapter(mPagerAdapter);

                        mPager.setCurrentItem(1);
                        if (!StreamerService.isStreamerPlaying()
                                && isPlayerPaused == false && !MRL.equalsIgnoreCase("")) {

                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.ITEM_ID, "Selected Station");
                            params.putString(FirebaseAnalytics.Param.ITEM_NAME, MRL);
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                            EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
                            Intent intent = new Intent(getApplicationContext(), StreamerService.class);
                            intent.setAction("push_play" + HomeActivityActivity.PACKAGE_NAME);

                            // Same decision as the branch above, written differently: a missing
                            // manager, no session or a disconnected session all start the local
                            // stream.
                            if (mSessionManager != null && (mSessionManager.getCurrentCastSession() == null
                                    || (mSessionManager.getCurrentCastSession() != null
                                    && !mSessionManager.getCurrentCastSession().isConnected()))) {
                                startService(intent);
                            } else {
                                if (mSessionManager == null) {
                                    startService(intent);
                                }
                            }
                            isPlayerPaused = false;
                        } else if (!StreamerService.isStreamerPlaying()
                                && !MRL.equalsIgnoreCase("")) {
                            EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
                        }
                    }
                }
            });
        }
    }

    /**
     * Resolves the stream url of a station in the background and starts playing it.
     */

    private void startStation(final String mainUrl, String partialLogo, final String stationName) {
        // The dialog is cancelable; cancelling it interrupts the worker and blocks playback of its
        // result.
        final ProgressDialog progress = new ProgressDialog(this);
        // Holds the address for the worker thread's Runnable.
        final String[] url = {mainUrl};

        PlayerFragment.partialLogoUrl = partialLogo;

        // Local tracker, separate from the mTracker field.
        Tracker mTracker = AnalyticsTrackers.getInstance()
                .get(AnalyticsTrackers.Target.APP);

        HomeActivityActivity.URL_NAME_IDENTIFIER = url[0];

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Station")
                .setAction(stationName)
                .set("Station Name", stationName)
                .setLabel("FROM NOTIF " + MRL)
                .build());

        // A running stream is stopped first so the new station does not overlap it.
        if (StreamerService.isStreamerPlaying() && MRL != null
                && !MRL.equalsIgnoreCase("")) {

            Intent intent = new Intent(HomeActivityActivity.this, StreamerService.class);
            intent.setAction("push_stop" + HomeActivityActivity.PACKAGE_NAME);
            startForegroundService(intent);
            isPlayerPaused = false;
            updatingMetaData = false;

        }
        // The stop event is posted whether or not a stream was running.
        EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
        progress.setCancelable(true);
        progress.setIndeterminate(false);
        progress.setMessage("Hang on! Playing your station!");
        progress.show();

        // Reset for every lookup, so a cancel from an earlier call does not suppress this one.
        playAfterLookup = true;
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Interrupting does not by itself end parseUrl; the flag below is what keeps the
                // result from being used.
                if (urlFinderThread != null) {
                    urlFinderThread.interrupt();
                }
                playAfterLookup = false;

            }
        });

        urlFinderThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Resolves the address off the UI thread because parsing may reach the network.
                String whatItIs = new UrlParser().parseUrl(url[0], getApplicationContext());

                // "Shoutcast" means the given address is already playable. Null, empty or
                // "URL_REDIRECT" count as failure. Any other result is taken as the resolved
                // stream address and stored in MRL.
                if (whatItIs != null && whatItIs.equalsIgnoreCase("Shoutcast")) {
                    HomeActivityActivity.MRL = url[0];
                } else if (whatItIs == null || (whatItIs != null && whatItIs.equalsIgnoreCase("")) || whatItIs.equalsIgnoreCase("URL_REDIRECT")){
                    whatItIs = "Station not working";
                } else {
                    HomeActivityActivity.MRL = whatItIs;
                }
                if (playAfterLookup) {
                    // The dialog is dismissed before reporting, so the error toast or the player
                    // page appears without it.
                    progress.dismiss();
                    if (whatItIs.equalsIgnoreCase("Station not working")) {
                        onStationListInteraction(whatItIs);
                    } else {
                        // Address and logo are saved before onStationListInteraction, because the
                        // pager's player page reads both back from SettingPref when it is created.
                        SettingPref.setSelectedStationMrl(MRL, getApplicationContext());
                        SettingPref.setSelectedStationLogoUrl(partialLogo, getApplicationContext());
                        onStationListInteraction(whatItIs);
                        progress.dismiss();
                        // Clears the notification station id so the same station is not started
                        // again on the next sync.
                        SettingPref.setStartFromNotifStationId("", getApplicationContext());
                    }

                }
            }
        });

        if (!urlFinderThread.isInterrupted()) {
            urlFinderThread.start();
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps a single receiver for ad-state changes; a later call replaces the earlier one.
     */
    public void setAdsTeller(AdsTeller adsTeller) {
        this.adsTeller = adsTeller;
    }

    /**
     * Builds a billing client with pending purchases enabled. Its listener handles finished
     * purchases: on OK it acknowledges the first purchase if it has not been acknowledged yet, and
     * once that succeeds it hides ads and shows the time left. Play refunds purchases that are
     * never acknowledged, which is why the acknowledge call is needed. An already acknowledged
     * purchase changes nothing here.
     */
    private void purchaseUpdatedListner() {
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();

                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    // here when purchase completed
                    Log.i("pkdljflkdjfkldj", "543-purchase already done, remove the remove-ad button");
                    if (!purchases.get(0).isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchases.get(0).getPurchaseToken())
                                        .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Toast.makeText(HomeActivityActivity.this, "Purchase Acknowledged", Toast.LENGTH_SHORT).show();

                                    Log.i("pkdljflkdjfkldj", "inside-purchase already done, remove the remove-ad button");

                                    long daysRemaining = calculateDaysRemaining(purchases.get(0).getPurchaseTime());
                                    long getHoursRemaining = calculateHoursRemaining(purchases.get(0).getPurchaseTime());

                                    // Shows something like "<ads removed> 11 <days remaining>, 3
                                    // <hours remaining>", built from the resource strings and the
                                    // two calculations.
                                    setRemoveAdsButtonEnabled(false, getString(R.string.ads_removed) + " " + daysRemaining + " " + getString(R.string.days_remaining) + ", " + getHoursRemaining + " " + getString(R.string.hours_remaining));
                                }
                            }
                        });
                    }
                }
            }
        }).build();
    }

    /**
     * How many iab_base units one purchase removes ads for.
     */
    private int getIabValue() {
        return getResources().getInteger(R.integer.iab_value);
    }

    /**
     * Expiry is the purchase time plus getIabValue() units of the configured Calendar field, and
     * the milliseconds left are truncated to days. For example, with MONTH and 1, a purchase on
     * Jan 10 12:00 checked on Jan 30 09:00 expires Feb 10 12:00, which leaves 11 days 3 hours and
     * returns 11. After expiry the result is zero or negative.
     */
    private long calculateDaysRemaining(long purchaseTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(purchaseTime);
        cal.add(getCalendarKeyBasedOnIabBase(), getIabValue());

        Calendar now = Calendar.getInstance();
        long millisRemaining = cal.getTimeInMillis() - now.getTimeInMillis();
        long daysRemaining = TimeUnit.MILLISECONDS.toDays(millisRemaining);
        return daysRemaining;
    }

    /**
     * Same expiry as calculateDaysRemaining, but returns only the hours beyond whole days. In the
     * example there, 267 total hours minus 11 × 24 gives 3.
     */
    private long calculateHoursRemaining(long purchaseTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(purchaseTime);
        cal.add(getCalendarKeyBasedOnIabBase(), getIabValue());

        Calendar now = Calendar.getInstance();
        long millisRemaining = cal.getTimeInMillis() - now.getTimeInMillis();
        long daysRemaining = TimeUnit.MILLISECONDS.toDays(millisRemaining);
        long hoursRemaining = TimeUnit.MILLISECONDS.toHours(millisRemaining) - (daysRemaining * 24);
        return hoursRemaining;

    }


    /**
     * Connects mBillingClient, so purchaseUpdatedListner must have built it first. A successful
     * setup goes on to the product query. A failed one turns ads on but hides the button, since no
     * purchase could start. A disconnect is only logged; the next onResume reconnects.
     */
    private void billingConnectionListener() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    Log.i("pkdljflkdjfkldj", "500- billing is ready to start" + responseCode);
                    queryTobePurchasedItems();
                } else {
                    Log.i("pkdljflkdjfkldj", "504- billing not ready to start, with code" + responseCode);
                    setRemoveAdsButtonEnabled(true, null);
                    textViewRemoveAds.setEnabled(false);
                    textViewRemoveAds.setVisibility(View.GONE);
                    textViewRemoveAds.setOnClickListener(null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i("HomeAct", "511- service disconnected");
            }
        });
    }

    /**
     * Asks for the single in-app product named by R.string.iab_id and stores the reply for
     * startPurchaseFlow. A non-null list, even an empty one or one with an error code, goes on to
     * the purchase history.
     */
    private void queryTobePurchasedItems() {


        List<String> skuList = new ArrayList<>();
        skuList.add(getString(R.string.iab_id));

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        skuDetails = skuDetailsList;

                        int responseCode = billingResult.getResponseCode();
                        if (skuDetailsList != null) {
                            purchasedItemListener();
                        }
                        Log.i("pkdljflkdjfkldj", "574- onSkuDetailsResponse billing response" + responseCode);

                    }
                });
    }

    /**
     * Reads the in-app purchase history. With no records, ads are on and an interstitial is
     * loaded. For each record, an expired purchase is consumed so it can be bought again, and ads
     * are turned on; a purchase still running hides ads and shows the time left. With several
     * records, the last one processed sets the final state.
     */
    private void purchasedItemListener() {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                          List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK
                                && (purchaseHistoryRecordList != null)) {
                            if (purchaseHistoryRecordList.size() == 0) {
                                setRemoveAdsButtonEnabled(true, null);
                                setUpGoogleAds();
                            } else {

                                for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                                    // expiry of the purchase: purchase time plus the configured period
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(new Date(purchaseHistoryRecord.getPurchaseTime()));
                                    cal.add(getCalendarKeyBasedOnIabBase(), getIabValue());

                                    Calendar now = Calendar.getInstance();

                                    // Expired when now is past the expiry. For example, an expiry
                                    // of Feb 10 12:00 checked on Feb 11 gives a positive
                                    // difference.
                                    if (now.getTimeInMillis() - cal.getTimeInMillis() > 0) {

                                        ConsumeParams consumeParams =
                                                ConsumeParams.newBuilder()
                                                        .setPurchaseToken(purchaseHistoryRecord.getPurchaseToken())
                                                        .build();

                                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String outToken) {

                                                billingResult.getResponseCode();
                                                Log.i("HomeAct", "Consumed");
                                                // The consume reply can arrive after the activity
                                                // starts finishing; the dialog and the ad load are
                                                // skipped then.
                                                if (!isFinishing()) {
                                                    // Passes the expiry time, which SettingPref uses to
                                                    // show the repurchase offer only once per expired
                                                    // purchase.
                                                    displayRemoveAdsConsumed(cal.getTimeInMillis());
                                                    setUpGoogleAds();
                                                }
                                            }
                                        };

                                        mBillingClient.consumeAsync(consumeParams, listener);

                                        // Ads are turned on right away, without waiting for the
                                        // consume reply.
                                        setRemoveAdsButtonEnabled(true, null);

                                    } else {
                                        long daysRemaining = calculateDaysRemaining(purchaseHistoryRecord.getPurchaseTime());
                                        long getHoursRemaining = calculateHoursRemaining(purchaseHistoryRecord.getPurchaseTime());

                                        setRemoveAdsButtonEnabled(false, getString(R.string.ads_removed) + " " + daysRemaining + " " + getString(R.string.days_remaining) + ", " + getHoursRemaining + " " + getString(R.string.hours_remaining));

                                    }
                                }
                            }

                        }
                        Log.i("HomeAct", "538- onPurchaseHistoryResponse billing response" + responseCode);
                    }
                });
    }

    /**
     * Offers to buy again after an expired purchase was consumed. SettingPref decides from the
     * given time whether this offer was already shown. "Yes" starts the purchase flow; "No" just
     * closes.
     */
    private void displayRemoveAdsConsumed(long purchaseTime) {
        if (!SettingPref.shouldDisplayOneTimeAlertToRePurchase(purchaseTime, this)) return;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        startPurchaseFlow();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this);
        alertdialogBuilder.setMessage(R.string.msg_remove_consumed);
        alertdialogBuilder.setPositiveButton(R.string.yes_please, dialogClickListener);
        alertdialogBuilder.setNegativeButton(R.string.no_thanks, dialogClickListener);
        AlertDialog alertDialog = alertdialogBuilder.create();
        alertDialog.show();
        // Dialog buttons exist only after show(), so the colors are applied afterwards.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.remove_ads_btn));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorError));

    }

    /**
     * Launches the purchase of the first product without logging or error handling, and discards
     * the response code.
     */
    public void startPurchaseFlow2() {
        Log.i("Billing Flow", "Started");

        if (skuDetails != null && !skuDetails.isEmpty()) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails.get(0))
                    .build();
            mBillingClient.launchBillingFlow(this, flowParams).getResponseCode();
        }
    }

    /**
     * Launches the purchase of the first queried product. The launch result is only logged; the
     * outcome of the purchase itself arrives in the listener built by purchaseUpdatedListner. With
     * no product details yet, it only logs an error.
     */
    public void startPurchaseFlow() {
        Log.i("Billing Flow", "Started");

        if (skuDetails != null && !skuDetails.isEmpty()) {
            try {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails.get(0))
                        .build();
                BillingResult billingResult = mBillingClient.launchBillingFlow(this, flowParams);

                Log.i("Billing Flow", "Launch Response Code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e("Billing Flow", "Purchase flow failed: " + billingResult.getDebugMessage());
                }
            } catch (Exception e) {
                Log.e("Billing Flow", "Error during purchase flow: " + e.getMessage());
            }
        } else {
            Log.e("Billing Flow", "skuDetails is empty or null. Query SKU details before starting purchase flow.");
        }
    }


    /**
     * True only for ConnectionResult.SUCCESS; a missing, disabled or outdated Play services
     * install returns false.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Builds a readable device name. The prefix test is case-sensitive: manufacturer "xyz" with
     * model "XYZ 1" gives "Xyz XYZ 1", while model "xyz 1" would give "Xyz 1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * capitalize the first letter of every word in a string
     */
    private static String capitalize(String s) {
        // Null or empty input is returned as it is.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            // The flag is only consumed by a letter, so leading digits or symbols are kept and the
            // first letter after them is capitalized: "4g phone" becomes "4G Phone". Other letters
            // keep their case.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }

    @Override
    public void onGenreChoosedListner() {

    }

    /**
     * Switches between radio and podcasts from the drawer, the menu or a notification. Both paths
     * reset the search. Radio stores the chosen category, keeps the player page if a stream is
     * playing and rebuilds the pager on page 0. Podcasts stop the radio, drop to one page and log
     * where the request came from.
     */
    @Override
    public void onGenreChoosedInDrawer(String item, String itemName, Boolean isRadio, Boolean isFirebaseClicked, Boolean menuClicked) {

        if (mPager.getAdapter() != null && mPager.getAdapter().getCount() != 0) {
            Log.d("pkdljflkdjfkldj", "Have pages");

        } else {
            Log.d("pkdljflkdjfkldj", "No pages");

        }
        Log.d("pkdljflkdjfkldj", "item: " + item + " itemName: " + itemName + " isRadio: " + isRadio + " isFirebaseClicked: " + isFirebaseClicked + " menuClicked: " + menuClicked);

        _searchView.clearFocus();
        _searchView.setIconified(true);
        // Runs the close listener set in onCreate, which clears the stored search and broadcasts
        // the removal.
        closeButton.performClick();

        if (isRadio) {
            _searchView.setQueryHint(getString(R.string.hint_search_all_stations));
            if (StreamerService.isStreamerPlaying()) {

                // When nothing is streaming, NUM_PAGES keeps whatever value it had.
                NUM_PAGES = 2;
            }
            SettingPref.setHasRadioTabSelection(true, getApplicationContext());


            SettingPref.setPrefStation(item, getApplicationContext());

            // Unlike the podcast branch, the adapter is replaced without being cleared first.
            mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
            mPager.setCurrentItem(0);
            mPagerAdapter.notifyDataSetChanged();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);

            homeTitle = itemName;
            titleView.setText(itemName);
            SettingPref.setGenerTitle(homeTitle, getApplicationContext());
            mTracker.setScreenName("NavigationDrawer~ Genre selected " + item);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Genre")
                    .setAction("Selection")
                    .setLabel("NavigationDrawer")
                    .build());

        } else {
            _searchView.setQueryHint(getString(R.string.hint_search_all_podcast));
            stopRadio();

            NUM_PAGES = 1;
            SettingPref.setHasRadioTabSelection(false, getApplicationContext());


            mPager.setAdapter(null);
            mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
            mPager.setCurrentItem(0);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);

            homeTitle = itemName;
            titleView.setText("Podcasts");
            SettingPref.setGenerTitle(homeTitle, getApplicationContext());

            Bundle bundle = new Bundle();

            // The analytics label tells a notification, a menu tap or the remaining case (logged
            // as a FAB tap) apart.
            if (isFirebaseClicked) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PODCAST PUSH CLICKED");
                mFirebaseAnalytics.logEvent("PodcastPage", bundle);

            } else if (menuClicked) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PODCAST MENU CLICKED");
                mFirebaseAnalytics.logEvent("PodcastPage", bundle);

            } else {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PODCAST FAB CLICKED");
                mFirebaseAnalytics.logEvent("PodcastPage", bundle);
            }

        }


    }

    /**
     * Only acts while StreamerService is running: it sends the stop action, clears the paused
     * flag, calls StreamerService.cancel and hides the equalizer.
     */
    private void stopRadio() {
        if (PlayerFragment.isMyServiceRunning(HomeActivityActivity.this, StreamerService.class)) {
            Intent localIntent = new Intent(HomeActivityActivity.this, StreamerService.class);
            localIntent.setAction("push_stop" + HomeActivityActivity.PACKAGE_NAME);
            startForegroundService(localIntent);
            isPlayerPaused = false;
            StreamerService.cancel(this.getApplicationContext());
            equalizer.stopBars();
            equalizer.setVisibility(View.GONE);

        }
    }

    @Override
    public void podcastClickListner() {
        // Same path as a podcast notification, but logged as a menu click.
        onGenreChoosedInDrawer("", "Podcasts", false, false, true);

    }

    /**
     * Lets PlayerFragment mirror the drawer's remove-ads button, for both its visibility and its
     * click.
     */
    @Override
    public int getRemoveAdsBtnVisibility() {
        return textViewRemoveAds.getVisibility();
    }

    @Override
    public void performClickOnRemoveAds() {
        textViewRemoveAds.performClick();
    }


    /**
     * Follows the cast session lifecycle. Starting, started, resuming and resumed stop the local
     * stream and broadcast that local controls are disabled. Failures and endings broadcast that
     * they are enabled again and clear the cast address. A started session loads the current
     * station through tryCast; an ended one restarts local playback if it should be playing.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {

        @Override
        public void onSessionStarting(Session session) {
            EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
            Intent intent = new Intent("sia.utility.BROADCAST_LOCAL_PLAYER_STATUS");
            intent.putExtra(PlayerFragment.KEY_ENABLE, false);
            LocalBroadcastManager.getInstance(HomeActivityActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
            Intent intent = new Intent("sia.utility.BROADCAST_LOCAL_PLAYER_STATUS");
            intent.putExtra(PlayerFragment.KEY_ENABLE, false);
            LocalBroadcastManager.getInstance(HomeActivityActivity.this).sendBroadcast(intent);
            // Rebuilds the menu so the cast button reflects the new session.
            invalidateOptionsMenu();
            tryCast(getApplicationContext());
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            playingOnCast = false;
            Toast.makeText(getApplicationContext(), "Can't cast, Try again later.", Toast.LENGTH_SHORT).show();
            // Clears the cast address so the next cast load is not treated as already playing.
            PlayerFragment.currentlyPlayedUrlOnCast = "";
        }

        @Override
        public void onSessionEnding(Session session) {
            playingOnCast = false;
            Toast.makeText(getApplicationContext(), "Cast ended, You can proceed to play on app", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent("sia.utility.BROADCAST_LOCAL_PLAYER_STATUS");
            intent.putExtra(PlayerFragment.KEY_ENABLE, true);
            LocalBroadcastManager.getInstance(HomeActivityActivity.this).sendBroadcast(intent);
            PlayerFragment.currentlyPlayedUrlOnCast = "";
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
            Intent intent = new Intent("sia.utility.BROADCAST_LOCAL_PLAYER_STATUS");
            intent.putExtra(PlayerFragment.KEY_ENABLE, false);
            LocalBroadcastManager.getInstance(HomeActivityActivity.this).sendBroadcast(intent);
            invalidateOptionsMenu();
            playingOnCast = true;
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            playingOnCast = false;
            Intent intent = new Intent("sia.utility.BROADCAST_LOCAL_PLAYER_STATUS");
            intent.putExtra(PlayerFragment.KEY_ENABLE, true);
            LocalBroadcastManager.getInstance(HomeActivityActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            playingOnCast = false;
            Intent intent = new Intent("sia.utility.BROADCAST_LOCAL_PLAYER_STATUS");
            intent.putExtra(PlayerFragment.KEY_ENABLE, true);
            LocalBroadcastManager.getInstance(HomeActivityActivity.this).sendBroadcast(intent);
            // Resumes local playback after casting only when nothing streams, the player isn't
            // paused and a station address exists.
            if (!StreamerService.isStreamerPlaying() && isPlayerPaused == false
                    && MRL != null && !MRL.equalsIgnoreCase("")) {
                EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
                Intent playIntent = new Intent(HomeActivityActivity.this, StreamerService.class);
                playIntent.setAction("push_play" + HomeActivityActivity.PACKAGE_NAME);
                // mSessionManager is never null here, since this listener is only registered
                // through it. Local play starts when no session is current or it is disconnected.
                if ((mSessionManager != null && mSessionManager.getCurrentCastSession() == null)
                        || (mSessionManager.getCurrentCastSession() != null
                        && !mSessionManager.getCurrentCastSession().isConnected())) {
                    startService(playIntent);
                }
                isPlayerPaused = false;
            }
            PlayerFragment.currentlyPlayedUrlOnCast = "";
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
            Intent intent = new Intent("sia.utility.BROADCAST_LOCAL_PLAYER_STATUS");
            intent.putExtra(PlayerFragment.KEY_ENABLE, false);
            LocalBroadcastManager.getInstance(HomeActivityActivity.this).sendBroadcast(intent);
            playingOnCast = true;
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
        }
    }


    /**
     * Receives the local "CAT", "STA" and "ERR" actions. Only "CAT" does work: if the selected
     * category has no stations, it falls back to "All Stations" and rebuilds the drawer, the pager
     * and the title. Every action, including unknown ones, schedules the textTemp view to be
     * hidden 8 seconds later.
     */
    public class GenricBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String extra = intent.getStringExtra("EXTRA");

            switch (action) {
                case "STA":

                    break;
                case "ERR":

                    break;
                case "CAT":

                    // fall back to all stations when the selected category has none
                    Cursor genreStations = StationCRUD.getNumberOfStationPerCategory(SettingPref.getPrefStation(getApplicationContext()));
                    // The cursor is closed right after counting; only the count is needed.
                    int genreStationCount = genreStations.getCount();
                    genreStations.close();
                    if (genreStationCount > 0) {
                        Log.d("kdljflkdjfkldj", "nothing do");
                    } else {
                        SettingPref.setPrefStation("All Stations", getApplicationContext());
                        setUpNavigationDrawerAndToolbar();
                        mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
                        mPager.setAdapter(mPagerAdapter);

                        homeTitle = "All Stations";
                        if (homeTitle != null && !homeTitle.equalsIgnoreCase("")) {
                            SettingPref.setGenerTitle(homeTitle, getApplicationContext());
                            // In podcast mode the title stays "Podcasts"; the new genre title is
                            // only saved.
                            if (SettingPref.getHasRadioTabSelection(getApplicationContext())) {
                                titleView.setText(homeTitle);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // The Handler is bound to the thread that delivers the broadcast, which for
            // LocalBroadcastManager is the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.textTemp).setVisibility(View.GONE);

                }
            }, 8000);
        }
    }

    /**
     * Pager adapter holding the station or podcast list and the player.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {


        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                if (SettingPref.getHasRadioTabSelection(getApplicationContext())) {
                    return StationListFragment.Companion.newInstance(SettingPref.getPrefStation(getApplicationContext()));
                } else {
                    return PodcastListFragment.newInstance();
                }
            } else {
                MRL = SettingPref.getSelectedStationMrl(getApplicationContext());
                playerFragment = PlayerFragment.newInstance(SettingPref.getSelectedStationLogoUrl(getApplicationContext()));
                return playerFragment;
            }
        }


        @Override
        public int getItemPosition(Object object) {
            Log.d("kdljflkdjfkldj", "object: " + object.toString() + "Num Page: " + NUM_PAGES);

            if (object instanceof StationListFragment) {
                ((StationListFragment) object).updateListView();
            }

            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Handles a preset station click with the same outcomes as onStationListInteraction: status
     * strings fall back to the list, and any other value opens the player, either after an ad or
     * directly.
     */
    public class HomeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "sia.utility.BROADCAST_PRESET_ITEM_CLICKED":
                    String url = intent.getStringExtra("sia.utility.KEY_URL");

                    if (url.equalsIgnoreCase("Station not working")) {
                        Toast.makeText(HomeActivityActivity.this.getApplicationContext(), "Station temporarily not working", Toast.LENGTH_SHORT).show();
                        NUM_PAGES = 1;
                        mPager.setAdapter(null);
                        mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
                        mPager.setAdapter(mPagerAdapter);
                        mPager.setCurrentItem(0);
                    } else if (url.equalsIgnoreCase("acc")) {

                        Toast.makeText(HomeActivityActivity.this.getApplicationContext(), "AAC streams are not supported yet", Toast.LENGTH_SHORT).show();
                        NUM_PAGES = 1;
                        mPager.setAdapter(null);
                        mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
                        mPager.setAdapter(mPagerAdapter);
                        mPager.setCurrentItem(0);

                    } else {
                        PlayerFragment.PLAYER_STATE = 1;

                        if (mInterstitialAd != null && launchIntersitials && showAds) {
                            Log.d("klfjdlkfjdkl", "HOme 2127");
                            mInterstitialAd.show(HomeActivityActivity.this);
                            launchIntersitials = true;
                        }

                        PARTIAL_LOGO_URL = url;


                        // With an ad ready and allowed, opening the player waits for the ad's
                        // dismissal callback. Otherwise the player page opens here and the stream
                        // starts.
                        if (mInterstitialAd != null && launchIntersitials && showAds) {
                            mInterstitialAd.show(HomeActivityActivity.this);
                            Log.d("klfjdlkfjdkl", "HOme 2135");
                            launchIntersitials = true;

                        } else {

                            NUM_PAGES = 2;

                            mPager.setAdapter(null);

                            mPagerAdapter = new HomeActivityActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());

                            mPager.setAdapter(mPagerAdapter);

                            mPager.setCurrentItem(1);

                            if (!StreamerService.isStreamerPlaying()
                                    && isPlayerPaused == false && !MRL.equalsIgnoreCase("")) {

                                Bundle params = new Bundle();
                                params.putString(FirebaseAnalytics.Param.ITEM_ID, "Selected Station");
                                params.putString(FirebaseAnalytics.Param.ITEM_NAME, MRL);
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);


                                EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
                                Intent playIntent = new Intent(HomeActivityActivity.this, StreamerService.class);
                                playIntent.setAction("push_play" + HomeActivityActivity.PACKAGE_NAME);

                                // Here the service is started as a foreground service, and only
                                // when no connected cast session exists.
                                if (mSessionManager.getCurrentCastSession() == null
                                        || (mSessionManager.getCurrentCastSession() != null
                                        && !mSessionManager.getCurrentCastSession().isConnected())) {
                                    startForegroundService(playIntent);
                                }
                                isPlayerPaused = false;
                            } else if (!StreamerService.isStreamerPlaying()
                                    && !MRL.equalsIgnoreCase("")) {
                                EventBus.getDefault().post(new PlayerEventPlayerToService("stop"));
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Downloads the category XML and inserts or updates the categories, reducing the outcome to a
     * status string. Network errors become "Connection Error" and parse errors "Malformed XML". On
     * success, onPostExecute reloads the drawer list from the database.
     */
    private class CategoryDownload extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {

                String result = CategoryCRUD.insertElseUpdateRadio(getApplicationContext(), NetworkUtility.loadXmlFromNetworkForCategory(getApplicationContext(), urls[0]));
                if (result.equalsIgnoreCase("DONE")) {
                    return "xml Downloaded";
                } else {
                    return "server error";
                }
            } catch (IOException e) {
                return "Connection Error";
            } catch (XmlPullParserException e) {
                return "Malformed XML";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // Clears the task reference and stops the drawer's refresh spinner before the result
            // is checked.
            mCategoryDownload.cancel(true);
            mCategoryDownload = null;
            drawerRefresh.setRefreshing(false);
            if (result.equalsIgnoreCase("xml Downloaded")) {

                AllRadioDatabaseManager.manager(getApplicationContext()).open();
                Cursor c = CategoryCRUD.getAllCategoriesRadio();

                AllRadioDatabaseManager.manager(getApplicationContext()).close();
                mAdapter = new LanguageConfirmationFragmentAdapter(getApplicationContext(), c, true);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Syncs the radio channels, then starts a station requested from a notification or the last played one.
     */
    private class DownloadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog still showing is dismissed before it is replaced. The non-null field is
            // also what onCreate checks to avoid starting a second sync.
            if (myLoadingDialog != null && myLoadingDialog.isShowing()) {
                myLoadingDialog.dismiss();
            }
            myLoadingDialog = new ProgressDialog(HomeActivityActivity.this);
            myLoadingDialog.setIndeterminate(true);
            myLoadingDialog.setCancelable(false);
            myLoadingDialog.setMessage("Updating radio channels.");
            myLoadingDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Stays "FAILED" if the sync is interrupted or throws.
            String result = "FAILED";
            // The first URL for this package is the category source that preSync prepares; sync
            // then blocks this background thread until it finishes.
            String[] urls = CommonUtility.getUrlsBasedOnPackageName(SettingPref.getPackageName(HomeActivityActivity.this.getApplicationContext()));
            String categoryUrl = urls[0];
            ParallelSyncExecutor.getInstance().preSync(
                    HomeActivityActivity.this.getApplicationContext(), categoryUrl, true);
            try {
                result = ParallelSyncExecutor.getInstance().sync();

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }


            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (myLoadingDialog != null && myLoadingDialog.isShowing()) {
                myLoadingDialog.dismiss();
            }

            // The views, the drawer and the pager are refreshed so they show the newly synced
            // data.
            initViews();

            setUpNavigationDrawerAndToolbar();

            // onPostExecute is posted to the main thread, so it runs after onCreate has set the
            // adapter.
            mPager.getAdapter().notifyDataSetChanged();

            goToPlayerViewOnShowPlayerAction(getIntent());

            // Without a notification station, the last played station is started only if its flag
            // is set. Otherwise the station from the notification is started.
            if (!getIntent().hasExtra("playFromFireBase")
                    && SettingPref.getStartFromNotifStationId(getApplicationContext()).equalsIgnoreCase("")) {
                if (SettingPref.getShouldPlayLastStation(getApplicationContext())) {
                    // Automatic starts skip the interstitial.
                    launchIntersitials = false;

                    String lastPlayedStation = SettingPref.getLastPlayedStation(getApplicationContext());

                    // The flag is cleared before playing, so it is one-shot whether or not the
                    // station is found.
                    SettingPref.shouldPlayLastStation(false, getApplicationContext());

                    // Exact id lookup. An unknown id gives null and a toast instead of playback.
                    StationModel station = StationCRUD.getStationForIdExact(lastPlayedStation, getApplicationContext());
                    if (station != null) {

                        MRL = station.getUrl();
                        SettingPref.setSelectedStationLogoUrl(station.getLogo(), getApplicationContext());
                        startStation(station.getUrl(), station.getLogo(), station.getName());
                    } else {
                        Toast.makeText(getApplicationContext(), "Can't play at the moment, please try again later.", Toast.LENGTH_SHORT).show();
                    }


                }
            } else {
                launchIntersitials = false;
                String startFromNotifStationId = SettingPref.getStartFromNotifStationId(getApplicationContext());

                // The id is cleared before the lookup, so an unknown station is not retried on the
                // next sync.
                SettingPref.setStartFromNotifStationId("", getApplicationContext());

                StationModel station = StationCRUD.getStationForIdExact(startFromNotifStationId, getApplicationContext());
                if (station != null) {
                    MRL = station.getUrl();
                    SettingPref.setSelectedStationLogoUrl(station.getLogo(), getApplicationContext());
                    startStation(station.getUrl(), station.getLogo(), station.getName());
                }

            }


        }

    }


    /**
     * Downloads the full station listing and inserts or updates it in the database. A server
     * result other than "DONE" and a network error are also broadcast locally as "ERR" with a
     * message; a parse error is only returned. onPostExecute clears the task reference.
     */
    private class StationDownload extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {

                String result = StationCRUD.insertElseUpdate(getApplicationContext(), NetworkUtility.loadXmlFromNetworkForFullStationListing(getApplicationContext(), urls[0]));
                if (result.equalsIgnoreCase("DONE")) {

                    return "xml Downloaded";
                } else {

                    Intent in = new Intent("ERR");
                    in.putExtra("EXTRA", "Server Error");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);

                    return "Server error";
                }
            } catch (IOException e) {
                Intent in = new Intent("ERR");
                in.putExtra("EXTRA", "Connection Error");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);

                return "Connection Error";
            } catch (XmlPullParserException e) {
                return "Malformed XML";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            result.equalsIgnoreCase("xml Downloaded");
            mDownloadXmlTask.cancel(true);
            mDownloadXmlTask = null;
        }
    }

}
