/*
 * Checks which notification extra SplashAgain keeps when several are present, by creating the
 * activity once per case with fresh preferences and reading the results back through stored(). The
 * database and offline mode are set once in setUp and persist across every case of the loop, which
 * is why the station count is checked only at the end.
 */
package allradio.splash;

import allradio.TestApp;
import allradio.utility.SettingPref;
import allradio.utility.database.crud.StationCRUD;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** SplashAgain.handleFireBase, run by onCreate with the notification's extras (offline, so the splash only seeds the database). */
@RunWith(RobolectricTestRunner.class)
public class SplashAgainTest {
    /**
     * The extras in the order the splash checks them; a key's index is also its slot in stored().
     */
    private static final String[] KEYS = {"genre", "stream", "other", "version", "removeads", "latest", "podcasts"};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApp.freshDatabase();
        TestApp.offline();
    }

    @Test
    public void onlyTheFirstNonEmptyExtraInOrderIsStored() {
        // winner is the first key with a value, and every key before it gets "". For example, with
        // winner 2, genre and stream are "" and only other's "v2" may be stored. winner ==
        // KEYS.length leaves every key "", so all defaults must remain.
        for (int winner = 0; winner <= KEYS.length; winner++) {
            // Clearing the preferences file resets each stored value, so one case cannot leak into
            // the next.
            app.getSharedPreferences("blumedialabs_shared_prefs", 0).edit().clear().commit();
            boolean radio = winner != 6; // podcasts clears the radio tab, every other key sets it
            // The tab is first set opposite to what the winner should leave, so the later check
            // proves the splash changed it.
            SettingPref.setHasRadioTabSelection(!radio, app);
            Intent intent = new Intent(app, SplashAgain.class);
            for (int k = 0; k < KEYS.length; k++) intent.putExtra(KEYS[k], k < winner ? "" : "v" + k); // "" counts as absent

            Robolectric.buildActivity(SplashAgain.class, intent).create();

            Object[] expected = {"none", "", "", "0", "", false, false}; // the defaults of stored()
            // The first five slots hold the extra's text, while latest and podcasts are flags that
            // only become true.
            if (winner < 5) expected[winner] = "v" + winner;
            if (winner >= 5 && winner < KEYS.length) expected[winner] = true;
            assertEquals("stored for winner " + winner, Arrays.asList(expected), stored());
            assertEquals("genre also picks the logo and the from-notification flag",
                    winner == 0 ? Arrays.asList("v0", true) : Arrays.asList("empty_mrl", false),
                    Arrays.asList(SettingPref.getSelectedStationLogoUrl(app), SettingPref.getFromNotifStation(app)));
            // With no winner the tab stays as set above, so it is not checked.
            if (winner < KEYS.length) assertEquals("radio tab for winner " + winner, radio, SettingPref.getHasRadioTabSelection(app));
        }
        // and offline the splash seeds the stations from the bundled feed
        assertEquals(4, StationCRUD.getNumberOfStationPerCategory("All Stations").getCount());
    }

    private List<Object> stored() {
        return Arrays.asList(SettingPref.getPrefStation(app), SettingPref.getStartFromNotifStationId(app),
                SettingPref.getStartFromNotifIncomingPackage(app), SettingPref.getStartFromNotifUpdatedVersion(app),
                SettingPref.getStartFromNotifRemoveAdsId(app), SettingPref.getShouldPlayLastStation(app),
                SettingPref.getShouldShowPodcastList(app));
    }
}
