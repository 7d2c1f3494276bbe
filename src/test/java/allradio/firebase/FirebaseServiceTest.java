/*
 * Tests FirebaseService.onMessageReceived under Robolectric. Each test builds a service, gives it
 * a RemoteMessage made of data keys plus a title and a body, and reads back two things: the values
 * stored through SettingPref, and the notification posted under tag "MessageGenreNotification"
 * with id 0. The tap and button PendingIntents are unwrapped with ShadowPendingIntent to check
 * their target activity and extras. All tests share the application's preferences and notification
 * manager, so a pass resets what an earlier message could have left behind.
 */
package allradio.firebase;

import allradio.HomeActivityActivity;
import allradio.TestApp;
import allradio.splash.SplashAgain;
import allradio.utility.SettingPref;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {
    /** The keys in the order onMessageReceived tries them. */
    private static final String[] KEYS = {"genre", "stream", "other", "version", "removeads", "latest", "podcasts"};

    private Application app;
    /**
     * Shadow of the system notification manager. Every message here posts under the same tag and
     * id, so each posting replaces the one before it.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any service is built, so the service's onCreate already sees no active
        // network.
        TestApp.offline(); // onCreate would otherwise start a feed download
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void firstNonEmptyKeyInOrderDecidesWhatIsStoredAndWhichNotificationIsPosted() {
        // winner runs from 0 to KEYS.length inclusive. The last pass, winner 7, blanks every key,
        // so no key wins and the fallback notification is checked.
        for (int winner = 0; winner <= KEYS.length; winner++) {
            // Clears the preferences file the app's values live in, so a value stored by the
            // previous pass cannot satisfy this pass's assertions.
            app.getSharedPreferences("blumedialabs_shared_prefs", 0).edit().clear().commit();
            MessageGenreNotification.cancel(app);
            ShadowPendingIntent.reset(); // a fresh process: no PendingIntent of an earlier message is still alive
            Map<String, String> data = new HashMap<>();
            // Keys before the winner get "" and the rest get "v" plus their index. For winner 2,
            // genre and stream are "", other is "v2" and version is "v3", so "other" must win even
            // though later keys are filled.
            for (int k = 0; k < KEYS.length; k++) data.put(KEYS[k], k < winner ? "" : "v" + k); // "" counts as absent

            newService().onMessageReceived(new RemoteMessage(data, "Title " + winner, "Body " + winner));

            // Expected values of the five getters in stored(), in the same order. Only the
            // winner's slot changes: winner 3 stores "v3" as the updated version and leaves the
            // rest at their defaults. For winners 5 to 7, none of the five changes.
            String[] stored = {"none", "", "", "0", ""}; // defaults of the five values below
            if (winner < stored.length) stored[winner] = "v" + winner;
            assertEquals("stored for winner " + winner, Arrays.asList(stored), stored());
            // The from-notification-station flag is set only when genre wins.
            assertEquals(winner == 0, SettingPref.getFromNotifStation(app));

            Notification n = notifications.getNotification("MessageGenreNotification", 0);
            assertNotNull(n);
            assertEquals("Title " + winner, n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Body " + winner, n.extras.getString(Notification.EXTRA_TEXT));
            // The first four keys each get one action button with these titles, in KEYS order.
            // Every later winner posts a notification with no actions at all.
            List<String> buttons = Arrays.asList("Show", "Listen", "View", "Update");
            if (winner < buttons.size()) {
                assertEquals(1, n.actions.length);
                assertEquals(buttons.get(winner), n.actions[0].title.toString());
            } else {
                assertNull("no action button for winner " + winner, n.actions);
            }
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(SplashAgain.class.getName(), tap.getComponent().getClassName());
            // The removeads tap carries the fixed text "start the flow", not the message's value
            // "v4".
            if (winner == 4) assertEquals("start the flow", tap.getStringExtra("removeads"));
            // With no winning key, the tap opens SplashAgain with no extras at all.
            if (winner == KEYS.length) assertNull(tap.getExtras());
        }
        // the stream button opens Home with the flag that makes it play the stored station
        ShadowPendingIntent.reset();
        Notification listen = postAlone("stream");
        // Unwraps the Listen button's PendingIntent to reach the intent it would start.
        Intent play = shadowOf(listen.actions[0].actionIntent).getSavedIntent();
        assertEquals(HomeActivityActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(true, play.getBooleanExtra("playFromFireBase", false));
    }

    @Test
    public void everyKeyButPodcastsSelectsTheRadioTab() {
        for (String key : KEYS) {
            boolean radio = !key.equals("podcasts");
            // Sets the tab flag to the opposite of the expected result first, so the assertion
            // proves the message itself set it.
            SettingPref.setHasRadioTabSelection(!radio, app);
            postAlone(key);
            assertEquals(key, radio, SettingPref.getHasRadioTabSelection(app));
        }
    }

    @Test
    public void latestAndPodcastsTapsCarryTheirExtra() {
        // Resets before each posting so the saved intent read back was built by that message.
        ShadowPendingIntent.reset();
        assertEquals("play", shadowOf(postAlone("latest").contentIntent).getSavedIntent().getStringExtra("latest"));
        ShadowPendingIntent.reset();
        assertEquals("list", shadowOf(postAlone("podcasts").contentIntent).getSavedIntent().getStringExtra("podcasts"));
    }

    @Test
    public void aLaterMessageOnTheSameServiceIsReadAlone() {
        // One service instance takes all three messages, so anything kept from an earlier message
        // must not change how a later one is read.
        FirebaseService service = newService(); // FCM hands every message to the running service
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("genre", "2"), null, null));
        SettingPref.setPrefStation("5", app); // the user picks another genre meanwhile
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("stream", "105"), null, null));
        // A stream-only message leaves the stored genre as the user last set it, here "5" rather
        // than the earlier message's "2".
        assertEquals("5", SettingPref.getPrefStation(app));
        Notification listen = notifications.getNotification("MessageGenreNotification", 0);
        assertEquals("Listen", listen.actions[0].title.toString());
        service.onMessageReceived(new RemoteMessage(Collections.<String, String>emptyMap(), null, null));
        // An empty message still posts a notification, but without the Listen button of the
        // message before it.
        assertNull(notifications.getNotification("MessageGenreNotification", 0).actions);
    }

    @Test
    public void aTapCarriesItsOwnMessagesExtraWhileAnEarlierMessagesIntentLives() {
        // No reset in this test, so the intents of earlier messages are still alive when later
        // ones are built.
        postAlone("genre");
        assertEquals("start the flow", shadowOf(postAlone("removeads").contentIntent).getSavedIntent().getStringExtra("removeads"));
        postAlone("stream");
        Intent update = shadowOf(postAlone("version").actions[0].actionIntent).getSavedIntent();
        // The Update button carries versionFromFireBase and not the playFromFireBase flag of the
        // stream message posted just before.
        assertEquals(Arrays.asList(true, false),
                Arrays.asList(update.getBooleanExtra("versionFromFireBase", false), update.hasExtra("playFromFireBase")));
    }

    private Notification postAlone(String key) {
        newService().onMessageReceived(new RemoteMessage(Collections.singletonMap(key, "x"), null, null));
        return notifications.getNotification("MessageGenreNotification", 0);
    }

    private static FirebaseService newService() {
        // create() runs the service's onCreate before onMessageReceived is called.
        return Robolectric.buildService(FirebaseService.class).create().get();
    }

    private List<String> stored() {
        return Arrays.asList(SettingPref.getPrefStation(app), SettingPref.getStartFromNotifStationId(app),
                SettingPref.getStartFromNotifIncomingPackage(app), SettingPref.getStartFromNotifUpdatedVersion(app),
                SettingPref.getStartFromNotifRemoveAdsId(app));
    }
}
