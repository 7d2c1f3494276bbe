/*
 * Runs StreamerService under Robolectric with the bundled category and station feeds stored in a
 * fresh database. It checks how the service turns stream metadata into its static artist and album
 * fields, how it reacts to audio focus changes, how it cancels its metadata Timer, and the 403
 * check on the last probe's headers. Much of this state sits in static fields shared with
 * HomeActivityActivity and PlayerFragment. setUp seeds those fields, and stopPolling cancels the
 * timer and destroys the service after each test. pollMetadata is the usual entry point: it starts
 * the service as Home does and waits on the album field for the first applied poll.
 */
package allradio.streamer.streamer;

import allradio.FeedServerRule;
import allradio.HomeActivityActivity;
import allradio.PlayerFragment;
import allradio.RawHttpServer;
import allradio.TestApp;
import allradio.analytics.AnalyticsTrackers;
import allradio.events.PlayerEventPlayerToService;
import allradio.utility.database.crud.CategoryCRUD;
import allradio.utility.database.crud.StationCRUD;
import allradio.utility.models.StationModel;
import allradio.utility.xml.BMLXmlParser;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.blumedialab.allradio.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreamerServiceTest {
    @ClassRule
    public static final FeedServerRule FEED = new FeedServerRule();
    private static final String STATION_URL = "http://stream.example/live/country.mp3"; // station 101 of the raw feed

    private Application app;
    /**
     * Set by pollMetadata; a test that destroys the service itself sets it to null, so stopPolling
     * does not destroy it twice.
     */
    private ServiceController<StreamerService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.freshDatabase();
        AnalyticsTrackers.initialize(app);
        BMLXmlParser parser = new BMLXmlParser();
        // Both raw feeds are parsed and stored, so station 101 and its comment are in the database
        // before playback.
        CategoryCRUD.insertElseUpdateRadio(app, parser.parseCategory(app.getResources().openRawResource(R.raw.catagory_xml)));
        StationCRUD.insertElseUpdate(app, parser.parseStations(app.getResources().openRawResource(R.raw.station_xml)));
        HomeActivityActivity.PACKAGE_NAME = app.getPackageName();
        // Names the station being played; the quiet-station test points it at that station's own
        // URL for the same reason.
        HomeActivityActivity.URL_NAME_IDENTIFIER = STATION_URL;
        PlayerFragment.partialLogoUrl = ""; // set by StationListFragment.onStationClicked before playing
        // Cleared because artist and album are static and would otherwise keep the previous test's
        // values.
        StreamerService.artist = "";
        StreamerService.album = "";
    }

    @After
    public void stopPolling() {
        // The metadata timer is static, so a timer left running would keep polling into the next
        // test.
        if (StreamerService.timer != null) StreamerService.timer.cancel();
        StreamerService.timer = null;
        if (service != null) service.destroy(); // releases the static player, which other tests would see playing
        // An empty header map keeps one test's status line and content type from reaching another.
        HomeActivityActivity.currentStreamHeader = new HashMap<>();
    }

    @Test
    public void streamTitleIsSplitAtTheDashIntoArtistAndAlbum() throws Exception {
        pollMetadata(STATION_URL); // StreamTitle='Hank Example - Dusty Road';
        // The artist keeps the space before the dash while the album has none.
        assertEquals("Hank Example ", StreamerService.artist);
        assertEquals("Dusty Road", StreamerService.album);
    }

    @Test
    public void titleWithoutDashShowsTheStationCommentAndNoAlbum() throws Exception {
        try (RawHttpServer server = new RawHttpServer(RawHttpServer.icyResponse("StreamTitle='Station Jingle';"))) {
            pollMetadata(server.url("/live.mp3"));
        }
        // URL_NAME_IDENTIFIER still names station 101, so its feed comment stands in for the
        // artist even though the title came from another server.
        assertEquals("Classic country all day", StreamerService.artist);
        assertEquals("", StreamerService.album);
    }

    @Test
    public void titleWithoutDashForAStationWithoutCommentLeavesNoArtist() throws Exception {
        try (RawHttpServer server = new RawHttpServer(RawHttpServer.icyResponse("StreamTitle='Station Jingle';"))) {
            StationModel quiet = new StationModel(); // a feed station with no <comment>
            quiet.setId("901");
            quiet.setName("Quiet FM");
            quiet.setUrl(server.url("/live.mp3"));
            quiet.setCountry("US");
            quiet.setCategory("1");
            // The station is stored and made current, so a missing comment, not a missing station,
            // is what leaves the artist empty.
            StationCRUD.insertElseUpdate(app, Collections.singletonList(quiet));
            HomeActivityActivity.URL_NAME_IDENTIFIER = quiet.getUrl();
            pollMetadata(quiet.getUrl());
        }
        assertEquals("", StreamerService.artist);
        assertEquals("", StreamerService.album);
    }

    @Test
    public void aPassingInterruptionKeepsTheAudioFocusRequestAndDestroyGivesItUp() throws Exception {
        // Reset because the flag is static; the regain below expects playback that the user did
        // not pause.
        PlayerFragment.pausedByUser = false;
        pollMetadata(STATION_URL);
        assertTrue(StreamerService.isStreamerPlaying());
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // The listener of the service's last focus request is called directly to play the system's
        // part.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT); // e.g. a phone call
        assertFalse(StreamerService.isStreamerPlaying());
        assertNull("focus is kept, so the gain comes after the call", audio.getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Idling lets any main-thread work started by the gain run before playback is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StreamerService.isStreamerPlaying());

        // destroy returns the controller and get the service, which must be the very listener that
        // was abandoned.
        StreamerService destroyed = service.destroy().get();
        service = null;
        assertEquals("a destroyed service takes no more focus changes", destroyed, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aNewStartAndDestroyCancelTheRunningMetadataTimer() throws Exception {
        pollMetadata(STATION_URL);
        Timer first = StreamerService.timer;
        service.startCommand(0, 2); // Home starts the service again for each station it plays
        assertTrue(isCancelled(first));
        EventBus.getDefault().post(new PlayerEventPlayerToService(app.getPackageName() + "play")); // the player's button
        // Whatever timer runs after the play event must also be cancelled by destroy.
        Timer playing = StreamerService.timer;
        service.destroy();
        service = null;
        assertTrue(isCancelled(playing));
    }

    @Test
    public void forbiddenStatusLineMarksTheStreamUnplayable() {
        Map<String, List<String>> header = new HashMap<>();
        // HttpURLConnection keys the status line under null in its header fields, the entry this
        // check reads.
        header.put(null, Collections.singletonList("HTTP/1.1 403 Forbidden"));
        header.put("content-type", Collections.singletonList("text/html"));
        HomeActivityActivity.currentStreamHeader = header;
        // The boolean only chooses whether a toast is shown; a 403 gives true either way.
        assertTrue(StreamerService.checkIfForbidden(app, false));
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(StreamerService.checkIfForbidden(app, true));
        assertEquals("Stream cannot be played (403)", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The map is changed in place, since currentStreamHeader still refers to it.
        header.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
        header.put("content-type", Collections.singletonList("audio/mpeg"));
        assertFalse(StreamerService.checkIfForbidden(app, true));
        assertNull(ShadowToast.getLatestToast());
    }

    /** Starts the service on mrl as Home does (MRL set, then a "push_play" start) and waits for its metadata poll. */
    private void pollMetadata(String mrl) throws InterruptedException {
        String noPollYet = "(no poll yet)";
        StreamerService.album = noPollYet; // every applied poll sets the album
        HomeActivityActivity.MRL = mrl;
        // Registers a one-second media with no preparation delay for this URI in Robolectric's
        // MediaPlayer, which would otherwise fail on an unknown source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(mrl)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The action is "push_play" plus the package name; startCommand(0, 1) passes no flags and
        // start id 1.
        service = Robolectric.buildService(StreamerService.class, new Intent("push_play" + app.getPackageName())).create().startCommand(0, 1);
        // The loop stops at the first applied poll or after 15 seconds; on timeout the album still
        // holds the marker and the caller's checks fail.
        long end = System.currentTimeMillis() + 15000;
        while (noPollYet.equals(StreamerService.album) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle(); // delivers MetadataTask2.onPostExecute
        }
    }

    /** A cancelled Timer refuses new tasks. */
    private static boolean isCancelled(Timer timer) {
        try {
            // The one-minute delay keeps the empty probe task from running during the test.
            timer.schedule(new TimerTask() {
                public void run() { }
            }, 60_000);
            return false;
        } catch (IllegalStateException cancelled) {
            return true;
        }
    }
}
