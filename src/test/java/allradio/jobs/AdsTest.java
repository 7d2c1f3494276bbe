/*
 * Checks the unpaid case from Home on Country Hits: the list's banner is shown, the ad label is on
 * screen, the interstitial path runs before the tapped station plays, and the player's banner is
 * shown.
 */
package allradio.jobs;

import static org.junit.Assert.assertTrue;

import allradio.streamer.streamer.StreamerService;

import com.blumedialab.allradio.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** J9: unpaid, banners show in the list and the player, and the interstitial shows before a station plays. */
public class AdsTest extends JobTest {

    @Test
    public void bannersAndTheInterstitialShowWhileAdsApply() throws Exception {
        home("Country Hits");
        host.step("wait 3");
        // isShown needs the view and every ancestor to be visible.
        assertTrue(host.top().findViewById(R.id.googleAdView).isShown());
        assertShows("Ad");

        host.step("tap \"Silver Spur Hits\"");
        assertTrue(host.settleUntil(StreamerService::isStreamerPlaying, 10_000));
        // The interstitial is detected only by this exact message logged under this tag. If that
        // log line changes, this assertion fails even though the ad still shows.
        assertTrue("the interstitial was shown first",
                ShadowLog.getLogsForTag("klfjdlkfjdkl").stream().anyMatch(log -> log.msg.equals("HOme 1153")));
        assertTrue(host.top().findViewById(R.id.player_googleAdView).isShown());
    }
}
