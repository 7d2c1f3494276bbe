/*
 * Follows one station through the player and its notification. The test checks now-playing text,
 * pause and play from the player and from the notification, and that the wake lock is held only
 * while playing. It also checks that a play after the system has stopped the service starts it
 * again. Finally, the notification tap opens the player page, and going offline swaps the play
 * button for a progress view.
 */
package allradio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import allradio.streamer.streamer.StreamerService;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.blumedialab.allradio.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;

/** J6: now playing on the player and in the notification, pause and play, and the notification's buttons and tap. */
public class PlayerTest extends JobTest {

    @Test
    public void thePlayerAndTheNotificationFollowTheService() throws Exception {
        home("Country Hits");
        host.step("tap \"Prairie Gold FM\"");
        host.step("wait 2");
        // Now-playing text as the player shows it: the artist, two spaces, a dash, then the title.
        assertShows("Prairie Gold FM", "Hank Example  - Dusty Road");
        assertTrue(host.notifications().toString(), host.notifications().get(0).contains("Dusty Road"));

        host.step("tap #play_pause_view");
        assertTrue(host.settleUntil(() -> !StreamerService.isStreamerPlaying(), 10_000));
        // getLatestWakeLock is the most recent wake lock created, so a pause must release the one
        // taken for playback.
        assertFalse("a pause lets the CPU sleep", ShadowPowerManager.getLatestWakeLock().isHeld());
        host.step("tap #play_pause_view");
        assertTrue(host.settleUntil(StreamerService::isStreamerPlaying, 10_000));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        host.step("notification #play_stop");
        assertTrue(host.settleUntil(() -> !StreamerService.isStreamerPlaying(), 10_000));
        host.step("notification #play_pause");
        assertTrue(host.settleUntil(StreamerService::isStreamerPlaying, 10_000));

        // the system stops the paused service; play on the player starts it again
        host.step("tap #play_pause_view");
        assertTrue(host.settleUntil(() -> !StreamerService.isStreamerPlaying(), 10_000));
        // Destroys the service and empties the running-services list, as if the system had stopped
        // it. The next play has no service left to reuse.
        host.services.remove(StreamerService.class).destroy();
        shadowOf((ActivityManager) host.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>());
        host.step("tap #play_pause_view");
        assertTrue(host.settleUntil(StreamerService::isStreamerPlaying, 10_000));

        host.step("back");
        // Back leaves the player for the list page, index 0, so the notification tap has a page to
        // switch from.
        assertEquals(0, ((ViewPager) host.top().findViewById(R.id.pager)).getCurrentItem());
        host.step("notification");
        assertEquals("the tap opens the player page", 1, ((ViewPager) host.top().findViewById(R.id.pager)).getCurrentItem());

        host.step("offline");
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.progress).getVisibility());
        // While offline, the progress view replaces the play/pause button.
        assertEquals(View.GONE, host.top().findViewById(R.id.play_pause_view).getVisibility());
    }
}
