/*
 * Checks Home's location permission dialog. The back arrow closes both the dialog and Home. After
 * a denial, relaunching still opens Home with the dialog shown again. After allowing, Continue
 * thanks the user with a toast and hides the dialog.
 */
package allradio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import allradio.HomeActivityActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J12: Home's permission dialog, its back arrow and Continue, and Home opened whatever the answer. */
public class PermissionTest extends JobTest {

    @Test
    public void thePermissionIsAskedForAndHomeOpensWhateverTheAnswer() throws Exception {
        host.start(false);
        host.step("tap \"Choose a genre\"");
        host.step("tap \"Country Hits\"");
        assertShows("Permission", "Continue");
        host.step("up");
        // Checked over every activity the host still holds, not just the top one, so a Home hidden
        // behind another screen would fail too.
        assertTrue("the back arrow closes the dialog and Home",
                host.activities.stream().noneMatch(activity -> activity.get() instanceof HomeActivityActivity));

        host.step("deny");
        host.launchApp();
        assertTrue("denied, Home opens all the same", host.top() instanceof HomeActivityActivity);
        // A denial does not keep Home from opening; it only brings the dialog back.
        assertShows("Permission", "Continue");

        host.step("allow");
        host.step("tap Continue");
        assertEquals("Thank You.", ShadowToast.getTextOfLatestToast());
        // Once permission is allowed, Continue closes the dialog for good.
        assertHides("Permission");
    }
}
