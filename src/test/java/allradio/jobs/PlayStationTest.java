/*
 * Plays stations from Home. A station's .pls playlist is resolved to the stream inside it and
 * played, with its logo stored. One station whose probe fails is refused with a toast and nothing
 * plays. A station whose logo column is cleared directly in the database still plays.
 */
package allradio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import allradio.HomeActivityActivity;
import allradio.streamer.streamer.StreamerService;
import allradio.utility.SettingPref;
import allradio.utility.database.utils.AllRadioDatabaseManager;

import android.content.ContentValues;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J5: a station's playlist is resolved and played, with or without a logo; a station whose probe fails is refused. */
public class PlayStationTest extends JobTest {

    @Test
    public void aTappedStationPlaysAndABrokenOneIsRefused() throws Exception {
        home("Country Hits");
        host.step("tap \"Maple Road Country\"");
        // MRL holds the URL read from inside the playlist, not the station's own URL.
        assertEquals("the stream inside the .pls", "http://stream.example/live/country.mp3", HomeActivityActivity.MRL);
        // The logo is stored as the station's partial path, not a full URL.
        assertEquals("the station's logo", "103.png", SettingPref.getSelectedStationLogoUrl(host.app()));
        assertTrue(host.settleUntil(StreamerService::isStreamerPlaying, 10_000));
        assertShows("Maple Road Country");
        // The first notification line starts with the playing station's name.
        assertTrue(host.notifications().toString(), host.notifications().get(0).startsWith("Maple Road Country"));

        // Clears the logo of station 108 in the database, so the last tap plays a station with no
        // logo.
        AllRadioDatabaseManager.manager(host.app()).open();
        ContentValues noLogo = new ContentValues();
        noLogo.putNull("logo_partial_url");
        AllRadioDatabaseManager.update("Station", noLogo, "id = '108'");
        AllRadioDatabaseManager.manager(host.app()).close();
        host.step("back");
        // Back and then up return to the genre list, where Classic Country can be picked.
        host.step("up");
        host.step("tap \"Classic Country\"");
        host.step("tap \"Dusty Trail Radio\"");
        assertEquals("Station temporarily not working", ShadowToast.getTextOfLatestToast());
        // After the refusal, the streamer must also stop rather than keep playing the previous
        // station.
        assertTrue(host.settleUntil(() -> !StreamerService.isStreamerPlaying(), 10_000));
        // The refused station stays in the list beside the others.
        assertShows("Dusty Trail Radio", "Whippoorwill Classics");

        host.step("tap \"Whippoorwill Classics\"");
        assertTrue("a station without a logo plays too", host.settleUntil(StreamerService::isStreamerPlaying, 10_000));
    }
}
