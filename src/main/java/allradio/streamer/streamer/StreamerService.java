/*
 * Plays an internet radio stream in the background with MediaPlayer and keeps a foreground
 * notification with station, artist, album and play and stop buttons in step with it. Requests
 * arrive in three ways: EventBus messages from the player screen go to onEvent, broadcasts for
 * notification buttons, headset, noisy-audio and connectivity changes go to ServiceReceiver, and
 * start intents are rebroadcast by onStartCommand to that same receiver. Most starts and stops go
 * through startMediaPlayer and stopMediaPlayer; between them notifyOnMeta is set, audio focus is
 * held and a one-second Timer launches MetadataTask2 to read the stream's ICY title. The parsed
 * artist and album land in static fields that showNotification reads, and a change comes back to
 * this service as an EventBus "meta" message. Much of the state is static and shared with
 * HomeActivityActivity and PlayerFragment, notably MRL, the stream headers and the pausedByUser
 * flags.
 */
package allradio.streamer.streamer;

import allradio.HomeActivityActivity;
import allradio.PlayerFragment;
import allradio.analytics.AnalyticsTrackers;
import allradio.events.PlayerEventPlayerToService;
import allradio.events.PlayerEventServiceToPlayer;
import allradio.streamer.IcyStreamMeta;
import allradio.utility.SettingPref;
import allradio.utility.database.crud.StationCRUD;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.blumedialab.allradio.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class StreamerService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Chosen once per class load as 98787687 plus a value from 0 to 999; notify and cancel below
     * both pair it with the package-name tag, so they address the same notification.
     */
    static final int notificationId = new Random().nextInt(1000) + 98787687;
    /**
     * Shared by onStartCommand, onEvent and stopMediaPlayer; a cancelled java.util.Timer cannot
     * schedule again, so every restart cancels the old one and creates a new Timer.
     */
    static Timer timer;
    private static final String TAG = "StreamerService";
    /**
     * The stream URL last started or paused through onEvent; ServiceReceiver compares
     * HomeActivityActivity.MRL with it to tell whether a play or stop broadcast concerns the
     * station already loaded.
     */
    private static String mrl;
    /**
     * Partial wake lock created in onCreate, acquired in onPrepared, so the CPU keeps decoding
     * while the screen is off.
     */
    private static PowerManager.WakeLock mWakeLock;
    private static StreamerService service;
    /**
     * Set together with timer and cleared by stopMediaPlayer; MetadataTask2 checks it to drop
     * results that arrive after polling has ended.
     */
    private static MyTimerTask task;
    /**
     * The latest metadata fetch, replaced on each timer tick and cancelled on stop.
     */
    private static MetadataTask2 metadataTask2;
    /**
     * Static so it outlives one service instance; onCreate creates it only when null, and
     * onDestroy releases it and sets it back to null, which isStreamerPlaying and the logo
     * callback rely on.
     */
    private static MediaPlayer mediaPlayer = null;

    /**
     * Now-playing text shared with other classes: MetadataTask2 writes artist and album from the
     * stream title, showNotification reads them, and stopMediaPlayer clears both.
     */
    public static String title = "";
    public static String artist = "";
    public static String album = "";
    /**
     * Play and stop are suffixed with HomeActivityActivity.PACKAGE_NAME wherever they are
     * registered or sent; the other action strings are registered unchanged.
     */
    public static final String ACTION_PLAY = "push_play";
    public static final String ACTION_PAUSE = "push_pause";
    public static final String START_FROM_NOTIFICATION = "from_notification";
    public static final String ACTION_STOP = "push_stop";
    public static final String ACTION_UPDATE = "sync_state";
    public static final String ACTION_META_UPDATE = "push_meta_update";
    public static final String ACTION_REMOTE_GENERIC = "remote_server_push";
    public static Boolean userStartedAnotherStation;
    protected Boolean doStop = false;
    /**
     * Set by onEvent when the player screen plays or pauses; it is separate from
     * PlayerFragment.pausedByUser, which the receiver and the focus handling read.
     */
    boolean pausedByUser = false;
    private boolean notifyOnMeta;
    /**
     * Last logo bitmap Picasso delivered for the notification.
     */
    Bitmap albumArt = null;
    // Picasso holds its targets weakly, so the logo's target is kept here until it loads.
    private Target logoTarget;
    /**
     * Created afresh in each onStartCommand for the current MRL; the timer's fetch calls
     * refreshMeta on it, and stopMediaPlayer points it at the current MRL again.
     */
    IcyStreamMeta streamMeta;
    protected AudioTrack audioTrack;
    protected MediaCodec codec;
    protected MediaExtractor extractor;
    protected int inputBufIndex;
    private AudioManager mAudioManager;
    private NotificationManager mNotificationManager;
    private NotificationChannel mChannel;
    private Notification notification;
    /**
     * Always true, so the headset, noisy-audio and connectivity actions are always added to the
     * filter in onCreate.
     */
    private final boolean mDetectHeadset = true;
    /**
     * Runs on the main thread for every action registered in onCreate. Connectivity changes are
     * handled first; the remaining actions are ignored while the static player is null, that is
     * after onDestroy.
     */
    public final BroadcastReceiver ServiceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            // Only ACTION_HEADSET_PLUG carries "state", non-zero when a headset is plugged in; for
            // every other action the default 0 is read and not used.
            int state = intent.getIntExtra("state", 0);
            if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                // When the network returns, playback restarts unless the player screen recorded a
                // user pause. When it is lost, including the last network, playback stops.
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (!noConnectivity && networkInfo.getState() == NetworkInfo.State.CONNECTED && !mediaPlayer.isPlaying()) {
                    // Restart only when the player screen has not recorded a user pause.
                    if (mediaPlayer.isPlaying() || PlayerFragment.pausedByUser) {
                    } else {
                        startMediaPlayer();
                    }
                } else if (noConnectivity || networkInfo.getState() == NetworkInfo.State.DISCONNECTED || networkInfo.getState() == NetworkInfo.State.SUSPENDED) {
                    Toast.makeText(context, "Network Connection lost", Toast.LENGTH_SHORT).show();
                    if (mediaPlayer.isPlaying()) {
                        stopMediaPlayer();
                    }
                }
            } else if (mediaPlayer != null) {
                // The notification's play button sends both the "play" and "played" extras; other
                // senders, such as the rebroadcast from onStartCommand, send neither.
                if (action.equalsIgnoreCase(ACTION_PLAY + HomeActivityActivity.PACKAGE_NAME)) {
                    if (intent != null && intent.getStringExtra(HomeActivityActivity.PACKAGE_NAME + "play") != null) {
                        // With the extra, play toggles: the same station stops if it is playing
                        // and starts if not, while a stopped different station is left alone.
                        if (mediaPlayer.isPlaying() && HomeActivityActivity.MRL.equalsIgnoreCase(mrl)) {
                            stopMediaPlayer();
                        } else if (!mediaPlayer.isPlaying() && HomeActivityActivity.MRL.equalsIgnoreCase(mrl)) {
                            // The notification's play button clears a pause the user made, so
                            // later network or focus changes may restart playback again.
                            if (intent.hasExtra(HomeActivityActivity.PACKAGE_NAME + "played")) {
                                PlayerFragment.pausedByUser = false;
                            }

                            startMediaPlayer();
                        }
                    } else {
                        // Without the extra, a playing same station stops, a stopped player starts
                        // whichever station MRL names, and the notification is rebuilt in every
                        // case.
                        if (mediaPlayer.isPlaying() && HomeActivityActivity.MRL.equalsIgnoreCase(mrl)) {

                            stopMediaPlayer();
                        } else if (!mediaPlayer.isPlaying() && !HomeActivityActivity.MRL.equalsIgnoreCase(mrl)) {

                            startMediaPlayer();
                        } else if (!mediaPlayer.isPlaying() && HomeActivityActivity.MRL.equalsIgnoreCase(mrl)) {
                            startMediaPlayer();
                        }
                        showNotification();
                    }
                } else if (action.equalsIgnoreCase(ACTION_STOP + HomeActivityActivity.PACKAGE_NAME)) {
                    // Only the notification's "stopped" extra records a user pause; the braces
                    // after the if form a plain block, so the stop below runs for every stop
                    // broadcast.
                    if (intent.hasExtra(HomeActivityActivity.PACKAGE_NAME + "stopped")) {
                        PlayerFragment.pausedByUser = true;
                    } {
                        stopMediaPlayer();
                        // The fetch is cancelled here even when no timer is running, a case in
                        // which stopMediaPlayer leaves it alone.
                        if (metadataTask2 != null) {
                            if (!metadataTask2.isCancelled()) {
                                metadataTask2.cancel(true);
                            }

                        }
                        metadataTask2 = null;

                        if (artist != null && artist.equalsIgnoreCase("null")) {
                            artist = "";
                        }
                    }

                }
                // This check stands outside the play/stop chain, so it runs for every action;
                // audio becoming noisy means output is about to move to the speaker, as when a
                // headset is pulled out.
                if (action.equalsIgnoreCase(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                    Log.i(TAG, "Headset Removed.");
                    if (mediaPlayer.isPlaying()) {
                        stopMediaPlayer();
                    }
                } else if (action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
                    // Plugging a headset in starts playback if it is not already running.
                    if (state != 0) {
                        Log.i(TAG, "Headset Inserted.");
                        if (!mediaPlayer.isPlaying()) {
                            startMediaPlayer();
                        }
                        if (!mediaPlayer.isPlaying()) {
                            startMediaPlayer();
                        }

                    }
                }
            }


        }
    };
    /**
     * Artist that last triggered a "meta" message; a poll posts only when its artist differs from
     * this value.
     */
    private String previousArtist = "";

    /**
     * False after onDestroy has released and cleared the player, and also while a stream is still
     * preparing.
     */
    public static boolean isStreamerPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Posts under the package-name tag and the per-process id; cancel removes the same pair.
     */
    private static void notify(Context context, Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(HomeActivityActivity.PACKAGE_NAME, notificationId, notification);
    }

    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(HomeActivityActivity.PACKAGE_NAME, notificationId);
    }

    /**
     * Builds the collapsed and expanded custom views from the station name, artist and album,
     * wires the play, stop and open-player intents, and promotes the service to the foreground
     * with id 3. Every call rebuilds everything and replaces the posted notification, which is how
     * metadata and play-state changes reach it.
     */
    public void showNotification() {
        String stationName = HomeActivityActivity.title;
        String songName = StreamerService.artist;
        String singerName = StreamerService.album;
        // When HomeActivityActivity.title is set, the name shown comes from the station table for
        // URL_NAME_IDENTIFIER; an empty title stays empty.
        if (stationName != null && !stationName.equalsIgnoreCase("")) {
            stationName = StationCRUD.getStationNameForUrl(HomeActivityActivity.URL_NAME_IDENTIFIER, getApplicationContext());
            if (stationName == null)
                stationName = "";
        }
        // songName carries the artist; when none is known the station's stored comment stands in,
        // and a null or literal "null" comment becomes empty.
        if (songName.equalsIgnoreCase("")) {
            songName = StationCRUD.getStationCommentForUrl(HomeActivityActivity.URL_NAME_IDENTIFIER, getApplicationContext());
            if (songName != null && !songName.equalsIgnoreCase("") && !songName.equalsIgnoreCase("null")) {

            } else {
                songName = "";
            }
        }

        // Tells the player screen to refresh along with the notification.
        EventBus.getDefault().post(new PlayerEventServiceToPlayer("update"));

        // Both button intents are broadcasts handled by ServiceReceiver; their extras mark them as
        // coming from the notification, so play toggles and stop records a user pause.
        Intent play = new Intent(ACTION_PLAY + HomeActivityActivity.PACKAGE_NAME);
        play.putExtra(HomeActivityActivity.PACKAGE_NAME + "play", "PLAY_NOTIF");
        play.putExtra(HomeActivityActivity.PACKAGE_NAME + "played", "PLAY_NOTIF");

        Intent stop = new Intent(ACTION_STOP + HomeActivityActivity.PACKAGE_NAME);
        stop.putExtra(HomeActivityActivity.PACKAGE_NAME + "stop", "PLAY_NOTIF");
        stop.putExtra(HomeActivityActivity.PACKAGE_NAME + "stopped", "PLAY_NOTIF");
        // FLAG_IMMUTABLE is required for PendingIntents from API 31; the buttons only fire these
        // intents unchanged.
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, stop, PendingIntent.FLAG_IMMUTABLE);


        // Tapping the body opens HomeActivityActivity with ACTION_SHOW_PLAYER; CLEAR_TOP with
        // SINGLE_TOP brings an existing instance forward instead of stacking a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), HomeActivityActivity.class)
                        .setAction(HomeActivityActivity.ACTION_SHOW_PLAYER)
                        .addCategory("android.intent.category.LAUNCHER" + HomeActivityActivity.PACKAGE_NAME).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra(START_FROM_NOTIFICATION, true), PendingIntent.FLAG_IMMUTABLE);

        final RemoteViews view = new RemoteViews(getPackageName(),
                R.layout.notification);

        final RemoteViews view_expanded = new RemoteViews(getPackageName(),
                R.layout.notification_expanded);

        if (!PlayerFragment.partialLogoUrl.equalsIgnoreCase("")) {
            // If Picasso serves the logo from its memory cache, onBitmapLoaded runs inside into(),
            // before the notification below is built, so the image goes into it directly;
            // otherwise the callback arrives later and reposts.
            Target target = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    albumArt = bitmap;
                    view.setImageViewBitmap(R.id.cover, albumArt);
                    view_expanded.setImageViewBitmap(R.id.cover, albumArt);
                    // A logo that loads after the notification is posted needs it posted again,
                    // while the service lives (onDestroy clears the player).
                    if (notification != null && mediaPlayer != null) {
                        // Uses id 3, the same id as startForeground, so the update replaces the
                        // shown notification rather than adding one.
                        mNotificationManager.notify(3, notification);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                // The placeholder drawable handed in here is ignored, so the views show no logo
                // until a bitmap arrives.
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            if (!(PlayerFragment.partialLogoUrl == null || PlayerFragment.partialLogoUrl.equalsIgnoreCase("") || PlayerFragment.partialLogoUrl.equalsIgnoreCase("null"))) {

                // The stored partial path is appended to a fixed logo base URL.
                String URL = "http://station-logos.example/logos/" + PlayerFragment.partialLogoUrl;

                logoTarget = target;
                Picasso.get().load(URL).placeholder(R.drawable.placeholder).into(target);
            }

        }
        //EXPANDED LAYOUT
        view_expanded.setTextViewText(R.id.title, stationName);
        view_expanded.setTextViewText(R.id.artist, songName);
        view_expanded.setTextViewText(R.id.album, singerName);

        // The icons are fixed; the same play icon shows whether or not a stream is playing, since
        // the notification's play intent toggles.
        view_expanded.setImageViewResource(R.id.play_pause, R.drawable.ic_play_w);
        view_expanded.setImageViewResource(R.id.play_stop, R.drawable.ic_stop_w);
        view_expanded.setOnClickPendingIntent(R.id.play_pause, playPendingIntent);
        view_expanded.setOnClickPendingIntent(R.id.play_stop, stopPendingIntent);
        view_expanded.setOnClickPendingIntent(R.id.content, contentIntent);


        //COLLAPSED LAYOUT
        view.setTextViewText(R.id.artist, songName);
        view.setTextViewText(R.id.album, singerName);
        view.setTextViewText(R.id.title, stationName);
        view.setImageViewResource(R.id.play_pause, R.drawable.ic_play_w);
        view.setImageViewResource(R.id.play_stop, R.drawable.ic_stop_w);
        view.setOnClickPendingIntent(R.id.play_pause, playPendingIntent);
        view.setOnClickPendingIntent(R.id.play_stop, stopPendingIntent);
        view.setOnClickPendingIntent(R.id.content, contentIntent);

        String appName = getString(R.string.app_name);
        String channelId = "com.blumedialabs.channel";
        // The channel is created on every call; creating a channel whose id already exists keeps
        // the importance it already has.
        mChannel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_HIGH);

        // setSilent keeps the frequent rebuilds from making sound despite the high-importance
        // channel; the priority only matters on versions without channels.
        notification = new NotificationCompat.Builder(this, mChannel.getId())
                .setAutoCancel(false)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(R.drawable.ic_stat_app)
                .setCustomBigContentView(view_expanded)
                .setSilent(true)
                .setCustomContentView(view)
                .setChannelId("com.blumedialabs.channel").build();

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(mChannel);

        // Called on every rebuild, which keeps the service in the foreground and replaces the
        // earlier notification with this one.
        startForeground(3, notification);

    }

    /**
     * Receives messages from the player screen and the "meta" message MetadataTask2 posts; with
     * greenrobot's default thread mode it runs on the posting thread, which for "meta" is the main
     * thread of onPostExecute.
     */
    @Subscribe
    public void onEvent(PlayerEventPlayerToService event) {
        // Play acts only when nothing is playing, and restarts the metadata timer when an MRL is
        // set.
        if (!mediaPlayer.isPlaying() && event.message.equalsIgnoreCase(HomeActivityActivity.PACKAGE_NAME + "play")) {
            startMediaPlayer();
            pausedByUser = false;
            if (HomeActivityActivity.MRL != null && !HomeActivityActivity.MRL.equalsIgnoreCase("")) {
                if (timer != null) timer.cancel();
                timer = new Timer();
                task = new MyTimerTask();
                // Polls stream metadata every second
                timer.schedule(task, 100, 1000);
            }
        } else if (mediaPlayer.isPlaying() && event.message.equalsIgnoreCase(HomeActivityActivity.PACKAGE_NAME + "pause")) {
            // Remembering the paused station lets a later play broadcast for the same MRL take the
            // resume branch in ServiceReceiver.
            mrl = HomeActivityActivity.MRL;
            stopMediaPlayer();
            pausedByUser = true;
        } else if (event.message.equalsIgnoreCase("stop")) {
            stopMediaPlayer();
            pausedByUser = true;
        } else if (event.message.equalsIgnoreCase("notif_stop")) {
            // Removes the notification along with foreground status; playback itself is not
            // touched.
            stopForeground(true);
        }
        // notifyOnMeta is true between startMediaPlayer and stopMediaPlayer, so "meta" refreshes
        // the notification only during playback.
        if (event.message.equalsIgnoreCase("meta") && notifyOnMeta) {
            showNotification();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away ends everything: the player screen is told to finish, the
        // notification is cancelled, casting is stopped and System.exit ends the process, so
        // onDestroy may not run.
        super.onTaskRemoved(rootIntent);
        EventBus.getDefault().post(new PlayerEventServiceToPlayer("finish"));
        StreamerService.cancel(getApplicationContext());
        stopSelf();
        HomeActivityActivity.stopCast(getApplicationContext());
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps a static reference to the running instance.
        StreamerService.service = StreamerService.this;

        // The static player may survive from an earlier instance, so it is created only when
        // missing.
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        StreamerService.mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StreamerService.TAG);

        IntentFilter mFilter = new IntentFilter();
        mFilter.setPriority(Integer.MAX_VALUE);
        mFilter.addAction(ACTION_REMOTE_GENERIC);
        mFilter.addAction(ACTION_PLAY + HomeActivityActivity.PACKAGE_NAME);
        mFilter.addAction(ACTION_STOP + HomeActivityActivity.PACKAGE_NAME);
        mFilter.addAction(ACTION_PAUSE);
        mFilter.addAction(ACTION_META_UPDATE);
        mFilter.addAction(ACTION_UPDATE);
        if (mDetectHeadset) {
            mFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        }
        mFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app and from the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(ServiceReceiver, mFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(ServiceReceiver, mFilter);
        }

    }

    public class OutgoingReceiver extends BroadcastReceiver {
        /**
         * On any broadcast it receives, it sends a new broadcast with this action, which
         * IncomingReceiver recognises.
         */
        public static final String CUSTOM_INTENT = "example.custom.intent.action.TEST";

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("HIT OUTGOING");
            Intent broadcast = new Intent();
            broadcast.setAction(CUSTOM_INTENT);
            context.sendBroadcast(broadcast);
        }
    }

    public class IncomingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Prints a line only for broadcasts whose action is CUSTOM_INTENT.
            if (intent.getAction().equals(OutgoingReceiver.CUSTOM_INTENT)) {
                System.out.println("GOT THE INTENT");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // greenrobot EventBus throws when a subscriber registers twice, and this runs on every
        // start command, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // A null intent means the system restarted the sticky service; nothing is rebroadcast or
        // polled until a real start arrives.
        if (intent == null) {
            return START_STICKY;
        }
        // The start action is rebroadcast so ServiceReceiver applies the same play and stop rules,
        // whichever way the request arrived.
        Intent i = new Intent();
        i.setAction(intent.getAction());
        i.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(i);
        // A fresh metadata reader for each start; a malformed MRL leaves it without a URL and only
        // logs the exception.
        streamMeta = new IcyStreamMeta();
        try {
            if (HomeActivityActivity.MRL != null && !HomeActivityActivity.MRL.equalsIgnoreCase("")) {
                streamMeta.setStreamUrl(new URL(HomeActivityActivity.MRL));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (HomeActivityActivity.MRL != null && !HomeActivityActivity.MRL.equalsIgnoreCase("")) {
            // The 100 ms delay gets the first fetch out almost at once.
            if (timer != null) timer.cancel();
            timer = new Timer();
            task = new MyTimerTask();
            // Polls stream metadata every second
            timer.schedule(task, 100, 1000);
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface, so the service is driven only through start commands,
        // broadcasts and EventBus.
        return null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Permanent loss of audio focus
            StreamerService.cancel(getApplicationContext());
            stopMediaPlayer();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Pause playback but keep the focus request, so that AUDIOFOCUS_GAIN arrives after the
            // interruption; stopMediaPlayer abandons focus only through mAudioManager.
            AudioManager focusManager = mAudioManager;
            mAudioManager = null;
            stopMediaPlayer();
            mAudioManager = focusManager;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Ducking is ignored, playback goes on unchanged
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Focus regained: restart playback unless the user paused it
            if (PlayerFragment.pausedByUser == false && !StreamerService.isStreamerPlaying()) {
                startMediaPlayer();
                showNotification();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tear-down order: stop receiving EventBus messages and polling first, then give up focus,
        // stop the audio, release the wake lock and the receiver, and finally release the static
        // player and null it so the next onCreate builds a new one.
        EventBus.getDefault().unregister(this);
        if (timer != null) timer.cancel();
        if (mAudioManager != null) mAudioManager.abandonAudioFocus(this);
        mediaPlayer.stop();
        // The wake lock is taken in onPrepared and released here, on stopping or on a playback
        // error.
        if (mWakeLock.isHeld()) mWakeLock.release();
        unregisterReceiver(ServiceReceiver);
        mediaPlayer.release();
        mediaPlayer = null;
        // Tells the home screen that playback is paused.
        HomeActivityActivity.isPlayerPaused = true;
    }

    /**
     * Shows a buffering toast based on the stream headers, requests audio focus, then resets the
     * shared player and prepares the MRL asynchronously; playback actually begins in onPrepared. A
     * forbidden stream returns before focus is requested or anything is prepared.
     */
    private void startMediaPlayer() {

        // check if it is aac+

        if (HomeActivityActivity.currentStreamHeader != null) {
            if (checkIfForbidden(getApplicationContext(), true)) {
                return;
            }

            // bitrate comes from the first entry of the icy-br header list. Example: the list
            // [128, 64] prints as "[128, 64]", the split keeps "[128", the regex turns the bracket
            // into a space and trim leaves "128".
            String bitrate = "";
            if (HomeActivityActivity.currentStreamHeader.get("icy-br") != null) {
                String icy_br_string = HomeActivityActivity.currentStreamHeader.get("icy-br").toString();
                String[] icy_br_array = icy_br_string.split(",");
                if (icy_br_array != null && icy_br_array.length > 0) {
                    bitrate = icy_br_array[0];
                    bitrate = bitrate.replaceAll("[^-?0-9]+", " ").replace("[", "").replace("]", "").trim();
                }
            }

            // AAC or AAC+ streams get a toast estimating buffering time by bitrate band, 16 to 40,
            // 41 to 55 or above 55 kbps; 128 gives the 27-second message, and a value under 16
            // shows no toast.
            if (HomeActivityActivity.currentStreamHeader.get("content-type") != null && (HomeActivityActivity.currentStreamHeader.get("content-type").size() > 0 && HomeActivityActivity.currentStreamHeader.get("content-type").get(0).toLowerCase().contains("audio/aacp") || HomeActivityActivity.currentStreamHeader.get("content-type").get(0).toLowerCase().contains("audio/aac"))) {
                if (!bitrate.isEmpty() && Integer.valueOf(bitrate) >= 16 && Integer.valueOf(bitrate) <= 40) {
                    Toast.makeText(getApplicationContext(), "Buffering " + bitrate + " kbps aacp stream takes up to 57 seconds", Toast.LENGTH_LONG).show();
                } else if (!bitrate.isEmpty() && Integer.valueOf(bitrate) >= 41 && Integer.valueOf(bitrate) <= 55) {
                    Toast.makeText(getApplicationContext(), "Buffering " + bitrate + " kbps aacp stream takes up to 37 seconds", Toast.LENGTH_LONG).show();
                } else if (!bitrate.isEmpty() && Integer.valueOf(bitrate) > 55) {
                    Toast.makeText(getApplicationContext(), "Buffering " + bitrate + " kbps aacp stream takes up to 27 seconds", Toast.LENGTH_LONG).show();
                } else if (bitrate.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Buffering unknown aacp stream can take over 30 seconds", Toast.LENGTH_LONG).show();
                }

            } else if (HomeActivityActivity.currentStreamHeader.get("content-type") != null && HomeActivityActivity.currentStreamHeader.get("content-type").size() > 0 && HomeActivityActivity.currentStreamHeader.get("content-type").get(0).toLowerCase().contains("audio/mpeg")) {
                // For MP3 the bitrate is shown as parsed above, which is empty when icy-br is
                // missing.
                Toast.makeText(getApplicationContext(), "Buffering " + bitrate + " kbps mp3 stream", Toast.LENGTH_LONG).show();
            } else {
                // Any other type shows the raw icy-br list text and the content type, for example
                // "Buffering [64] kbps audio/ogg".
                String br = "";
                if (HomeActivityActivity.currentStreamHeader.get("icy-br") != null) {
                    br = HomeActivityActivity.currentStreamHeader.get("icy-br").toString();
                }
                String type = "";
                if (HomeActivityActivity.currentStreamHeader.get("content-type") != null) {
                    if (HomeActivityActivity.currentStreamHeader.get("content-type").get(0) != null) {
                        type = HomeActivityActivity.currentStreamHeader.get("content-type").get(0).toLowerCase();
                    }
                }
                Toast.makeText(getApplicationContext(), "Buffering " + br + (br.equalsIgnoreCase("") ? "" : " kbps ") + type, Toast.LENGTH_LONG).show();
            }
        }

        // All header value lists are joined, one per line, and logged under AUDIO-DUMP.
        String headers = "";
        if (HomeActivityActivity.currentStreamHeader != null) {
            for (List<String> value : HomeActivityActivity.currentStreamHeader.values()) {
                if (value != null)
                    headers += "\n" + value;
            }
        }
        Log.i("AUDIO-DUMP", headers);

        // Set before anything is prepared, so "meta" messages refresh the notification from here
        // until stopMediaPlayer.
        notifyOnMeta = true;

        // Kept in a field so stopMediaPlayer and onDestroy abandon the same focus request.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Request audio focus
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // With an empty MRL, focus is still requested and notifyOnMeta set, but nothing is
        // prepared.
        if (HomeActivityActivity.MRL == null || HomeActivityActivity.MRL.equalsIgnoreCase("")) {
        } else {
            // The player screen shows buffering until "buff_end", which onPrepared, a full buffer
            // update or a failed setDataSource sends.
            EventBus.getDefault().post(new PlayerEventServiceToPlayer("buff_start"));
            // Records which stream is loaded, for ServiceReceiver's same-station checks.
            mrl = HomeActivityActivity.MRL;
            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            // reset returns the shared player to idle whatever state it was in, which
            // setDataSource requires.
            mediaPlayer.reset();

            mediaPlayer.stop();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The buffering start and end info codes are forwarded so the player can show
                    // and hide its buffering state.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        EventBus.getDefault().post(new PlayerEventServiceToPlayer("buff_start"));
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        EventBus.getDefault().post(new PlayerEventServiceToPlayer("buff_end"));
                    }
                    return false;
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mplayer, int percent) {
                    if (percent == 100) {
                        EventBus.getDefault().post(new PlayerEventServiceToPlayer("buff_end"));
                    }
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Once prepared, the player screen is told PACKAGE_NAME + "pause", the message
                    // for a playing stream, the wake lock is taken if not held, and playback
                    // starts.
                    EventBus.getDefault().post(new PlayerEventServiceToPlayer(HomeActivityActivity.PACKAGE_NAME + "pause"));
                    if (!mWakeLock.isHeld()) {
                        mWakeLock.acquire();
                    }
                    doStop = false;
                    HomeActivityActivity.updatingMetaData = true;
                    mediaPlayer.start();
                    EventBus.getDefault().post(new PlayerEventServiceToPlayer("buff_end"));
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mplayer, int what, int extra) {

                    // A playback error is reported to analytics with the station title and MRL and
                    // the wake lock is released; returning false means MediaPlayer then calls its
                    // completion listener, which is not set here.
                    Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
                    // Build and send an Event.
                    t.send(new HitBuilders.EventBuilder().setCategory("Station").setAction(title).set("Station Name", title).setLabel("ERROR " + HomeActivityActivity.MRL).build());

                    if (mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }

                    return false;
                }

            });

            try {
                // prepareAsync returns at once; the listeners above carry out the rest.
                Uri aUri = Uri.parse(mrl);
                mediaPlayer.setDataSource(getApplicationContext(), aUri);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing will be prepared, so the player leaves its buffering state.
                EventBus.getDefault().post(new PlayerEventServiceToPlayer("buff_end"));
            }
        }
    }

    /**
     * Reports whether the first value of any header list contains "Forbidden", the reason text of
     * HTTP 403. It needs a non-null currentStreamHeader, which startMediaPlayer checks before
     * calling, and showToast decides whether the user sees the result.
     */
    public static boolean checkIfForbidden(Context context, boolean showToast) {

        String headers = "";
        for (List<String> value : HomeActivityActivity.currentStreamHeader.values()) {
            if (value != null)
                headers += "\n" + value;
        }

        boolean isForbidden = false;
        for (List<String> value : HomeActivityActivity.currentStreamHeader.values()) {
            // Only the first element of each list is checked, so a list starting with "HTTP/1.1
            // 403 Forbidden" matches.
            if (value.get(0) != null && value.get(0).contains("Forbidden")) {
                isForbidden = true;
                break;
            }
        }

        if (isForbidden && showToast)
            Toast.makeText(context, "Stream cannot be played (403)", Toast.LENGTH_SHORT).show();

        return isForbidden;
    }

    /**
     * Stopping cancels the metadata timer and the running fetch, gives up audio focus and releases
     * the wake lock. It also clears artist and album, so the next poll reports a change and the
     * notification is redrawn.
     */
    public void stopMediaPlayer() {

        // timer and task are always set and cleared together, so task is non-null here; nulling it
        // makes any fetch still in flight discard its result.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            task.cancel();
            task = null;
            if (metadataTask2 != null) {
                metadataTask2.cancel(true);
            }
        }

        notifyOnMeta = false;

        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }

        // The player is reset rather than released, so the same static instance serves the next
        // startMediaPlayer.
        mediaPlayer.reset();
        mediaPlayer.stop();
        if (mWakeLock.isHeld()) mWakeLock.release();
        album = "";
        artist = "";

        // Points the metadata reader at the current MRL, so a later start polls the right station.
        try {
            if (HomeActivityActivity.MRL != null)
                streamMeta.setStreamUrl(new URL(HomeActivityActivity.MRL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Tells the player screen playback has stopped; it pairs with the PACKAGE_NAME + "pause"
        // message sent from onPrepared.
        EventBus.getDefault().post(new PlayerEventServiceToPlayer(HomeActivityActivity.PACKAGE_NAME + "play"));
    }

    class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread once a second and only launches a fetch; the result returns on
         * the main thread in onPostExecute.
         */
        public void run() {
            // An AsyncTask can execute only once, so each tick cancels the previous fetch and
            // starts a new one.
            if (metadataTask2 != null) {
                metadataTask2.cancel(true);
            }
            metadataTask2 = new MetadataTask2();
            try {
                // A malformed MRL skips this tick while the timer keeps firing.
                metadataTask2.execute(new URL(HomeActivityActivity.MRL));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches ICY metadata off the main thread, then parses StreamTitle into artist and album on
     * it and posts "meta" messages when the artist changes.
     */
    protected class MetadataTask2 extends AsyncTask<URL, Void, Map<String, String>> {

        @Override
        protected Map<String, String> doInBackground(URL... url) {
            Map<String, String> result = null;
            try {
                // Null is returned when the task is cancelled, when stopMediaPlayer has ended
                // polling, or when refreshMeta throws; onPostExecute does nothing with a null map.
                if (isCancelled()) {
                    return null;
                }
                if (task == null) {
                    cancel(true);
                    return result;
                }
                result = streamMeta.refreshMeta();
            } catch (IOException e) {
            }
            return result;
        }


        @Override
        protected void onPostExecute(Map<String, String> metaData) {
            // Results arriving after a stop are dropped, since task is then null.
            if (task != null) {
                cancel(true);
                try {
                    String[] data = new String[2];
                    if (metaData != null && !metaData.isEmpty()) {
                        // Titles are split on '-'. "A - B" gives artist "A " and album " B", later
                        // trimmed to "B". "A - B - C" gives artist "A  B " and album " C". A title
                        // without '-' leaves both slots null, so the artist falls back to the
                        // station comment and the album to "".
                        if (metaData.get("StreamTitle") != null && metaData.get("StreamTitle").contains("-")) {
                            data = metaData.get("StreamTitle").split("-");
                        }
                        // With more than two parts, the first two join as the artist and the rest
                        // as the album, each part after the third followed by a space: "A - B - C
                        // - D" gives artist "A  B " and album " C  D ", later "C  D ".
                        if (data != null && data.length > 2) {
                            data[0] = (data[0] == null ? "" : data[0]) + (data[1] != null ? data[1] : "");

                            data[1] = data[2];
                            if (data.length > 2) {
                                for (int i = 3; i < data.length; i++) {
                                    data[1] += data[i] + " ";
                                }
                            }
                        }

                        if (data[0] != null) {
                            StreamerService.artist = data[0];
                        } else {
                            StreamerService.artist = StationCRUD.getStationCommentForUrl(HomeActivityActivity.URL_NAME_IDENTIFIER, getApplicationContext());
                        }
                        if (data[1] != null) {
                            StreamerService.album = data[1];
                        } else {
                            StreamerService.album = "";
                        }

                        // Only one leading space is removed; trailing spaces stay.
                        if ( StreamerService.album != null && StreamerService.album.startsWith(" ")) {
                            StreamerService.album = StreamerService.album.substring(1);
                        }


                        // A null artist (a station without a stored comment) or a literal "null" is
                        // cleared before comparison, so it never counts as a change.
                        if (StreamerService.artist == null || StreamerService.artist.equalsIgnoreCase("null")) {
                            StreamerService.artist = "";
                        }
                        // The "meta" message to this service rebuilds the notification through
                        // onEvent; the second one tells the player screen to refresh.
                        if (!StreamerService.artist.equalsIgnoreCase(previousArtist)) {
                            previousArtist = StreamerService.artist;
                            EventBus.getDefault().post(new PlayerEventPlayerToService("meta"));

                            HomeActivityActivity.updatingMetaData = true;
                            EventBus.getDefault().post(new PlayerEventServiceToPlayer("meta"));
                        }

                        // A non-empty album that differs from the stored metadata is saved through
                        // SettingPref and sent to analytics as a now-playing event labelled
                        // "artist - album".
                        if (!SettingPref.getMetaData(getApplicationContext()).equalsIgnoreCase(StreamerService.album) && !(StreamerService.album == null || StreamerService.album.equalsIgnoreCase(""))) {
                            SettingPref.setLastMetaData(StreamerService.album, getApplicationContext());
                            Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
                            // Build and send an Event.
                            t.send(new HitBuilders.EventBuilder().setCategory("Now Playing Song Info").setAction("Now Playing").set("Station Name", StreamerService.album).setLabel(StreamerService.artist + " - " + StreamerService.album).build());
                        }
                    }
                } finally {
                    cancel(true);
                }
            }
        }
    }
}
