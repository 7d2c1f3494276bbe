/*
 * Checks the unpaid state on Home: the remove-ads button shows, and tapping it launches the
 * purchase flow. With no purchase completed, the button stays and ads still apply.
 */
package allradio.jobs;

import static org.junit.Assert.assertTrue;

import allradio.HomeActivityActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** J8: unpaid, the remove-ads button shows and starts the purchase flow, which ends unpaid. */
public class RemoveAdsTest extends JobTest {

    @Test
    public void removeAdsStartsThePurchaseFlowAndStaysUnpaid() throws Exception {
        home("Country Hits");
        assertShows("Remove ads");
        assertTrue(HomeActivityActivity.showAds);

        host.step("tap \"Remove ads\"");
        // The flow's launch is recognised only by a log line under this tag starting with "Launch
        // Response Code". No purchase is completed.
        assertTrue(ShadowLog.getLogsForTag("Billing Flow").toString(),
                ShadowLog.getLogsForTag("Billing Flow").stream().anyMatch(log -> log.msg.startsWith("Launch Response Code")));
        assertShows("Remove ads");
        // With no purchase, showAds stays true after the flow.
        assertTrue(HomeActivityActivity.showAds);
    }
}
