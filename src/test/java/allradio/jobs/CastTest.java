/*
 * Checks casting with no cast device present. The cast item is on Home's menu, the shared
 * CastContext has no current session, and a tapped station plays locally, so playingOnCast stays
 * false. The test then loads the options provider named in the manifest by reflection to confirm
 * it yields CastOptions. Finally it opens ExpandedControlsActivity to confirm its menu holds the
 * media route item.
 */
package allradio.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import allradio.HomeActivityActivity;
import allradio.chromecast.ExpandedControlsActivity;
import allradio.streamer.streamer.StreamerService;

import android.content.pm.PackageManager;
import android.view.Menu;

import com.blumedialab.allradio.R;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.OptionsProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** J11: with no cast device the cast item is on the menu and playback stays local. */
public class CastTest extends JobTest {

    @Test
    public void withNoDevicePlaybackStaysLocal() throws Exception {
        home("Country Hits");
        assertShows("Cast");
        // No current cast session means no device was joined, so playback must go to the local
        // streamer.
        assertNull(CastContext.getSharedInstance(host.app()).getSessionManager().getCurrentCastSession());

        host.step("tap \"Prairie Gold FM\"");
        assertTrue(host.settleUntil(StreamerService::isStreamerPlaying, 10_000));
        assertFalse(HomeActivityActivity.playingOnCast);

        // Reads the manifest meta-data key that the Cast framework uses to find its options
        // provider. If the entry were absent, getString would give null and Class.forName below
        // would throw.
        String provider = host.app().getPackageManager().getApplicationInfo(host.app().getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        // The provider class needs a no-argument constructor for this reflective call to work.
        OptionsProvider options = (OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
        assertNotNull(options.getCastOptions(host.app()));
        try (ActivityController<ExpandedControlsActivity> expanded = Robolectric.buildActivity(ExpandedControlsActivity.class).setup()) {
            Menu menu = new RoboMenu(expanded.get());
            // RoboMenu gives onCreateOptionsMenu a menu to inflate into. A true result means the
            // menu is to be displayed.
            assertTrue(expanded.get().onCreateOptionsMenu(menu));
            assertNotNull(menu.findItem(R.id.media_route_menu_item));
        }
    }
}
